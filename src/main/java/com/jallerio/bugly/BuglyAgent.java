/*
 * Static wrappers over Tencent Bugly's CrashReport. initSDK tags a user strategy with the app
 * channel and starts crash reporting, and postException forwards a caught error, with optional
 * extra key/value fields.
 */
package com.jallerio.bugly;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

public class BuglyAgent {
    public static void initSDK(Context context, String appId, String channel) {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(channel);
        // The false argument is CrashReport's debug flag, so reporting starts in non-debug mode.
        CrashReport.initCrashReport(context, appId, false, strategy);
    }

    public static void postException(int category, String errorType, String errorMessage, String stackTrace) {
        // Delegates with extraInfo null, so the report carries no extra fields.
        postException(category, errorType, errorMessage, stackTrace, null);
    }

    public static void postException(int category, String errorType, String errorMessage, String stackTrace, Map<String, String> extraInfo) {
        CrashReport.postException(category, errorType, errorMessage, stackTrace, extraInfo);
    }
}
