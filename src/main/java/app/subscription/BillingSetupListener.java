/*
 * Reacts to billing client events for a CreditFragment2 paywall. Once setup succeeds, it queries
 * existing subscription and one-time purchases and hands each list to
 * SubscriptionPurchaseListener. It also requests product details for the subscription and lifetime
 * products, and PurchaseQueryCallback turns those results into prices on the UI thread. When a
 * purchase is acknowledged, the listener leaves the paywall, but only if the fragment is still on
 * screen and a buy button started the purchase.
 */
package app.subscription;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment2;

import java.util.ArrayList;

public final class BillingSetupListener implements AcknowledgePurchaseResponseListener, BillingClientStateListener {
    public final CreditFragment2 fragment;


    public BillingSetupListener(CreditFragment2 credit) {
        this.fragment = credit;
    }


    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Response code 0 is the billing library's OK; any other result keeps the user on the
        // paywall.
        if (billingResult.getResponseCode() == 0) {
            CreditFragment2 credit = this.fragment;
            // These checks skip navigation if the fragment was detached or its view destroyed
            // before the asynchronous callback arrived. isPaywallActive limits navigation to
            // purchases started from a buy button.
            if (credit.isAdded() && credit.getView() != null && credit.isPaywallActive) {
                credit.navigateAwayFromPaywall();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // Every query below needs a connected client, so a failed setup issues none of them and no
        // prices are fetched.
        if (billingResult.getResponseCode() == 0) {
            CreditFragment2 credit = this.fragment;
            // Both purchase queries use the same listener type, so handlePurchases is called once
            // for subscriptions and once for one-time products, in whichever order the results
            // arrive.
            QueryPurchasesParams.Builder subsQuery = QueryPurchasesParams.newBuilder();
            subsQuery.setProductType("subs");
            credit.billingClient.queryPurchasesAsync(subsQuery.build(), new SubscriptionPurchaseListener(credit));
            QueryPurchasesParams.Builder inAppQuery = QueryPurchasesParams.newBuilder();
            inAppQuery.setProductType("inapp");
            credit.billingClient.queryPurchasesAsync(inAppQuery.build(), new SubscriptionPurchaseListener(credit));
            ArrayList productIds = new ArrayList<>();
            new ArrayList<>();
            productIds.add(credit.weeklyProductId);
            productIds.add(credit.monthlyProductId);
            productIds.add(credit.weeklyTrialProductId);
            productIds.add(credit.yearlyProductId);
            productIds.add(credit.yearlySpecialProductId);
            // The subscription details request names five products, the max yearly one included,
            // all of type subs, so the response can cover every plan the buy button may launch.
            QueryProductDetailsParams.Builder subProduct = QueryProductDetailsParams.newBuilder();
            QueryProductDetailsParams.Product.Builder monthlyBuilder = QueryProductDetailsParams.Product.newBuilder();
            monthlyBuilder.setProductId(credit.monthlyProductId);
            monthlyBuilder.setProductType("subs");
            QueryProductDetailsParams.Product monthlyProduct = monthlyBuilder.build();
            QueryProductDetailsParams.Product.Builder weeklyBuilder = QueryProductDetailsParams.Product.newBuilder();
            weeklyBuilder.setProductId(credit.weeklyProductId);
            weeklyBuilder.setProductType("subs");
            QueryProductDetailsParams.Product weeklyProduct = weeklyBuilder.build();
            QueryProductDetailsParams.Product.Builder yearlyBuilder = QueryProductDetailsParams.Product.newBuilder();
            yearlyBuilder.setProductId(credit.yearlyProductId);
            yearlyBuilder.setProductType("subs");
            QueryProductDetailsParams.Product yearlyProduct = yearlyBuilder.build();
            QueryProductDetailsParams.Product.Builder yearlySpecialBuilder = QueryProductDetailsParams.Product.newBuilder();
            yearlySpecialBuilder.setProductId(credit.yearlySpecialProductId);
            yearlySpecialBuilder.setProductType("subs");
            QueryProductDetailsParams.Product yearlySpecialProduct = yearlySpecialBuilder.build();
            QueryProductDetailsParams.Product.Builder maxYearlyBuilder = QueryProductDetailsParams.Product.newBuilder();
            maxYearlyBuilder.setProductId(credit.maxYearlyProductId);
            maxYearlyBuilder.setProductType("subs");
            subProduct.setProductList(ImmutableList.of(monthlyProduct, weeklyProduct, yearlyProduct, yearlySpecialProduct, maxYearlyBuilder.build()));
            QueryProductDetailsParams subsParams = subProduct.build();
            // Lifetime products are one-time purchases, so they go in a separate inapp request;
            // one details request takes products of a single type.
            QueryProductDetailsParams.Builder inAppProduct = QueryProductDetailsParams.newBuilder();
            QueryProductDetailsParams.Product.Builder lifetimeBuilder = QueryProductDetailsParams.Product.newBuilder();
            lifetimeBuilder.setProductId("lifetime_v1");
            lifetimeBuilder.setProductType("inapp");
            QueryProductDetailsParams.Product lifetimeProduct = lifetimeBuilder.build();
            QueryProductDetailsParams.Product.Builder lifetimeSpecialBuilder = QueryProductDetailsParams.Product.newBuilder();
            lifetimeSpecialBuilder.setProductId("lifetime_special_v1");
            lifetimeSpecialBuilder.setProductType("inapp");
            inAppProduct.setProductList(ImmutableList.of(lifetimeProduct, lifetimeSpecialBuilder.build()));
            QueryProductDetailsParams inAppParams = inAppProduct.build();
            // The callback's action code must match the request: 0 parses subscription offers and
            // 1 parses one-time offers.
            credit.billingClient.queryProductDetailsAsync(subsParams, new PurchaseQueryCallback(credit, 0));
            credit.billingClient.queryProductDetailsAsync(inAppParams, new PurchaseQueryCallback(credit, 1));
        }
    }
}
