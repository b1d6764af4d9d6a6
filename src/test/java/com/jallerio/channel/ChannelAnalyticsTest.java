/*
 * Robolectric tests for the small helpers the game's JS calls: ChannelManager's logging, language
 * and store-review calls, GameAnalyticsHelper's user groups, BuglyAgent's report upload,
 * WhitedotAdsSDKHelper's device lists and ecpm rules, and PictureClickListener. Results are read
 * from the static event lists of Firebase and GameAnalytics, from the activities the shadow app
 * started, or from a local MockWebServer. Locale and device model are global settings, so each
 * test sets the ones it depends on.
 */
package com.jallerio.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.view.View;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallerio.bfg.AppStart;
import com.jallerio.bugly.BuglyAgent;
import com.jallerio.gameanalytics.GameAnalyticsHelper;
import com.jallerio.sdk.WhitedotAdsSDKHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.tp.adx.sdk.ui.views.PictureClickListener;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The plain Robolectric runner is used here, not the manifest-provider runner of the app-start
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAnalyticsTest {

    @Test
    public void nativeLogEventSendsTheJsonFieldsToFirebase() {
        AppStart.start();
        // The call returns the name and the JSON joined by "--"; each JSON field becomes a string
        // value in the Firebase bundle, so 3 is stored as "3" and true as "true".
        assertEquals("level_end--{\"level\":3,\"win\":true}", ChannelManager.NativeLogEvent("level_end", "{\"level\":3,\"win\":true}"));
        // Text that is not JSON still logs an event, with a null bundle.
        ChannelManager.NativeLogEvent("broken", "not json");

        Pair<String, Bundle> levelEnd = last("level_end");
        assertEquals("3", levelEnd.second.getString("level"));
        assertEquals("true", levelEnd.second.getString("win"));
        assertNull(last("broken").second);
    }

    @Test
    public void languageNamesChineseScriptsAndBrazilianPortuguese() {
        // Chinese is named by script, Portuguese keeps its region only for Brazil, and getLocale
        // returns the country alone; the test ends on Locale.US, which yields "en".
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh-Hans", ChannelManager.getLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("zh-Hant", ChannelManager.getLanguage());
        Locale.setDefault(new Locale("pt", "BR"));
        assertEquals("pt-BR", ChannelManager.getLanguage());
        Locale.setDefault(new Locale("pt", "PT"));
        assertEquals("pt", ChannelManager.getLanguage());
        assertEquals("PT", ChannelManager.getLocale());
        Locale.setDefault(Locale.US);
        assertEquals("en", ChannelManager.getLanguage());
    }

    @Test
    public void storeReviewOpensTheStoreItsFallbackOrTheWebPage() {
        AppActivity app = AppStart.start().get();
        String market = "market://details?id=com.jallerio.bfg";
        String fallback = "https://play.example/details?id=com.jallerio.bfg";

        // Three cases in order: the market link resolves in the store app; once that is removed,
        // the first argument plus the package name resolves there; with an empty first argument
        // only the web page is opened, with no package set. getNextStartedActivity consumes each
        // started intent.
        resolvable(app, market, "com.android.vending");
        ChannelManager.showAppStoreReView("https://play.example/details?id=", "https://web.example");
        assertEquals(Uri.parse(market), shadowOf(app).getNextStartedActivity().getData());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(view(market, "com.android.vending"), "com.android.vending");
        resolvable(app, fallback, "com.android.vending");
        ChannelManager.showAppStoreReView("https://play.example/details?id=", "https://web.example");
        assertEquals(Uri.parse(fallback), shadowOf(app).getNextStartedActivity().getData());

        resolvable(app, "https://web.example", null);
        ChannelManager.showAppStoreReView("", "https://web.example");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://web.example"), web.getData());
        assertNull(web.getPackage());
    }

    @Test
    public void userGroupSetsTheDimensionOfLaterDesignEvents() {
        AppStart.start();
        // The event logged before setUserGroupB carries "[N]", and all later ones carry "[B]"; a
        // ready flag of true becomes the value 1.0.
        GameAnalyticsHelper.addDesignEventWithEventId("level", "start", "3");
        GameAnalyticsHelper.setUserGroupB();
        GameAnalyticsHelper.callReady("menu", true);
        GameAnalyticsHelper.adLoaded("RV", "2");
        GameAnalyticsHelper.adLoadFail("IN", "3");

        List<String> events = GameAnalytics.EVENTS;
        assertTrue(events.contains("design:level:start:3 [N]"));
        assertTrue(events.contains("design:Call_Ready:menu=1.0 [B]"));
        assertTrue(events.contains("design:ad_loaded:RV:2 [B]"));
        assertTrue(events.contains("design:ad_load_fail:IN:3 [B]"));
        assertEquals("B", GameAnalyticsHelper.userGroup);
    }

    @Test
    public void postedExceptionIsReportedAfterInit() throws Exception {
        // Five empty responses are queued. reset runs before the server URL is set, because reset
        // points crash reports at the local discard port.
        MockWebServer server = new MockWebServer();
        for (int i = 0; i < 5; i++) {
            server.enqueue(new MockResponse());
        }
        server.start();
        AppStart.reset();
        CrashReport.setServerUrl(server.url("/bugly").toString());
        BuglyAgent.initSDK(org.robolectric.RuntimeEnvironment.getApplication(), "BUGLY_APP_ID_PLACEHOLDER", ChannelManager.getChannelId());
        // Drains the requests sent at start-up until three seconds pass without one, so the next
        // request taken is the posted exception's.
        while (server.takeRequest(3, TimeUnit.SECONDS) != null) {
            // the start-up report
        }

        BuglyAgent.postException(4, "TypeError", "x is undefined", "at main.js:1");

        RecordedRequest report = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(report);
        assertEquals("POST", report.getMethod());
        server.shutdown();
    }

    @Test
    public void deviceListsTurnBannersAndInterstitialsOff() {
        // "vivo 1904" turns off both formats, "CPH1803" turns off only banners, and an unlisted
        // model keeps both.
        ShadowBuild.setModel("vivo 1904");
        assertFalse(WhitedotAdsSDKHelper.IsShowBN());
        assertFalse(WhitedotAdsSDKHelper.IsShowIN());
        ShadowBuild.setModel("CPH1803");
        assertFalse(WhitedotAdsSDKHelper.IsShowBN());
        assertTrue(WhitedotAdsSDKHelper.IsShowIN());
        ShadowBuild.setModel("Pixel 8");
        assertTrue(WhitedotAdsSDKHelper.IsShowBN());
        assertTrue(WhitedotAdsSDKHelper.IsShowIN());
    }

    @Test
    public void ecpmCeilingDependsOnTheNetworkCountry() {
        AppActivity app = AppStart.start().get();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The country comes from the network ISO code and is returned upper-cased. The ceiling is
        // exclusive: 999.9 passes and 1000 fails for US, while 199.9 passes and 200 fails for DE.
        shadowOf(telephony).setNetworkCountryIso("us");
        assertEquals("US", ChannelManager.getIpLocation());
        assertTrue(WhitedotAdsSDKHelper.IsValidEcpm(999.9f));
        assertFalse(WhitedotAdsSDKHelper.IsValidEcpm(1000f));

        shadowOf(telephony).setNetworkCountryIso("de");
        assertTrue(WhitedotAdsSDKHelper.IsValidEcpm(199.9f));
        assertFalse(WhitedotAdsSDKHelper.IsValidEcpm(200f));
    }

    @Test
    public void averageEcpmKeepsTheLastTenValues() {
        AppStart.start();
        // An empty list averages to 0, and 1.0 and 2.0 give 1.5. After ten entries of 4.0 the
        // average is exactly 4, so the earlier values are no longer in the list.
        assertEquals(0f, WhitedotAdsSDKHelper.GetAverageEcpm("UserRecentRVEcpm"), 0f);
        WhitedotAdsSDKHelper.AddUserRecentEcpm("UserRecentRVEcpm", "1.0");
        WhitedotAdsSDKHelper.AddUserRecentEcpm("UserRecentRVEcpm", "2.0");
        assertEquals(1.5f, WhitedotAdsSDKHelper.GetAverageEcpm("UserRecentRVEcpm"), 1e-6);
        for (int i = 0; i < 10; i++) {
            WhitedotAdsSDKHelper.AddUserRecentEcpm("UserRecentRVEcpm", "4.0");
        }
        assertEquals(4f, WhitedotAdsSDKHelper.GetAverageEcpm("UserRecentRVEcpm"), 1e-6);
    }

    @Test
    public void pictureClickSendsPictureAndIgnoresAMissingCallback() {
        List<String> clicks = new ArrayList<>();
        View view = new View(org.robolectric.RuntimeEnvironment.getApplication());
        // A listener with a callback reports "picture" once; one with a null callback ignores the
        // click without throwing.
        new PictureClickListener(null, clicks::add).onClick(view);
        new PictureClickListener(null, null).onClick(view);
        assertEquals(List.of("picture"), clicks);
    }

    private static Pair<String, Bundle> last(String name) {
        // Returns the last Firebase event with that name, failing with the name as the message
        // when there is none.
        Pair<String, Bundle> found = null;
        for (Pair<String, Bundle> event : FirebaseAnalytics.EVENTS) {
            if (event.first.equals(name)) {
                found = event;
            }
        }
        assertNotNull(name, found);
        return found;
    }

    private static Intent view(String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        return intent;
    }

    private static void resolvable(AppActivity app, String uri, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // A null package resolves to a browser's package name, so an intent without a package can
        // still be matched.
        info.activityInfo.packageName = pkg == null ? "com.example.browser" : pkg;
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view(uri, pkg), info);
    }
}
