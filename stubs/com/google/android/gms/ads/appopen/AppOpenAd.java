/*
 * Stand-in for AdMob's app open ad (see MobileAds). A load, posted to the main looper, fills
 * unless a test sets errorCode; the unit ids asked for are kept in REQUESTS. Showing calls the
 * showed callback, then the dismissed one when the user closes it (posted).
 */
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    public static int errorCode = 0;

    private FullScreenContentCallback callback;

    public abstract static class AppOpenAdLoadCallback {
        public void onAdLoaded(AppOpenAd ad) {
        }

        public void onAdFailedToLoad(LoadAdError loadAdError) {
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, int orientation,
                            AppOpenAdLoadCallback loadCallback) {
        REQUESTS.add(adUnitId);
        final int code = errorCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code != 0) {
                loadCallback.onAdFailedToLoad(new LoadAdError(code, "No fill."));
            } else {
                loadCallback.onAdLoaded(new AppOpenAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        callback.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(callback::onAdDismissedFullScreenContent);
    }
}
