/*
 * Receives two kinds of billing callbacks for the paywall fragment. A product-details reply starts
 * the purchase flow for the first returned product, using its first subscription offer. A
 * purchases-query reply is passed unchanged to the fragment's handlePurchases. The fragment's
 * billingClient and its hosting activity must be available when the details callback fires.
 */
package app.subscription;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment3;


import java.util.List;
import java.util.Objects;

/**
 * Launches the billing flow for the first queried product
 * and forwards purchase updates to the fragment.
 */
public final class BillingPurchaseListener implements PurchasesResponseListener, ProductDetailsResponseListener {

    public final CreditFragment3 fragment;

    /**
     * Creates a billing listener bound to the given fragment.
     *
     * @param fragment the fragment that owns the billing flow
     */
    public BillingPurchaseListener(CreditFragment3 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryPurchasesResult) {
        List<ProductDetails> list = queryPurchasesResult.getProductDetailsList();

        // Response code 0 means OK; a failed query, a null list or an empty list starts no flow
        // and is not reported.
        if (billingResult.getResponseCode() == 0 && list != null && !list.isEmpty()) {
            List<ProductDetails.SubscriptionOfferDetails> offers = list.get(0).getSubscriptionOfferDetails();
            // Throws if the first product has no subscription offers, as with a one-time product,
            // so this path needs a subscription product.
            Objects.requireNonNull(offers);
            String offerToken = offers.get(0).getOfferToken();
            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder();
            builder.setProductDetails(list.get(0));
            builder.setOfferToken(offerToken);
            ImmutableList list2 = ImmutableList.of(builder.build());
            BillingFlowParams.Builder builder2 = BillingFlowParams.newBuilder();
            builder2.setProductDetailsParamsList(list2);
            BillingFlowParams launchFlowParams = builder2.build();
            fragment.billingClient.launchBillingFlow(this.fragment.requireActivity(), launchFlowParams);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // The setup listener creates one of these for the subs query and one for the inapp query,
        // so handlePurchases can run twice per connection.
        this.fragment.handlePurchases(list);
    }

}
