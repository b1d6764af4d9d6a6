/*
 * Connects a JavaScript game layer to the HwAdsInterface ad SDK for rewarded video, interstitial
 * and banner ads, plus analytics events. init stores the Activity, starts the SDK and registers
 * one listener per ad type. After that the static load, show and query methods pass straight to
 * the SDK. Each SDK listener event that is forwarded goes through callback to JsProxy, which runs
 * it into JavaScript as an event name with an empty data string.
 */
package com.jallerio.ads;

import android.app.Activity;
import android.util.Log;

import com.hw.hwadssdk.HwAdsInterface;
import com.hw.hwadssdk.HwAdsInterstitialListener;
import com.hw.hwadssdk.HwAdsRewardVideoListener;
import com.hw.hwadssdk.HwAdsBannerListener;

public class HelloWorld {
    private static final String TAG = "HelloWorld";

    /**
     * Event names passed as the first argument of the JavaScript callback. The VIDEO_, BN_ and IN_
     * prefixes keep rewarded video, banner and interstitial events apart.
     */
    private static final String VIDEO_EVENT_LOAD_SUCCESS = "VIDEO_EVENT_LOAD_SUCCESS";
    private static final String VIDEO_EVENT_LOAD_ERROR = "VIDEO_EVENT_LOAD_ERROR";
    private static final String VIDEO_EVENT_DID_SHOW = "VIDEO_EVENT_DID_SHOW";
    private static final String VIDEO_EVENT_SHOW_ERROR = "VIDEO_EVENT_SHOW_ERROR";
    private static final String VIDEO_EVENT_DID_DISMISS = "VIDEO_EVENT_DID_DISMISS";
    private static final String VIDEO_EVENT_SHOW_COMPLETE = "VIDEO_EVENT_SHOW_COMPLETE";

    private static final String BN_EVENT_LOAD_SUCCESS = "BN_EVENT_LOAD_SUCCESS";
    private static final String BN_EVENT_LOAD_ERROR = "BN_EVENT_LOAD_ERROR";
    private static final String BN_EVENT_DID_SHOW = "BN_EVENT_DID_SHOW";

    private static final String IN_EVENT_LOAD_SUCCESS = "IN_EVENT_LOAD_SUCCESS";
    private static final String IN_EVENT_LOAD_ERROR = "IN_EVENT_LOAD_ERROR";
    private static final String IN_EVENT_DID_SHOW = "IN_EVENT_DID_SHOW";
    private static final String IN_EVENT_DID_DISMISS = "IN_EVENT_DID_DISMISS";

    /**
     * Created eagerly when the class loads. Apart from init, every method here is static and does
     * not touch this instance.
     */
    private static final HelloWorld instance = new HelloWorld();

    public static HelloWorld getInstance() {
        return instance;
    }

    /**
     * Activity handed to the SDK. It stays null until init runs.
     */
    public static Activity ac;

    /**
     * Order matters: the static field is set before initHwAds because initSDK reads it. JsProxy.ac
     * is set last, so JsProxy methods that post to the UI thread only work once init has returned.
     */
    public void init(Activity ac) {
        HelloWorld.ac = ac;
        initHwAds();
        JsProxy.ac = ac;
    }

    private void initHwAds() {
        Log.i(TAG, "initHwAds: ");
        HwAdsInterface.initSDK(ac,"YOUR_APP_ID",
            "YOUR_SDK_KEY_1",
            "YOUR_SDK_KEY_2",
            "YOUR_SDK_KEY_3",
            "YOUR_SDK_KEY_4");

        // Listeners are registered after initSDK, one setter per ad type, so a second init would
        // replace them rather than add more.
        bindRewardVideoListener();
        bindInterListener();
        bindBannerListener();
    }

    /**
     * Every listener in this class passes "" as data, so the JavaScript side tells events apart by
     * name alone.
     */
    public static void callback(String eventName, String data) {
        JsProxy.callback(eventName, data);
    }

    public static void loadBannerAd() {
    }

    public static void loadRewardVideo() {
        Log.i(TAG, "loadRewardVideo");
    }

    /**
     * Seven SDK callbacks are handled. Clicks are only logged, so JavaScript sees six
     * rewarded-video event types. Both onRewardedVideoClosed and onRewardedVideoCompleted send
     * events, so one viewing can produce both DISMISS and COMPLETE.
     */
    private static void bindRewardVideoListener() {
        HwAdsInterface.setHwAdsRewardedVideoListener(new HwAdsRewardVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess() {
                Log.i(TAG, "onRewardedVideoLoadSuccess");
                callback(VIDEO_EVENT_LOAD_SUCCESS, "");
            }

            @Override
            public void onRewardedVideoLoadFailure() {
                Log.i(TAG, "onRewardedVideoLoadFailure");
                callback(VIDEO_EVENT_LOAD_ERROR, "");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i(TAG, "onRewardedVideoStarted");
                callback(VIDEO_EVENT_DID_SHOW, "");
            }

            @Override
            public void onRewardedVideoPlaybackError() {
                Log.i(TAG, "onRewardedVideoPlaybackError");
                callback(VIDEO_EVENT_SHOW_ERROR,"");
            }

            @Override
            public void onRewardedVideoClicked() {
                Log.i(TAG, "onRewardedVideoClicked");
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.i(TAG, "onRewardedVideoClosed");
                callback(VIDEO_EVENT_DID_DISMISS,"");
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.i(TAG, "onRewardedVideoCompleted");
                callback(VIDEO_EVENT_SHOW_COMPLETE,"");
            }

        });
    }

    /**
     * The placement id goes to the SDK unchanged.
     */
    public static void showRewardVideo(String placementId) {
        HwAdsInterface.showReward(placementId);
    }

    /**
     * Asks the SDK on the calling thread. JsProxy does not post this to the UI thread.
     */
    public static boolean isRewardVideoLoaded() {
        return  HwAdsInterface.isRewardLoad();
    }

    public static void loadInteractionAd() {
        Log.i(TAG, "loadInteractionAd");

    }

    /**
     * Load, failure, shown and dismissed events are forwarded. Clicks are only logged.
     */
    private static void bindInterListener() {
        HwAdsInterface.setHwAdsInterstitialListener(new HwAdsInterstitialListener() {
            @Override
            public void onInterstitialLoaded() {
                Log.i(TAG, "onInterstitialLoaded: ");
                callback(IN_EVENT_LOAD_SUCCESS,"");
            }

            @Override
            public void onInterstitialFailed() {
                Log.i(TAG, "onInterstitialFailed: ");
                callback(IN_EVENT_LOAD_ERROR,"");
            }

            @Override
            public void onInterstitialShown() {
                Log.i(TAG, "onInterstitialShown: ");
                callback(IN_EVENT_DID_SHOW,"");

            }

            @Override
            public void onInterstitialClicked() {
                Log.i(TAG, "onInterstitialClicked: ");
            }

            @Override
            public void onInterstitialDismissed() {
                Log.i(TAG, "onInterstitialDismissed: ");
                callback(IN_EVENT_DID_DISMISS,"");
            }
        });
    }

    public static void showInteractionAd() {
        Log.i(TAG, "inter show ");
        HwAdsInterface.showInter();
    }

    public static boolean isInterstitialAdLoaded() {
        return HwAdsInterface.isInterLoad();
    }

    /**
     * Banner load success is the only banner event this listener forwards.
     */
    private static void bindBannerListener() {
        HwAdsInterface.setHwAdsBannerListener(new HwAdsBannerListener() {
            @Override
            public void onBannerLoadSuccess() {
                Log.i(TAG, "onBannerLoadSuccess: ");
                callback(BN_EVENT_LOAD_SUCCESS,"");
            }
        });
    }

    public static void showBanner() {
        Log.i(TAG, "bannerShow: ");
        HwAdsInterface.showBanner();
    }

    public static void hideBanner() {
        Log.i(TAG, "bannerHide: ");
        HwAdsInterface.hideBanner();
    }

    public static boolean isBannerLoad() {
        Log.i(TAG, "isBannerLoad: ");
        return HwAdsInterface.isBannerLoad();
    }

    /**
     * Writes all three values to the log, then passes them unchanged to the SDK's analytics call.
     */
    public static void hwFbEvent(String eventType, String key1,String value1) {
        Log.i(TAG, "hwFbEvent: " + eventType + "," + key1 + "," + value1);
        HwAdsInterface.HwAnalyticsEvent(eventType,key1,value1);
    }
}
