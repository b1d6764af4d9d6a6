/*
 * Stand-in for TradPlus's rewarded video (see TradPlusSdk): a load fills or fails as TradPlusSdk
 * says; showing plays the impression (or a playback error), the reward when the user watches to the end, then the close,
 * and loads again when auto-load is on.
 */
package com.tradplus.ads.open.reward;

import android.app.Activity;
import android.content.Context;

import com.tradplus.ads.open.TradPlusSdk;

public class TPReward {
    private RewardAdListener listener;
    private boolean autoLoad;
    private boolean ready;
    private boolean destroyed;

    public TPReward(Context context, String adUnitId) {
    }

    public void setAdListener(RewardAdListener listener) {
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
        TradPlusSdk.post(() -> {
            listener.onAdImpression(TradPlusSdk.adInfo);
            if (TradPlusSdk.userWatchesToEnd) {
                listener.onAdReward(TradPlusSdk.adInfo);
            }
        });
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
