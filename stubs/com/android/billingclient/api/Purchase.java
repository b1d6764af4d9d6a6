/*
 * Stand-in for a Play purchase (see c): a() order id, b() state (1 purchased), c() token,
 * d() signature, e() product ids, f() acknowledged.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private static final int PURCHASED = 1;

    final String type;
    private final String sku;
    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String sku, String type, String purchaseToken) {
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String a() {
        return "GPA." + purchaseToken;
    }

    public int b() {
        return PURCHASED;
    }

    public String c() {
        return purchaseToken;
    }

    public String d() {
        return "";
    }

    public List<String> e() {
        return Collections.singletonList(sku);
    }

    public boolean f() {
        return acknowledged;
    }
}
