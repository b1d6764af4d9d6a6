/*
 * Exposes a static ad API for banners, interstitials, rewarded videos and analytics events,
 * forwarding every call to the AdsManager singleton. initSDK passes the app and ad-unit
 * identifiers to that manager, then logs the app's signing-certificate hashes. Load checks,
 * listener setters and show calls all read or change the manager's shared state.
 */
package com.hw.hwadssdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

public class  HwAdsInterface {

    public HwAdsInterstitialListener mHwAdsInterstitialListener;
    public HwAdsBannerListener mHwAdsBannerListener;
    public HwAdsRewardVideoListener mHwAdsRewardVideoListener;
    public static  void initSDK(Context context, String admobAppId,
                          String admobBannerId, String admobInterId,String layerAppId, String layerAppKey) {
        Log.i("yjg ", "initSDK: 1111111 "+admobAppId);
        AdsManager.getInstance().init(context, admobAppId, admobBannerId,
                admobInterId, layerAppId, layerAppKey);
        printFacebookHashCode(context);
    }

    /**
     * Shows the banner only when the manager reports it loaded; otherwise the call does nothing
     * and gives no callback here.
     */
    public static void showBanner(){
        if(AdsManager.getInstance().isBannerLoaded()){
            AdsManager.getInstance().showBanner();
        }
    }

    public static void hideBanner(){
        AdsManager.getInstance().hideBanner();
    }

    public static boolean isBannerLoad(){
        return AdsManager.getInstance().isBannerLoaded();
    }

    /**
     * Unlike showBanner, there is no load check here, so a call before loading is left to the
     * manager.
     */
    public static void showInter(){
        AdsManager.getInstance().showInterstitial();
    }

    public static boolean isInterLoad(){
        return AdsManager.getInstance().isInterstitialLoaded();
    }

    /**
     * The placement string is passed on unchanged.
     */
    public static void showReward(String placement){
        AdsManager.getInstance().showRewardVideo(placement);
    }
    public static boolean isRewardLoad(){
        return AdsManager.getInstance().isRewardVideoLoaded();
    }

    // listener
    public static  void setHwAdsBannerListener(HwAdsBannerListener listener) {
        AdsManager.getInstance().setBannerListener(listener);
    }

    public static void setHwAdsInterstitialListener(HwAdsInterstitialListener listener) {
        AdsManager.getInstance().setInterstitialListener(listener);
    }

    public static void setHwAdsRewardedVideoListener(HwAdsRewardVideoListener listener) {
        AdsManager.getInstance().setRewardVideoListener(listener);
    }


    public static void HwAnalyticsEvent(String adCallBackEvent,String eventName,String ext){
        AdsManager.getInstance().analyticsEvent(adCallBackEvent,eventName,ext);
    }

    /**
     * Hashes each signing certificate with SHA-1 ("SHA" in MessageDigest) and logs the Base64
     * form, which is the key-hash format Facebook login setup uses; Base64.DEFAULT adds a trailing
     * newline.
     */
    private static void printFacebookHashCode(Context activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("facebook HashCode: ", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Exception e) {
            // Any failure, such as a missing package or hash algorithm, is logged and swallowed,
            // so initSDK still returns normally.
            Log.e("HwAdsInterface", "printFacebookHashCode: ",e);
            e.printStackTrace();
        }
    }
}
