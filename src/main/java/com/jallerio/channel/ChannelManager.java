/*
 * Static bridge that gives the game device and app facts and a few platform actions: language and
 * country from the default Locale, package name and version, device model, network country,
 * Firebase events built from a JSON string, and opening a store or web page for a review. The
 * Activity and the Firebase instance live in static fields that init fills, so every method that
 * reads ac or firebaseAnalytics needs init to have run first. The Locale, channel, model and JSON
 * helpers don't.
 */
package com.jallerio.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelManager {
    private static Activity ac;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Eager singleton with no state of its own; the methods work on the static fields.
     */
    private static final ChannelManager instance = new ChannelManager();

    /**
     * The data is turned into a Bundle of strings and logged under eventName. Invalid JSON gives a
     * null Bundle, which is passed as is. The return value echoes the input: ("level_up",
     * "{\"n\":3}") returns "level_up--{\"n\":3}".
     */
    public static String NativeLogEvent(String eventName, String data) {
        firebaseAnalytics.logEvent(eventName, jsonStringToBundle(data));
        return eventName + "--" + data;
    }

    public static ChannelManager getInstance() {
        return instance;
    }

    /**
     * Chinese is split by country: zh-CN gives "zh-Hans", and any other zh country, such as TW or
     * HK, gives "zh-Hant". pt-BR gives "pt-BR", and other Portuguese gives "pt". Every other
     * language returns the bare code, for example "en" for en-US.
     */
    public static String getLanguage() {
        Locale localeINFO = Locale.getDefault();
        String language = localeINFO.getLanguage();
        if ("zh".equals(language)) {
            return "CN".equals(localeINFO.getCountry()) ? "zh-Hans" : "zh-Hant";
        }
        if ("pt".equals(language)) {
            return "BR".equals(localeINFO.getCountry()) ? "pt-BR" : "pt";
        }
        return language;
    }

    /**
     * The country part of the default locale, for example "US" for en-US. It is empty when the
     * locale has no country.
     */
    public static String getLocale() {
        return Locale.getDefault().getCountry();
    }

    public static String getPackageName() {
        return ac.getApplicationContext().getPackageName();
    }

    /**
     * Returns an empty string if the package manager can't find this package.
     */
    public static String getVersion() {
        try {
            return ac.getPackageManager().getPackageInfo(ac.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static Bundle jsonStringToBundle(String string) {
        try {
            return jsonToBundle(toJsonObject(string));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Every value is read with getString, so numbers and booleans become text: {"n":3,"ok":true}
     * gives n="3" and ok="true".
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            bundle.putString(key, jsonObject.getString(key));
        }
        return bundle;
    }


    /**
     * Runs on the UI thread. A non-empty marketPrefix first tries a market URI pinned to the Play
     * Store package. If nothing resolves, the same intent, still pinned, is retried with
     * marketPrefix plus the package name. Only an empty marketPrefix falls through to opening
     * webUrl in any viewer. If no handler resolves, nothing happens.
     */
    public static void showAppStoreReView(final String marketPrefix, final String webUrl) {
        ac.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (marketPrefix.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + ac.getPackageName()));
                    intent.setPackage("com.android.vending");
                    if (intent.resolveActivity(ac.getPackageManager()) != null) {
                        ac.startActivity(intent);
                    } else {
                        intent.setData(Uri.parse(marketPrefix + ac.getPackageName()));
                        if (intent.resolveActivity(ac.getPackageManager()) != null) {
                            ac.startActivity(intent);
                        }
                    }
                } else if (webUrl.length() > 0) {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse(webUrl));
                    if (intent2.resolveActivity(ac.getPackageManager()) != null) {
                        ac.startActivity(intent2);
                    }
                }
            }
        });
    }

    public static JSONObject toJsonObject(String string) throws JSONException {
        return new JSONObject(string);
    }

    /**
     * Must run before any method that reads ac or firebaseAnalytics. A later call replaces both.
     */
    public void init(Activity activity) {
        ac = activity;
        firebaseAnalytics =  FirebaseAnalytics.getInstance(activity);
    }

    public static String getChannelId(){
        return "android_helloworld";
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    /**
     * The country code of the mobile network, upper case, such as "US"; "" when unknown.
     */
    public static String getIpLocation() {
        // getNetworkCountryIso gives a lower-case code such as "us". It is upper-cased with
        // Locale.US so the result doesn't depend on the device locale, which for Turkish would map
        // "i" to a dotted capital.
        String country = ((TelephonyManager) ac.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

}
