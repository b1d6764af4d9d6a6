/*
 * Stand-in for TradPlus's ad info (see TradPlusSdk): the fields the app reads.
 */
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public long loadTime = 1000;
    public String ecpm = "1.0";
    public String adSourceName = "TradPlus";
}
