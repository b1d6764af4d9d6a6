/*
 * Loads and shows a Google Mobile Ads app-open ad when the whole process comes to the foreground.
 * The constructor registers the object for per-activity callbacks, which track the activity to
 * show on. It also registers for process lifecycle events, whose ON_START runs showAdIfAvailable.
 * fetchAd loads one ad at a time, keeps it for up to four hours, retries failures with capped
 * backoff and rotates through three ad unit ids on two error codes.
 * AppOpenManagerFullScreenCallback clears the ad and fetches again after it is dismissed, and load
 * results reach the game through WhitedotAds.callback and analytics through GameAnalyticsHelper.
 */
package com.jallerio.ads;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jallerio.gameanalytics.GameAnalyticsHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AppOpenManager";

    /**
     * Used starting at index 0. curAdUnitIdIndex advances only on error code 10 or 3 and wraps
     * back to 0 after the last entry.
     */
    private static final String[] AD_UNIT_ID = {
            "AD_UNIT_ID_PLACEHOLDER_1",
            "AD_UNIT_ID_PLACEHOLDER_2",
            "AD_UNIT_ID_PLACEHOLDER_3"
    };

    /**
     * Package-private so that AppOpenManagerFullScreenCallback can clear it after dismissal. It
     * holds at most one loaded ad.
     */
    AppOpenAd appOpenAd = null;
    private boolean isLoadingAd = false;
    /**
     * Set to true by the full-screen callback when the ad shows and back to false on dismissal.
     * showAdIfAvailable won't show another ad while it is true.
     */
    boolean isShowingAd = false;
    private final Application application;
    private long loadTime = 0;
    /**
     * Static, so setAdEnabled affects every instance. While it is false, fetchAd returns at once,
     * yet an ad already loaded can still be shown by showAdIfAvailable.
     */
    private static boolean openAdEnabled = true;
    private SharedPreferences pref;
    /**
     * Counts consecutive load failures and is reset to 0 only by a successful load.
     */
    private int splashRetryAttempt = 0;
    private int curAdUnitIdIndex = 0;
    /**
     * Start of the current failure streak. It is set only when splashRetryAttempt is 0, so the
     * reported load seconds span every retry in the streak.
     */
    private long opAdStartLoadTime;
    private Activity currentActivity;

    public AppOpenManager(Application myApplication) {
        application = myApplication;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public static void setAdEnabled(boolean enabled){
        Log.i(TAG, "setAdEnabled " + enabled);
        openAdEnabled = enabled;
    }

    public void fetchAd(){
        if(!openAdEnabled) {
            return;
        }

        Log.i(TAG, "fetchAd: ");

        // At most one load runs at a time, and no load starts while a fresh ad is held.
        if (isAdAvailable() || isLoadingAd) {
            return;
        }

        if(splashRetryAttempt == 0){
            opAdStartLoadTime = System.currentTimeMillis();
        }

        // Set before AppOpenAd.load so that an onStart arriving mid-load doesn't start a second
        // load. Both callbacks clear it.
        isLoadingAd = true;

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        loadTime = (new Date()).getTime();
                        splashRetryAttempt = 0;
                        // Integer division truncates, so a load finishing 5300 ms after
                        // opAdStartLoadTime reports "5".
                        String loadSeconds = "" + (loadTime - opAdStartLoadTime) / 1000L;
                        Log.i(TAG, "onAppOpenAdLoaded: " + loadSeconds);
                        WhitedotAds.callback(WhitedotAds.OP_EVENT_LOAD_SUCCESS, loadSeconds);
                        GameAnalyticsHelper.adLoaded(WhitedotAds.AD_TYPE_OP, loadSeconds);
                    }


                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Log.i(TAG, "onAppOpenAdFailedToLoad: " + loadAdError.getCode()
                                + " : " + loadAdError.getMessage());

                        isLoadingAd = false;

                        int errCode = loadAdError.getCode();

                        splashRetryAttempt++;

                        // Without a unit switch the exponent is the failure count: the first
                        // failure waits 2 s, the second 4 s, and the sixth and later 64 s.
                        int retryAttempt = splashRetryAttempt;

                        // On these error codes switch to the next ad unit
                        if(errCode == 10 || errCode == 3) {
                            curAdUnitIdIndex = (curAdUnitIdIndex + 1) % AD_UNIT_ID.length;
                            // After a switch the exponent is the count divided by three. Failures
                            // 1 and 2 wait 1 s and failures 3 to 5 wait 2 s, so each unit gets a
                            // try before the wait grows.
                            retryAttempt = splashRetryAttempt / AD_UNIT_ID.length;
                        }

                        // Exponential backoff, capped at 2^6 seconds
                        long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                        // The delayed fetchAd still returns early if loading was disabled or an ad
                        // became available in the meantime.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchAd();
                            }
                        }, delayMillis);

                        // Reported to the game and analytics only on the third consecutive
                        // failure, once per streak. Later failures keep retrying without a report
                        // until a success resets the count.
                        if (splashRetryAttempt == 3) {
                            String errorStr = errCode+"";
                            WhitedotAds.callback(WhitedotAds.OP_EVENT_LOAD_ERROR, errorStr);
                            GameAnalyticsHelper.adLoadFail(WhitedotAds.AD_TYPE_OP, errorStr);
                        }
                    }
                };
        AdRequest adRequest = getAdRequest();
        AppOpenAd.load(
                application, AD_UNIT_ID[curAdUnitIdIndex], adRequest,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    private boolean whetherCloseSplashAd(){
        // Preferences are read on every call, so a changed SplashAdSwitch takes effect on the next
        // foreground.
        pref = application.getApplicationContext().getSharedPreferences("WhitedotAdsSDK", Activity.MODE_PRIVATE);
        String config =  pref.getString("SplashAdSwitch", "0");
        Log.i(TAG, "whetherCloseSplashAd: " + config);
        // True when the stored value is "0" or the key is missing. Any other value lets
        // showAdIfAvailable show the ad.
        return "0".equals(config);
    }

    private void showAdIfAvailable() {
        // Requires no ad on screen, a fresh ad, a switch value other than "0" and a tracked
        // activity. Otherwise it falls back to fetchAd, which itself skips when an ad is held or
        // loading.
        if (!isShowingAd && isAdAvailable() && !whetherCloseSplashAd() && currentActivity != null) {
            Log.i(TAG, "showAdIfAvailable: show");
            // The callback drops the ad and refetches after dismissal, so each loaded ad is shown
            // at most once.
            appOpenAd.setFullScreenContentCallback(new AppOpenManagerFullScreenCallback(this));
            appOpenAd.show(currentActivity);
        } else {
            fetchAd();
        }
    }

    public boolean isAdAvailable() {
        Log.i(TAG, "isAdAvailable: ");
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        // With numHours 4 the limit is 14,400,000 ms, and an ad loaded exactly that long ago
        // counts as expired.
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    /**
     * Reached through AppOpenManager_LifecycleAdapter when the process lifecycle reaches ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
        Log.i(TAG, "onStart");
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // Both started and resumed activities become the target that show uses.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        // Clears the target when any activity is destroyed, until another activity starts or
        // resumes.
        currentActivity = null;
    }
}
