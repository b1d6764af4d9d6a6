/*
 * Stand-in for AdMob's initialisation status (see MobileAds): the bare type.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
