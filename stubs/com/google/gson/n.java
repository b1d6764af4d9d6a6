/*
 * Stand-in for Gson's JsonObject under its obfuscated name (see k).
 */
package com.google.gson;

/**
 * A missing name gives v a k wrapping null, not null.
 */
public class n extends k {
    private final JsonObject object;

    public n() {
        this(new JsonObject());
    }

    n(JsonObject object) {
        super(object);
        this.object = object;
    }

    public k v(String name) {
        return new k(object.get(name));
    }

    public h w(String name) {
        return new h(object.getAsJsonArray(name));
    }

    public void p(String name, k value) {
        object.add(name, value.element);
    }

    public void r(String name, Number value) {
        object.addProperty(name, value);
    }

    public void s(String name, String value) {
        object.addProperty(name, value);
    }
}
