/*
 * Stand-in for the billing library's owned purchases listener (see c).
 */
package com.android.billingclient.api;

import java.util.List;

public interface k {
    void a(g billingResult, List<Purchase> purchases);
}
