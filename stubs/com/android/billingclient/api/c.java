/*
 * Stand-in for the Play billing client under its obfuscated name c (the billing service is not
 * rebuilt here). It connects at once, but knows no products and every purchase ends unpaid (the
 * user cancels), unless a test's own call adds a product (addProduct) or pays for one (pay).
 * Paid purchases stay owned until consumed; a test may make the next consumes fail with ERROR.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ERROR = 6;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> PRODUCTS = new ConcurrentHashMap<>();
    private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    public static int failingConsumes = 0;

    private final l purchasesUpdatedListener;
    private boolean ready;

    private c(l purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** A test's own call: the store sells this product. */
    public static void addProduct(String sku, String type, long priceAmountMicros, String currencyCode) {
        PRODUCTS.put(sku, new SkuDetails(sku, type, priceAmountMicros, currencyCode));
    }

    /** A test's own call: the user pays at the next billing flow for this product. */
    public static void pay(String sku) {
        PAID.add(sku);
    }

    public static a e(Context context) {
        return new a();
    }

    public static class a {
        private l listener;

        public a c(l listener) {
            this.listener = listener;
            return this;
        }

        public a b() {
            return this;
        }

        public c a() {
            return new c(listener);
        }
    }

    /** Starts the connection. */
    public void h(e listener) {
        ready = true;
        listener.onBillingSetupFinished(new g(OK, ""));
    }

    /** Is ready. */
    public boolean c() {
        return ready;
    }

    /** Queries product details. */
    public void g(m params, j listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = PRODUCTS.get(sku);
            if (details != null && details.f().equals(params.type)) {
                found.add(details);
            }
        }
        listener.a(new g(OK, ""), found);
    }

    /** Launches the billing flow; the user's answer comes to the purchases-updated listener. */
    public g d(Activity activity, f params) {
        String sku = params.skuDetails.e();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (PAID.remove(sku)) {
                Purchase purchase = new Purchase(sku, params.skuDetails.f(), UUID.randomUUID().toString());
                OWNED.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new g(OK, ""), Collections.singletonList(purchase));
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new g(USER_CANCELED, "User canceled"), null);
            }
        });
        return new g(OK, "");
    }

    /** Queries the owned purchases of a type. */
    public void f(String type, k listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : OWNED) {
            if (purchase.type.equals(type)) {
                found.add(purchase);
            }
        }
        listener.a(new g(OK, ""), found);
    }

    /** Consumes an owned purchase. */
    public void b(h params, i listener) {
        if (failingConsumes > 0) {
            failingConsumes--;
            listener.a(new g(ERROR, "Service error"), params.purchaseToken);
            return;
        }
        for (Purchase purchase : OWNED) {
            if (purchase.c().equals(params.purchaseToken)) {
                OWNED.remove(purchase);
                listener.a(new g(OK, ""), params.purchaseToken);
                return;
            }
        }
        listener.a(new g(ITEM_NOT_OWNED, "Item not owned"), params.purchaseToken);
    }

    /** Acknowledges a purchase. */
    public void a(com.android.billingclient.api.a params, b listener) {
        for (Purchase purchase : OWNED) {
            if (purchase.c().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        listener.a(new g(OK, ""));
    }
}
