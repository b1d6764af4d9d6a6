/*
 * Connects a Cocos2d-x JavaScript game to BillingService. The static init, purchase and subscribe
 * entry points take product data from the game, and the listener callbacks report results back by
 * evaluating cc.systemEvent.emit calls with a JSON payload on the GL thread. init parses a JSON
 * config into three id lists and a US-dollar price per product, and purchaseAnalytics later uses
 * those prices for revenue events. A single lazily created instance holds the service, and
 * purchase and subscribe do nothing until init has created it.
 */
package com.jallerio.iap;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.gson.h;
import com.google.gson.n;
import com.google.gson.p;
import com.jallerio.sdk.WhitedotAdsSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class IAPHelper implements PurchaseListener, SubscriptionListener {

    private static final String TAG = "IAPHelper";

    private static IAPHelper mHelper;
    private BillingService billingService;

    /**
     * Static and shared, and filled by init from each product's USDollars value. purchaseAnalytics
     * skips revenue events for ids missing here.
     */
    private static final Map<String, Float> US_DOLLAR_PRICE_MAP = new HashMap<>();

    /**
     * Listeners are registered before the service's init, so price updates from the setup chain
     * already reach this helper.
     */
    private void _init(List<String> consumables, List<String> nonConsumables, List<String> subscriptions) {
        billingService = new BillingService(SDKWrapper.getInstance().getContext());
        billingService.addPurchaseListener(this);
        billingService.addSubscriptionListener(this);
        billingService.init(consumables, nonConsumables, subscriptions);
    }

    private void _purchase(String productId) {
        if (billingService != null) {
            billingService.purchase(productId);
        }
    }

    private void _subscribe(String productId) {
        if (billingService != null) {
            billingService.subscribe(productId);
        }
    }

    /**
     * Produces {"products":[{productId, price, priceValue, currencyCode}, ...]}. priceValue is
     * skuDetails.c(), the same value that tenjinAnalytics divides by 1E06.
     */
    private n buildProductInfo(List<SkuDetails> details) {
        n root = new n();
        h products = new h();
        for (SkuDetails skuDetails: details) {
            n product = new n();
            product.s("productId", skuDetails.e());
            product.s("price", skuDetails.b());
            product.r("priceValue", skuDetails.c());
            product.s("currencyCode", skuDetails.d());
            products.p(product);
        }
        root.p("products", products);
        return root;
    }

    public static IAPHelper getInstance() {
        if (mHelper == null) mHelper = new IAPHelper();
        return mHelper;
    }

    public static boolean isSupport() {
        return true;
    }

    /**
     * Expects a products array whose items have productId, type and USDollars. For example,
     * {"productId":"gems","type":"consumable","USDollars":4.99} adds gems to consumables and maps
     * it to 4.99. Any other type stays out of all three lists but still gets a price entry.
     */
    public static void init(String params) {

        n root = p.c(params).h();

        List<String> consumables = new ArrayList<>();
        List<String> nonConsumables = new ArrayList<>();
        List<String> subscriptions = new ArrayList<>();

        root.w("products").forEach(element -> {
            n product = element.h();
            String productId = product.v("productId").k();
            String type = product.v("type").k();
            float USDPrice = product.v("USDollars").e();

            if ("consumable".equals(type)) {
                consumables.add(productId);
            } else if ("non_consumable".equals(type)) {
                nonConsumables.add(productId);
            } else if ("subs".equals(type)) {
                subscriptions.add(productId);
            }

            US_DOLLAR_PRICE_MAP.put(productId, USDPrice);
        });

        getInstance()._init(consumables, nonConsumables, subscriptions);
    }

    public static void purchase(String productId) {
        getInstance()._purchase(productId);
    }

    /**
     * Reports revenue only for products with a price configured by init.
     */
    private void purchaseAnalytics(Purchase purchase) {

        String productId = purchase.e().get(0);
        Float amount = US_DOLLAR_PRICE_MAP.get(productId);

        if (null != amount) {

            // The amount is in US cents, rounded to the nearest cent. For example, 4.99 becomes 499.
            int currency = Math.round(amount * 100);

            // 游戏平台分析
            GameAnalytics.addBusinessEvent("USD",
                    currency,
                    "Diamond",
                    productId,
                    "",
                    purchase.a(),
                    "google_play",
                    purchase.d());

            // Firebase分析
            WhitedotAdsSDK.getInstance().firebaseIapRevenueEvent(amount);
        }
    }

    private void sendSystemEvent(String event, String value) {
        // Backslashes are escaped before single quotes, so the backslashes added for quotes are
        // not doubled: value a'b becomes a\'b in the script. The event name is inserted unescaped,
        // so it must not contain a quote.
        final String callback = "cc.systemEvent.emit('" + event + "','" + value.replace("\\", "\\\\").replace("'", "\\'") + "')";
        Log.d(TAG, "callback: " + callback);
        // Runs the script on the GL thread rather than the calling thread, which for purchase
        // results is a network callback thread.
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(callback));
    }

    public static void subscribe(String productId) {
        getInstance()._subscribe(productId);
    }

    private void tenjinAnalytics(Purchase purchase) {

        // Requires cached details for the product. For example, price 4990000 from skuDetails.c()
        // becomes 4.99 after the division by 1E06.
        if (!WhitedotAdsSDK.getInstance().IsTenjinEnabled()) return;

        String productId = purchase.e().get(0);
        SkuDetails skuDetails = billingService.getSkuDetails(productId);

        double price = skuDetails.c() / 1E06;
        String currency = skuDetails.d();
        int quantity = 1;
        String orderId = purchase.a();
        String signature = purchase.d();

        WhitedotAdsSDK.getInstance().analyticsPurchase(productId, currency, quantity, price, orderId, signature);
    }

    @Override
    public void onProductPurchased(Purchase purchase, int purchaseType) {

        n root = new n();
        root.s("productId", purchase.e().get(0));

        // Sent before the purchaseType check, so the game is told about test purchases too.
        sendSystemEvent("GooglePlayStoreProductPurchased", root.toString());

        if (purchaseType == -1) {
            purchaseAnalytics(purchase);
        } else {
            Log.d(TAG, "测试环境，不打点");
        }

        // 只有在管理后台测试环境的时候才不上报(正常支付是-1)
        if (purchaseType != -1) {
            Log.d(TAG, "测试环境，不打点");
            return;
        }
        // Reached only when purchaseType is -1.
        tenjinAnalytics(purchase);
    }

    @Override
    public void onProductRequestSuccess(List<SkuDetails> details) {
        n root = buildProductInfo(details);
        // Product and subscription details both go out as GooglePlayStorePriceUpdate. Setup sends
        // up to three of these, one per successful non-empty query.
        sendSystemEvent("GooglePlayStorePriceUpdate", root.toString());
    }

    @Override
    public void onProductRestored(Purchase purchase) {

        n root = new n();
        root.s("productId", purchase.e().get(0));

        sendSystemEvent("GooglePlayStoreProductRestored", root.toString());
    }

    @Override
    public void onSubscriptionPurchased(Purchase purchase, long expiryTimeMillis, boolean isPaid, int purchaseType) {

        n root = new n();
        root.s("productId", purchase.e().get(0));
        root.r("expiryTimeMillis", expiryTimeMillis);

        sendSystemEvent("GooglePlayStoreSubscriptionPurchased", root.toString());

        // 只有在管理后台测试环境的时候才不上报(正常支付是-1)
        if (isPaid && purchaseType == -1) {
            purchaseAnalytics(purchase);
        } else {
            Log.d(TAG, "未付款或者是测试环境，不打点");
        }

        tenjinAnalytics(purchase);
    }

    @Override
    public void onSubscriptionRequestSuccess(List<SkuDetails> details) {
        n root = buildProductInfo(details);
        sendSystemEvent("GooglePlayStorePriceUpdate", root.toString());
    }

    @Override
    public void onSubscriptionRestored(Purchase purchase, long expiryTimeMillis) {

        n root = new n();
        root.s("productId", purchase.e().get(0));
        root.r("expiryTimeMillis", expiryTimeMillis);

        sendSystemEvent("GooglePlayStoreSubscriptionRestored", root.toString());
    }
}
