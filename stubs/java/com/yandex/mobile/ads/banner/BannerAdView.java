// Stand-in for the Yandex Mobile Ads banner view (com.yandex.mobile.ads.banner.BannerAdView). The
// ads SDK is not rebuilt here: this is an empty FrameLayout and loading an ad shows nothing.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {

    private BannerAdSize adSize;
    private String adUnitId;

    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(BannerAdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * No ad is fetched: the banner stays empty.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
