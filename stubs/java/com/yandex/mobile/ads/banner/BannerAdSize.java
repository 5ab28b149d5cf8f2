// Stand-in for the Yandex Mobile Ads banner size (com.yandex.mobile.ads.banner.BannerAdSize). The
// ads SDK is not rebuilt here; this only records the asked size in dp.
package com.yandex.mobile.ads.banner;

import android.content.Context;

public class BannerAdSize {

    private final int width;
    private final int height;

    private BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * A banner as wide as the given width in dp; its height is left to the ad (0 here).
     */
    public static BannerAdSize stickySize(Context context, int width) {
        return new BannerAdSize(width, 0);
    }

    /**
     * A banner of the given width in dp and at most the given height in dp.
     */
    public static BannerAdSize inlineSize(Context context, int width, int maxHeight) {
        return new BannerAdSize(width, maxHeight);
    }
}
