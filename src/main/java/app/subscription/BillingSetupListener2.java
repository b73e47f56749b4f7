/*
 * Drives the paywall's billing startup once the billing client reports a successful connection. It
 * then asks for existing subscription and one-time purchases, each answered through a
 * BillingPurchaseListener. It also requests details for five subscription IDs held on the fragment
 * and two fixed one-time IDs; PurchasesResponseListener answers these in modes 0 and 1. The same
 * object is the acknowledgement callback and closes the paywall after a successful acknowledgement
 * while a purchase result is awaited. Disconnection is ignored, and no reconnect is attempted
 * here.
 */
package app.subscription;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment3;


import java.util.ArrayList;

/**
 * Callback for BillingClient setup completion.
 * When connected successfully, queries existing purchases and the subscription and one-time product details.
 */
public final class BillingSetupListener2 implements AcknowledgePurchaseResponseListener, BillingClientStateListener {

    /**
     * The fragment whose billingClient, product ID fields and close logic every callback here
     * uses.
     */
    public final CreditFragment3 fragment;

    /**
     * Creates a listener bound to the given fragment.
     *
     * @param fragment the fragment that owns the billing client
     */
    public BillingSetupListener2(CreditFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Only an OK acknowledgement can close the screen; other codes leave it open and nothing
        // is shown.
        if (billingResult.getResponseCode() == 0) {
            CreditFragment3 fragment = this.fragment;
            // Prevents closing a fragment that is detached or has no view. It closes only while
            // awaitingPurchaseResult is set; acknowledgements arriving while that flag is clear
            // leave the screen in place.
            if (fragment.isAdded() && fragment.getView() != null && fragment.awaitingPurchaseResult) {
                fragment.closeScreen();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Every query below is sent only after a successful setup; a failed setup leaves prices
        // unloaded and purchases unchecked.
        if (billingResult.getResponseCode() == 0) {
            // Two separate purchase queries are needed because each call covers one product type,
            // "subs" then "inapp". Their replies arrive independently and in no fixed order.
            QueryPurchasesParams.Builder subsPurchasesBuilder = QueryPurchasesParams.newBuilder();
            subsPurchasesBuilder.setProductType("subs");
            this.fragment.billingClient.queryPurchasesAsync(
                    subsPurchasesBuilder.build(),
                    new BillingPurchaseListener(this.fragment));
            QueryPurchasesParams.Builder inAppPurchasesBuilder = QueryPurchasesParams.newBuilder();
            inAppPurchasesBuilder.setProductType("inapp");
            this.fragment.billingClient.queryPurchasesAsync(
                    inAppPurchasesBuilder.build(),
                    new BillingPurchaseListener(this.fragment));

            // subscriptionSkus and lifetimeSkus are filled but not used in any query below.
            // weeklyTrialProductId appears only in this list.
            ArrayList<String> subscriptionSkus = new ArrayList<>();
            ArrayList<String> lifetimeSkus = new ArrayList<>();
            subscriptionSkus.add(this.fragment.weeklyProductId);
            subscriptionSkus.add(this.fragment.monthlyProductId);
            subscriptionSkus.add(this.fragment.weeklyTrialProductId);
            subscriptionSkus.add(this.fragment.yearlyProductId);
            subscriptionSkus.add(this.fragment.yearlySpecialProductId);

            // Each product entry needs both an ID and the type "subs". All five go into one
            // details request, so a single callback delivers the whole list.
            QueryProductDetailsParams.Builder subsBuilder = QueryProductDetailsParams.newBuilder();
            QueryProductDetailsParams.Product.Builder monthlyQuery = QueryProductDetailsParams.Product.newBuilder();
            monthlyQuery.setProductId(this.fragment.monthlyProductId);
            monthlyQuery.setProductType("subs");
            QueryProductDetailsParams.Product monthlyProduct = monthlyQuery.build();
            QueryProductDetailsParams.Product.Builder weeklyQuery = QueryProductDetailsParams.Product.newBuilder();
            weeklyQuery.setProductId(this.fragment.weeklyProductId);
            weeklyQuery.setProductType("subs");
            QueryProductDetailsParams.Product weeklyProduct = weeklyQuery.build();
            QueryProductDetailsParams.Product.Builder yearlyQuery = QueryProductDetailsParams.Product.newBuilder();
            yearlyQuery.setProductId(this.fragment.yearlyProductId);
            yearlyQuery.setProductType("subs");
            QueryProductDetailsParams.Product yearlyProduct = yearlyQuery.build();
            QueryProductDetailsParams.Product.Builder yearlySpecialQuery = QueryProductDetailsParams.Product.newBuilder();
            yearlySpecialQuery.setProductId(this.fragment.yearlySpecialProductId);
            yearlySpecialQuery.setProductType("subs");
            QueryProductDetailsParams.Product yearlySpecialProduct = yearlySpecialQuery.build();
            QueryProductDetailsParams.Product.Builder maxYearlyQuery = QueryProductDetailsParams.Product.newBuilder();
            maxYearlyQuery.setProductId(this.fragment.maxYearlyProductId);
            maxYearlyQuery.setProductType("subs");
            // List order only sets the request order; PurchaseUpdateRunnable matches replies by
            // product ID, not by position.
            ImmutableList<QueryProductDetailsParams.Product> subsProductDetailsParamsList = ImmutableList.of(
                    monthlyProduct,
                    weeklyProduct,
                    yearlyProduct,
                    yearlySpecialProduct,
                    maxYearlyQuery.build()
            );
            subsBuilder.setProductList(subsProductDetailsParamsList);
            QueryProductDetailsParams subsParams = subsBuilder.build();

            QueryProductDetailsParams.Builder inAppBuilder = QueryProductDetailsParams.newBuilder();
            QueryProductDetailsParams.Product.Builder lifetimeQuery = QueryProductDetailsParams.Product.newBuilder();
            // The one-time product IDs are fixed strings here, and PurchaseUpdateRunnable checks
            // for these same two strings.
            lifetimeQuery.setProductId("lifetime_v1");
            lifetimeQuery.setProductType("inapp");
            QueryProductDetailsParams.Product lifetimeProduct = lifetimeQuery.build();
            QueryProductDetailsParams.Product.Builder lifetimeSpecialQuery = QueryProductDetailsParams.Product.newBuilder();
            lifetimeSpecialQuery.setProductId("lifetime_special_v1");
            lifetimeSpecialQuery.setProductType("inapp");
            ImmutableList<QueryProductDetailsParams.Product> inAppProductDetailsParamsList = ImmutableList.of(
                    lifetimeProduct,
                    lifetimeSpecialQuery.build()
            );
            inAppBuilder.setProductList(inAppProductDetailsParamsList);
            QueryProductDetailsParams inAppParams = inAppBuilder.build();

            // Mode 0 makes the reply be read as subscriptions with pricing phases, and mode 1 as
            // one-time offers. Swapping the modes would make PurchaseUpdateRunnable read the wrong
            // offer kind.
            this.fragment.billingClient.queryProductDetailsAsync(
                    subsParams,
                    new PurchasesResponseListener(this.fragment, 0));

            // Both detail requests are in flight at once, so the one-time reply can reach
            // updatePriceTexts before or after the subscription reply.
            this.fragment.billingClient.queryProductDetailsAsync(
                    inAppParams,
                    new PurchasesResponseListener(this.fragment, 1));
        }
    }
}
