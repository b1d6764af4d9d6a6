/*
 * Static entry points that the game's script side calls into. They read device state, log one app
 * event, and forward ad requests and queries to WhitedotAds and WhitedotAdsSDK. They also send
 * events back to script through systemEvent, which builds a JS call string and evaluates it on the
 * GL thread. Ad display calls are posted to the activity's UI thread, while the boolean ad queries
 * answer directly on the calling thread.
 */
package com.jallerio;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.facebook.appevents.g;
import com.jallerio.ads.WhitedotAds;
import com.jallerio.sdk.WhitedotAdsSDK;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsBridge {
    private static Vibrator vib;
    /**
     * Must be set before the vibrate, event, network or ad-display methods run, because each of
     * them reads it directly or through runOnUiThread.
     */
    public static Activity ac;
    private static final String TAG = "JsBridge";

    // System
    public static void doVibrate(int milliseconds) {
        // The Vibrator is looked up on first use and cached in vib, so later calls skip the system
        // service lookup.
        if (vib == null) {
            vib = (Vibrator) ac.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vib.vibrate(milliseconds);
    }

    public static void faceBookEventSuccess(int fb_content_id){
        g logger = g.h(ac);
        Bundle parameters = new Bundle();
        parameters.putInt("fb_success", 1);
        // The integer id is stored as a string, so 42 becomes "42", while fb_success is stored as
        // the int 1.
        parameters.putString("fb_content_id", "" + fb_content_id);
        logger.g("fb_mobile_tutorial_completion", parameters);
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) ac.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and the short-circuit returns false
        // before info is touched.
        boolean result = info != null && info.isAvailable() && info.isConnected();
        Log.i(TAG, "isNetworkAvailable:" + result);
        return result;
    }

    public static void hwAdjustEvent(final String adjustEventId){
        ac.runOnUiThread(() -> WhitedotAds.hwAdjustEvent(adjustEventId));
    }

    public static void setAdSceneId(final String adplace){
        WhitedotAdsSDK.getInstance().setSceneId(adplace);
    }

    public static void systemEvent(final String eventName, String arg0, String arg1) {
        // Builds a JS call: systemEvent("WhitedotAdsCallback", "OP_EVENT_DID_CLOSE", "") yields
        // cc.systemEvent.emit('WhitedotAdsCallback','OP_EVENT_DID_CLOSE',''). An empty argument is
        // still appended; only null drops it.
        String strEval = "cc.systemEvent.emit('" + eventName + "'";
        // Backslashes are escaped first so that arguments cannot close the JS string literal
        if (arg0 != null) {
            // For an arg0 of a'b the emitted literal is 'a\'b', so the quote stays inside the
            // string.
            strEval += (",'" + arg0.replace("\\", "\\\\").replace("'", "\\'") + "'");
        }
        if (arg1 != null) {
            strEval += (",'" + arg1.replace("\\", "\\\\").replace("'", "\\'") + "'");
        }
        strEval += ")";

        Log.d(TAG, "callback: " + strEval);
        // strEval is reassigned above, so it can't be captured by the lambda, and this final copy
        // is passed instead.
        final String s = strEval;
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(s));
    }

    //Banner ads
    public static void showBanner() {
        // Display changes go through runOnUiThread, while queries such as isBannerLoad call the
        // SDK directly on the calling thread.
        ac.runOnUiThread(WhitedotAds::showBanner);
    }

    public static void hideBanner() {
        ac.runOnUiThread(WhitedotAds::hideBanner);
    }

    public static boolean isBannerLoad() {
        return WhitedotAds.isBannerLoad();
    }

    //Interstitial ads
    public static void showInterstitialAd() {
        ac.runOnUiThread(WhitedotAds::showInterstitialAd);
    }

    public static boolean isFacebookInter(){
        return WhitedotAds.isFacebookInter();
    }

    public static boolean isInterstitialAdLoaded() {
        return WhitedotAds.isInterstitialAdLoaded();
    }

    //Video ads
    public static void showRewardedVideo(String adType) {
        // adType is handed to WhitedotAds.showRewardVideo, where it is used as the ad space id.
        ac.runOnUiThread(() -> WhitedotAds.showRewardVideo(adType));
    }

    public static boolean isRewardedVideoLoaded() {
        return WhitedotAds.isRewardVideoLoaded();
    }
}
