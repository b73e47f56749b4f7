// Stand-in for Google Play Billing's BillingClient (the library ships only as an AAR). It answers as a store with
// nothing bought: setup finishes OK, queries return empty lists, a purchase flow ends USER_CANCELED. Product
// details and purchases come only from what a test's own call puts in through setTestProducts / setTestPurchases.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Test hook: what the stand-in store holds. Empty unless a test sets it. */
    private static final List<ProductDetails> testProducts = new ArrayList<>();
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();

    public static void setTestProducts(List<ProductDetails> products) {
        testProducts.clear();
        if (products != null) testProducts.addAll(products);
    }

    /** Sets the purchases owned for one product type ("subs" or "inapp"); null clears them. */
    public static void setTestPurchases(String productType, List<Purchase> purchases) {
        if (purchases == null) testPurchases.remove(productType);
        else testPurchases.put(productType, new ArrayList<>(purchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            return this;
        }

        /**
         * No checks in this stub; the library's build throws when no purchases listener is set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // onBillingServiceDisconnected is never called here, while the library calls it when the
        // connection to the store service drops.
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers whether or not startConnection has run; the library gives SERVICE_DISCONNECTED
     * before the client is ready.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        List<QueryProductDetailsParams.Product> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails match = null;
            for (ProductDetails details : testProducts) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) match = details;
            }
            if (match != null) found.add(match); else unfetched.add(product);
        }
        QueryProductDetailsResult queryResult = new QueryProductDetailsResult(found, unfetched);
        handler.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), queryResult));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> stored = testPurchases.get(params.getProductType());
        List<Purchase> owned = stored == null ? new ArrayList<>() : new ArrayList<>(stored);
        handler.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The store sheet opens and the user backs out of it: nothing is bought.
        handler.post(() -> {
            if (listener != null) listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        });
        return result(BillingResponseCode.OK);
    }

    /**
     * Only looks the token up among the test purchases and records nothing, unlike the library,
     * whose store marks the purchase acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (List<Purchase> owned : testPurchases.values()) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) code = BillingResponseCode.OK;
            }
        }
        BillingResult acknowledged = result(code);
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(acknowledged));
    }

}
