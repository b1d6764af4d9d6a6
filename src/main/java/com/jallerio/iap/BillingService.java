/*
 * Runs Google Play billing for one activity context. init stores three product-id lists and starts
 * a connection, and a successful setup fetches product details in three chained queries
 * (consumables, non-consumables, subscriptions) before owned purchases are queried. Fetched
 * details are cached by product id, and processPurchases handles a purchase only when its details
 * are already cached. Each purchased item is checked with a backend GET request, and a positive
 * reply notifies the registered purchase or subscription listeners and consumes consumables.
 * mBillingClient is assigned only in init, so the other public methods need init to have run
 * first.
 */
package com.jallerio.iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.c;
import com.android.billingclient.api.e;
import com.android.billingclient.api.f;
import com.android.billingclient.api.g;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;
import com.google.gson.k;
import com.google.gson.n;
import com.google.gson.p;
import com.jallerio.channel.ChannelManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Passes itself as the listener in init, so the overridden callback methods below are driven by
 * the billing client that init builds.
 */
public class BillingService implements e, l {

    private static final String TAG = "BillingService";

    /**
     * These three lists are set by init and stay null until then. The setup chain in
     * onBillingSetupFinished reads all three, and processPurchases uses consumableIds to choose
     * which verified in-app items to consume.
     */
    private List<String> consumableIds;
    private List<String> nonConsumableIds;
    private List<String> subscriptionIds;

    private final Context mCtx;
    /**
     * Null until init runs. Most methods call it without a null check, so calling them before init
     * throws.
     */
    private c mBillingClient;

    /**
     * Caches details by product id and is filled by every successful querySkuDetails, where a
     * later result for the same id replaces the earlier one and nothing is removed.
     * processPurchases skips purchases whose id is not here, and getSkuDetails reads it.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Listeners are kept in insertion order, with duplicates allowed and no removal. Each event
     * fans out to all of them on the thread that delivers the billing or network callback.
     */
    private final List<PurchaseListener> purchaseListeners = new ArrayList<>();
    private final List<SubscriptionListener> subscriptionListeners = new ArrayList<>();

    /**
     * The context must be an Activity, because launchBillingFlow casts it.
     */
    BillingService(Context context) {
        mCtx = context;
    }

    /**
     * Skips the purchase when purchase.f() is true. Otherwise it builds params from purchase.c(),
     * the value sent elsewhere as the purchase token, and only logs the response code, with no
     * retry.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (!purchase.f()) {
            a acknowledgePurchaseParams =
                    a.b().b(purchase.c()).a();
            mBillingClient.a(acknowledgePurchaseParams, billingResult -> {
                Log.d(TAG, "onAcknowledgePurchaseResponse: ResponseCode = " + billingResult.b());
            });
        }
    }

    /**
     * A context that is not an Activity makes this cast throw ClassCastException. The returned
     * result is only logged.
     */
    private void launchBillingFlow(SkuDetails skuDetails) {
        f flowParams = f.b()
                .b(skuDetails)
                .a();
        Activity act = (Activity) mCtx;
        Log.d(TAG, "launchBillingFlow skuDetails=" + skuDetails.a());
        g responseCode = mBillingClient.d(act, flowParams);
        Log.d(TAG, "launchBillingFlow responseCode=" + responseCode.b());
    }

    /**
     * A restore calls onProductRestored without a purchase type, while a new purchase passes the
     * backend's purchaseType to onProductPurchased.
     */
    private void onProductOwned(Purchase purchase, boolean isRestore, int purchaseType) {
        if (isRestore) {
            purchaseListeners.forEach(listener -> listener.onProductRestored(purchase));
        } else {
            purchaseListeners.forEach(listener -> listener.onProductPurchased(purchase, purchaseType));
        }
    }

    /**
     * A restore passes only the expiry time, while a new purchase also passes the paid flag and
     * purchase type from the backend.
     */
    private void onSubscriptionOwned(Purchase purchase, boolean isRestore, long expiryTimeMillis, boolean paid, int purchaseType) {
        if (isRestore) {
            subscriptionListeners.forEach(listener -> listener.onSubscriptionRestored(purchase, expiryTimeMillis));
        } else {
            subscriptionListeners.forEach(listener -> listener.onSubscriptionPurchased(purchase, expiryTimeMillis, paid, purchaseType));
        }
    }

    /**
     * Used for fresh results from onPurchasesUpdated, so isRestore is false.
     */
    private void processPurchases(List<Purchase> purchaseList) {
        processPurchases(purchaseList, false);
    }

    private void querySkuDetails(List<String> skuIds, String type, Consumer<List<SkuDetails>> consumer) {
        if (mBillingClient == null || !mBillingClient.c()) {
            Log.d(TAG, "querySkuDetails. Google billing service is not ready yet.");
        }

        // An empty id list answers the consumer at once with an empty list and sends no request.
        // This keeps the setup chain moving when a category has no products, and it sends no price
        // update to listeners.
        if (skuIds.isEmpty()) {
            if (null != consumer) {
                consumer.accept(Collections.emptyList());
            }
            return;
        }

        m.a skuDetailsParams = m.c();
        skuDetailsParams
                .b(skuIds)
                .c(type);

        mBillingClient.g(skuDetailsParams.a(), (billingResult, detailsList) -> {
            // 0: OK
            if (billingResult.b() != 0) return;
            if (null == detailsList) return;
            // Keyed by details.e(), the same value that purchase and subscribe compare with the
            // requested productId.
            detailsList.forEach(details -> skuDetailsMap.put(details.e(), details));

            // Type "inapp" notifies purchase listeners, and any other type notifies subscription
            // listeners. This happens before the consumer runs.
            if ("inapp".equals(type)) {
                purchaseListeners.forEach(listener -> listener.onProductRequestSuccess(detailsList));
            } else {
                subscriptionListeners.forEach(listener -> listener.onSubscriptionRequestSuccess(detailsList));
            }

            if (null != consumer) {
                consumer.accept(detailsList);
            }
        });
    }

    /**
     * Builds base + action + ".action", then appends each entry as key=value joined by "&". For
     * example, action "googlePurchaseVerify" with productId=gems gives base +
     * "googlePurchaseVerify.action?productId=gems". Values are appended with their toString, and
     * HashMap iteration decides the parameter order.
     */
    private void requestFromServerAsync(String action, Map<String, Object> requestParams, Callback callback) {

        StringBuilder sb = new StringBuilder();
        // The backend can be pointed elsewhere with the system property "bfg.backend".
        sb.append(System.getProperty("bfg.backend", "https://backend.example/backstage/"));
        sb.append(action);
        sb.append(".action");

        if (requestParams.size() > 0) {
            sb.append("?");

            for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(entry.getValue());
                sb.append("&");
            }

            // Drops the trailing "&" left by the loop. This is reached only when at least one
            // parameter was appended.
            sb.setLength(sb.length() - 1);
        }

        String url = sb.toString();
        Log.d(TAG, "requestFromServerAsync" + " url=" + url);

        // Creates a fresh client for each request. The call is enqueued, so the callback runs on
        // an OkHttp background thread, not on the caller's thread.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get().build();
        Call call = client.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Calls the consumer only on HTTP 200 with a body whose "state" value is 1, passing that
     * body's "data" element. A network failure, another status or another state is only logged, so
     * the caller hears nothing.
     */
    private void verifyPurchaseFromServer(String productId, String purchaseToken, Consumer<n> consumer) {

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("packageName", "com.jallerio.bfg");
        requestParams.put("productId", productId);
        requestParams.put("purchaseToken", purchaseToken);
        requestParams.put("gameVersion", ChannelManager.getVersion());

        requestFromServerAsync("googlePurchaseVerify", requestParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "verifyPurchaseFromServer onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200 && response.body() != null) {
                    String str = response.body().string();
                    Log.d(TAG, "verifyPurchaseFromServer onResponse: " + str);

                    // The whole body is read and parsed before the state check. The body can be
                    // read once, which is why it is kept in str for both the log and the parse.
                    n json = p.c(str).h();
                    k state = json.v("state");

                    int code = state.f();
                    if (code == 1) {
                        n data = json.v("data").h();
                        consumer.accept(data);
                    }

                } else {
                    Log.d(TAG, "verifyPurchaseFromServer onResponse: code=" + response.code() + ", body=" + response.body());
                }
            }
        });
    }

    /**
     * Follows the same request and reply rules as verifyPurchaseFromServer, but against the
     * googleSubsVerify action.
     */
    private void verifySubscriptionFromServer(String productId, String purchaseToken, Consumer<n> consumer) {

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("packageName", "com.jallerio.bfg");
        requestParams.put("productId", productId);
        requestParams.put("purchaseToken", purchaseToken);
        requestParams.put("gameVersion", ChannelManager.getVersion());

        requestFromServerAsync("googleSubsVerify", requestParams, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "verifySubscriptionFromServer onFailure: ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200 && response.body() != null) {
                    String str = response.body().string();
                    Log.d(TAG, "verifySubscriptionFromServer onResponse: " + str);

                    n json = p.c(str).h();
                    k state = json.v("state");

                    int code = state.f();
                    if (code == 1) {
                        n data = json.v("data").h();
                        consumer.accept(data);
                    }

                } else {
                    Log.d(TAG, "verifySubscriptionFromServer onResponse: code=" + response.code() + ", body=" + response.body());
                }
            }
        });
    }

    /**
     * 添加监听器
     */
    public void addPurchaseListener(PurchaseListener listener) {
        // There is no duplicate check, so adding the same listener twice delivers each event to it
        // twice.
        purchaseListeners.add(listener);
    }

    public void addSubscriptionListener(SubscriptionListener listener) {
        subscriptionListeners.add(listener);
    }

    /**
     * 异步消耗内购商品,失败(ERROR)时最多重试count次
     */
    public void consumeAsync(String purchaseToken, int count, Consumer<String> callback) {
        h consumeParams =
                h.b()
                        .b(purchaseToken)
                        .a();

        // Only response code 6 is retried, and only while count > 1, so count 3 gives at most
        // three attempts in all (3, 2, 1). Any other failure, or a failure on the last attempt,
        // ends without calling callback.
        i listener = (billingResult, outToken) -> {
            // Handle the success of the consume operation.
            if (billingResult.b() == 0) {
                callback.accept(outToken);
            } else {
                Log.d(TAG, "consumeAsync fail, ResponseCode=" + billingResult.b() + ",DebugMessage=" + billingResult.a());
                // 6: ERROR
                if (billingResult.b() == 6 &&
                        count > 1) {
                    // Retries at once with no delay and builds new params on each attempt.
                    consumeAsync(purchaseToken, count - 1, callback);
                }
            }
        };

        mBillingClient.b(consumeParams, listener);
    }

    /**
     * Returns null for an id not yet fetched by a successful querySkuDetails.
     */
    public SkuDetails getSkuDetails(String productId) {
        return skuDetailsMap.get(productId);
    }

    /**
     * Must run before any other public call. The connection result arrives in
     * onBillingSetupFinished, which starts the product fetch.
     */
    public void init(List<String> consumables, List<String> nonConsumables, List<String> subscriptions) {

        consumableIds = consumables;
        nonConsumableIds = nonConsumables;
        subscriptionIds = subscriptions;

        mBillingClient = c.e(mCtx)
                .c(this)
                .b()
                .a();
        mBillingClient.h(this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.i(TAG, "onBillingServiceDisconnected");
    }

    /**
     * 计费客户端连接完成回调
     */
    @Override
    public void onBillingSetupFinished(g billingResult) {
        Log.i(TAG, "onBillingSetupFinished ResponseCode=" + billingResult.b());

        // Each later query starts inside the previous query's consumer, so they run one after
        // another. queryPurchases runs last, after all details are in skuDetailsMap, so
        // processPurchases can find them. If any query fails, its consumer is not called, and the
        // rest of the chain, including the restore query, does not run.
        if (billingResult.b() == 0) {

            // 拉取初始化商品详情以及查询商品
            // 消耗品
            querySkuDetails(consumableIds, "inapp", inAppList ->
                    // 非消耗品
                    querySkuDetails(nonConsumableIds, "inapp", nonConsumableList ->
                            // 订阅
                            querySkuDetails(subscriptionIds, "subs", subsList -> queryPurchases())));

        }
    }

    /**
     * 调用launchBillingFlow后的购买结果回调
     */
    @Override
    public void onPurchasesUpdated(g billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.b();
        Log.d(TAG, "onPurchasesUpdated: responseCode=" + responseCode  + " debugMessage=" + billingResult.a());

        // Response codes not listed below are ignored beyond the log above.
        switch (responseCode) {
            // OK
            case 0: {
                Log.d(TAG, "onPurchasesUpdated. purchase: $purchases");
                processPurchases(purchases);
                break;
            }
            // ITEM_ALREADY_OWNED
            case 7: {
                Log.d(TAG, "onPurchasesUpdated: The user already owns this item");
                // Re-queries owned purchases, so the item is reported through the restore path
                // rather than as a new purchase.
                queryPurchases();
                break;
            }
            // USER_CANCELED
            case 1: {
                Log.d(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            }
            // DEVELOPER_ERROR
            case 5: {
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
            }
        }
    }

    /**
     * 先获取SKU详细信息,再发起购买
     */
    public void purchase(String productId) {
        if (mBillingClient == null || !mBillingClient.c()) {
            Log.d(TAG, "purchase. Google billing service is not ready yet.");
        }

        // Always queries type "inapp", fresh each time rather than from the cache. It launches the
        // flow only for the detail whose id matches, so a failed or empty query launches nothing.
        querySkuDetails(Collections.singletonList(productId), "inapp", skuDetailsList -> {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (productId.equals(skuDetails.e())) {
                    launchBillingFlow(skuDetails);
                    break;
                }
            }
        });
    }

    /**
     * 查询已拥有的内购和订阅商品,按恢复处理
     */
    public void queryPurchases() {
        // The two queries run independently and may finish in either order. Both pass isRestore
        // true, so restored items are still verified, acknowledged and, if consumable, consumed.
        mBillingClient.f("inapp", (billingResult, purchaseHistoryRecordList) -> {
            if (billingResult.b() == 0) processPurchases(purchaseHistoryRecordList, true);
        });

        mBillingClient.f("subs", (billingResult, purchaseHistoryRecordList) -> {
            if (billingResult.b() == 0) processPurchases(purchaseHistoryRecordList, true);
        });
    }

    public void subscribe(String productId) {
        if (mBillingClient == null || !mBillingClient.c()) {
            Log.d(TAG, "subscribe. Google billing service is not ready yet.");
        }

        // Works like purchase but queries type "subs".
        querySkuDetails(Collections.singletonList(productId), "subs", skuDetailsList -> {
            for (SkuDetails skuDetails : skuDetailsList) {
                if (productId.equals(skuDetails.e())) {
                    launchBillingFlow(skuDetails);
                    break;
                }
            }
        });
    }

    /**
     * A null list is only logged. Each purchase is identified by its first product id only.
     */
    private void processPurchases(List<Purchase> purchases, boolean isRestore) {
        if (purchases == null) {
            Log.d(TAG, "processPurchases: with no purchases");
        } else {

            Log.d(TAG, "processPurchases: " + purchases.size() + " purchase(s)");

            for (Purchase purchase : purchases) {
                String productId = purchase.e().get(0);
                // 1: PURCHASED
                if (purchase.b() == 1) {

                    SkuDetails details = skuDetailsMap.get(productId);
                    if (details == null) continue;

                    // Routes by the type stored on the cached details, not by which id list holds
                    // the product. A type other than "inapp" or "subs" is neither verified nor
                    // reported, but it is still acknowledged below.
                    String productType = details.f();
                    switch (productType) {
                        case "inapp": {

                            verifyPurchaseFromServer(productId, purchase.c(), data -> {
                                boolean isNew = data.v("isNew").b();
                                int purchaseType = data.v("purchaseType").f();
                                // When the backend's isNew is false and this is not a restore,
                                // listeners are not told. Consumption below still runs in that
                                // case.
                                if (isNew || isRestore) {
                                    onProductOwned(purchase, isRestore, purchaseType);
                                }

                                // 验证成功后消耗
                                if (consumableIds.contains(productId)) {
                                    consumeAsync(purchase.c(), 3, outToken -> {
                                    });
                                }
                            });

                            break;
                        }
                        case "subs": {

                            verifySubscriptionFromServer(productId, purchase.c(), data -> {
                                // 过期时间
                                long expiryTimeMillis = data.v("expiryTimeMillis").j();
                                // 是否付款
                                boolean paid = data.v("paid").f() == 1;
                                // 内购类型
                                int purchaseType = data.v("purchaseType").f();
                                onSubscriptionOwned(purchase, isRestore, expiryTimeMillis, paid, purchaseType);
                            });

                            break;
                        }
                    }

                    // Runs right after the verification request is queued, not after its reply, so
                    // acknowledgement does not depend on the backend result.
                    acknowledgePurchase(purchase);

                } else {
                    Log.e(TAG, "processPurchases failed. purchase: $purchase purchaseState: ${purchase.purchaseState} isSkuReady: ${purchase.skus[0].isSkuReady()}");
                }
            }
        }
    }
}
