/*
 * Stand-in for TradPlus's segment settings (see TradPlusSdk): the custom map of a placement is
 * only logged.
 */
package com.tradplus.ads.base.util;

import android.util.Log;

import java.util.Map;

public class SegmentUtils {
    public static void initPlacementCustomMap(String adUnitId, Map customMap) {
        Log.i("SegmentUtils", adUnitId + " " + customMap);
    }
}
