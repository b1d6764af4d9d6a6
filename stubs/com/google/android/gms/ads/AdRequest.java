/*
 * Stand-in for AdMob's ad request (see MobileAds): the bare type and its builder.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
