/*
 * Static helper that feeds GameAnalytics. init declares custom dimension 01 with the values A, B
 * and N, sets it to N, then initializes the SDK. The setUserGroup methods switch that dimension
 * and mirror the value in userGroup. Design event ids are an event id joined with up to four parts
 * by colons, optionally sent with a float value. A few fixed-name helpers report HTTP results,
 * readiness and ad loads through those overloads.
 */
package com.jallerio.gameanalytics;

import android.app.Activity;

import com.gameanalytics.sdk.GameAnalytics;

public class GameAnalyticsHelper {

    public static boolean isSupport() {
        return true;
    }
    /**
     * Mirrors the value last sent as custom dimension 01 and changes only in the setUserGroup
     * methods. init sends "N" without touching this field.
     */
    public static String userGroup = "N";

    public static void init(Activity activity) {
        GameAnalytics.configureAutoDetectAppVersion(true);
        // Only A, B and N are declared here, so these are the values the later
        // setCustomDimension01 calls use. The configure calls come before initialize.
        GameAnalytics.configureAvailableCustomDimensions01("A", "B", "N");
        GameAnalytics.setCustomDimension01("N");
        GameAnalytics.initialize(activity, "YOUR_GAME_KEY", "YOUR_SECRET_KEY");
    }

    public static void setUserGroupA() {
        userGroup = "A";
        GameAnalytics.setCustomDimension01("A");
    }

    public static void setUserGroupB() {
        userGroup = "B";
        GameAnalytics.setCustomDimension01("B");
    }

    public static void addDesignEventWithEventId(String eventId) {
        // With a single argument, the format just copies the id, and no value is attached.
        GameAnalytics.addDesignEvent(String.format("%s", eventId));
    }

    /**
     * Parts are joined with colons, the GameAnalytics separator between event id levels: ("lvl",
     * "3") gives "lvl:3".
     */
    public static void addDesignEventWithEventId(String eventId, String arg1) {
        GameAnalytics.addDesignEvent(String.format("%s:%s", eventId, arg1));
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, String arg2) {
        GameAnalytics.addDesignEvent(String.format("%s:%s:%s", eventId, arg1, arg2));
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, String arg2, String arg3) {
        GameAnalytics.addDesignEvent(String.format("%s:%s:%s:%s", eventId, arg1, arg2, arg3));
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, String arg2, String arg3, String arg4) {
        GameAnalytics.addDesignEvent(String.format("%s:%s:%s:%s:%s", eventId, arg1, arg2, arg3, arg4));
    }

    /**
     * The float overloads build the same colon-joined id and attach value as the event's numeric
     * value.
     */
    public static void addDesignEventWithEventId(String eventId, float value) {
        GameAnalytics.addDesignEvent(eventId, value);
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, float value) {
        GameAnalytics.addDesignEvent(String.format("%s:%s", eventId, arg1), value);
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, String arg2, float value) {
        GameAnalytics.addDesignEvent(String.format("%s:%s:%s", eventId, arg1, arg2), value);
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, String arg2, String arg3, float value) {
        GameAnalytics.addDesignEvent(String.format("%s:%s:%s:%s", eventId, arg1, arg2, arg3), value);
    }

    public static void addDesignEventWithEventId(String eventId, String arg1, String arg2, String arg3, String arg4, float value) {
        GameAnalytics.addDesignEvent(String.format("%s:%s:%s:%s:%s", eventId, arg1, arg2, arg3, arg4), value);
    }

    public static void httpRequest(boolean val) {
        // The boolean becomes the value: true sends "HttpRequest" with 1.0, and false sends it
        // with 0.0.
        addDesignEventWithEventId("HttpRequest", val ? 1.0f : 0.0f);
    }

    public static void callReady(String callByWho, boolean flag) {
        // callReady("menu", false) sends "Call_Ready:menu" with 0.0.
        addDesignEventWithEventId("Call_Ready", callByWho, flag ? 1.0f : 0.0f);
    }

    public static void adLoadFail(String type, String errorStr) {
        // The error text becomes part of the event id: ("banner", "timeout") gives
        // "ad_load_fail:banner:timeout".
        addDesignEventWithEventId("ad_load_fail", type, errorStr);
    }

    public static void adLoaded(String type, String adnTag) {
        // adLoaded("reward", "tagX") sends the id "ad_loaded:reward:tagX" with no value.
        addDesignEventWithEventId("ad_loaded", type, adnTag);
    }
    
}
