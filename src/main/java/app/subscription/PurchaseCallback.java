/*
 * The fragment's billing client calls this listener twice in sequence: first when setup finishes,
 * then when an acknowledgement returns. Purchase queries, one per product type, go to
 * PurchaseQueryListener. The price query for the five plan ids goes to Credit1ResultListener.
 */
package app.subscription;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment1;

/**
 * Billing setup and acknowledgement listener of the first paywall. Once connected it restores the
 * owned purchases and loads the store prices of the plans; once a purchase is acknowledged it
 * leaves the paywall.
 */
public final class PurchaseCallback implements BillingClientStateListener, AcknowledgePurchaseResponseListener {

    public final CreditFragment1 fragment;

    public PurchaseCallback(CreditFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Response code 0 is BillingResponseCode.OK; any other code leaves the paywall as it is.
        if (billingResult.getResponseCode() == 0) {
            // An acknowledgement that arrives after the fragment detached, lost its view, or hid
            // the paywall does nothing.
            if (fragment.isAdded() && fragment.getView() != null && fragment.paywallVisible) {
                fragment.finishPaywallAfterPurchase();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // When setup fails, no purchases are restored and no prices are queried.
        if (billingResult.getResponseCode() == 0) {
            // Subscriptions and one-time products are queried separately, so handlePurchases is
            // called once for each type, in whichever order the answers arrive.
            for (String productType : new String[]{"subs", "inapp"}) {
                fragment.billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                        new PurchaseQueryListener(fragment));
            }
            ImmutableList.Builder<QueryProductDetailsParams.Product> products = ImmutableList.builder();
            // All five plan ids are queried as subscriptions in one request.
            for (String productId : new String[]{fragment.weeklyPlanId, fragment.monthlyPlanId, fragment.yearlyPlanId,
                    fragment.yearlySpecialPlanId, fragment.maxYearlyPlanId}) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build());
            }
            fragment.billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products.build()).build(),
                    new Credit1ResultListener(fragment, 0));
        }
    }
}
