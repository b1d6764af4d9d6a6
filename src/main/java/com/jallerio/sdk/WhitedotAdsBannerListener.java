/*
 * Callback that WhitedotAdsSDK holds, through setBannerListener, for a banner that has loaded.
 */
package com.jallerio.sdk;

public interface WhitedotAdsBannerListener {
    void onBannerLoadSuccess();
}
