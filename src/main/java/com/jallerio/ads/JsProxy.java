/*
 * Static entry points the JavaScript side calls, and the route back into JavaScript for ad events.
 * Load, show, hide and analytics calls are posted to the UI thread through ac and then run
 * HelloWorld's methods. The is-loaded queries return at once on the calling thread. callback goes
 * the other way: it escapes its two strings and evaluates a vokeMethod call on the Cocos2d-x GL
 * thread.
 */
package com.jallerio.ads;

import android.app.Activity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsProxy {
    private static final JsProxy instance = new JsProxy();

    public static JsProxy getInstance() {
        return instance;
    }

    /**
     * Set by HelloWorld.init. Every method that posts to the UI thread dereferences it, so those
     * calls need init to have run first.
     */
    public static Activity ac;

    // Forwards an event to the JS side on the GL thread.
    public static void callback(String event,String data) {
        Cocos2dxHelper.runOnGLThread(() -> {
            // For example, an interstitial load success builds
            // cc.helloworldBridgeInterface.vokeMethod("IN_EVENT_LOAD_SUCCESS",""); and evaluates
            // it.
            Cocos2dxJavascriptJavaBridge.evalString("cc.helloworldBridgeInterface.vokeMethod(\"" + escapeJs(event) + "\"," + "\"" + escapeJs(data) +"\""+ ");");
        });
    }

    // Escapes a value for use inside a double-quoted JS string literal.
    private static String escapeJs(String value) {
        // A null value becomes the text null placed inside quotes, so JavaScript receives the
        // string "null".
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a"b\c becomes a\"b\\c.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
    }

    public static void loadRewardVideo() {
        ac.runOnUiThread(
                HelloWorld::loadRewardVideo
        );
    }

    public static void showRewardVideo(String placementId) {
        ac.runOnUiThread(
                () -> HelloWorld.showRewardVideo(placementId)
        );
    }

    public static boolean isRewardVideoLoaded() {
       return HelloWorld.isRewardVideoLoaded();
    }

    public static void loadInterstitialAd() {
        ac.runOnUiThread(
                HelloWorld::loadInteractionAd
        );
    }

    public static void showInterstitialAd() {
        ac.runOnUiThread(
                HelloWorld::showInteractionAd
        );
    }

    public static boolean isInterstitialAdLoaded() {
       return HelloWorld.isInterstitialAdLoaded();
    }

    public static void loadBanner() {
        ac.runOnUiThread(
                HelloWorld::loadBannerAd
        );
    }

    public static void showBanner() {
        ac.runOnUiThread(
                HelloWorld::showBanner
        );
    }

    public static void hideBanner() {
        ac.runOnUiThread(
                HelloWorld::hideBanner
        );
    }

    public static boolean isBannerLoad() {
        return HelloWorld.isBannerLoad();
    }

    public static void hwFbEvent(String eventType, String key1,String value1) {
        ac.runOnUiThread(
                () -> HelloWorld.hwFbEvent(eventType,key1,value1)
        );
    }
}
