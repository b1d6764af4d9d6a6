/*
 * Stand-in for the billing library's result (obfuscated name g; see c): b() is the response code,
 * a() the debug message.
 */
package com.android.billingclient.api;

public class g {
    private final int responseCode;
    private final String debugMessage;

    g(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public String a() {
        return debugMessage;
    }

    public int b() {
        return responseCode;
    }
}
