// Stand-in for the Yandex Mobile Ads start-up callback
// (com.yandex.mobile.ads.common.InitializationListener).
package com.yandex.mobile.ads.common;

public interface InitializationListener {

    void onInitializationCompleted();
}
