/*
 * Stand-in for the billing library's acknowledge listener (see c).
 */
package com.android.billingclient.api;

public interface b {
    void a(g billingResult);
}
