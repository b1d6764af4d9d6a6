/*
 * Shows a splash ad. The activity hides its title bar, inflates its splash layout, registers
 * itself on the shared WhitedotAdsSDK instance and asks that SDK's splash object to draw into the
 * layout's container. If the SDK or the container is missing, it only logs. If showing the ad
 * throws, it logs and closes itself.
 */
package com.jallerio.bfg;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;

import com.jallerio.sdk.WhitedotAdsSDK;

public class SplashActivity extends Activity {
    private String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature is requested before content is set because Android rejects feature
        // requests once content exists.
        setContentView(R.layout.activity_splash);
        WhitedotAdsSDK whitedotAdsSDK = WhitedotAdsSDK.getInstance();
        ViewGroup tpSplashContainer = findViewById(R.id.splash_container);
        // When either is null, the activity logs and stays open with its layout, without
        // finishing.
        if (whitedotAdsSDK == null || tpSplashContainer == null) {
            Log.i("SplashActivity", "whitedotAdsSDK: " + (whitedotAdsSDK == null) + "tpSplashContainer: " + (tpSplashContainer == null));
            return;
        }
        try {
            // Set before showAd, so the reference is already in place while the ad is shown.
            whitedotAdsSDK.activitySplash = this;
            whitedotAdsSDK.mTpSplash.showAd(tpSplashContainer);
        } catch (Exception e) {
            // A null mTpSplash shows up here as the exception from calling showAd on it. That case
            // only logs, and any other failure prints its stack trace.
            if (whitedotAdsSDK.mTpSplash == null) {
                Log.i(TAG, "tpSplash未初始化");
            } else {
                e.printStackTrace();
            }
            finish();
        }
    }
}
