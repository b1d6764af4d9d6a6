/*
 * Stand-in for the billing library's product details listener (see c).
 */
package com.android.billingclient.api;

import java.util.List;

public interface j {
    void a(g billingResult, List<SkuDetails> skuDetails);
}
