/*
 * Stand-in for the Tenjin attribution SDK (the service is not reachable here): it logs each event
 * and keeps it in EVENTS as text. With no attribution service, the install counts as organic.
 */
package com.tenjin.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TenjinSDK {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public interface GetAttributionInfoCallback {
        void onSuccess(Map<String, String> data);
    }

    public static TenjinSDK getInstance(Context context, String apiKey) {
        return new TenjinSDK();
    }

    public void connect() {
        add("connect");
    }

    public void getAttributionInfo(GetAttributionInfoCallback callback) {
        callback.onSuccess(Collections.singletonMap("ad_network", "organic"));
    }

    public void eventWithNameAndValue(String name, String value) {
        add(name + ":" + value);
    }

    public void transaction(String productId, String currencyCode, int quantity, double unitPrice,
                            String purchaseData, String dataSignature) {
        add("transaction:" + productId + ":" + currencyCode + ":" + quantity + ":" + unitPrice);
    }

    private void add(String event) {
        Log.i("TenjinSDK", event);
        EVENTS.add(event);
    }
}
