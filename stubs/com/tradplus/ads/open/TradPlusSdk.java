/*
 * Stand-in for the TradPlus ad SDK (the ad service is not rebuilt here). A plain ad service: init
 * succeeds and finds no EU traffic, so consent counts as given; every load fills with adInfo,
 * posted to the main looper. Tests may set adInfo's values, make loads fail with loadError or
 * playing fail with playbackError, and let the user close a rewarded video early
 * (userWatchesToEnd = false).
 */
package com.tradplus.ads.open;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class TradPlusSdk {
    public static TPAdInfo adInfo = new TPAdInfo();
    public static TPAdError loadError = null;
    public static TPAdError playbackError = null;
    public static boolean userWatchesToEnd = true;

    private static TPGDPRListener gdprListener;
    private static TradPlusInitListener initListener;

    public interface TPGDPRListener {
        void success(String s);

        void failed(String s);
    }

    public interface TPGDPRAuthListener {
        void onAuthResult(int status);
    }

    public interface TradPlusInitListener {
        void onInitSuccess();
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Answers an ad's load, posted: fails with loadError or fills with adInfo, unless it was destroyed. */
    public static void answerLoad(BooleanSupplier destroyed, Consumer<TPAdError> failed, Consumer<TPAdInfo> filled) {
        post(() -> {
            if (destroyed.getAsBoolean()) {
                return;
            }
            if (loadError != null) {
                failed.accept(loadError);
            } else {
                filled.accept(adInfo);
            }
        });
    }

    public static boolean isFirstShowGDPR(Context context) {
        return context.getSharedPreferences("TradPlusSdk", Context.MODE_PRIVATE).getBoolean("FirstShowGDPR", false);
    }

    public static void setIsFirstShowGDPR(Context context, boolean shown) {
        context.getSharedPreferences("TradPlusSdk", Context.MODE_PRIVATE).edit().putBoolean("FirstShowGDPR", shown).apply();
    }

    public static boolean isEUTraffic(Context context) {
        return false;
    }

    /** The user agrees (status 0) at once. */
    public static void showUploadDataNotifyDialog(Context context, TPGDPRAuthListener listener, String url) {
        listener.onAuthResult(0);
    }

    public static void setGDPRListener(TPGDPRListener listener) {
        gdprListener = listener;
    }

    public static void setTradPlusInitListener(TradPlusInitListener listener) {
        initListener = listener;
    }

    public static void initSdk(Context context, String appId) {
        Log.i("TradPlusSdk", "initSdk: " + appId);
        final TPGDPRListener gdpr = gdprListener;
        final TradPlusInitListener init = initListener;
        gdprListener = null;
        post(() -> {
            if (gdpr != null) {
                gdpr.success("");
            }
            if (init != null) {
                init.onInitSuccess();
            }
        });
    }
}
