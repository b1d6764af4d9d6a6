/*
 * Full-screen callback that AppOpenManager attaches to each app-open ad before showing it. It
 * updates the manager's package-private isShowingAd and appOpenAd fields and notifies the game
 * through WhitedotAds.callback.
 */
package com.jallerio.ads;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AppOpenManagerFullScreenCallback extends FullScreenContentCallback {

    final AppOpenManager manager;

    AppOpenManagerFullScreenCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();

        // The ad is dropped before fetchAd is called, so isAdAvailable returns false and the new
        // load is not skipped.
        manager.appOpenAd = null;
        manager.isShowingAd = false;
        Log.i("AppOpenManager", "onAdDismissedFullScreenContent: ");
        WhitedotAds.callback(WhitedotAds.OP_EVENT_DID_CLOSE, "");
        manager.fetchAd();
    }


    @Override
    public void onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent();

        manager.isShowingAd = true;
        Log.i("AppOpenManager", "onAdShowedFullScreenContent: ");
        WhitedotAds.callback(WhitedotAds.OP_EVENT_DID_SHOW, "");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        super.onAdFailedToShowFullScreenContent(adError);
        Log.i("AppOpenManager", "onAdFailedToShowFullScreenContent: " + adError.getMessage());
    }
}
