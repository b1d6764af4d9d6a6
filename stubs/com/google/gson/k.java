/*
 * Stand-in for Gson's JsonElement under its obfuscated name (as the app's billing code uses it): a
 * thin wrapper that hands on to the real Gson.
 */
package com.google.gson;

public class k {
    final JsonElement element;

    k(JsonElement element) {
        this.element = element;
    }

    public n h() {
        return new n(element.getAsJsonObject());
    }

    public boolean b() {
        return element.getAsBoolean();
    }

    public float e() {
        return element.getAsFloat();
    }

    public int f() {
        return element.getAsInt();
    }

    public long j() {
        return element.getAsLong();
    }

    public String k() {
        return element.getAsString();
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
