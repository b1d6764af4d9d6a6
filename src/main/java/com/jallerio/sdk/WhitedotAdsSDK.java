/*
 * Process-wide ad facade. init must run first: it loads the interstitial gate and the daily
 * counters from the "WhitedotAdsSDK" preferences, optionally connects Tenjin, and adds a bottom
 * banner container. It then hands that container to the TradPlus adapter and starts a splash ad
 * load. The show and is-loaded methods pass through to the adapter, with banners and interstitials
 * filtered by WhitedotAdsSDKHelper's device checks. The revenue and impression methods write a
 * running total to the preferences and send events to Firebase, Tenjin and the Facebook event
 * call.
 */
package com.jallerio.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.facebook.appevents.g;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallerio.bfg.SplashActivity;
import com.tenjin.android.TenjinSDK;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.splash.SplashAdListener;
import com.tradplus.ads.open.splash.TPSplash;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The ad SDK behind WhitedotAds: keeps the ad settings and counters in the "WhitedotAdsSDK"
 * preferences, runs the ads through the TradPlus adapter and reports impressions and revenue to
 * Firebase, Facebook and Tenjin.
 */
public class WhitedotAdsSDK {
    private static final String TAG = "WhitedotAdsSDK";
    /**
     * Created lazily on the first getInstance call and kept for the rest of the process.
     */
    private static WhitedotAdsSDK instance;

    /**
     * Both stay null until init runs, so every method that reads or writes preferences must be
     * called after init. The one editor is reused, and each write ends with a synchronous commit.
     */
    public SharedPreferences sharedPref;
    public SharedPreferences.Editor prefEditor;

    public WhitedotAdsRewardedVideoListener rewardedListener;
    public WhitedotAdsInterListener interListener;
    public WhitedotAdsBannerListener bannerListener;

    /**
     * Interstitial gate, in seconds and counts as strings: no interstitial before noInterAdTime
     * after install; then one when interShowInterval has passed since the last ad, or when
     * requestInterAdCount reaches a positive skipInterAdCount.
     */
    public String noInterAdTime = "0";
    public String interShowInterval = "0";
    public String skipInterAdCount = "0";
    /**
     * Held only in memory, so it starts again at 0 in each process; nothing here writes it to the
     * preferences.
     */
    public int requestInterAdCount = 0;
    /**
     * Wall-clock milliseconds of the last interstitial, loaded in init and saved by
     * saveLastShowAdTime.
     */
    public long lastShowInterTime = 0;
    /**
     * Interstitials turned into rewarded videos today, out of interToVideoTimes a day.
     */
    public int todayInterToVideoTimes = 0;
    /**
     * Daily allowance read from "InterToVideoTimes"; its default of 0 makes isInterChangeToReward
     * false every time.
     */
    private int interToVideoTimes = 0;

    public boolean canPostRewardCloseCallback = false;
    /**
     * Cleared after each close callback, so an earned reward cannot carry over to the next video.
     */
    public boolean isRewardedVideoCanReward = false;

    /**
     * Stays empty until Tenjin's attribution callback writes the "ad_network" value; it is never
     * filled when Tenjin is disabled.
     */
    public String tenjinAttributionAdNetwork = "";
    public TPSplash mTpSplash;
    public Activity activitySplash;

    /**
     * Null until init, and every show and is-loaded method dereferences it.
     */
    IWhitedotAdsAdapter adapter;
    private Activity activity;
    private TenjinSDK tenjin;
    /**
     * Sent as "ad_scene" with each Firebase ad_impression; it stays empty until setSceneId is
     * called.
     */
    private String sceneId = "";

    public static WhitedotAdsSDK getInstance() {
        if (instance == null) {
            instance = new WhitedotAdsSDK();
        }
        return instance;
    }

    public void init(Activity activity, String appId, String appKey, boolean tenjinEnabled) {
        Log.i(TAG, "init: " + appId);
        this.activity = activity;
        sharedPref = activity.getSharedPreferences("WhitedotAdsSDK", Context.MODE_PRIVATE);
        prefEditor = sharedPref.edit();
        // The contains check keeps the first value, so InstallTime records the first init ever and
        // not the latest one.
        if (!sharedPref.contains("InstallTime")) {
            prefEditor.putLong("InstallTime", System.currentTimeMillis());
            prefEditor.commit();
        }
        noInterAdTime = sharedPref.getString("NoInterAdTime", "0");
        interShowInterval = sharedPref.getString("InterShowInterval", "0");
        skipInterAdCount = sharedPref.getString("SkipInterAdCount", "0");
        interToVideoTimes = sharedPref.getInt("InterToVideoTimes", 0);
        lastShowInterTime = sharedPref.getLong("LastShowInterTime", 0);

        // The count of interstitials turned into rewarded videos starts again each day.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(sharedPref.getString("InterToVideoDay", ""))) {
            prefEditor.putString("InterToVideoDay", today);
            prefEditor.putInt("TodayInterToVideoTimes", 0);
            prefEditor.commit();
        }
        // Read only after the possible reset, so a new day starts at 0.
        todayInterToVideoTimes = sharedPref.getInt("TodayInterToVideoTimes", 0);

        if (tenjinEnabled) {
            tenjin = TenjinSDK.getInstance(activity, "TENJIN_API_KEY_PLACEHOLDER");
            tenjin.connect();
            // The callback runs after connect, whenever attribution data arrives, and only assigns
            // the field.
            tenjin.getAttributionInfo(data -> tenjinAttributionAdNetwork = data.get("ad_network"));
        }

        // Full width, content height, bottom gravity, added on top of the activity's content; the
        // adapter places banners inside it.
        FrameLayout bannerView = new FrameLayout(activity);
        activity.addContentView(bannerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        adapter = new WhitedotAdsAdapterTradPlus();
        adapter.initAds(activity, bannerView);

        mTpSplash = new TPSplash(activity, "YOUR_TRADPLUS_SPLASH_UNIT_ID");
        // On load it opens SplashActivity, which must store itself in activitySplash; on close
        // that activity is finished and the field cleared, so the same activity is not finished
        // twice.
        mTpSplash.setAdListener(new SplashAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo) {
                activity.startActivity(new Intent(activity, SplashActivity.class));
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                if (activitySplash != null) {
                    activitySplash.finish();
                    activitySplash = null;
                }
            }
        });
        // The load is only started here; onAdLoaded fires later, when the ad is ready.
        mTpSplash.loadAd();
    }

    public void setRewardedVideoListener(WhitedotAdsRewardedVideoListener listener) {
        rewardedListener = listener;
    }

    public void setInterListener(WhitedotAdsInterListener listener) {
        interListener = listener;
    }

    public void setBannerListener(WhitedotAdsBannerListener listener) {
        bannerListener = listener;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * The choice is saved under "GDPR" before being passed to the adapter, so it is on disk even
     * if the adapter call throws.
     */
    public void setGDPR(boolean isAgree) {
        Log.i(TAG, "setGDPR: " + isAgree);
        prefEditor.putBoolean("GDPR", isAgree);
        prefEditor.commit();
        adapter.setGDPR(isAgree);
    }

    /**
     * Only showing is gated by the device check, so hideBanner still reaches the adapter on
     * devices where banners are turned off.
     */
    public void showBanner() {
        if (WhitedotAdsSDKHelper.IsShowBN()) {
            adapter.setBannerShowState(true);
        }
    }

    public void hideBanner() {
        adapter.setBannerShowState(false);
    }

    public boolean isBannerAdLoaded() {
        return adapter.isBNLoaded();
    }

    public void showInter() {
        if (WhitedotAdsSDKHelper.IsShowIN()) {
            adapter.showIN();
        }
    }

    public boolean isInterAdLoaded() {
        // On devices turned off by IsShowIN this reports false even when an ad is loaded, which
        // matches showInter doing nothing there.
        return WhitedotAdsSDKHelper.IsShowIN() && adapter.isINLoaded();
    }

    public boolean isFacebookInter() {
        return adapter.isFacebookInter();
    }

    /**
     * adSpaceId is only logged; the adapter's showRV takes no id.
     */
    public void showRewardedVideo(String adSpaceId) {
        Log.i(TAG, "showRewardedVideo: " + adSpaceId);
        adapter.showRV();
    }

    public boolean isRewardedVideoLoaded() {
        return adapter.isRVLoaded();
    }

    /**
     * An interstitial is shown as a rewarded video while today's allowance lasts and a rewarded
     * video is ready.
     */
    public boolean isInterChangeToReward() {
        // With an allowance of 3, a count of 2 gives true if a rewarded video is loaded; a count
        // of 3 gives false.
        return todayInterToVideoTimes < interToVideoTimes && adapter.isRVLoaded();
    }

    public void incrementRequestInterAdCount() {
        requestInterAdCount++;
    }

    /**
     * Persisted so that the next process's init loads it back into lastShowInterTime.
     */
    public void saveLastShowAdTime() {
        lastShowInterTime = System.currentTimeMillis();
        prefEditor.putLong("LastShowInterTime", lastShowInterTime);
        prefEditor.commit();
    }

    /**
     * Completed goes first when the video earned its reward, then Closed.
     */
    public void postRewardCloseCallBack(TPAdInfo tpAdInfo) {
        // tpAdInfo must be non-null, since its source name is read for the log. The flag is
        // cleared even when no listener is set.
        Log.i(TAG, "postRewardCloseCallBack: " + tpAdInfo.adSourceName + " reward: " + isRewardedVideoCanReward);
        if (rewardedListener != null) {
            if (isRewardedVideoCanReward) {
                rewardedListener.onRewardedVideoCompleted();
            }
            rewardedListener.onRewardedVideoClosed();
        }
        isRewardedVideoCanReward = false;
    }

    /**
     * The adapters set "HasShowAd" right after this call, so only the first impression logs.
     */
    public void CheckFirstAd(String type, String ecpm) {
        // Once "HasShowAd" is true this returns at once; this method itself never sets the flag.
        if (sharedPref.getBoolean("HasShowAd", false)) {
            return;
        }
        Bundle params = new Bundle();
        params.putString("ad_type", type);
        params.putString("ecpm", ecpm);
        FirebaseAnalytics.getInstance(activity).logEvent("first_ad_impression", params);
    }

    /**
     * The running total is kept as a float: a stored 0.5 plus a revenue of 0.25 saves 0.75. The
     * type is only logged.
     */
    public void onGetRevenue(String type, float revenue) {
        float total = sharedPref.getFloat("TotalAdRevenue", 0) + revenue;
        Log.i(TAG, "onGetRevenue: " + type + " " + revenue + " total: " + total);
        prefEditor.putFloat("TotalAdRevenue", total);
        prefEditor.commit();
    }

    public void logAdRevenueEvent(TPAdInfo tpAdInfo) {
        Bundle params = new Bundle();
        params.putString("ad_platform", "TradPlus");
        params.putString("ad_source", tpAdInfo.adSourceName);
        params.putString("ad_scene", sceneId);
        // The ecpm string is a price per thousand impressions, so "2.5" logs a value of 0.0025
        // USD. A string that does not parse as a number makes parseDouble throw.
        params.putDouble("value", Double.parseDouble(tpAdInfo.ecpm) / 1000);
        params.putString("currency", "USD");
        FirebaseAnalytics.getInstance(activity).logEvent("ad_impression", params);
    }

    public void TenjinEventAdImpression(TPAdInfo tpAdInfo) {
        // Does nothing when Tenjin was not enabled in init; the event name carries the ad source
        // and the value is the raw ecpm string.
        if (tenjin != null) {
            tenjin.eventWithNameAndValue("ad_impression_" + tpAdInfo.adSourceName, tpAdInfo.ecpm);
        }
    }

    /**
     * The bundle holds only the ad type and goes with the name "AdImpression" to the call below.
     */
    public void faceBookEventAdImpression(String adType) {
        Bundle params = new Bundle();
        params.putString("ad_type", adType);
        g.h(activity).g("AdImpression", params);
    }

    public void firebaseIapRevenueEvent(float amount) {
        Bundle params = new Bundle();
        // The amount is widened to a double and tagged as USD.
        params.putDouble("value", amount);
        params.putString("currency", "USD");
        FirebaseAnalytics.getInstance(activity).logEvent("iap_revenue", params);
    }

    public boolean IsTenjinEnabled() {
        // True exactly when init ran with tenjinEnabled set.
        return tenjin != null;
    }

    public void analyticsPurchase(String productId, String currency, int quantity, double price,
                                  String orderId, String signature) {
        // Requires init with Tenjin enabled, because tenjin is called directly here.
        tenjin.transaction(productId, currency, quantity, price, orderId, signature);
    }
}
