/*
 * Stand-in for Gson's JsonParser under its obfuscated name (see k).
 */
package com.google.gson;

public class p {
    public static k c(String json) {
        return new k(JsonParser.parseString(json));
    }
}
