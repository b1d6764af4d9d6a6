/*
 * Callbacks that BillingService sends for in-app products: verified purchases with their backend
 * purchase type, fetched details, and restores.
 */
package com.jallerio.iap;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PurchaseListener {
    void onProductPurchased(Purchase purchase, int purchaseType);

    void onProductRequestSuccess(List<SkuDetails> details);

    void onProductRestored(Purchase purchase);
}
