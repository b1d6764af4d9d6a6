/*
 * Stand-in for Play product details (see c): a() JSON, b() formatted price, c() price in
 * micros, d() currency code, e() product id, f() type ("inapp" or "subs").
 */
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String currencyCode;

    SkuDetails(String sku, String type, long priceAmountMicros, String currencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.currencyCode = currencyCode;
    }

    public String a() {
        return "{\"productId\":\"" + sku + "\",\"type\":\"" + type + "\",\"price_amount_micros\":" + priceAmountMicros
                + ",\"price_currency_code\":\"" + currencyCode + "\"}";
    }

    public String b() {
        return String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1e6);
    }

    public long c() {
        return priceAmountMicros;
    }

    public String d() {
        return currencyCode;
    }

    public String e() {
        return sku;
    }

    public String f() {
        return type;
    }
}
