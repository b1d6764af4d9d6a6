/*
 * Wraps WhitedotAdsSDK for the game. init stores the activity and, on the UI thread, starts the
 * SDK, binds the banner, interstitial and rewarded-video listeners, and initializes MobileAds. The
 * static show and query methods forward directly to the SDK singleton. Listener events, and
 * app-open events from AppOpenManager, pass through callback into JsBridge.systemEvent under the
 * name WhitedotAdsCallback. Load results are also reported to GameAnalyticsHelper with an IN, RV
 * or OP type tag.
 */
package com.jallerio.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jallerio.JsBridge;
import com.jallerio.gameanalytics.GameAnalyticsHelper;
import com.jallerio.sdk.WhitedotAdsBannerListener;
import com.jallerio.sdk.WhitedotAdsInterListener;
import com.jallerio.sdk.WhitedotAdsRewardedVideoListener;
import com.jallerio.sdk.WhitedotAdsSDK;

public class WhitedotAds {

    /**
     * Type tags passed to GameAnalyticsHelper: IN for interstitial, RV for rewarded video and OP
     * for app-open.
     */
    public static final String AD_TYPE_IN = "IN";
    public static final String AD_TYPE_RV = "RV";
    public static final String AD_TYPE_OP = "OP";

    /**
     * Assigned by init and separate from JsBridge.ac. initWhitedotAdsSDK reads it on the UI
     * thread.
     */
    public static Activity ac;

    // Video
    private static final String VIDEO_EVENT_DID_CLICK = "VIDEO_EVENT_DID_CLICK";
    private static final String VIDEO_EVENT_DID_DISMISS = "VIDEO_EVENT_DID_DISMISS";
    private static final String VIDEO_EVENT_DID_SHOW = "VIDEO_EVENT_DID_SHOW";
    private static final String VIDEO_EVENT_LOAD_ERROR = "VIDEO_EVENT_LOAD_ERROR";
    private static final String VIDEO_EVENT_LOAD_SUCCESS = "VIDEO_EVENT_LOAD_SUCCESS";
    private static final String VIDEO_EVENT_SHOW_ERROR= "VIDEO_EVENT_SHOW_ERROR";
    private static final String VIDEO_EVENT_SHOW_COMPLETE= "VIDEO_EVENT_SHOW_COMPLETE";

    // Interstitial
    private static final String IN_EVENT_DID_DISMISS = "IN_EVENT_DID_DISMISS";
    private static final String IN_EVENT_DID_SHOW = "IN_EVENT_DID_SHOW";
    private static final String IN_EVENT_LOAD_ERROR = "IN_EVENT_LOAD_ERROR";
    private static final String IN_EVENT_LOAD_SUCCESS = "IN_EVENT_LOAD_SUCCESS";
    private static final String IN_EVENT_SHOW_ERROR= "IN_EVENT_SHOW_ERROR";

    // OpenAd
    public final static String OP_EVENT_DID_CLOSE = "OP_EVENT_DID_CLOSE";
    public final static String OP_EVENT_DID_SHOW = "OP_EVENT_DID_SHOW";
    public final static String OP_EVENT_LOAD_ERROR = "OP_EVENT_LOAD_ERROR";
    public final static String OP_EVENT_LOAD_SUCCESS = "OP_EVENT_LOAD_SUCCESS";

    // Banner
    private static final String BN_EVENT_DID_SHOW = "BN_EVENT_DID_SHOW";
    private static final String BN_EVENT_LOAD_ERROR = "BN_EVENT_LOAD_ERROR";
    private static final String BN_EVENT_LOAD_SUCCESS = "BN_EVENT_LOAD_SUCCESS";

    private static final String TAG = "WhitedotAds";

    /**
     * Returns the single instance. The static final field below is set during class
     * initialization, so it is non-null here even though it is declared later.
     */
    public static WhitedotAds getInstance() {
        return instance;
    }

    private static final WhitedotAds instance = new WhitedotAds();

    /**
     * Must run before any show or query, and it replaces the static ac. SDK setup is only posted
     * to the UI thread, so it may not have happened yet when init returns.
     */
    public void init(final Activity ac) {
        WhitedotAds.ac = ac;
        ac.runOnUiThread(this::initWhitedotAdsSDK);
    }

    private void initWhitedotAdsSDK(){
        Log.i(TAG, "initWhitedotAdsSDK: ");
        // The SDK is initialized before its listeners are set and before MobileAds starts.
        WhitedotAdsSDK.getInstance().init(ac, "APP_ID_PLACEHOLDER", "APP_KEY_PLACEHOLDER", true);

        bindRewardVideoListener();
        bindInterListener();
        bindBannerListener();

        // Completion is only logged, and nothing here waits for it.
        MobileAds.initialize(ac, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.i(TAG, "onInitializationComplete: ");
            }
        });
    }

    public static boolean isRewardVideoLoaded() {
        return WhitedotAdsSDK.getInstance().isRewardedVideoLoaded();
    }

    public static void showRewardVideo(String adSpaceId) {
        WhitedotAdsSDK.getInstance().showRewardedVideo(adSpaceId);
    }

    public static boolean isInterstitialAdLoaded() {
        return WhitedotAdsSDK.getInstance().isInterAdLoaded();
    }

    public static void showInterstitialAd() {
        Log.i(TAG, "inter show ");
        WhitedotAdsSDK.getInstance().showInter();
    }

    public static boolean isFacebookInter() {
        boolean result = WhitedotAdsSDK.getInstance().isFacebookInter();
        Log.i(TAG, "isFacebookInter: " + result);
        return result;
    }

    public static void hwAdjustEvent(String token) {}

    public static void showBanner() {
        Log.i(TAG, "showBanner: ");
        WhitedotAdsSDK.getInstance().showBanner();
    }

    public static void hideBanner() {
        Log.i(TAG, "bannerHide: ");
        WhitedotAdsSDK.getInstance().hideBanner();
    }

    public static boolean isBannerLoad() {
        Log.i(TAG, "isBannerLoad: ");
        return WhitedotAdsSDK.getInstance().isBannerAdLoaded();
    }

    /**
     * Reaches script as cc.systemEvent.emit('WhitedotAdsCallback', event, message). Listeners with
     * no detail pass "", and JsBridge escapes quotes and backslashes in both strings.
     */
    public static void callback(final String event, final String message) {
        JsBridge.systemEvent("WhitedotAdsCallback", event, message);
    }

    private static void bindInterListener() {
        WhitedotAdsSDK.getInstance().setInterListener(new WhitedotAdsInterListener() {
            @Override
            public void onInterstitialClicked() {
                Log.i(TAG, "onInterstitialClicked: ");
            }

            @Override
            public void onInterstitialDismissed(boolean isFbOrAdmob) {
                Log.i(TAG, "onInterstitialDismissed: ");
                // The boolean arrives in script as the string "true" or "false".
                callback(IN_EVENT_DID_DISMISS, isFbOrAdmob+"");
            }

            @Override
            public void onInterstitialFailed(String errorCode) {
                Log.i(TAG, "onInterstitialFailed: ");
                callback(IN_EVENT_LOAD_ERROR, errorCode);
                // Interstitial load failures and successes also go to analytics tagged IN, while
                // show, dismiss and play-fail events go only to the game.
                GameAnalyticsHelper.adLoadFail(WhitedotAds.AD_TYPE_IN, errorCode);
            }

            @Override
            public void onInterstitialLoaded(String loadTime) {
                Log.i(TAG, "onInterstitialLoaded: ");
                callback(IN_EVENT_LOAD_SUCCESS, loadTime);
                GameAnalyticsHelper.adLoaded(WhitedotAds.AD_TYPE_IN, loadTime);
            }

            @Override
            public void onInterstitialPlayFail() {
                Log.i(TAG, "onInterstitialPlayFail: ");
                callback(IN_EVENT_SHOW_ERROR, "");
            }

            @Override
            public void onInterstitialShown() {
                Log.i(TAG, "onInterstitialShown: ");
                callback(IN_EVENT_DID_SHOW, "");
            }
        });
    }

    private static void bindBannerListener() {
        WhitedotAdsSDK.getInstance().setBannerListener(new WhitedotAdsBannerListener() {
            @Override
            public void onBannerLoadSuccess() {
                Log.i(TAG, "onBannerLoadSuccess: ");
                // Banner load success is the only banner event forwarded to the game.
                callback(BN_EVENT_LOAD_SUCCESS, "");
            }
        });
    }

    private static void bindRewardVideoListener() {
        WhitedotAdsSDK.getInstance().setRewardedVideoListener(new WhitedotAdsRewardedVideoListener() {
            @Override
            public void onRewardedVideoClicked() {
                Log.i(TAG, "onRewardedVideoClicked");
                callback(VIDEO_EVENT_DID_CLICK, "");
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.i(TAG, "onRewardedVideoClosed");
                callback(VIDEO_EVENT_DID_DISMISS, "");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i(TAG, "onRewardedVideoCompleted");
                // Completion has its own event, separate from VIDEO_EVENT_DID_DISMISS, which is
                // sent on close.
                callback(VIDEO_EVENT_SHOW_COMPLETE, "");
            }

            @Override
            public void onRewardedVideoLoadFailure(String errorCode) {
                Log.i(TAG, "onRewardedVideoLoadFailure");
                callback(VIDEO_EVENT_LOAD_ERROR, errorCode);
                // Only rewarded-video load failures and successes reach GameAnalyticsHelper,
                // tagged RV.
                GameAnalyticsHelper.adLoadFail(WhitedotAds.AD_TYPE_RV, errorCode);
            }

            @Override
            public void onRewardedVideoLoadSuccess(String loadTime) {
                Log.i(TAG, "onRewardedVideoLoadSuccess");
                // The SDK string loadTime goes unchanged both to the game and to analytics.
                callback(VIDEO_EVENT_LOAD_SUCCESS, loadTime);
                GameAnalyticsHelper.adLoaded(WhitedotAds.AD_TYPE_RV, loadTime);
            }

            @Override
            public void onRewardedVideoPlaybackError() {
                Log.i(TAG, "onRewardedVideoPlaybackError");
                callback(VIDEO_EVENT_SHOW_ERROR, "");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i(TAG, "onRewardedVideoStarted");
                callback(VIDEO_EVENT_DID_SHOW, "");
            }
        });
    }
}
