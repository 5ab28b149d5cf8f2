// Stand-in for the Yandex Mobile Ads entry point (com.yandex.mobile.ads.common.MobileAds). The ads
// SDK is not rebuilt here: start-up does no work and reports completion at once.
package com.yandex.mobile.ads.common;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, InitializationListener listener) {
        listener.onInitializationCompleted();
    }
}
