/*
 * Bridges the app's ad interface to AppLovin MAX for rewarded, interstitial and banner ads.
 * initAds starts the SDK once. When the SDK reports it is ready, reloadAllAd destroys and rebuilds
 * all three ad objects through initRV, initIN and initBN; each of these creates its instance only
 * while its field is null, wires the listeners and starts a load. Listener callbacks update the
 * load and eCPM state kept here, forward events to the WhitedotAdsSDK singleton's listeners and
 * shared preferences, and retry failed loads with growing delays. The isShowAd flag links the show
 * methods to reloadAllAd, so a reload asked for while a full-screen ad is up waits until that ad
 * closes.
 */
package com.jallerio.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.jallerio.ads.WhitedotAds;
import com.jallerio.gameanalytics.GameAnalyticsHelper;

import java.util.concurrent.TimeUnit;

public class WhitedotAdsAdapterMax implements IWhitedotAdsAdapter {
    private static final String TAG = "WhitedotAdsAdapterMax";
    private String idApp = "";
    /**
     * The id values are the starting ad unit ids. initRV, initIN and initBN build with the cur
     * copies below, and an empty cur id makes that init return without creating anything.
     */
    private String idRV = "YOUR_RV_AD_UNIT_ID";
    private String idIN = "YOUR_IN_AD_UNIT_ID";
    private String idBN = "YOUR_BN_AD_UNIT_ID";
    private String curIdRV = idRV;
    private String curIdIN = idIN;
    private String curIdBN = idBN;
    /**
     * Each holds the id its live instance was created with and is set only at creation.
     */
    private String lastIdRV;
    private String lastIdIN;
    private String lastIdBN;
    /**
     * isBNLoaded is set true when a banner loads and false when it is hidden or reloaded.
     * isBNLoaded() reports it only while mBN is non-null.
     */
    private boolean isRVLoaded = false;
    private boolean isINLoaded = false;
    private boolean isBNLoaded = false;
    /**
     * Each eCPM is the last loaded ad's revenue times 1000 and stays 0 until a load of that format
     * succeeds. For example, revenue 0.002 gives 2.0.
     */
    private float ecpmRV = 0;//rv的ecpm
    private float ecpmIN = 0;//in的ecpm
    private float ecpmBN = 0;//banner的ecpm

    private boolean hasInited = false;
    private Activity activity = null;
    private MaxInterstitialAd mIN;
    private MaxRewardedAd mRV;
    /**
     * bannerView is the container the banner view is added to and removed from, always through the
     * UI thread.
     */
    public MaxAdView mBN;
    public FrameLayout bannerView;

    /**
     * isReloadAd records a reloadAllAd call that arrived while isShowAd was true. The interstitial
     * and rewarded close callbacks check it and then run the full reload instead of reloading only
     * their own format.
     */
    private boolean isReloadAd = false;
    private boolean isShowAd = false;
    private boolean isShowBanner = false;
    /**
     * Set true only by an interstitial load from the "meta" network, and cleared by the next load
     * failure, display or close, and on every initIN call.
     */
    private boolean isFacebookInter = false;
    private boolean isInterChangeToReward = false;
    /**
     * Counts consecutive load failures per format. It is the exponent of the retry delay and goes
     * back to 0 after a successful load.
     */
    private int retryTimesRV = 0;
    private int retryTimesIN = 0;

    /**
     * The three eCPM getters only log and return the stored field, with no SDK call, so they
     * reflect the most recent successful load of that format.
     */
    @Override
    public float getEcpmBN() {
        Log.i(TAG, "getEcpmBN: " + ecpmBN);
        return ecpmBN;
    }

    @Override
    public float getEcpmIN() {
        Log.i(TAG, "getEcpmIN: " + ecpmIN);
        return ecpmIN;
    }

    @Override
    public float getEcpmRV() {
        Log.i(TAG, "getEcpmRV: " + ecpmRV);
        return ecpmRV;
    }

    @Override
    public void initAds(Activity activity, FrameLayout bannerView) {
        // Initialization is one-shot. Later calls are ignored even with a different activity or
        // container, because hasInited is set before the SDK is touched.
        if (hasInited) {
            return;
        }
        Log.i(TAG, "init");
        hasInited = true;
        this.activity = activity;
        this.bannerView = bannerView;

        // The mediation provider is set on the SDK instance before initializeSdk, ahead of any ad
        // object being created.
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
                Log.i(TAG, "onSdkInitialized: ");
                // No ad object exists before this callback. Until reloadAllAd creates all three
                // here, the isLoaded checks return false and the show methods do nothing.
                reloadAllAd();

            }
        });

    }

    @Override
    public void initBN() {
        // Returns at once when there is no banner id. It is also a no-op while a banner exists, so
        // reloadAllAd must null mBN before calling this to get a new one.
        if (TextUtils.isEmpty(curIdBN)) {
            return;
        }
        if (mBN == null) {
            Log.i(TAG, "new Banner: " + curIdBN);
            //加载小图广告
            mBN = new MaxAdView(curIdBN, activity);
            lastIdBN = curIdBN;
            if (bannerView != null) {
                // Attaching the view is posted to the UI thread because view hierarchy changes
                // must run there. The rest of the setup goes on without waiting for it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.addView(mBN);
                    }
                });
            }
            mBN.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }

                @Override
                public void onAdLoaded(final MaxAd ad) {
                    // Latency is cut to whole seconds by integer division, so 2500 ms is sent as
                    // "2" to both the game callback and analytics.
                    long loadTime = ad.getRequestLatencyMillis() / 1000;
                    Log.i(TAG, "onBannerAdLoaded:" + ad.getNetworkName() + " spentTime: " + loadTime);
                    WhitedotAds.callback("BN_EVENT_LOAD_SUCCESS", "" + loadTime);
                    GameAnalyticsHelper.adLoaded("BN", "" + loadTime);
                    isBNLoaded = true;
                    // The banner eCPM is revenue per thousand: revenue 0.0015 stores 1.5.
                    ecpmBN = (float) ad.getRevenue() * 1000;

                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    if (waterfallInfo != null) {
                        Log.i(TAG, "Waterfall BN");
                        Log.i(TAG, "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                        Log.i(TAG, "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                    }
                }

                //当广告加载失败的回调
                @Override
                public void onAdLoadFailed(String adUnitId, final MaxError maxError) {
                    Log.i(TAG, "onBannerAdLoadFailed: 加载失败，code :" + maxError.getCode() + ", msg : " + maxError.getMessage());
                    // A load failure sends the numeric error code as a string to the game callback
                    // and to analytics. No retry is scheduled here, unlike the interstitial and
                    // rewarded paths.
                    WhitedotAds.callback("BN_EVENT_LOAD_ERROR", maxError.getCode() + "");
                    GameAnalyticsHelper.adLoadFail("BN", maxError.getCode() + "");
                    MaxAdWaterfallInfo waterfallInfo = maxError.getWaterfall();
                    if (waterfallInfo != null) {
                        Log.i(TAG, "Waterfall BN");
                        Log.i(TAG, "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                        Log.i(TAG, "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                    }
                }

                //横幅广告被点击的回调
                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.i(TAG, "onBannerAdClicked: ");
                }

                //横幅广告展示的回调
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.i(TAG, "onBannerAdImpression: ");
                    WhitedotAds.callback("BN_EVENT_DID_SHOW", "");
                }

                //横幅广告关闭的回调
                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.i(TAG, "onBannerAdClosed: ");
                    WhitedotAds.callback("BN_EVENT_DID_CLOSE", "");
                    // Hiding clears the loaded flag, so isBNLoaded() stays false until the next
                    // banner load succeeds.
                    isBNLoaded = false;
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }
            });

            mBN.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    // Revenue events with a negative amount, or with an eCPM that
                    // WhitedotAdsSDKHelper.IsValidEcpm rejects, are dropped before any reporting.
                    // onGetRevenue receives the raw revenue, not the eCPM.
                    float rev = (float) ad.getRevenue();
                    if (rev < 0) {
                        return;
                    }
                    float ecpm = rev * 1000;
                    if (!WhitedotAdsSDKHelper.IsValidEcpm(ecpm)) {
                        return;
                    }
                    WhitedotAdsSDK.getInstance().onGetRevenue("BN", rev);
                    WhitedotAdsSDK.getInstance().logAdRevenueEvent(ad);
                    WhitedotAdsSDK.getInstance().TenjinEventAdImpression(ad);
                }
            });
            // Height follows the whole screen width from system resources, not the container
            // width. A 1080 px wide screen gives (int)(0.1388889 * 1080) = 150 px, while the width
            // matches the parent.
            int bannerWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int bannerHeight = (int) (0.1388889f * bannerWidth);// banner adFormat height in pixels
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, bannerHeight);
            mBN.setLayoutParams(param);
            // The last requested visibility is applied before the first load. A new view starts
            // visible, so only a hidden request changes anything: it stops auto-refresh and hides
            // the view.
            setBannerShowState(isShowBanner);
            mBN.loadAd();
        }
    }

    /**
     * 初始化插页
     */
    @Override
    public void initIN() {
        if (TextUtils.isEmpty(curIdIN)) {
            return;
        }
        // Reset on every call, even when mIN already exists and nothing else happens.
        isFacebookInter = false;
        if (mIN == null) {
            Log.i(TAG, "new TPInterstitial: " + curIdIN);
            mIN = new MaxInterstitialAd(curIdIN, activity);
            lastIdIN = curIdIN;
            mIN.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    long loadTime = ad.getRequestLatencyMillis() / 1000;
                    Log.i(TAG, "onInterAdLoaded: " + loadTime);
                    retryTimesIN = 0;
                    // Network names are compared in lower case, so "Meta" or "META" also set the
                    // flag.
                    if (ad.getNetworkName().toLowerCase().equals("meta")) {
                        isFacebookInter = true;
                    }
                    ecpmIN = (float) ad.getRevenue() * 1000;
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialLoaded("" + loadTime);
                    }
                    retryTimesIN = 0;

                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    if (waterfallInfo != null) {
                        Log.i(TAG, "Waterfall IN");
                        Log.i(TAG, "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                        Log.i(TAG, "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                    }
                }

                //当广告加载失败的回调
                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    Log.i(TAG, "onInterAdLoadFailed: " + maxError.getCode() + " : " + maxError.getMessage());
                    isFacebookInter = false;
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialFailed("" + maxError.getCode());
                    }
                    retryTimesIN += 1;
                    // The retry delay is 2 to the power of the failure count, with the exponent
                    // capped at 6. The first failure waits 2 s, the third 8 s, and the sixth and
                    // later 64 s.
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryTimesIN)));
                    // new Handler() binds to the looper of the thread running this callback, so
                    // the delayed reload runs on that thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIN.loadAd();
                        }
                    }, delayMillis);

                    MaxAdWaterfallInfo waterfallInfo = maxError.getWaterfall();
                    if (waterfallInfo != null) {
                        Log.i(TAG, "Waterfall IN");
                        Log.i(TAG, "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                        Log.i(TAG, "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                    }
                }

                //全屏广告展示出来的回调
                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.i(TAG, "onInterAdImpression: adValue：" + ad.getNetworkName());
                    isFacebookInter = false;
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialShown();
                    }
                    WhitedotAdsSDK.getInstance().faceBookEventAdImpression("interstitial");
                    // isShowAd stays true from display until close or display failure. While it is
                    // set, reloadAllAd defers instead of destroying the ad on screen.
                    isShowAd = true;
                }

                //全屏广告关闭的回调
                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.i(TAG, "onInterAdClosed: ");
                    isFacebookInter = false;
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        boolean isFbOrAdmob = false;
                        // The dismissal callback gets true when the ad came from "meta" or
                        // "admob", compared in lower case.
                        if (ad.getNetworkName().toLowerCase().equals("meta") || ad.getNetworkName().toLowerCase().equals("admob")) {
                            isFbOrAdmob = true;
                            Log.i(TAG, "onAdHidden: isFborAdmob is true");
                        }
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialDismissed(isFbOrAdmob);
                    }
                    // Close order is: notify, record the show time, clear isShowAd, then either
                    // run the deferred full reload or load just the next interstitial. Clearing
                    // isShowAd first is what lets reloadAllAd proceed instead of deferring again.
                    WhitedotAdsSDK.getInstance().saveLastShowAdTime();
                    isShowAd = false;
                    if (isReloadAd) {
                        reloadAllAd();
                    } else {
                        mIN.loadAd();
                    }
                }

                //全屏广告点击的回调
                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.i(TAG, "onInterAdClicked: ");
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialClicked();
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.i(TAG, "onInterAdVideoError: ");
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialPlayFail();
                    }
                    isShowAd = false;
                    // A display failure also clears isShowAd and reloads immediately, without the
                    // backoff used for load failures.
                    mIN.loadAd();
                }
            });

            mIN.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    float rev = (float) ad.getRevenue();
                    if (rev < 0) {
                        return;
                    }
                    float ecpm = rev * 1000;
                    if (!WhitedotAdsSDKHelper.IsValidEcpm(ecpm)) {
                        return;
                    }
                    WhitedotAdsSDK.getInstance().onGetRevenue("IN", rev);
                    // The first-ad check receives the eCPM as a string, computed from the double
                    // revenue rather than from the float above.
                    WhitedotAdsSDK.getInstance().CheckFirstAd("IN", "" + ad.getRevenue() * 1000);
                    // Each flag is written and committed only the first time, so later revenue
                    // events make no preference writes. HasShowAd is shared with the rewarded
                    // path.
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowInter", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowInter", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowAd", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowAd", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }
                    WhitedotAdsSDK.getInstance().logAdRevenueEvent(ad);
                    WhitedotAdsSDK.getInstance().TenjinEventAdImpression(ad);
                }
            });
            mIN.loadAd();
        }

    }

    @Override
    public void initRV() {
        if (TextUtils.isEmpty(curIdRV)) {
            return;
        }
        if (mRV == null) {
            Log.i(TAG, "new Reward: " + curIdRV);
            // The rewarded object is obtained from getInstance rather than a constructor.
            // reloadAllAd destroys the old one before each new request.
            mRV = MaxRewardedAd.getInstance(curIdRV, activity);
            lastIdRV = curIdRV;
            isRVLoaded = false;
            mRV.setListener(new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.i(TAG, "onRewardAdLoaded: ");
                    long loadTime = ad.getRequestLatencyMillis() / 1000;
                    Log.i(TAG, "onRewardedVideoLoaded: " + loadTime + ", " + ad.getNetworkName());
                    isRVLoaded = true;
                    ecpmRV = (float) ad.getRevenue() * 1000;
                    Log.i(TAG, "Time5 rewardLoadedSuccess");
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoLoadSuccess("" + loadTime);
                    }
                    retryTimesRV = 0;

                    MaxAdWaterfallInfo waterfallInfo = ad.getWaterfall();
                    if (waterfallInfo != null) {
                        Log.i(TAG, "Waterfall RV");
                        Log.i(TAG, "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                        Log.i(TAG, "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                    // The counter is incremented before logging, so the log shows the attempt
                    // number. The backoff is the same 2, 4, 8 up to 64 s schedule as for
                    // interstitials.
                    retryTimesRV += 1;
                    Log.i(TAG, "onRewardedVideoLoadFailure: " + maxError.getCode() + "  rewardRetryAttempt:" + retryTimesRV);
                    isRVLoaded = false;
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoLoadFailure("" + maxError.getCode());
                    }
                    long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryTimesRV)));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRV.loadAd();
                        }
                    }, delayMillis);

                    MaxAdWaterfallInfo waterfallInfo = maxError.getWaterfall();
                    if (waterfallInfo != null) {
                        Log.i(TAG, "Waterfall RV");
                        Log.i(TAG, "Waterfall Name: " + waterfallInfo.getName() + " and Test Name: " + waterfallInfo.getTestName());
                        Log.i(TAG, "Waterfall latency was: " + waterfallInfo.getLatencyMillis() + " milliseconds");
                    }
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.i(TAG, "onRewardAdImpression: ");
                    // canPostRewardCloseCallback is armed on display and consumed by whichever of
                    // onUserRewarded or onAdHidden runs first, so postRewardCloseCallBack fires at
                    // most once per shown ad.
                    WhitedotAdsSDK.getInstance().canPostRewardCloseCallback = true;
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoStarted();
                    }
                    Log.i(TAG, "onRewardedVideoStarted: adValue：" + ad.getNetworkName() + " ad unitid:" + ad.getAdUnitId());
                    WhitedotAdsSDK.getInstance().faceBookEventAdImpression("rewarded_video");
                    isShowAd = true;
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.i(TAG, "onRewardAdClosed: ");
                    // If the reward callback already posted, closing only records the time, clears
                    // the show state and reloads.
                    if (WhitedotAdsSDK.getInstance().canPostRewardCloseCallback) {
                        Log.i(TAG, "onAdHidden: postRewardCloseCallBack");
                        WhitedotAdsSDK.getInstance().postRewardCloseCallBack(ad);
                        WhitedotAdsSDK.getInstance().canPostRewardCloseCallback = false;
                    }
                    WhitedotAdsSDK.getInstance().saveLastShowAdTime();
                    isShowAd = false;
                    if (isReloadAd) {
                        reloadAllAd();
                    } else {
                        mRV.loadAd();
                    }
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                    Log.i(TAG, "onRewardAdClicked: ");
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoClicked();
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                    Log.i(TAG, "onRewardAdVideoError: ");
                    isRVLoaded = false;
                    // A display failure marks the reward as not earned before notifying the
                    // listener, then reloads at once without backoff.
                    WhitedotAdsSDK.getInstance().isRewardedVideoCanReward = false;
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        Log.i(TAG, "onRewardAdVideoError: onRewardedVideoPlaybackError");
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoPlaybackError();
                    }
                    isShowAd = false;
                    mRV.loadAd();
                }

                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    Log.i(TAG, "onRewardAdReward: ");
                    // The earned flag is set before the close callback can be posted from here.
                    WhitedotAdsSDK.getInstance().isRewardedVideoCanReward = true;
                    if (WhitedotAdsSDK.getInstance().canPostRewardCloseCallback) {
                        Log.i(TAG, "onUserRewarded: postRewardCloseCallBack");
                        WhitedotAdsSDK.getInstance().postRewardCloseCallBack(ad);
                        WhitedotAdsSDK.getInstance().canPostRewardCloseCallback = false;
                    }
                }

            });
            mRV.setRevenueListener(new MaxAdRevenueListener() {
                @Override
                public void onAdRevenuePaid(MaxAd ad) {
                    float rev = (float) ad.getRevenue();
                    if (rev < 0) {
                        return;
                    }
                    float ecpm = rev * 1000;
                    if (!WhitedotAdsSDKHelper.IsValidEcpm(ecpm)) {
                        return;
                    }
                    Log.i(TAG, "onAdRevenuePaid: reward：" + ad.getNetworkName());
                    WhitedotAdsSDK.getInstance().onGetRevenue("RV", rev);
                    WhitedotAdsSDK.getInstance().CheckFirstAd("RV", "" + ad.getRevenue() * 1000);
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowRewarded", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowRewarded", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowAd", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowAd", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }
                    WhitedotAdsSDK.getInstance().logAdRevenueEvent(ad);
                    WhitedotAdsSDK.getInstance().TenjinEventAdImpression(ad);
                }
            });
            mRV.loadAd();
        }
    }

    @Override
    public boolean checkAdId() {
        // Always reports false.
        return false;
    }

    @Override
    public boolean isINLoaded() {
        // Every check counts as an interstitial request, including the one showIN makes. showIN
        // resets the count to 0 after it calls showAd.
        WhitedotAdsSDK.getInstance().incrementRequestInterAdCount();
        long curTime = System.currentTimeMillis();
        // With no stored install time the default is now, so the difference is 0 and the install
        // grace period blocks interstitials. For example, noInterAdTime "120" blocks them for
        // 120,000 ms after install. These settings are parsed on every call, so a non-numeric
        // value throws NumberFormatException.
        long installTime = WhitedotAdsSDK.getInstance().sharedPref.getLong("InstallTime", curTime);
        boolean isoff = (curTime - installTime <= Long.parseLong(WhitedotAdsSDK.getInstance().noInterAdTime) * 1000);
        if (isoff) {
            return false;
        }
        long time = curTime - WhitedotAdsSDK.getInstance().lastShowInterTime;
        // Example: with interShowInterval "30" and the last show 10 s ago, noTimeOff is true. With
        // skipInterAdCount "3" and requestInterAdCount 3 the interval is overridden and the check
        // goes on. skipInterAdCount "0" never overrides it.
        boolean noTimeOff = (time < Long.parseLong(WhitedotAdsSDK.getInstance().interShowInterval) * 1000);
        // too soon after the last interstitial, unless enough requests were skipped
        boolean noAdTimeOff = noTimeOff && !(Integer.parseInt(WhitedotAdsSDK.getInstance().skipInterAdCount) > 0 && WhitedotAdsSDK.getInstance().requestInterAdCount >= Integer.parseInt(WhitedotAdsSDK.getInstance().skipInterAdCount));
        if (noAdTimeOff) {
            return false;
        }
        // Only after both gates pass is the SDK's ready state consulted.
        boolean isLoaded = mIN != null && mIN.isReady();
        Log.i(TAG, "isInterAdLoaded: " + isLoaded);
        return isLoaded;
    }

    @Override
    public boolean isRVLoaded() {
        // Unlike isINLoaded, this has no install or interval gate and no request counter. It asks
        // mRV.isReady() directly instead of reading the isRVLoaded field.
        if (mRV == null) {
            return false;
        }
        boolean isLoaded = mRV.isReady();
        Log.i(TAG, "isRewardAdLoaded: " + isLoaded);
        return isLoaded;
    }

    @Override
    public void reloadAllAd() {
        // The flag is set first, so a call made while an ad is showing is remembered and replayed
        // by the close callback. Otherwise it is cleared at once and the reload runs.
        isReloadAd = true;
        if (isShowAd) {
            return;
        }
        isReloadAd = false;
        Log.i(TAG, "重新初始化广告位");
        // Each format is destroyed and nulled before its init, so the null check in initRV, initIN
        // and initBN builds a fresh instance and starts loading. The order is rewarded,
        // interstitial, then banner.
        if (mRV != null) {
            mRV.destroy();
        }
        mRV = null;
        initRV();
        if (mIN != null) {
            mIN.destroy();
        }
        mIN = null;
        initIN();
        // Detaching the banner is posted to the UI thread. destroy, and the rebuild in initBN,
        // follow on the calling thread.
        if (bannerView != null && mBN != null) {
            final View oldBN = mBN;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.removeView(oldBN);
                }
            });
            mBN.destroy();
        }
        mBN = null;
        isBNLoaded = false;
        initBN();
    }

    @Override
    public boolean isBNLoaded() {
        // True only when a banner instance exists and its last event was a successful load rather
        // than a hide.
        return (mBN != null && isBNLoaded);
    }

    @Override
    public void setGDPR(boolean state) {
        // Passes the consent state to AppLovin's privacy settings, using the activity stored by
        // initAds.
        AppLovinPrivacySettings.setHasUserConsent(state, activity);
    }

    @Override
    public void setBannerShowState(boolean isOpen) {
        // The requested state is stored even when no banner exists yet, so initBN applies it when
        // it builds one.
        isShowBanner = isOpen;
        final int visibilityValue = isOpen ? View.VISIBLE : View.GONE;
        // Acts only when the visibility actually changes, so repeated calls do not start or stop
        // auto-refresh again. Hiding sets the extra parameter before stopping the refresh.
        if (mBN != null && mBN.getVisibility() != visibilityValue) {
            if (isOpen) {
                mBN.startAutoRefresh();
            } else {
                mBN.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                mBN.stopAutoRefresh();
            }
            // Auto-refresh changes run on the calling thread, while the visibility change is
            // posted to the UI thread.
            final View curBN = mBN;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    curBN.setVisibility(visibilityValue);
                }
            });
        }
    }

    @Override
    public void showIN() {
        Log.i(TAG, "showInter: ");
        // When interstitial-to-reward switching applies, the day's count is incremented, committed
        // as "TodayInterToVideoTimes", and a rewarded ad is shown instead. No interstitial gating
        // or request counting happens on that path.
        if (WhitedotAdsSDK.getInstance().isInterChangeToReward()) {
            isInterChangeToReward = true;
            WhitedotAdsSDK.getInstance().todayInterToVideoTimes++;
            WhitedotAdsSDK.getInstance().prefEditor.putInt("TodayInterToVideoTimes", WhitedotAdsSDK.getInstance().todayInterToVideoTimes);
            WhitedotAdsSDK.getInstance().prefEditor.commit();
            showRV();
        } else {
            // isINLoaded applies the install and interval gates and counts this attempt. isShowAd
            // is set before showAd so a reloadAllAd meanwhile is deferred, and the request count
            // resets only when a show was started. If the ad is not ready, nothing happens.
            if (mIN != null && isINLoaded()) {
                isShowAd = true;
                mIN.showAd();
                WhitedotAdsSDK.getInstance().requestInterAdCount = 0;
            }

        }
    }

    @Override
    public void showRV() {
        // When no rewarded ad is ready, nothing is shown and nothing is reloaded here. Loading
        // continues only through the retry, close and display-failure paths.
        if (mRV != null && isRVLoaded()) {
            isShowAd = true;
            mRV.showAd();
        } else {
            Log.i(TAG, "showReward: reward is not ready reload");
        }
    }
}
