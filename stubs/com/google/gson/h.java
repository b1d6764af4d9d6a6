/*
 * Stand-in for Gson's JsonArray under its obfuscated name (see k).
 */
package com.google.gson;

import java.util.Iterator;

/**
 * Iteration wraps each element as a plain k, never h or n.
 */
public class h extends k implements Iterable<k> {
    private final JsonArray array;

    public h() {
        this(new JsonArray());
    }

    h(JsonArray array) {
        super(array);
        this.array = array;
    }

    public void p(k value) {
        array.add(value.element);
    }

    @Override
    public Iterator<k> iterator() {
        Iterator<JsonElement> elements = array.iterator();
        return new Iterator<k>() {
            @Override
            public boolean hasNext() {
                return elements.hasNext();
            }

            @Override
            public k next() {
                return new k(elements.next());
            }
        };
    }
}
