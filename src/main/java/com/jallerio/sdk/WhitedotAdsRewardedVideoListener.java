/*
 * Rewarded video event callbacks that WhitedotAdsSDK holds through setRewardedVideoListener; load
 * times and error codes arrive as strings, and on close the reward flag decides whether Completed
 * is called.
 */
package com.jallerio.sdk;

public interface WhitedotAdsRewardedVideoListener {
    void onRewardedVideoClicked();

    void onRewardedVideoClosed();

    void onRewardedVideoCompleted();

    void onRewardedVideoLoadFailure(String errorCode);

    void onRewardedVideoLoadSuccess(String loadTime);

    void onRewardedVideoPlaybackError();

    void onRewardedVideoStarted();
}
