/*
 * Callbacks that BillingService sends for subscriptions. Purchases and restores carry the
 * backend's expiry time, and new purchases also carry the paid flag and purchase type.
 */
package com.jallerio.iap;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SubscriptionListener {
    void onSubscriptionPurchased(Purchase purchase, long expiryTimeMillis, boolean paid, int purchaseType);

    void onSubscriptionRequestSuccess(List<SkuDetails> details);

    void onSubscriptionRestored(Purchase purchase, long expiryTimeMillis);
}
