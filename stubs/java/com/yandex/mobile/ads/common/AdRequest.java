// Stand-in for the Yandex Mobile Ads request (com.yandex.mobile.ads.common.AdRequest). The ads SDK
// is not rebuilt here; a request carries nothing.
package com.yandex.mobile.ads.common;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
