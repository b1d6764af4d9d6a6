/*
 * Stand-in for the billing library's product details query parameters (obfuscated name m; see c).
 */
package com.android.billingclient.api;

import java.util.List;

/**
 * Builds with unset skus or type, skipping the billing library's check, which throws.
 */
public class m {
    final List<String> skus;
    final String type;

    private m(List<String> skus, String type) {
        this.skus = skus;
        this.type = type;
    }

    public static a c() {
        return new a();
    }

    public static class a {
        private List<String> skus;
        private String type;

        public a b(List<String> skus) {
            this.skus = skus;
            return this;
        }

        public a c(String type) {
            this.type = type;
            return this;
        }

        public m a() {
            return new m(skus, type);
        }
    }
}
