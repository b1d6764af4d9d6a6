/*
 * Exercises IAPHelper's store flow under Robolectric. Products are added through c.addProduct,
 * IAPHelper.init receives them as a JSON product list, and payAndPurchase pays and buys with one
 * queued MockWebServer answer for each verification. Before each test, the backend base URL is
 * passed through the bfg.backend system property and the app is started, so verification requests
 * reach the local server and can be read back with takeRequest. Results are checked in the
 * recorded game scripts, the static analytics event lists and the purchases returned by owned.
 */
package com.jallerio.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jallerio.bfg.AppStart;
import com.tenjin.android.TenjinSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class IAPHelperTest {
    /**
     * Verification answer with state 1 and isNew true, used wherever a purchase should be accepted
     * as a new one.
     */
    private static final String NEW_PURCHASE = "{\"state\":1,\"data\":{\"isNew\":true,\"purchaseType\":-1}}";
    private final MockWebServer backend = new MockWebServer();

    @Before
    public void startBackendAndApp() throws Exception {
        backend.start();
        // Set before AppStart.start. The verify paths asserted later begin with this /backstage/
        // base, which shows that requests go to the mock server.
        System.setProperty("bfg.backend", backend.url("/backstage/").toString());
        AppStart.start();
    }

    @After
    public void stopBackend() throws Exception {
        backend.shutdown();
    }

    @Test
    public void initSendsThePricesOfEveryKind() {
        // Prices are given in micros. 990000 / 1e6 is formatted as USD 0.99, and 4990000 as USD
        // 4.99, which are the texts that priceUpdate expects.
        c.addProduct("p1_coins", "inapp", 990000, "USD");
        c.addProduct("p1_vip", "inapp", 4990000, "USD");
        c.addProduct("p1_monthly", "subs", 2990000, "USD");
        init("p1_coins", "consumable", "p1_vip", "non_consumable", "p1_monthly", "subs");
        AppStart.idle();
        assertTrue(AppStart.js().contains(priceUpdate("p1_coins", "USD 0.99", 990000)));
        assertTrue(AppStart.js().contains(priceUpdate("p1_vip", "USD 4.99", 4990000)));
        assertTrue(AppStart.js().contains(priceUpdate("p1_monthly", "USD 2.99", 2990000)));
        // Fetching prices for all three kinds must not send any request to the backend.
        assertEquals(0, backend.getRequestCount());
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Exception {
        c.addProduct("p2_coins", "inapp", 990000, "USD");
        init("p2_coins", "consumable");
        // The product is bought without c.pay, so no verification request, no purchased event and
        // no owned purchase may follow. The sleep gives background work time to finish before
        // idling.
        IAPHelper.purchase("p2_coins");
        Thread.sleep(200);
        AppStart.idle();
        assertEquals(0, backend.getRequestCount());
        assertTrue(AppStart.js().stream().noneMatch(s -> s.contains("GooglePlayStoreProductPurchased")));
        assertTrue(owned("p2_coins").isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedGrantedCountedAndConsumed() throws Exception {
        c.addProduct("p3_coins", "inapp", 4990000, "USD");
        init("p3_coins", "consumable");
        payAndPurchase("p3_coins", new MockResponse().setBody(NEW_PURCHASE));

        // The purchased event is awaited first because it arrives asynchronously, and the verify
        // request is only taken after it.
        assertTrue(AppStart.await(() -> AppStart.js().contains(event("GooglePlayStoreProductPurchased", "{\"productId\":\"p3_coins\"}"))));
        // The verify call must carry the package name, product id, game version and a non-empty
        // purchase token as query parameters.
        RecordedRequest verify = backend.takeRequest(1, TimeUnit.SECONDS);
        assertEquals("/backstage/googlePurchaseVerify.action", verify.getRequestUrl().encodedPath());
        assertEquals("com.jallerio.bfg", verify.getRequestUrl().queryParameter("packageName"));
        assertEquals("p3_coins", verify.getRequestUrl().queryParameter("productId"));
        assertEquals("1.0", verify.getRequestUrl().queryParameter("gameVersion"));
        assertFalse(verify.getRequestUrl().queryParameter("purchaseToken").isEmpty());

        // The same price of 4990000 micros appears as 499 in the business event and as 4.99 in the
        // Firebase value and the Tenjin transaction.
        assertTrue(GameAnalytics.EVENTS.contains("business:USD:499:Diamond:p3_coins:google_play [N]"));
        Bundle revenue = FirebaseAnalytics.EVENTS.stream().filter(e -> e.first.equals("iap_revenue")).findFirst().orElseThrow().second;
        assertEquals(4.99, revenue.getDouble("value"), 1e-6);
        assertTrue(TenjinSDK.EVENTS.contains("transaction:p3_coins:USD:1:4.99"));
        // A consumable is consumed after it is granted, so it finally drops out of owned.
        assertTrue(AppStart.await(() -> owned("p3_coins").isEmpty()));
    }

    @Test
    public void refusedOrFailedVerificationGrantsNothing() throws Exception {
        c.addProduct("p4_coins", "inapp", 990000, "USD");
        c.addProduct("p4_gems", "inapp", 990000, "USD");
        init("p4_coins", "consumable", "p4_gems", "consumable");
        // The first verification is refused with state 0, and the second fails with HTTP 500. Each
        // await pins the request count, so each queued answer is matched to the intended product.
        payAndPurchase("p4_coins", new MockResponse().setBody("{\"state\":0,\"data\":{}}"));
        assertTrue(AppStart.await(() -> backend.getRequestCount() == 1));
        payAndPurchase("p4_gems", new MockResponse().setResponseCode(500));
        assertTrue(AppStart.await(() -> backend.getRequestCount() == 2));

        Thread.sleep(200);
        AppStart.idle();
        assertTrue(AppStart.js().stream().noneMatch(s -> s.contains("GooglePlayStoreProductPurchased")));
        // Neither purchase is granted or consumed, so each product stays owned exactly once.
        assertEquals(1, owned("p4_coins").size());
        assertEquals(1, owned("p4_gems").size());
    }

    @Test
    public void ownedProductIsRestoredAtTheNextStart() throws Exception {
        c.addProduct("p5_vip", "inapp", 4990000, "USD");
        init("p5_vip", "non_consumable");
        payAndPurchase("p5_vip", new MockResponse().setBody(NEW_PURCHASE));
        assertTrue(AppStart.await(() -> AppStart.js().contains(event("GooglePlayStoreProductPurchased", "{\"productId\":\"p5_vip\"}"))));
        // A non-consumable is kept and must report f() as true, meaning it is acknowledged rather
        // than consumed.
        assertTrue(owned("p5_vip").get(0).f());

        // A second init plays the next start. With a verification answer of isNew false, the owned
        // product must be reported as restored rather than purchased.
        backend.enqueue(new MockResponse().setBody("{\"state\":1,\"data\":{\"isNew\":false,\"purchaseType\":-1}}"));
        init("p5_vip", "non_consumable");
        assertTrue(AppStart.await(() -> AppStart.js().contains(event("GooglePlayStoreProductRestored", "{\"productId\":\"p5_vip\"}"))));
    }

    @Test
    public void paidSubscriptionReportsItsExpiry() throws Exception {
        c.addProduct("p6_monthly", "subs", 2990000, "USD");
        init("p6_monthly", "subs");
        // The subscription goes through IAPHelper.subscribe and a separate verify path, and the
        // expiryTimeMillis from the answer must appear unchanged in the event.
        backend.enqueue(new MockResponse().setBody("{\"state\":1,\"data\":{\"expiryTimeMillis\":1790000000000,\"paid\":1,\"purchaseType\":-1}}"));
        c.pay("p6_monthly");
        IAPHelper.subscribe("p6_monthly");
        assertTrue(AppStart.await(() -> AppStart.js().contains(event("GooglePlayStoreSubscriptionPurchased",
                "{\"productId\":\"p6_monthly\",\"expiryTimeMillis\":1790000000000}"))));
        assertEquals("/backstage/googleSubsVerify.action", backend.takeRequest(1, TimeUnit.SECONDS).getRequestUrl().encodedPath());
    }

    @Test
    public void consumeRetriesOnErrorUpToItsCount() throws Exception {
        c.addProduct("p7_coins", "inapp", 990000, "USD");
        init("p7_coins", "consumable");
        // With failingConsumes at 2, the purchase must end up consumed once the counter reaches 0.
        // With 3, the counter still reaches 0 but the purchase stays owned, so the retries are
        // expected to outlast two errors but not three.
        c.failingConsumes = 2;
        payAndPurchase("p7_coins", new MockResponse().setBody(NEW_PURCHASE));
        assertTrue(AppStart.await(() -> owned("p7_coins").isEmpty() && c.failingConsumes == 0));

        c.failingConsumes = 3;
        payAndPurchase("p7_coins", new MockResponse().setBody(NEW_PURCHASE));
        assertTrue(AppStart.await(() -> c.failingConsumes == 0));
        assertEquals(1, owned("p7_coins").size());
    }

    /** The player pays for the product; the backend gives this answer to its verification. */
    private void payAndPurchase(String sku, MockResponse verification) {
        // The answer is queued before paying and buying, so it is waiting when the verification
        // request is sent.
        backend.enqueue(verification);
        c.pay(sku);
        IAPHelper.purchase(sku);
    }

    private static void init(String... idsAndTypes) {
        // Arguments must come in id, type pairs, because i steps by 2 and reads i + 1. For
        // example, init("a","consumable","b","subs") builds two entries joined by a comma, and
        // each entry gets USDollars 4.99 whatever its id.
        StringBuilder products = new StringBuilder();
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            products.append(i == 0 ? "" : ",").append("{\"productId\":\"").append(idsAndTypes[i])
                    .append("\",\"type\":\"").append(idsAndTypes[i + 1]).append("\",\"USDollars\":4.99}");
        }
        IAPHelper.init("{\"products\":[" + products + "]}");
    }

    private static String event(String name, String value) {
        // Builds the exact cc.systemEvent.emit script with both arguments in single quotes, so it
        // can be compared by equality against AppStart.js().
        return "cc.systemEvent.emit('" + name + "','" + value + "')";
    }

    private static String priceUpdate(String id, String price, long micros) {
        // Wraps one product with its price text, its micros and USD in a
        // GooglePlayStorePriceUpdate event, in the field order the helper is expected to emit.
        return event("GooglePlayStorePriceUpdate", "{\"products\":[{\"productId\":\"" + id + "\",\"price\":\"" + price
                + "\",\"priceValue\":" + micros + ",\"currencyCode\":\"USD\"}]}");
    }

    /** The purchases of this product that the store still counts as owned. */
    private static List<Purchase> owned(String sku) {
        List<Purchase> found = new ArrayList<>();
        // Asks for inapp purchases only and keeps those whose e() list contains the sku. found is
        // filled inside the callback, so the result is complete only if that callback runs before
        // the return.
        c.e(RuntimeEnvironment.getApplication()).c((result, purchases) -> { }).b().a().f("inapp", (result, purchases) -> {
            for (Purchase purchase : purchases) {
                if (purchase.e().contains(sku)) {
                    found.add(purchase);
                }
            }
        });
        return found;
    }
}
