/*
 * Stand-in for the Facebook SDK's app event logger (obfuscated name g as the app uses it): h makes
 * the logger, g logs an event and keeps it in EVENTS as (name, params).
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class g {
    public static final List<Pair<String, Bundle>> EVENTS = new CopyOnWriteArrayList<>();

    public static g h(Context context) {
        return new g();
    }

    public void g(String eventName, Bundle parameters) {
        Log.i("AppEventsLogger", "logEvent: " + eventName + " " + parameters);
        EVENTS.add(new Pair<>(eventName, parameters));
    }
}
