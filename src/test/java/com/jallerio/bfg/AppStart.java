package com.jallerio.bfg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.c;
import com.facebook.appevents.g;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.SnapshotsClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallerio.gms.savegame.GoogleGameSaveHelper;
import com.jallerio.sdk.WhitedotAdsSDK;
import com.tencent.bugly.crashreport.CrashReport;
import com.tenjin.android.TenjinSDK;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.TradPlusSdk;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as a device does (AppActivity created, started, resumed) after clearing what an
 * earlier test left in the shared sandbox: the singletons and the stand-ins' state.
 */
public final class AppStart {
    private AppStart() {
    }

    public static ActivityController<AppActivity> start() {
        reset();
        return launch();
    }

    /** Starts the app without clearing what the test has set up. */
    public static ActivityController<AppActivity> launch() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    public static void reset() {
        // Crash reports go to this machine (nothing listens on the discard port), not to Bugly's server.
        CrashReport.setServerUrl("http://127.0.0.1:9/");
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        FirebaseAnalytics.EVENTS.clear();
        GameAnalytics.EVENTS.clear();
        g.EVENTS.clear();
        TenjinSDK.EVENTS.clear();
        TradPlusSdk.adInfo = new TPAdInfo();
        TradPlusSdk.loadError = null;
        TradPlusSdk.playbackError = null;
        TradPlusSdk.userWatchesToEnd = true;
        AppOpenAd.errorCode = 0;
        AppOpenAd.REQUESTS.clear();
        GoogleSignIn.lastSignedInAccount = null;
        SnapshotsClient.commitStatus = 0;
        SnapshotsClient.openStatus = 0;
        c.failingConsumes = 0;
        setStatic(WhitedotAdsSDK.class, "instance", null);
        setStatic(GoogleGameSaveHelper.class, "mHelper", null);
        setStatic(GoogleGameSaveHelper.class, "doAfterConnected", 0);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background threads may post to it). */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        return condition.getAsBoolean();
    }

    public static List<String> js() {
        return Cocos2dxJavascriptJavaBridge.SCRIPTS;
    }

    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
