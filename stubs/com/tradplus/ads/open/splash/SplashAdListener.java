/*
 * Stand-in for TradPlus's splash listener (see TradPlusSdk).
 */
package com.tradplus.ads.open.splash;

import com.tradplus.ads.base.bean.TPAdInfo;

public interface SplashAdListener {
    void onAdLoaded(TPAdInfo tpAdInfo);

    void onAdClosed(TPAdInfo tpAdInfo);
}
