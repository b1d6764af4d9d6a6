/*
 * Stand-in for TradPlus's banner view (see TradPlusSdk): a load fills or fails as TradPlusSdk says.
 */
package com.tradplus.ads.open.banner;

import android.content.Context;
import android.widget.FrameLayout;

import com.tradplus.ads.open.TradPlusSdk;

public class TPBanner extends FrameLayout {
    private BannerAdListener listener;
    private boolean destroyed;

    public TPBanner(Context context) {
        super(context);
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setAutoLoadCallback(boolean autoLoad) {
    }

    public void loadAd(String adUnitId) {
        TradPlusSdk.answerLoad(() -> destroyed, listener::onAdLoadFailed, listener::onAdLoaded);
    }

    public void onDestroy() {
        destroyed = true;
    }
}
