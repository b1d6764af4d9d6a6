/*
 * Stand-in for TradPlus's splash ad (see TradPlusSdk): a load fills; showing puts a plain
 * placeholder view into the container, then the ad closes.
 */
package com.tradplus.ads.open.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tradplus.ads.open.TradPlusSdk;

public class TPSplash {
    private SplashAdListener listener;

    public TPSplash(Context context, String adUnitId) {
    }

    public void setAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        TradPlusSdk.post(() -> listener.onAdLoaded(TradPlusSdk.adInfo));
    }

    public void showAd(ViewGroup container) {
        TextView placeholder = new TextView(container.getContext());
        placeholder.setText("Ad");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        container.addView(placeholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TradPlusSdk.post(() -> listener.onAdClosed(TradPlusSdk.adInfo));
    }
}
