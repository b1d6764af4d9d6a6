/*
 * Stand-in for the GameAnalytics SDK (the service is not reachable here). It keeps each event in
 * EVENTS as text, with the current custom dimension 01 in brackets, and, like the real SDK,
 * ignores a custom dimension value that was not declared before.
 */
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameAnalytics {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();
    private static List<String> dimensions01 = Arrays.asList();
    private static String dimension01 = "";

    public static void configureAutoDetectAppVersion(boolean flag) {
    }

    public static void configureAvailableCustomDimensions01(String... values) {
        dimensions01 = Arrays.asList(values);
    }

    public static void setCustomDimension01(String value) {
        if (!dimensions01.contains(value)) {
            Log.w("GameAnalytics", "setCustomDimension01: not declared: " + value);
            return;
        }
        dimension01 = value;
    }

    public static void initialize(Activity activity, String gameKey, String secretKey) {
        Log.i("GameAnalytics", "initialize: " + gameKey);
    }

    public static void addDesignEvent(String eventId) {
        add("design:" + eventId);
    }

    public static void addDesignEvent(String eventId, double value) {
        add("design:" + eventId + "=" + value);
    }

    public static void addBusinessEvent(String currency, int amount, String itemType, String itemId,
                                        String cartType, String receipt, String store, String signature) {
        add("business:" + currency + ":" + amount + ":" + itemType + ":" + itemId + ":" + store);
    }

    private static void add(String event) {
        Log.i("GameAnalytics", event);
        EVENTS.add(event + " [" + dimension01 + "]");
    }
}
