/*
 * Robolectric tests for the app-open ad manager that the Application registers. Each test starts
 * or launches AppActivity through AppStart, moves the app to the background and back, and then
 * checks the scripts sent to the game's JS, the GameAnalytics design events and the requests
 * recorded on AppOpenAd. These records and the ad switch are static, so reset clears them and the
 * After method detaches the manager and turns ads back on. The manager is found by reflection
 * through the Application's lifecycle callbacks, because the test holds no reference to it.
 */
package com.jallerio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jallerio.bfg.AppStart;
import com.jallerio.bfg.ManifestProvidersTestRunner;

import org.cocos2dx.javascript.AppActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(ManifestProvidersTestRunner.class)
public class AppOpenManagerTest {
    /**
     * The exact script sent to JS when the ad is shown, counted by full-string equality.
     */
    private static final String SHOWN = "cc.systemEvent.emit('WhitedotAdsCallback','OP_EVENT_DID_SHOW','')";
    private ActivityController<AppActivity> app;

    @After
    public void stopTheProcess() throws Exception {
        // The manager watches the process lifecycle; detaching it stops later tests' lifecycle
        // events from reaching this test's manager.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(manager());
        app.pause().stop().destroy();
        // Idling for a second lets delayed posts from the teardown run before the next test
        // starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clears androidx.startup's static AppInitializer singleton, so the next test's app start
        // runs its initializers again.
        AppStart.setStatic(AppInitializer.class, "sInstance", null);
        // The switch is static and disabledAdsAreNotLoaded turns it off, so it is restored after
        // every test.
        AppOpenManager.setAdEnabled(true);
    }

    @Test
    public void heldAdShowsWhenTheAppComesBackWithTheSwitchOn() {
        // The splash switch must be "1" in the preferences before start for the held ad to be
        // shown.
        switchOn();
        app = AppStart.start();
        // The seconds that the load took are real time, so only the event is checked.
        assertEquals(1, AppStart.js().stream()
                .filter(s -> s.startsWith("cc.systemEvent.emit('WhitedotAdsCallback','OP_EVENT_LOAD_SUCCESS','")).count());
        assertEquals(1, GameAnalytics.EVENTS.stream().filter(e -> e.startsWith("design:ad_loaded:OP:")).count());

        // After the return the ad is shown once and closed once; the second request is a new load
        // that follows the show.
        toBackgroundAndBack();
        assertEquals(1, count(SHOWN));
        assertEquals(1, count("cc.systemEvent.emit('WhitedotAdsCallback','OP_EVENT_DID_CLOSE','')"));
        assertEquals(2, AppOpenAd.REQUESTS.size());
    }

    @Test
    public void relaunchedActivityShowsTheAdOnceWhenTheAppComesBack() {
        switchOn();
        app = AppStart.start();
        // The first activity is finished and destroyed, and a new one is launched without reset,
        // so the same manager now sees two activities; the JS record is cleared so that only the
        // return is counted.
        app.get().finish();
        app.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app = AppStart.launch();
        AppStart.js().clear();

        toBackgroundAndBack();
        assertEquals(1, count(SHOWN));
    }

    @Test
    public void switchOffKeepsTheAdUnshown() {
        // Without switchOn the ad loads once but is never shown, and no further request is made.
        app = AppStart.start();
        toBackgroundAndBack();
        assertEquals(0, count(SHOWN));
        assertEquals(1, AppOpenAd.REQUESTS.size());
    }

    @Test
    public void noFillRotatesUnitsAndTheThirdFailureIsReportedOnce() {
        AppStart.reset();
        // Error code 3 makes every load fail. Within five seconds the requests cycle through units
        // 1, 2 and 3 and back to 1, yet only one load-error script and one "[N]" design event are
        // sent.
        AppOpenAd.errorCode = 3;
        app = AppStart.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("AD_UNIT_ID_PLACEHOLDER_1", "AD_UNIT_ID_PLACEHOLDER_2", "AD_UNIT_ID_PLACEHOLDER_3",
                "AD_UNIT_ID_PLACEHOLDER_1"), AppOpenAd.REQUESTS);
        assertEquals(1, count("cc.systemEvent.emit('WhitedotAdsCallback','OP_EVENT_LOAD_ERROR','3')"));
        assertEquals(1, GameAnalytics.EVENTS.stream().filter("design:ad_load_fail:OP:3 [N]"::equals).count());
    }

    @Test
    public void otherFailuresRetryTheSameUnitWithGrowingDelays() {
        AppStart.reset();
        // With error code 2 the retries stay on the first unit, and only two requests fit into
        // five seconds.
        AppOpenAd.errorCode = 2;
        app = AppStart.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("AD_UNIT_ID_PLACEHOLDER_1", "AD_UNIT_ID_PLACEHOLDER_1"), AppOpenAd.REQUESTS);
    }

    @Test
    public void adOlderThanFourHoursIsLoadedAgainInsteadOfShown() throws Exception {
        switchOn();
        app = AppStart.start();
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        // Moving the private loadTime five hours back makes the loaded ad stale, so isAdAvailable
        // is false and the return triggers a new request instead of a show.
        loadTime.set(manager(), System.currentTimeMillis() - Duration.ofHours(5).toMillis());
        assertFalse(manager().isAdAvailable());

        toBackgroundAndBack();
        assertEquals(0, count(SHOWN));
        assertEquals(2, AppOpenAd.REQUESTS.size());
    }

    @Test
    public void disabledAdsAreNotLoaded() {
        // Set before start, so the manager never requests an ad; the After method turns it back
        // on.
        AppOpenManager.setAdEnabled(false);
        app = AppStart.start();
        assertEquals(0, AppOpenAd.REQUESTS.size());
    }

    private void toBackgroundAndBack() {
        // Pause and stop send the app to the background; the second of idling lets the posted
        // lifecycle work run before restart and resume.
        app.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.restart().resume();
        AppStart.idle();
    }

    private static void switchOn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("WhitedotAdsSDK", Context.MODE_PRIVATE)
                .edit().putString("SplashAdSwitch", "1").commit();
    }

    private static long count(String script) {
        return AppStart.js().stream().filter(script::equals).count();
    }

    /** The AppOpenManager that the Application made; it registered itself there. */
    private static AppOpenManager manager() throws ReflectiveOperationException {
        // Reads the Application's private list of lifecycle callbacks and returns the first
        // AppOpenManager in it, failing the test if there is none.
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        for (Object callback : (List<?>) callbacks.get(RuntimeEnvironment.getApplication())) {
            if (callback instanceof AppOpenManager) {
                return (AppOpenManager) callback;
            }
        }
        throw new AssertionError("no AppOpenManager");
    }
}
