/*
 * Adapts an AppLovin MAX app-open ad to the TradPlus splash adapter contract, either as a plain
 * load or as a client-to-server bid. loadCustomAd reads the placement and bidding settings from
 * serverExtras and initialises the SDK through MaxInitManager, after which requestSplash creates
 * and loads the MaxAppOpenAd. The shared maxAdListener sends load results to the bid listener or
 * the load listener depending on isC2SBidding, and sends display events to mShowListener. In
 * bidding, a first pass loads the ad and reports its revenue, and a later loadCustomAd hands back
 * that loaded ad instead of requesting a new one.
 */
package com.elneren.ads.adapter;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.sdk.AppLovinSdk;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.TPInitMediation;
import com.tradplus.ads.base.adapter.splash.TPSplashAdapter;
import com.tradplus.ads.base.common.TPError;

import java.util.Map;

public class MaxSplash extends TPSplashAdapter implements LifecycleObserver {
    private static final String TAG = "MaxSplash";

    /**
     * Created by requestSplash and kept so that isReady, showAd, clean and setNetworkObjectAd all
     * act on the same instance.
     */
    private MaxAppOpenAd appOpenAd;
    private AppLovinSdk mAppLovinSdk;
    private String zoneId;
    /**
     * Set once the bidding pass has loaded an ad; a later load then skips the key_hp check and
     * returns the existing appOpenAd rather than loading another.
     */
    private boolean isBiddingLoaded;
    private TPBaseAdapter.OnC2STokenListener onC2STokenListener;
    /**
     * Set only by getC2SBidding and never cleared in this class, so every later callback on this
     * adapter takes the bidding branch.
     */
    private boolean isC2SBidding;
    /**
     * Stays 0 unless serverExtras carries "bidding_mode"; only the value 1 turns on the key_hp
     * check and the extra request parameter.
     */
    private int biddingMode = 0;
    /**
     * Parsed from the "key_hp" request entry in bidding mode 1 and later passed to the ad request
     * as a string extra parameter.
     */
    private double hp;

    @Override
    public void getC2SBidding(Context context, Map<String, Object> mapTpRequestInfo, Map<String, String> serverExtras, TPBaseAdapter.OnC2STokenListener onC2STokenListener) {
        // Stored before loading so the listener callbacks, which run later, can report the bid
        // result or failure.
        this.onC2STokenListener = onC2STokenListener;
        isC2SBidding = true;
        loadCustomAd(context, mapTpRequestInfo, serverExtras);
    }

    @Override
    public void loadCustomAd(final Context context, Map<String, Object> mapTpRequestInfo, Map<String, String> serverExtras) {
        // Without a load listener there is nobody to report to, unless this is a bidding call,
        // which reports through onC2STokenListener instead.
        if (mLoadAdapterListener == null && !isC2SBidding) {
            return;
        }

        if (serverExtras != null && serverExtras.size() > 0) {
            // Null if the key is absent; showAd then reports onAdVideoError instead of showing.
            zoneId = serverExtras.get("placementId");

            if (serverExtras.containsKey("bidding_mode")) {
                // A non-numeric value throws NumberFormatException out of this method before any
                // listener is called.
                biddingMode = Integer.parseInt(serverExtras.get("bidding_mode"));
            }

            if (biddingMode == 1) {
                Log.i(TAG,"biddingMode is on");

                // Skipped once isBiddingLoaded is true, so the second load in a bid needs no
                // key_hp; a null or empty request map also skips it, leaving hp at its previous
                // value, 0 on a fresh adapter.
                if (mapTpRequestInfo != null && mapTpRequestInfo.size() > 0 && !isBiddingLoaded) {
                    Object hpO = mapTpRequestInfo.get("key_hp");
                    if (hpO == null) {
                        if (onC2STokenListener != null) {
                            onC2STokenListener.onC2SBiddingFailed("", "Have not high price.");
                        }
                        return;
                    }
                    // The entry must be a String holding a number, otherwise the cast or parse
                    // throws; "0" or "0.0" parses to 0 and fails the bid just below.
                    hp = Double.parseDouble((String) hpO);
                    if (hp == 0) {
                        if (onC2STokenListener != null) {
                            onC2STokenListener.onC2SBiddingFailed("", "Have not high price.");
                        }
                        return;
                    }
                    Log.i(TAG, "hp: " + hp);
                }
            }

            // Requests go out only after initialisation succeeds; the success callback takes the
            // SDK instance from the manager so requestSplash can build the ad with it.
            MaxInitManager.getInstance().initSDK(context, mapTpRequestInfo, serverExtras, new TPInitMediation.InitCallback() {
                @Override
                public void onSuccess() {
                    mAppLovinSdk = MaxInitManager.getInstance().getAppLovinSdk();
                    requestSplash(context);
                }

                @Override
                public void onFailed(String error, String msg) {
                    // A bidding call reports the init error code and message unchanged, while a
                    // plain load wraps them in a TPError.
                    if (isC2SBidding) {
                        if (onC2STokenListener != null) {
                            onC2STokenListener.onC2SBiddingFailed(error, msg);
                        }
                    } else if (mLoadAdapterListener != null) {
                        TPError tpError = new TPError("Third-party network failed to initialize.");
                        tpError.setErrorCode(error);
                        tpError.setErrorMessage(msg);
                        mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                    }
                }
            });
        } else {
            if (isC2SBidding) {
                if (onC2STokenListener != null) {
                    onC2STokenListener.onC2SBiddingFailed("", "Native Network or Custom Event adapter was configured incorrectly.");
                }
            } else {
                // Reached only for a non-bidding call, where the guard at the top of the method
                // has already ensured mLoadAdapterListener is not null.
                mLoadAdapterListener.loadAdapterLoadFailed(new TPError("Native Network or Custom Event adapter was configured incorrectly."));
            }
        }
    }

    private void requestSplash(Context context) {

        // Second step of a bid: the ad loaded during getC2SBidding goes to the load listener as
        // is, with no new request.
        if (isC2SBidding && isBiddingLoaded) {
            if (mLoadAdapterListener != null) {
                setNetworkObjectAd(appOpenAd);
                mLoadAdapterListener.loadAdapterLoaded(null);
            }
            return;
        }

        appOpenAd = new MaxAppOpenAd(zoneId, mAppLovinSdk);

        // The listener is attached before loadAd so no load callback is missed.
        appOpenAd.setListener(maxAdListener);
        //for bidding
        if (biddingMode == 1) {
            Log.i(TAG, "biddingMode is on , highPrice is " + hp);
            // The number is sent in its Java string form, for example 1.5 becomes "1.5".
            appOpenAd.setExtraParameter("jC7Fp", hp + "");
        }

        appOpenAd.loadAd();
    }

    /**
     * One listener serves every load and show of this adapter: load outcomes depend on
     * isC2SBidding, show outcomes go to mShowListener.
     */
    private final MaxAdListener maxAdListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            Log.i(TAG, "onAdLoaded: ");

            if (isC2SBidding) {
                if (onC2STokenListener != null) {
                    Log.i(TAG, "bid price: " + ad.getRevenue());
                    // The loaded ad's revenue becomes the bid price; the load listener is told
                    // only on the later request.
                    onC2STokenListener.onC2SBiddingResult(ad.getRevenue());

                }

                // Set even when no bid listener exists, so the next requestSplash still reuses
                // this ad.
                isBiddingLoaded = true;

            } else {
                if (mLoadAdapterListener != null) {
                    setNetworkObjectAd(appOpenAd);
                    mLoadAdapterListener.loadAdapterLoaded(null);
                }
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // A code of 0 and an empty message are reported when MAX passes no error object.
            int code = 0;

            String msg = "";
            if (error != null) {
                code = error.getCode();
                msg = error.getMessage();
                Log.i(TAG, "onAdLoadFailed: code:" + code + " , msg:" + msg);
            } else {
                Log.i(TAG, "onAdLoadFailed: ");
            }

            if (isC2SBidding) {
                if (onC2STokenListener != null) {
                    // The numeric code is passed as text, for example 5 becomes "5".
                    onC2STokenListener.onC2SBiddingFailed(code + "", msg);

                }

            } else {
                if (mLoadAdapterListener != null) {
                    TPError tpError = new TPError("Third-party network failed to provide an ad.");
                    tpError.setErrorCode(code + "");
                    tpError.setErrorMessage(msg);
                    mLoadAdapterListener.loadAdapterLoadFailed(tpError);
                }
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            int code = 0;
            String msg = "";
            if (error != null) {
                code = error.getCode();
                msg = error.getMessage();
                Log.i(TAG, "onAdDisplayFailed: code:" + code + " , msg:" + msg);
            } else {
                Log.i(TAG, "onAdDisplayFailed: ");
            }

            if (mShowListener != null) {
                TPError tpError = new TPError("Didn't find valid adv.Show Failed");
                tpError.setErrorCode(code + "");
                tpError.setErrorMessage(msg);
                mShowListener.onAdVideoError(tpError);
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Log.i(TAG, "onAdDisplayed: ");
            if (mShowListener != null) {
                mShowListener.onAdShown();
            }
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.i(TAG, "onAdHidden: ");
            if (mShowListener != null) {
                mShowListener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Log.i(TAG, "onAdClicked: ");
            if (mShowListener != null) {
                mShowListener.onAdClicked();
            }
        }
    };

    @Override
    public String getNetworkName() {
        return "Max";
    }

    @Override
    public String getNetworkVersion() {
        return AppLovinSdk.VERSION;
    }

    @Override
    public boolean isReady() {
        // A loaded ad counts as ready only while the base adapter's timeout check reports no
        // expiry.
        return appOpenAd != null && appOpenAd.isReady() && !isAdsTimeOut();
    }

    @Override
    public void clean() {
        if (appOpenAd != null) {
            // Releases the MAX ad object held in appOpenAd.
            appOpenAd.destroy();
        }
    }

    @Override
    public void showAd() {
        Log.i(TAG, "showAd: ");
        // Without a show listener nothing is shown, since neither the shown event nor an error
        // could be reported.
        if (mShowListener == null) {
            return;
        }
        // Both the ad object and a placement id are required; zoneId is passed to showAd as well
        // as having been used to build the ad.
        if (appOpenAd != null && zoneId != null) {
            appOpenAd.showAd(zoneId);
        } else {
            TPError tpError = new TPError("Unspecified error.");
            if (mShowListener != null) {
                String msg = "showFailed: appOpenAd == null or zoneId == null";
                tpError.setErrorMessage(msg);
                mShowListener.onAdVideoError(tpError);
            }
        }
    }
}
