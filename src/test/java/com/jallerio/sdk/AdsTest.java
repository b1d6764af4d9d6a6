/*
 * Checks the ad layer behind JsBridge, namely WhitedotAdsSDK, its adapter, the splash activity and
 * the bridge helpers. It does so by reading the WhitedotAdsCallback scripts recorded in
 * AppStart.js(), the static analytics event lists and the WhitedotAdsSDK shared preferences. Tests
 * change TradPlusSdk static settings or preferences before AppStart.start or launch, because ads
 * load at startup, and they call AppStart.idle so posted callbacks run before the asserts. count
 * and index compare exact script strings, so the message text is part of every expectation.
 */
package com.jallerio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.appevents.g;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallerio.JsBridge;
import com.jallerio.bfg.AppStart;
import com.jallerio.bfg.R;
import com.jallerio.bfg.SplashActivity;
import com.tenjin.android.TenjinSDK;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.open.TradPlusSdk;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void startLoadsAllThreeAdsAfterConsent() {
        AppStart.start();
        // A plain start must load each of the three kinds exactly once with message 1, store
        // consent as GDPR true, record an InstallTime and leave the attribution network as
        // organic.
        assertEquals(1, count("VIDEO_EVENT_LOAD_SUCCESS", "1"));
        assertEquals(1, count("IN_EVENT_LOAD_SUCCESS", "1"));
        assertEquals(1, count("BN_EVENT_LOAD_SUCCESS", "1"));
        assertTrue(GameAnalytics.EVENTS.contains("design:ad_loaded:IN:1 [N]"));
        assertTrue(prefs().getBoolean("GDPR", false));
        assertTrue(prefs().contains("InstallTime"));
        assertEquals("organic", WhitedotAdsSDK.getInstance().tenjinAttributionAdNetwork);
    }

    @Test
    public void rewardedVideoRewardsOnceThenClosesAndBooksTheRevenue() {
        AppStart.start();
        // The scene id set here must be carried into the ad_impression event as ad_scene.
        JsBridge.setAdSceneId("shop");
        assertTrue(JsBridge.isRewardedVideoLoaded());
        JsBridge.showRewardedVideo("double_coins");
        AppStart.idle();

        // Indexes of the first matches must show the show, complete and dismiss events in that
        // order, and only one dismiss so far.
        int shown = index("VIDEO_EVENT_DID_SHOW");
        int completed = index("VIDEO_EVENT_SHOW_COMPLETE");
        int dismissed = index("VIDEO_EVENT_DID_DISMISS");
        assertTrue(shown >= 0 && shown < completed && completed < dismissed);
        assertEquals(1, count("VIDEO_EVENT_DID_DISMISS", ""));

        Bundle impression = firebase("ad_impression");
        // An eCPM of 1.0 is revenue per thousand impressions, so one impression books 1.0 / 1000 =
        // 0.001. That amount is expected both as the event value and as TotalAdRevenue.
        assertEquals(0.001, impression.getDouble("value"), 1e-9);
        assertEquals("shop", impression.getString("ad_scene"));
        assertEquals("RV", firebase("first_ad_impression").getString("ad_type"));
        assertEquals(0.001f, prefs().getFloat("TotalAdRevenue", 0), 1e-6);
        assertEquals("1.0", prefs().getString("UserRecentRVEcpm", ""));
        assertTrue(TenjinSDK.EVENTS.contains("ad_impression_TradPlus:1.0"));
        assertEquals("rewarded_video", g.EVENTS.get(0).second.getString("ad_type"));

        // A second show adds a second dismiss but no second first_ad_impression, so that event is
        // sent only for the first ad.
        JsBridge.showRewardedVideo("double_coins");
        AppStart.idle();
        assertEquals(2, count("VIDEO_EVENT_DID_DISMISS", ""));
        assertEquals(1, FirebaseAnalytics.EVENTS.stream().filter(e -> e.first.equals("first_ad_impression")).count());
    }

    @Test
    public void rewardedVideoClosedEarlyIsDismissedWithoutReward() {
        AppStart.start();
        // When the user does not watch to the end, the video must show and be dismissed without
        // any complete event.
        TradPlusSdk.userWatchesToEnd = false;
        JsBridge.showRewardedVideo("double_coins");
        AppStart.idle();
        assertEquals(1, count("VIDEO_EVENT_DID_SHOW", ""));
        assertEquals(0, count("VIDEO_EVENT_SHOW_COMPLETE", ""));
        assertEquals(1, count("VIDEO_EVENT_DID_DISMISS", ""));
    }

    @Test
    public void loadAndPlaybackErrorsReachTheGame() {
        AppStart.reset();
        // The load error is set before launch, so all three startup loads must fail, each passing
        // the error code 3 as the message.
        TradPlusSdk.loadError = new TPAdError(3, "no fill");
        AppStart.launch();
        assertEquals(1, count("VIDEO_EVENT_LOAD_ERROR", "3"));
        assertEquals(1, count("IN_EVENT_LOAD_ERROR", "3"));
        assertEquals(1, count("BN_EVENT_LOAD_ERROR", "3"));
        assertTrue(GameAnalytics.EVENTS.contains("design:ad_load_fail:RV:3 [N]"));

        AppStart.start();
        // After a fresh start, a playback error must make both the video show and the interstitial
        // show report SHOW_ERROR with an empty message.
        TradPlusSdk.playbackError = new TPAdError(5, "player");
        JsBridge.showRewardedVideo("double_coins");
        JsBridge.showInterstitialAd();
        AppStart.idle();
        assertEquals(1, count("VIDEO_EVENT_SHOW_ERROR", ""));
        assertEquals(1, count("IN_EVENT_SHOW_ERROR", ""));
    }

    @Test
    public void interstitialShowsAndTellsAFacebookAd() {
        AppStart.reset();
        // The source name is set before launch. The loaded interstitial must then be flagged as
        // Facebook, its dismiss must carry true, and requestInterAdCount must be back at 0.
        TradPlusSdk.adInfo.adSourceName = "audience-network";
        AppStart.launch();
        assertTrue(JsBridge.isFacebookInter());
        assertTrue(JsBridge.isInterstitialAdLoaded());
        JsBridge.showInterstitialAd();
        AppStart.idle();
        assertEquals(1, count("IN_EVENT_DID_SHOW", ""));
        assertEquals(1, count("IN_EVENT_DID_DISMISS", "true"));
        assertEquals(0, WhitedotAdsSDK.getInstance().requestInterAdCount);
    }

    @Test
    public void interstitialGateWaitsForInstallAgeAndIntervalOrSkipCount() {
        long now = System.currentTimeMillis();
        // Worked case: the install is 30 s old against a NoInterAdTime of 60, so the interstitial
        // is reported unavailable.
        prefs().edit().putString("NoInterAdTime", "60").putLong("InstallTime", now - 30_000).commit();
        AppStart.start();
        assertFalse(JsBridge.isInterstitialAdLoaded());

        // Now the install is 120 s old, but the last show was 10 s ago against a 30 s interval.
        // With SkipInterAdCount at 3, the first two checks report false and the third reports
        // true, so each call counts toward the skip.
        prefs().edit().putLong("InstallTime", now - 120_000).putString("InterShowInterval", "30")
                .putLong("LastShowInterTime", System.currentTimeMillis() - 10_000).putString("SkipInterAdCount", "3").commit();
        AppStart.start();
        assertFalse(JsBridge.isInterstitialAdLoaded());
        assertFalse(JsBridge.isInterstitialAdLoaded());
        assertTrue(JsBridge.isInterstitialAdLoaded());

        // With 40 s since the last show, the 30 s interval has passed and the ad is available.
        // After the device model is changed to a listed one, the same check must report false.
        prefs().edit().putLong("LastShowInterTime", System.currentTimeMillis() - 40_000).putString("SkipInterAdCount", "0").commit();
        AppStart.start();
        assertTrue(JsBridge.isInterstitialAdLoaded());
        ShadowBuild.setModel("vivo 1904");
        assertFalse(JsBridge.isInterstitialAdLoaded());
    }

    @Test
    public void interstitialTurnsIntoRewardedVideoWhileTodaysAllowanceLasts() {
        // An allowance of 1 turns the first interstitial request into a rewarded video and records
        // it in TodayInterToVideoTimes. The second request, with the allowance spent, shows a real
        // interstitial.
        prefs().edit().putInt("InterToVideoTimes", 1).commit();
        AppStart.start();
        JsBridge.showInterstitialAd();
        AppStart.idle();
        assertEquals(1, count("VIDEO_EVENT_DID_SHOW", ""));
        assertEquals(0, count("IN_EVENT_DID_SHOW", ""));
        assertEquals(1, prefs().getInt("TodayInterToVideoTimes", 0));

        JsBridge.showInterstitialAd();
        AppStart.idle();
        assertEquals(1, count("IN_EVENT_DID_SHOW", ""));

        // A stored day in the past must make the next start reset today's count to 0, both in
        // memory and in preferences.
        prefs().edit().putString("InterToVideoDay", "20000101").commit();
        AppStart.start();
        assertEquals(0, WhitedotAdsSDK.getInstance().todayInterToVideoTimes);
        assertEquals(0, prefs().getInt("TodayInterToVideoTimes", -1));
    }

    @Test
    public void firstRewardedCloseSwitchesToTheNormalUnitOnce() {
        AppStart.start();
        // The first rewarded close must cause one extra interstitial load, and the second close
        // none, so the switch to the normal unit happens only once.
        JsBridge.showRewardedVideo("double_coins");
        AppStart.idle();
        assertEquals(2, count("IN_EVENT_LOAD_SUCCESS", "1"));
        JsBridge.showRewardedVideo("double_coins");
        AppStart.idle();
        assertEquals(2, count("IN_EVENT_LOAD_SUCCESS", "1"));
    }

    @Test
    public void reloadWaitsForTheShownAdToClose() throws Exception {
        AppStart.start();
        IWhitedotAdsAdapter adapter = WhitedotAdsSDK.getInstance().adapter;
        // mIN is private, so it is read through reflection. runOneTask runs only the posted show,
        // so the interstitial is on screen when reloadAllAd is called.
        Object interstitial = field(adapter, "mIN");
        JsBridge.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).runOneTask();

        adapter.reloadAllAd();
        // While the ad is still open the reload must not replace it. Idling lets it close, after
        // which a new interstitial and a second banner load must follow.
        assertSame(interstitial, field(adapter, "mIN"));
        AppStart.idle();
        assertNotSame(interstitial, field(adapter, "mIN"));
        assertEquals(2, count("BN_EVENT_LOAD_SUCCESS", "1"));
    }

    @Test
    public void reloadFromTheGameThreadReplacesTheBanner() throws Exception {
        AppStart.start();
        WhitedotAdsAdapterTradPlus adapter = (WhitedotAdsAdapterTradPlus) WhitedotAdsSDK.getInstance().adapter;
        ViewGroup container = (ViewGroup) adapter.mBN.getParent();
        // reloadAllAd is called from a thread other than the main one. After join and idle, the
        // old container must hold exactly one child, the adapter's current banner, so the old
        // banner was removed.
        Thread game = new Thread(adapter::reloadAllAd);
        game.start();
        game.join();
        AppStart.idle();
        assertEquals(1, container.getChildCount());
        assertSame(adapter.mBN, container.getChildAt(0));
    }

    @Test
    public void invalidEcpmBooksNoRevenue() {
        AppStart.reset();
        // This eCPM is treated as invalid: the video still shows, but no ad_impression event and
        // no revenue preferences may be written.
        TradPlusSdk.adInfo.ecpm = "250";
        AppStart.launch();
        JsBridge.showRewardedVideo("double_coins");
        AppStart.idle();
        assertEquals(1, count("VIDEO_EVENT_DID_SHOW", ""));
        assertTrue(FirebaseAnalytics.EVENTS.stream().noneMatch(e -> e.first.equals("ad_impression")));
        assertFalse(prefs().contains("UserRecentRVEcpm"));
        assertFalse(prefs().contains("TotalAdRevenue"));
    }

    @Test
    public void bannerShowsAndHidesUnlessTheDeviceIsListed() {
        AppStart.start();
        View banner = ((WhitedotAdsAdapterTradPlus) WhitedotAdsSDK.getInstance().adapter).mBN;
        assertTrue(JsBridge.isBannerLoad());
        // The banner is loaded but starts invisible. showBanner and hideBanner toggle it, and on a
        // listed device model showBanner leaves it invisible.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        JsBridge.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        JsBridge.hideBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        ShadowBuild.setModel("CPH1803");
        JsBridge.showBanner();
        assertEquals(View.INVISIBLE, banner.getVisibility());
    }

    @Test
    public void splashShowsInItsActivityAndCloses() {
        AppActivity app = AppStart.start().get();
        // Start launches SplashActivity. Building it from that intent must add one view to
        // splash_container, finish the activity and clear activitySplash.
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(activity.isFinishing());
        assertEquals(null, WhitedotAdsSDK.getInstance().activitySplash);

        // With no splash ad held, the activity must still finish at once rather than wait.
        WhitedotAdsSDK.getInstance().mTpSplash = null;
        assertTrue(Robolectric.buildActivity(SplashActivity.class, splash).setup().get().isFinishing());
    }

    @Test
    public void bridgeVibratesLogsAndChecksTheNetwork() {
        AppActivity app = AppStart.start().get();
        JsBridge.doVibrate(50);
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // The tutorial level passed in must be logged as fb_mobile_tutorial_completion with the
        // number as the string content id, read from the last logged event.
        JsBridge.faceBookEventSuccess(7);
        Pair<String, Bundle> tutorial = g.EVENTS.get(g.EVENTS.size() - 1);
        assertEquals("fb_mobile_tutorial_completion", tutorial.first);
        assertEquals("7", tutorial.second.getString("fb_content_id"));

        assertTrue(JsBridge.isNetworkAvailable());
        // With the active network cleared, isNetworkAvailable must report false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(JsBridge.isNetworkAvailable());

        // The list is cleared first, so the empty check shows that hwAdjustEvent posts no script
        // at all.
        AppStart.js().clear();
        JsBridge.hwAdjustEvent("token");
        AppStart.idle();
        assertTrue(AppStart.js().isEmpty());
    }

    @Test
    public void systemEventEscapesQuotesAndBackslashesAndLeavesOutNull() {
        AppStart.reset();
        // Worked case: a'b\ becomes a\'b\\ inside single quotes, and the empty string stays as ''.
        // In the second call both null arguments are left out, giving emit('E').
        JsBridge.systemEvent("E", "a'b\\", "");
        JsBridge.systemEvent("E", null, null);
        AppStart.idle();
        assertEquals("cc.systemEvent.emit('E','a\\'b\\\\','')", AppStart.js().get(0));
        assertEquals("cc.systemEvent.emit('E')", AppStart.js().get(1));
    }

    private static SharedPreferences prefs() {
        // Every preference the ad layer reads or writes in these tests lives in the private
        // WhitedotAdsSDK file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("WhitedotAdsSDK", Context.MODE_PRIVATE);
    }

    private static String script(String event, String message) {
        return "cc.systemEvent.emit('WhitedotAdsCallback','" + event + "','" + message + "')";
    }

    private static int count(String event, String message) {
        // Counts recorded scripts equal to the callback script for this event and message; a
        // differing message is not counted.
        return (int) AppStart.js().stream().filter(script(event, message)::equals).count();
    }

    private static int index(String event) {
        // Position of the first callback with an empty message, or -1 if there is none, which lets
        // order checks compare indexes.
        return AppStart.js().indexOf(script(event, ""));
    }

    private static Bundle firebase(String name) {
        // Bundle of the first logged event with this name. orElseThrow raises
        // NoSuchElementException when no such event was logged.
        return FirebaseAnalytics.EVENTS.stream().filter(e -> e.first.equals(name)).findFirst().orElseThrow().second;
    }

    private static Object field(Object target, String name) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones, and setAccessible opens private fields such as mIN.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
