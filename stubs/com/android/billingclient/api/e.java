/*
 * Stand-in for the billing library's connection listener (obfuscated name e; see c).
 */
package com.android.billingclient.api;

public interface e {
    void onBillingSetupFinished(g billingResult);

    void onBillingServiceDisconnected();
}
