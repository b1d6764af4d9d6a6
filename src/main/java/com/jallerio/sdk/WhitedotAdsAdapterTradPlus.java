/*
 * Wraps the TradPlus SDK behind IWhitedotAdsAdapter for three ad formats: reward (RV),
 * interstitial (IN) and banner (BN). initAds runs only once. It handles the GDPR consent flow,
 * starts the SDK, and builds all three ad objects through reloadAllAd when init succeeds. Each ad
 * listener reports loads, impressions, revenue and closes to the shared WhitedotAdsSDK singleton,
 * its listeners and shared preferences. reloadAllAd destroys and rebuilds every ad. While an ad is
 * showing (isShowAd), a reload is only flagged, and the next close callback carries it out.
 */
package com.jallerio.sdk;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.util.SegmentUtils;
import com.tradplus.ads.open.TradPlusSdk;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import com.jallerio.ads.WhitedotAds;
import com.jallerio.gameanalytics.GameAnalyticsHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * A single instance holds all ad state. The listener callbacks and public methods read and write
 * the same fields, so isShowAd, isReloadAd and remainRVFCount tie the flows together.
 */
public class WhitedotAdsAdapterTradPlus implements IWhitedotAdsAdapter {
    private static final String TAG = "WhitedotAdsAdapterTradPlus";

    //广告ID
    private String idApp = "YOUR_TRADPLUS_APP_ID";
    /**
     * Two reward units exist: idRVF is used while remainRVFCount is above zero, and idRV
     * afterwards. checkAdId picks between them.
     */
    private String idRV = "YOUR_TRADPLUS_RV_UNIT_ID";
    private String idRVF = "YOUR_TRADPLUS_RVF_UNIT_ID";
    private String idIN = "YOUR_TRADPLUS_IN_UNIT_ID";
    private String idBN = "YOUR_TRADPLUS_BN_UNIT_ID";

    //对外接口
    public FrameLayout bannerView;

    //广告对象
    private TPReward mRV;
    private TPInterstitial mIN;
    /**
     * Public so other code can reach the banner view directly. It is replaced with a new object on
     * every reloadAllAd, so held references go stale after a reload.
     */
    public TPBanner mBN;

    //广告上一次的ID
    private String lastIdRV;
    /**
     * The last ids hold the unit id each live ad object was built with. checkAdId compares curIdRV
     * against lastIdRV to decide whether the reward object must be rebuilt.
     */
    private String lastIdIN;
    private String lastIdBN;

    //广告当前的ID
    private String curIdRV = idRVF;
    /**
     * curIdRV starts at idRVF because remainRVFCount starts at 1. The IN and BN ids never change
     * after construction.
     */
    private String curIdIN = idIN;
    private String curIdBN = idBN;

    //广告成功加载标志
    private boolean isRVLoaded = false;
    /**
     * isRVLoaded is written by the reward listener, but the isRVLoaded() method asks mRV.isReady()
     * instead. isBNLoaded is the flag that isBNLoaded() actually uses.
     */
    private boolean isINLoaded = false;
    private boolean isBNLoaded = false;

    //广告eCPM
    private float ecpmRV = 0;
    /**
     * The eCPMs from the most recent successful load of each format, as reported by TPAdInfo.ecpm.
     * They stay 0 until the first load.
     */
    private float ecpmIN = 0;
    private float ecpmBN = 0;

    //其他功能性变量
    private boolean hasInited = false;
    private Activity activity = null;
    /**
     * isReloadAd is set by reloadAllAd when it is called during a show. The RV and IN onAdClosed
     * handlers check it and run the deferred reload.
     */
    private boolean isReloadAd = false;
    /**
     * isShowAd is true from showRV/showIN (or an impression) until close or video error. While it
     * is true, reloadAllAd only records the request.
     */
    private boolean isShowAd = false;
    /**
     * isShowBanner keeps the requested banner visibility, so a banner rebuilt by reloadAllAd is
     * shown or hidden the same way through setBannerShowState.
     */
    private boolean isShowBanner = false;
    private boolean isFacebookInter = false;
    private boolean isInterChangeToReward = false;

    /**
     * remainRVFCount counts reward closes left before switching from idRVF to idRV. It goes down
     * on every reward close and can go negative, which still selects idRV.
     */
    private int remainRVFCount = 1;

    //广告SDK初始化
    @Override
    public void initAds(Activity activity, FrameLayout bannerView) {
        // Repeated calls are ignored, so the activity and banner container from the first call are
        // kept for the adapter's life.
        if (hasInited) {
            return;
        }
        Log.i(TAG, "init");
        hasInited = true;
        this.activity = activity;
        this.bannerView = bannerView;

        //设置GDPR
        if (!TradPlusSdk.isFirstShowGDPR(this.activity)) {
            // The consent flow runs only while the SDK reports that the GDPR dialog has not been
            // completed. Once onAuthResult stores the flag, later launches skip straight to SDK
            // init.
            TradPlusSdk.setGDPRListener(new TradPlusSdk.TPGDPRListener() {
                @Override
                public void success(String s) {
                    // Only EU traffic sees the dialog. Other traffic is reported as agreeing
                    // without asking.
                    if (TradPlusSdk.isEUTraffic(activity)) {

                        TradPlusSdk.showUploadDataNotifyDialog(activity, new TradPlusSdk.TPGDPRAuthListener() {

                            @Override
                            public void onAuthResult(int status) {
                                //保存授权状态
                                TradPlusSdk.setIsFirstShowGDPR(activity, true);
                                // An auth status of 0 counts as agreement, and any other status as
                                // refusal. The result goes to WhitedotAdsSDK.setGDPR through
                                // onGetGDPR.
                                onGetGDPR(status == 0);
                            }
                        }, "file:////android_asset/privacy_policy_setting");

                    } else {
                        //不是欧盟流量
                        onGetGDPR(true);
                    }
                }

                @Override
                public void failed(String s) {

                    // If the GDPR check fails, the dialog is shown anyway, so consent is still
                    // collected when the region is unknown.
                    TradPlusSdk.showUploadDataNotifyDialog(activity, new TradPlusSdk.TPGDPRAuthListener() {
                        @Override
                        public void onAuthResult(int status) {
                            //保存授权状态
                            TradPlusSdk.setIsFirstShowGDPR(activity, true);
                            onGetGDPR(status == 0);
                        }
                    }, "file:////android_asset/privacy_policy_setting");

                }
            });

        }

        // The init listener is registered before initSdk so the success callback is not missed. On
        // success, reloadAllAd creates all three ad objects.
        TradPlusSdk.setTradPlusInitListener(new TradPlusSdk.TradPlusInitListener() {


            @Override
            public void onInitSuccess() {
                Log.i(TAG, "onSdkInitialized: ");
                reloadAllAd();
            }
        });
        // No ad object exists until this init succeeds. Until then, the isXLoaded checks return
        // false and the show calls do nothing.
        TradPlusSdk.initSdk(this.activity, idApp);
    }

    //设置GDPR
    @Override
    public void setGDPR(boolean isAgree) {

    }

    /**
     * The consent choice is forwarded to the shared SDK object. This adapter's own setGDPR
     * override does nothing with it.
     */
    private void onGetGDPR(boolean isAgree) {
        WhitedotAdsSDK.getInstance().setGDPR(isAgree);
    }

    @Override
    public boolean checkAdId() {
        // Before the reward object exists, no id switch is done and false is returned.
        if (mRV == null) {
            return false;
        }
        String idRV_ = "";
        // Example: with remainRVFCount 1 the choice is idRVF. After the first close, onAdClosed
        // lowers it to 0, the choice becomes idRV, and the reload below follows.
        if (remainRVFCount > 0) {
            idRV_ = idRVF;
        } else {
            idRV_ = idRV;
        }

        curIdRV = idRV_;
        Log.i(TAG, "checkAdId: cur: " + curIdRV + " shouldbe: " + idRV_);

        // A change from the id the current reward object was built with triggers a full
        // reloadAllAd, so all three formats are rebuilt, not just the reward. It returns true when
        // that happens. The switch happens once, because later closes keep choosing idRV.
        if (curIdRV != lastIdRV) {
            reloadAllAd();
            return true;
        }
        return false;
    }

    @Override
    public boolean isRVLoaded() {
        if (mRV == null) {
            return false;
        }
        // Readiness is asked of the SDK object rather than taken from the isRVLoaded flag.
        boolean isLoaded = mRV.isReady();
        Log.i(TAG, "isRewardAdLoaded: " + isLoaded);
        return isLoaded;
    }

    @Override
    public boolean isFacebookInter() {
        return isFacebookInter;
    }

    @Override
    public boolean isBNLoaded() {
        // isBNLoaded is set on banner load and cleared on close or reload.
        return mBN != null && isBNLoaded;
    }

    @Override
    public boolean isINLoaded() {
        // Every call counts as an interstitial request, even when the gate below fails. showIN
        // resets the count to 0 after a show.
        WhitedotAdsSDK.getInstance().incrementRequestInterAdCount();
        long currentTime = System.currentTimeMillis();
        // If no InstallTime is stored, the default is now, which gives an installed time of 0, so
        // the no-inter window still applies.
        long installedTime = currentTime - WhitedotAdsSDK.getInstance().sharedPref.getLong("InstallTime", currentTime);
        // The config values are strings in seconds, turned into milliseconds here. A non-numeric
        // value makes parseLong or parseInt throw NumberFormatException to the caller. Example:
        // noInterAdTime "60" means the app must have been installed for more than 60000 ms.
        long noInterAdTime = Long.parseLong(WhitedotAdsSDK.getInstance().noInterAdTime) * 1000L;
        boolean isLoaded = false;
        //安装时长超过免插屏时间，且距上次插屏已超过间隔或请求次数已达到跳过次数
        if (installedTime > noInterAdTime
                && (currentTime - WhitedotAdsSDK.getInstance().lastShowInterTime
                >= Long.parseLong(WhitedotAdsSDK.getInstance().interShowInterval) * 1000L
                || Integer.parseInt(WhitedotAdsSDK.getInstance().skipInterAdCount) > 0
                && WhitedotAdsSDK.getInstance().requestInterAdCount
                >= Integer.parseInt(WhitedotAdsSDK.getInstance().skipInterAdCount))) {
            // This is reached only when the install age passes and either the show interval has
            // elapsed or the request count has reached a positive skip count. Example: interval
            // "30", last show 10 s ago, skipInterAdCount "3" and 3 requests counted: the check
            // passes on the skip count.
            isLoaded = mIN != null && mIN.isReady();
            Log.i(TAG, "isInterAdLoaded: " + isLoaded);
        }
        return isLoaded;
    }

    @Override
    public float getEcpmRV() {
        Log.i(TAG, "getEcpmRV: " + ecpmRV);
        return ecpmRV;
    }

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
    public void initRV() {
        //初始化RV
        if (TextUtils.isEmpty(curIdRV)) {
            return;
        }
        // Only one reward object exists at a time. reloadAllAd nulls mRV first so this branch
        // builds a new one.
        if (mRV == null) {
            Log.i(TAG, "new Reward: " + curIdRV);

            //自定义参数
            Map map = new HashMap();
            // The recent average eCPM is sent as a whole number scaled by 100. Example: 1.234
            // becomes "123". It is bound to the placement id before the ad object is created.
            float recentRVEcpm = WhitedotAdsSDKHelper.GetAverageEcpm("UserRecentRVEcpm");
            map.put("custom_RV_eCPM", "" + Math.round(recentRVEcpm * 100));
            map.put("custom_AdNetwork", WhitedotAdsSDK.getInstance().tenjinAttributionAdNetwork);

            SegmentUtils.initPlacementCustomMap(curIdRV, map);
            Log.i(TAG, map.toString());

            // The reward unit id is fixed at construction. Switching ids therefore needs a new
            // TPReward, which is why lastIdRV is recorded here.
            mRV = new TPReward(activity, curIdRV);
            lastIdRV = curIdRV;

            isRVLoaded = false;
            mRV.setAdListener(new RewardAdListener() {
                @Override
                public void onAdLoaded(final TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdLoaded: ");

                    // loadTime is divided by 1000 with integer division before being reported.
                    // Example: 2500 becomes "2".
                    long loadTime = tpAdInfo.loadTime / 1000L;
                    Log.i(TAG, "onRewardedVideoLoaded: " + loadTime);
                    String loadTimeString = "" + loadTime;

                    isRVLoaded = true;
                    // ecpmRV is overwritten on each load, so getEcpmRV returns the latest loaded
                    // ad's value, not the shown one.
                    ecpmRV = Float.parseFloat(tpAdInfo.ecpm);

                    Log.i(TAG, "Time5 rewardLoadedSuccess");
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoLoadSuccess(loadTimeString);
                    }
                }

                @Override
                public void onAdFailed(final TPAdError tpAdError) {
                    Log.i(TAG, "onRewardedVideoLoadFailure: " + tpAdError.getErrorCode());
                    isRVLoaded = false;
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoLoadFailure("" + tpAdError.getErrorCode());
                    }
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdImpression: ");

                    // canPostRewardCloseCallback is set at impression. onAdReward and onAdClosed
                    // each post the close callback only while it is true, then clear it, so only
                    // one of them posts per show.
                    WhitedotAdsSDK.getInstance().canPostRewardCloseCallback = true;
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoStarted();
                    }

                    Log.i(TAG, "onRewardedVideoStarted: adValue：" + tpAdInfo.adSourceName);
                    WhitedotAdsSDK.getInstance().faceBookEventAdImpression("rewarded_video");
                    isShowAd = true;

                    // Revenue per impression is eCPM divided by 1000. Example: ecpm 2.5 reports
                    // 0.0025 to onGetRevenue. Negative values stop here, and so do values
                    // IsValidEcpm rejects, before any revenue, recent-eCPM or first-ad
                    // bookkeeping.
                    float eCPM_ = Float.parseFloat(tpAdInfo.ecpm);
                    float eCPM = eCPM_ / 1000;
                    if (eCPM < 0) {
                        return;
                    }
                    // Scaling back by 1000 restores the per-mille value, which is what IsValidEcpm
                    // and the recent-eCPM list receive.
                    eCPM = 1000 * eCPM;

                    if (!WhitedotAdsSDKHelper.IsValidEcpm(eCPM)) {
                        return;
                    }
                    WhitedotAdsSDK.getInstance().onGetRevenue("RV", eCPM_ / 1000);

                    WhitedotAdsSDKHelper.AddUserRecentEcpm("UserRecentRVEcpm", "" + eCPM);
                    WhitedotAdsSDK.getInstance().CheckFirstAd("RV", tpAdInfo.ecpm);

                    // The HasShow flags are written and committed only the first time, so later
                    // impressions skip the disk write.
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowRewarded", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowRewarded", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowAd", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowAd", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }

                    WhitedotAdsSDK.getInstance().logAdRevenueEvent(tpAdInfo);
                    WhitedotAdsSDK.getInstance().TenjinEventAdImpression(tpAdInfo);
                }

                @Override
                public void onAdVideoStart(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdVideoStart: ");
                }

                @Override
                public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdVideoEnd: ");
                }

                @Override
                public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    Log.i(TAG, "onRewardAdVideoError: ");
                    // A playback error clears the reward eligibility and the showing state, so a
                    // pending reload can run later. This path does not post the close callback.
                    isRVLoaded = false;
                    WhitedotAdsSDK.getInstance().isRewardedVideoCanReward = false;
                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        Log.i(TAG, "onRewardAdVideoError: onRewardedVideoPlaybackError");
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoPlaybackError();
                    }
                    isShowAd = false;
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdClicked: ");

                    if (WhitedotAdsSDK.getInstance().rewardedListener != null) {
                        WhitedotAdsSDK.getInstance().rewardedListener.onRewardedVideoClicked();
                    }

                }

                @Override
                public void onAdReward(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdReward: ");

                    Log.i(TAG, "onAdRevenuePaid: reward：" + tpAdInfo.adSourceName);
                    // When the reward arrives before close, the close callback is posted here with
                    // eligibility already true. The later onAdClosed then finds the flag cleared
                    // and posts nothing.
                    WhitedotAdsSDK.getInstance().isRewardedVideoCanReward = true;
                    if (WhitedotAdsSDK.getInstance().canPostRewardCloseCallback) {
                        Log.i(TAG, "onUserRewarded: postRewardCloseCallBack");
                        WhitedotAdsSDK.getInstance().postRewardCloseCallBack(tpAdInfo);
                        WhitedotAdsSDK.getInstance().canPostRewardCloseCallback = false;
                    }
                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onRewardAdClosed: ");

                    // This posts only when no reward callback came first, for example when the
                    // user closes early.
                    if (WhitedotAdsSDK.getInstance().canPostRewardCloseCallback) {
                        Log.i(TAG, "onAdHidden: postRewardCloseCallBack");
                        WhitedotAdsSDK.getInstance().postRewardCloseCallBack(tpAdInfo);
                        WhitedotAdsSDK.getInstance().canPostRewardCloseCallback = false;
                    }

                    WhitedotAdsSDK.getInstance().saveLastShowAdTime();
                    isShowAd = false;
                    // The order matters: the count is lowered, then checkAdId may switch ids and
                    // reload. isShowAd is cleared just above, so that reload is not deferred.
                    remainRVFCount--;
                    // If checkAdId has just reloaded, isReloadAd is already false, so the check
                    // below does not reload a second time.
                    checkAdId();
                    if (isReloadAd) {
                        reloadAllAd();
                    }
                }
            });
            // With auto-load on, the SDK reloads after each show. The adapter rebuilds objects
            // only through reloadAllAd.
            mRV.setAutoLoadCallback(true);
            mRV.loadAd();
        }
    }

    @Override
    public void initIN() {
        //初始化IN
        if (TextUtils.isEmpty(curIdIN)) {
            return;
        }

        // The facebook flag is reset on every initIN call, even when the existing object is kept.
        isFacebookInter = false;
        if (mIN == null) {
            Log.i(TAG, "new TPInterstitial: " + curIdIN);

            //自定义参数
            Map map = new HashMap();
            float recentINEcpm = WhitedotAdsSDKHelper.GetAverageEcpm("UserRecentINEcpm");
            map.put("custom_IN_eCPM", "" + Math.round(recentINEcpm * 100));
            map.put("custom_AdNetwork", WhitedotAdsSDK.getInstance().tenjinAttributionAdNetwork);

            SegmentUtils.initPlacementCustomMap(curIdIN, map);
            Log.i(TAG, map.toString());

            mIN = new TPInterstitial(activity, curIdIN);
            lastIdIN = curIdIN;
            mIN.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    long loadTime = tpAdInfo.loadTime / 1000L;
                    Log.i(TAG, "onInterAdLoaded: " + loadTime);
                    // Loads from "audience-network" set this flag. Impression, failure and close
                    // clear it again.
                    if (tpAdInfo.adSourceName.equals("audience-network")) {
                        isFacebookInter = true;
                    }
                    // The interstitial has no loaded flag. isINLoaded asks mIN.isReady() instead.
                    ecpmIN = Float.parseFloat(tpAdInfo.ecpm);

                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialLoaded("" + loadTime);
                    }
                }

                @Override
                public void onAdFailed(final TPAdError tpAdError) {
                    Log.i(TAG, "onInterAdLoadFailed: " + tpAdError.getErrorCode() + " : " + tpAdError.getErrorMsg());
                    isFacebookInter = false;

                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialFailed("" + tpAdError.getErrorCode());
                    }
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onInterAdImpression: adValue：" + tpAdInfo.adSourceName);
                    isFacebookInter = false;

                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialShown();
                    }

                    WhitedotAdsSDK.getInstance().faceBookEventAdImpression("interstitial");

                    isShowAd = true;

                    float eCPM_ = Float.parseFloat(tpAdInfo.ecpm);
                    float eCPM = eCPM_ / 1000;
                    if (eCPM < 0) {
                        return;
                    }
                    eCPM = 1000 * eCPM;

                    if (!WhitedotAdsSDKHelper.IsValidEcpm(eCPM)) {
                        return;
                    }
                    WhitedotAdsSDK.getInstance().onGetRevenue("IN", eCPM_ / 1000);
                    WhitedotAdsSDKHelper.AddUserRecentEcpm("UserRecentINEcpm", "" + eCPM);
                    WhitedotAdsSDK.getInstance().CheckFirstAd("IN", tpAdInfo.ecpm);

                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowInter", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowInter", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }
                    if (!WhitedotAdsSDK.getInstance().sharedPref.getBoolean("HasShowAd", false)) {
                        WhitedotAdsSDK.getInstance().prefEditor.putBoolean("HasShowAd", true);
                        WhitedotAdsSDK.getInstance().prefEditor.commit();
                    }

                    WhitedotAdsSDK.getInstance().logAdRevenueEvent(tpAdInfo);
                    WhitedotAdsSDK.getInstance().TenjinEventAdImpression(tpAdInfo);
                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {

                    Log.i(TAG, "onInterAdClosed: ");
                    isFacebookInter = false;

                    String adPlatformCode = tpAdInfo.adSourceName;

                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        boolean isFbOrAdmob = false;
                        // The close callback tells the listener whether the closed ad came from
                        // "audience-network" or "Admob". The source name is compared exactly,
                        // including case.
                        if (adPlatformCode.equals("audience-network") || adPlatformCode.equals("Admob")) {
                            isFbOrAdmob = true;
                            Log.i(TAG, "onAdHidden: isFborAdmob is true");
                        }
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialDismissed(isFbOrAdmob);
                    }
                    WhitedotAdsSDK.getInstance().saveLastShowAdTime();
                    isShowAd = false;
                    // This runs a reload that was deferred while the interstitial was showing. The
                    // reward path also runs checkAdId first, but this path does not.
                    if (isReloadAd) {
                        reloadAllAd();
                    }
                }

                @Override
                public void onAdVideoStart(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onInterAdVideoStart: ");
                }

                @Override
                public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onInterAdVideoEnd: ");
                }

                @Override
                public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                    Log.i(TAG, "onInterAdVideoError: ");
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialPlayFail();
                    }
                    isShowAd = false;
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onInterAdClicked: ");
                    if (WhitedotAdsSDK.getInstance().interListener != null) {
                        WhitedotAdsSDK.getInstance().interListener.onInterstitialClicked();
                    }
                }

            });
            mIN.setAutoLoadCallback(true);
            mIN.loadAd();

        }
    }


    @Override
    public void initBN() {
        //初始化BN
        if (TextUtils.isEmpty(curIdBN)) {
            return;
        }
        if (mBN == null) {
            Log.i(TAG, "new Banner: " + curIdBN);
            //自定义参数
            Map map = new HashMap();
            float recentBNEcpm = WhitedotAdsSDKHelper.GetAverageEcpm("UserRecentBNEcpm");
            map.put("custom_BN_eCPM", "" + Math.round(recentBNEcpm * 100));
            map.put("custom_AdNetwork", WhitedotAdsSDK.getInstance().tenjinAttributionAdNetwork);
            SegmentUtils.initPlacementCustomMap(curIdBN, map);
            Log.i(TAG, map.toString());

            // Unlike RV and IN, the banner is built without an id. The id is passed later to
            // loadAd.
            mBN = new TPBanner(activity);
            lastIdBN = curIdBN;

            // The view is attached on the UI thread, then resized to wrap content and centered
            // when the container gives FrameLayout params.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bannerView.addView(mBN);
                    ViewGroup.LayoutParams layoutParams = mBN.getLayoutParams();
                    layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                    if (layoutParams instanceof FrameLayout.LayoutParams) {
                        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
                    }
                    mBN.setLayoutParams(layoutParams);
                }
            });

            // Banner events go to WhitedotAds.callback as string event names and to
            // GameAnalyticsHelper, not to WhitedotAdsSDK listeners.
            mBN.setAdListener(new BannerAdListener() {
                @Override
                public void onAdLoaded(TPAdInfo tpAdInfo) {
                    long loadTime = tpAdInfo.loadTime / 1000L;
                    String adPlatformCode = tpAdInfo.adSourceName;
                    Log.i(TAG, "onBannerAdLoaded:" + adPlatformCode + " spentTime: " + loadTime);
                    String loadTimeString = "" + loadTime;
                    WhitedotAds.callback("BN_EVENT_LOAD_SUCCESS", loadTimeString);

                    GameAnalyticsHelper.adLoaded("BN", loadTimeString);

                    isBNLoaded = true;
                    ecpmBN = Float.parseFloat(tpAdInfo.ecpm);

                }

                @Override
                public void onAdLoadFailed(TPAdError tpAdError) {
                    Log.i(TAG, "onBannerAdLoadFailed: 加载失败，code :" + tpAdError.getErrorCode() + ", msg : " + tpAdError.getErrorMsg());

                    String errorCode = "" + tpAdError.getErrorCode();
                    WhitedotAds.callback("BN_EVENT_LOAD_ERROR", errorCode);

                    GameAnalyticsHelper.adLoadFail("BN", errorCode);
                }

                @Override
                public void onAdImpression(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onBannerAdImpression: ");

                    WhitedotAds.callback("BN_EVENT_DID_SHOW", "");

                    float eCPM_ = Float.parseFloat(tpAdInfo.ecpm);
                    float eCPM = eCPM_ / 1000;
                    if (eCPM < 0) {
                        return;
                    }
                    eCPM = 1000 * eCPM;

                    if (!WhitedotAdsSDKHelper.IsValidEcpm(eCPM)) {
                        return;
                    }
                    WhitedotAdsSDK.getInstance().onGetRevenue("BN", eCPM_ / 1000);
                    WhitedotAdsSDKHelper.AddUserRecentEcpm("UserRecentBNEcpm", "" + eCPM);

                    WhitedotAdsSDK.getInstance().logAdRevenueEvent(tpAdInfo);
                    WhitedotAdsSDK.getInstance().TenjinEventAdImpression(tpAdInfo);
                }

                @Override
                public void onAdClosed(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onBannerAdClosed: ");
                    WhitedotAds.callback("BN_EVENT_DID_CLOSE", "");
                    // Closing the banner clears the loaded flag, so isBNLoaded() reports false
                    // until the next load.
                    isBNLoaded = false;
                }

                @Override
                public void onAdClicked(TPAdInfo tpAdInfo) {
                    Log.i(TAG, "onBannerAdClicked: ");
                }
            });


            // The height is a fixed fraction of the screen width in pixels. Example: a width of
            // 1080 gives 150.
            int height = (int) (0.1388889f * Resources.getSystem().getDisplayMetrics().widthPixels);
            mBN.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
            // The stored visibility is applied before loading, so a banner rebuilt by a reload
            // keeps its hidden or shown state.
            setBannerShowState(isShowBanner);
            mBN.setAutoLoadCallback(true);
            // This is the only place the banner unit id is given.
            mBN.loadAd(curIdBN);

        }
    }

    @Override
    public void setBannerShowState(boolean state) {
        //显示/隐藏BN
        isShowBanner = state;
        // Hiding uses INVISIBLE, not GONE, so the banner keeps its layout space.
        final int visibilityTemp = isShowBanner ? View.VISIBLE : View.INVISIBLE;
        final View curBN = mBN;
        // Visibility is read on the calling thread, and the change is posted only when it differs,
        // which avoids needless UI posts. When mBN is null, only isShowBanner is stored and initBN
        // applies it later.
        if (curBN != null && curBN.getVisibility() != visibilityTemp) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    curBN.setVisibility(visibilityTemp);
                }
            });
        }
    }

    @Override
    public void reloadAllAd() {
        //重初始化所有广告
        isReloadAd = true;
        // During a show, the request is only flagged. The RV or IN onAdClosed handler calls back
        // here once isShowAd is false.
        if (isShowAd) {
            return;
        }
        // The flag is cleared before rebuilding, so a close handler arriving later does not reload
        // again.
        isReloadAd = false;
        Log.i(TAG, "重新初始化广告位");

        //初始化RV
        if (mRV != null) {
            // Each old object is destroyed before its field is nulled. The null check inside
            // initRV, initIN and initBN depends on that to build new objects.
            mRV.onDestroy();
        }
        mRV = null;
        initRV();

        //初始化IN
        if (mIN != null) {
            mIN.onDestroy();
        }
        mIN = null;
        initIN();

        //初始化BN
        if (bannerView != null) {
            if (mBN != null) {
                // Removal from the container is posted to the UI thread, but onDestroy runs at
                // once on the calling thread.
                final View oldBN = mBN;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bannerView.removeView(oldBN);
                    }
                });
                mBN.onDestroy();
            }
        }
        mBN = null;
        isBNLoaded = false;
        initBN();
    }

    @Override
    public void showRV() {
        //展示RV
        if (mRV != null && isRVLoaded()) {
            // isShowAd is set before showAd, so reloads requested during the show are deferred
            // until close.
            isShowAd = true;
            mRV.showAd(activity, "");
        } else {
            Log.i(TAG, "showReward: reward is not ready reload");
        }
    }

    @Override
    public void showIN() {
        //展示Inter
        Log.i(TAG, "showInter: ");
        // When the SDK decides to turn this interstitial into a reward, the daily conversion count
        // is raised and committed, and a reward is shown instead. The interstitial gate and
        // request count are skipped.
        if (WhitedotAdsSDK.getInstance().isInterChangeToReward()) {
            isInterChangeToReward = true;
            WhitedotAdsSDK.getInstance().todayInterToVideoTimes += 1;
            WhitedotAdsSDK.getInstance().prefEditor.putInt("TodayInterToVideoTimes", WhitedotAdsSDK.getInstance().todayInterToVideoTimes);
            WhitedotAdsSDK.getInstance().prefEditor.commit();
            showRV();
            return;
        }

        // isINLoaded also counts this call as a request and applies the install-age, interval and
        // skip-count gate. When it fails, nothing is shown.
        if (mIN != null && isINLoaded()) {
            isShowAd = true;
            mIN.showAd(activity, "");
            // Resetting the request count after a show restarts the skip-count path of the gate in
            // isINLoaded.
            WhitedotAdsSDK.getInstance().requestInterAdCount = 0;

        }
    }
}
