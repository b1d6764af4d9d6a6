/*
 * Stand-in for TradPlus's interstitial (see TradPlusSdk): a load fills or fails as TradPlusSdk
 * says; showing plays the impression (or a playback error), then the close, and loads again when auto-load is on.
 */
package com.tradplus.ads.open.interstitial;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.open.TradPlusSdk;

public class TPInterstitial {
    private InterstitialAdListener listener;
    private boolean autoLoad;
    private boolean ready;
    private boolean destroyed;

    public TPInterstitial(Context context, String adUnitId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setAutoLoadCallback(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void loadAd() {
        TradPlusSdk.answerLoad(() -> destroyed, listener::onAdFailed, adInfo -> {
            ready = true;
            listener.onAdLoaded(adInfo);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd(Activity activity, String sceneId) {
        if (!ready) {
            return;
        }
        ready = false;
        if (TradPlusSdk.playbackError != null) {
            TradPlusSdk.post(() -> listener.onAdVideoError(TradPlusSdk.adInfo, TradPlusSdk.playbackError));
            return;
        }
        TradPlusSdk.post(() -> listener.onAdImpression(TradPlusSdk.adInfo));
        TradPlusSdk.post(() -> {
            listener.onAdClosed(TradPlusSdk.adInfo);
            if (autoLoad) {
                loadAd();
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
    }
}
