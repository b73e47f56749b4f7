/*
 * Handles two billing callbacks for CreditFragment2. Results of a purchase query go straight to
 * the fragment's handlePurchases. A product details result starts the purchase flow for the first
 * returned product, using its first subscription offer. A details response with an error code, a
 * null list or no products starts nothing.
 */
package app.subscription;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment2;

import java.util.List;
import java.util.Objects;

public final class SubscriptionPurchaseListener implements PurchasesResponseListener, ProductDetailsResponseListener {
    public final CreditFragment2 fragment;


    public SubscriptionPurchaseListener(CreditFragment2 credit) {
        this.fragment = credit;
    }


    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        List list = queryResult.getProductDetailsList();
        if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
            // Only the first product and its first offer are used, so the matching details query
            // should name a single subscription product; a one-time product has no subscription
            // offers and stops at requireNonNull.
            List offers = ((ProductDetails) list.get(0)).getSubscriptionOfferDetails();
            Objects.requireNonNull(offers);
            String offerToken = ((ProductDetails.SubscriptionOfferDetails) offers.get(0)).getOfferToken();
            BillingFlowParams.ProductDetailsParams.Builder productParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
            productParamsBuilder.setProductDetails((ProductDetails) list.get(0));
            productParamsBuilder.setOfferToken(offerToken);
            ImmutableList paramsList = ImmutableList.of(productParamsBuilder.build());
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            flowParamsBuilder.setProductDetailsParamsList(paramsList);
            BillingFlowParams flowParams = flowParamsBuilder.build();
            CreditFragment2 credit = this.fragment;
            // launchBillingFlow shows the store's purchase sheet over the fragment's activity; the
            // outcome is reported through the client's purchases-updated listener, not through
            // this class.
            credit.billingClient.launchBillingFlow(credit.requireActivity(), flowParams);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        // Setup registers this for both the subs and inapp queries, so handlePurchases receives
        // each list separately, in whichever order the results arrive.
        this.fragment.handlePurchases(list);
    }
}
