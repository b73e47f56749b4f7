/*
 * One instance is the fifth paywall's connection, product-details and acknowledgement listener.
 * After a successful connection it starts two purchase queries, one for subscriptions and one for
 * one-time products, each answered by its own PurchaseFlowListener. It also starts one details
 * query for all five plan ids, which this object answers. Prices land in fields of CreditFragment5
 * and updatePrices refreshes the screen. Response code 0 is the billing library's OK.
 */
package subscription;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment5;

import java.util.List;

/**
 * Billing listener of the fifth paywall. Once connected it restores the owned purchases and loads
 * the plans' store prices, which it copies into the fragment on the UI thread; once a purchase is
 * acknowledged it leaves the paywall.
 */
public final class BillingCallback implements BillingClientStateListener, AcknowledgePurchaseResponseListener, ProductDetailsResponseListener {

    public final CreditFragment5 fragment;

    public BillingCallback(CreditFragment5 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            // The fragment may have been detached or left the paywall while the acknowledgement
            // was pending. These checks keep navigation from running on a screen that is gone.
            if (fragment.isAdded() && fragment.getView() != null && fragment.paywallActive) {
                fragment.navigateBackOrFinish();
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
            for (String productType : new String[]{"subs", "inapp"}) {
                fragment.billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                        new PurchaseFlowListener(fragment));
            }
            ImmutableList.Builder<QueryProductDetailsParams.Product> products = ImmutableList.builder();
            // All five ids are queried as subscriptions, including yearlySpecialSku, whose price
            // the response handler does not copy.
            for (String productId : new String[]{fragment.weeklySku, fragment.monthlySku, fragment.yearlySku,
                    fragment.yearlySpecialSku, fragment.maxYearlySku}) {
                products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build());
            }
            fragment.billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products.build()).build(), this);
        }
    }

    /** Copies each plan's price (the second offer when there are two, the first otherwise) into the fragment. */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        List<ProductDetails> list = queryResult.getProductDetailsList();
        // The response code is not checked. An empty list or a detached fragment ends the handler
        // before any UI work.
        if (list.isEmpty() || !fragment.isAdded() || fragment.getActivity() == null) return;
        fragment.requireActivity().runOnUiThread(() -> {
            CreditFragment5 credit = fragment;
            for (ProductDetails details : list) {
                List<ProductDetails.SubscriptionOfferDetails> offers = details.getSubscriptionOfferDetails();
                ProductDetails.PricingPhase phase = offers.get(offers.size() > 1 ? 1 : 0).getPricingPhases().getPricingPhaseList().get(0);
                // Converts micros to currency units, so 4990000 becomes 4.99.
                float price = phase.getPriceAmountMicros() / 1000000.0f;
                String productId = details.getProductId();
                // The weekly plan keeps only its numeric price, with no formatted text.
                if (productId.equals(credit.weeklySku)) {
                    credit.weeklyPriceValue = price;
                } else if (productId.equals(credit.monthlySku)) {
                    credit.monthlyPriceText = phase.getFormattedPrice();
                    credit.monthlyPriceValue = price;
                } else if (productId.equals(credit.yearlySku)) {
                    credit.yearlyPriceText = phase.getFormattedPrice();
                    credit.yearlyPriceValue = price;
                } else if (productId.equals(credit.maxYearlySku)) {
                    credit.maxYearlyPriceText = phase.getFormattedPrice();
                    credit.maxYearlyPrice = price;
                } else {
                    // Any other id, yearlySpecialSku included, is skipped, so it neither sets a
                    // price nor changes currencyCode.
                    continue;
                }
                // Each matched plan overwrites the currency, so the last matched product in the
                // list decides it.
                credit.currencyCode = phase.getPriceCurrencyCode();
            }
            // The prices are marked loaded even when only some plans came back. Plans missing from
            // the list keep their earlier values.
            credit.hasPrices = true;
            credit.updatePrices();
        });
    }
}
