/*
 * Keeps the process-wide ad state (application context, app id, consent values, channel,
 * configuration and test flag) in one lazily created singleton. init must run before the other
 * members are useful. It stores the context and app id, records the install and saves the app id
 * in preferences, and sets the WebView data directory suffix once per process on Android 9 and
 * later. It then creates the DataFlyer and either applies a cached config or posts a config
 * request whose callback receives that same DataFlyer. Other code reads the stored values through
 * the getters and calls checkAdExpired to judge cached ads.
 */
package com.tornerel.tax.core;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import codec.StringDecoder;

import com.tornerel.tax.Strings;
import com.tornerel.tax.api.TorneRelAdsConfiguration;
import com.tornerel.tax.log.LogUtil;

import config.ConfigCallback;
import config.ConfigManager;

import dataflyer.DataFlyer;

import http.Http;
import http.HttpClient;
import http.HttpRequest;

import java.util.concurrent.atomic.AtomicBoolean;

import storage.InstallTracker;
import storage.PreferenceStore;

import util.DeviceUtils;

public class TorneRelAdsCore {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    public static volatile TorneRelAdsCore instance;
    /**
     * Static, so the WebView suffix is set at most once per process even when init runs again.
     * Android accepts setDataDirectorySuffix only before the first WebView in the process is
     * created.
     */
    public static AtomicBoolean initGuard;
    public Context context;
    public boolean initialized;
    public String appId;
    public DataFlyer dataFlyer;
    public TorneRelAdsConfiguration configuration;
    public boolean testMode;

    /**
     * Each consent value stays -1 until its setter is called, and each getter returns it
     * unchanged.
     */
    public int ccpaDoNotSell = -1;
    public int coppaIsAgeRestrictedUser = -1;
    public int gdprDataCollection = -1;
    public int lgpdConsent = -1;
    public String channel;

    static {
        // The decoded value is discarded; only the call itself is made here.
        Strings.decoder.decode(new byte[]{}, new byte[]{});
        initGuard = new AtomicBoolean(false);
    }

    public static TorneRelAdsCore getInstance() {
        if (instance == null) {
            synchronized (TorneRelAdsCore.class) {
                if (instance == null) {
                    instance = new TorneRelAdsCore();
                }
            }
        }
        return instance;
    }

    /**
     * Uses the given duration when it is positive, else the config default. Example: duration 0
     * with a default of 3000, precached at 1000 and checked at 5000, gives a difference of 4000 >
     * 3000, so the ad is expired. A difference exactly equal to the limit counts as not expired.
     */
    public boolean checkAdExpired(long adExpiredDuration, long preCacheTime) {
        long tImpressionExpired = adExpiredDuration > 0 ? adExpiredDuration : ConfigManager.getDefaultExpireDuration();
        long tDiff = System.currentTimeMillis() - preCacheTime;
        StringDecoder decoder = Strings.decoder;
        LogUtil.iv(decoder.decode(new byte[]{}, new byte[]{}), decoder.decode(new byte[]{}, new byte[]{})
                + tDiff + decoder.decode(new byte[]{}, new byte[]{}) + tImpressionExpired);
        return tDiff > tImpressionExpired;
    }

    public String getAppId() {
        // A null or empty id is returned as an empty string, so callers never receive null.
        return !TextUtils.isEmpty(appId) ? appId : "";
    }

    public Context getContext() {
        // The stored context is already the application context; before init this returns null.
        if (context != null) {
            return context.getApplicationContext();
        }
        return null;
    }

    public void init(Context context, String platformAppId) {
        if (context == null) {
            throw new IllegalArgumentException(Strings.decoder.decode(new byte[]{}, new byte[]{}));
        }

        // Keeping only the application context means an activity passed in is not held past its
        // own lifetime.
        this.context = context.getApplicationContext();
        this.appId = platformAppId;
        // The flag is set before the rest of the setup, so isInitialized reports true even if a
        // later step throws.
        initialized = true;

        InstallTracker.init(this.context);
        PreferenceStore.getInstance().putString(this.context,
                Strings.decoder.decode(new byte[]{}, new byte[]{}),
                Strings.decoder.decode(new byte[]{}, new byte[]{}),
                platformAppId
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // getAndSet checks and claims the guard in one atomic step, so only the first caller
            // in the process enters this block.
            if (!initGuard.getAndSet(true)) {
                try {
                    // A secondary process uses its own process name as the suffix. The main
                    // process, whose name equals the package name, uses the package name plus an
                    // extra suffix. Each process therefore gets a separate WebView data directory.
                    if (!this.context.getPackageName().equals(DeviceUtils.getProcessName(this.context))) {
                        WebView.setDataDirectorySuffix(DeviceUtils.getProcessName(this.context));
                    } else {
                        WebView.setDataDirectorySuffix(this.context.getPackageName() + Strings.decoder.decode(new byte[]{}, new byte[]{}));
                    }
                } catch (Exception e) {
                    LogUtil.iv(Strings.decoder.decode(new byte[]{}, new byte[]{}), Strings.decoder.decode(new byte[]{}, new byte[]{}) + e);
                }
            }
        }

        // A new DataFlyer is created on every init call and replaces any earlier one.
        dataFlyer = new DataFlyer(this.context);
        // When no fresh config is needed, the cached one is applied. Otherwise the request time is
        // saved first, then the config is posted with device headers and a body built from the
        // context and app id.
        if (!ConfigManager.shouldRequestConfig(this.context)) {
            ConfigManager.loadCachedConfig(this.context, dataFlyer);
        } else {
            PreferenceStore.getInstance().putLong(this.context, Strings.decoder.decode(new byte[]{}, new byte[]{}), System.currentTimeMillis());
            LogUtil.iv(Strings.decoder.decode(new byte[]{}, new byte[]{}), Strings.decoder.decode(new byte[]{}, new byte[]{})
                    + "https://config.ssp.example/ssp/v1/config");
            HttpRequest requestInfo = new HttpRequest(Http.Request.Method.POST);
            requestInfo.url = "https://config.ssp.example/ssp/v1/config";
            requestInfo.headers = DeviceUtils.getRequestHeaders();
            requestInfo.body = DeviceUtils.buildConfigBody(this.context, this.appId, null);
            requestInfo.tag = ConfigManager.requestTag;
            HttpClient.execute(requestInfo, 1, new ConfigCallback(this.context, dataFlyer));
        }
    }

    public int getCcpaDoNotSell() {
        return ccpaDoNotSell;
    }

    public String getChannel() {
        return channel;
    }

    public TorneRelAdsConfiguration getConfiguration() {
        return configuration;
    }

    public int getCoppaIsAgeRestrictedUser() {
        return coppaIsAgeRestrictedUser;
    }

    public DataFlyer getDataFlyer() {
        return dataFlyer;
    }

    public int getGdprDataCollection() {
        return gdprDataCollection;
    }

    public int getLgpdConsent() {
        return lgpdConsent;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public void setCcpaDoNotSell(int ccpaDoNotSell) {
        this.ccpaDoNotSell = ccpaDoNotSell;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setConfiguration(TorneRelAdsConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setCoppaIsAgeRestrictedUser(int coppaIsAgeRestrictedUser) {
        this.coppaIsAgeRestrictedUser = coppaIsAgeRestrictedUser;
    }

    public void setGdprDataCollection(int gdprDataCollection) {
        this.gdprDataCollection = gdprDataCollection;
    }

    public void setLgpdConsent(int lgpdConsent) {
        this.lgpdConsent = lgpdConsent;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

}
