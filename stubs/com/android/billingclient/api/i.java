/*
 * Stand-in for the billing library's consume listener (obfuscated name i; see c).
 */
package com.android.billingclient.api;

public interface i {
    void a(g billingResult, String purchaseToken);
}
