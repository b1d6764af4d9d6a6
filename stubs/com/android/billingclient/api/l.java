/*
 * Stand-in for the billing library's purchases-updated listener (obfuscated name l; see c).
 */
package com.android.billingclient.api;

import java.util.List;

public interface l {
    void onPurchasesUpdated(g billingResult, List<Purchase> purchases);
}
