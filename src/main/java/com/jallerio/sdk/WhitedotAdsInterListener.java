/*
 * Interstitial event callbacks that WhitedotAdsSDK holds through setInterListener; load times and
 * error codes arrive as strings.
 */
package com.jallerio.sdk;

public interface WhitedotAdsInterListener {
    void onInterstitialClicked();

    void onInterstitialDismissed(boolean isFbOrAdmob);

    void onInterstitialFailed(String errorCode);

    void onInterstitialLoaded(String loadTime);

    void onInterstitialPlayFail();

    void onInterstitialShown();
}
