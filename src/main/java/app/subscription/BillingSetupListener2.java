package app.subscription;

import app.billing.BillingResult;
import app.billing.BillingSetupFinishedListener;
import app.billing.ConnectionStateListener;
import app.billing.ProductQuery;
import app.helper.QueryHelper;
import app.query.QueryParamsBuilder;

import com.facebook.internal.ProductQueryBuilder;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment3;

import io.ktor.client.plugins.contentnegotiation.QueryParams;

import java.util.ArrayList;

/**
 * Callback for BillingClient setup completion.
 * When connected successfully, queries existing purchases and the subscription and one-time product details.
 */
public final class BillingSetupListener2 implements ConnectionStateListener, BillingSetupFinishedListener {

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
    public void onBillingConnected(BillingResult billingResult) {
        // The screen closes only if the fragment is still attached, its view exists and a purchase
        // result is still awaited.
        if (billingResult.responseCode == 0) {
            CreditFragment3 fragment = this.fragment;
            if (fragment.isAdded() && fragment.mView != null && fragment.awaitingPurchaseResult) {
                fragment.closeScreen();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.responseCode == 0) {
            // Existing purchases are queried for both subscriptions and in-app products, so
            // earlier purchases can be seen on each connection.
            QueryParamsBuilder subsPurchasesBuilder = new QueryParamsBuilder(4);
            subsPurchasesBuilder.productType = "subs";
            this.fragment.billingClient.queryPurchasesAsync(
                    subsPurchasesBuilder.build(),
                    new QueryParams(this, 21));
            QueryParamsBuilder inAppPurchasesBuilder = new QueryParamsBuilder(4);
            inAppPurchasesBuilder.productType = "inapp";
            this.fragment.billingClient.queryPurchasesAsync(
                    inAppPurchasesBuilder.build(),
                    new QueryHelper(this, 12));

            // subscriptionSkus and lifetimeSkus are filled but not used in any query below.
            // additionalProductId appears only in this list.
            ArrayList<String> subscriptionSkus = new ArrayList<>();
            ArrayList<String> lifetimeSkus = new ArrayList<>();
            subscriptionSkus.add(this.fragment.weeklyProductId);
            subscriptionSkus.add(this.fragment.monthlyProductId);
            subscriptionSkus.add(this.fragment.additionalProductId);
            subscriptionSkus.add(this.fragment.yearlyProductId);
            subscriptionSkus.add(this.fragment.yearlySpecialProductId);

            QueryHelper subsBuilder = new QueryHelper(1);
            ProductQueryBuilder monthlyQuery = new ProductQueryBuilder();
            monthlyQuery.productId = this.fragment.monthlyProductId;
            monthlyQuery.productType = "subs";
            ProductQuery monthlyProduct = monthlyQuery.build();
            ProductQueryBuilder weeklyQuery = new ProductQueryBuilder();
            weeklyQuery.productId = this.fragment.weeklyProductId;
            weeklyQuery.productType = "subs";
            ProductQuery weeklyProduct = weeklyQuery.build();
            ProductQueryBuilder yearlyQuery = new ProductQueryBuilder();
            yearlyQuery.productId = this.fragment.yearlyProductId;
            yearlyQuery.productType = "subs";
            ProductQuery yearlyProduct = yearlyQuery.build();
            ProductQueryBuilder yearlySpecialQuery = new ProductQueryBuilder();
            yearlySpecialQuery.productId = this.fragment.yearlySpecialProductId;
            yearlySpecialQuery.productType = "subs";
            ProductQuery yearlySpecialProduct = yearlySpecialQuery.build();
            ProductQueryBuilder maxYearlyQuery = new ProductQueryBuilder();
            maxYearlyQuery.productId = this.fragment.maxYearlyProductId;
            maxYearlyQuery.productType = "subs";
            // The subscription product IDs must match the ones checked in PurchaseUpdateRunnable
            // mode 0, or those prices never load.
            ImmutableList<ProductQuery> subsProductDetailsParamsList = ImmutableList.of(
                    monthlyProduct,
                    weeklyProduct,
                    yearlyProduct,
                    yearlySpecialProduct,
                    maxYearlyQuery.build()
            );
            subsBuilder.setList(subsProductDetailsParamsList);
            QueryParams subsParams = subsBuilder.build();

            QueryHelper inAppBuilder = new QueryHelper(1);
            ProductQueryBuilder lifetimeQuery = new ProductQueryBuilder();
            // These IDs are also hard-coded in PurchaseUpdateRunnable; a rename has to change both
            // places.
            lifetimeQuery.productId = "lifetime_v1";
            lifetimeQuery.productType = "inapp";
            ProductQuery lifetimeProduct = lifetimeQuery.build();
            ProductQueryBuilder lifetimeSpecialQuery = new ProductQueryBuilder();
            lifetimeSpecialQuery.productId = "lifetime_special_v1";
            lifetimeSpecialQuery.productType = "inapp";
            ImmutableList<ProductQuery> inAppProductDetailsParamsList = ImmutableList.of(
                    lifetimeProduct,
                    lifetimeSpecialQuery.build()
            );
            inAppBuilder.setList(inAppProductDetailsParamsList);
            QueryParams inAppParams = inAppBuilder.build();

            // Both detail queries run in parallel and each sets pricesLoaded and calls
            // updatePriceTexts on its own, so the texts can refresh twice and in either order.
            this.fragment.billingClient.queryProductDetailsAsync(
                    subsParams,
                    new PurchasesResponseListener(this.fragment, 0));

            this.fragment.billingClient.queryProductDetailsAsync(
                    inAppParams,
                    new PurchasesResponseListener(this.fragment, 1));
        }
    }
}
