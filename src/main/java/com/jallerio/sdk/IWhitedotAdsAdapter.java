/*
 * Declares what an ads adapter must provide: a GDPR flag, setup with an Activity and FrameLayout,
 * and loading, showing, load checks and eCPM reads per ad kind.
 */
package com.jallerio.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

public interface IWhitedotAdsAdapter {
    void setGDPR(boolean GDPR);
    void initAds(Activity activity, FrameLayout layout);

    void reloadAllAd();
    void initBN();
    void initIN();
    void initRV();
    void showIN();
    void showRV();
    void setBannerShowState(boolean bannerShowState);

    boolean isBNLoaded();
    boolean isINLoaded();
    boolean isRVLoaded();
    boolean checkAdId();
    boolean isFacebookInter();

    /**
     * The interface fixes no unit or range for these float values.
     */
    float getEcpmRV();
    float getEcpmIN();
    float getEcpmBN();
}
