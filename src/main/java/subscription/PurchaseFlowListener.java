/*
 * Serves as both billing callbacks for CreditFragment5. When product details come back, it opens
 * the store's purchase screen for the first product's first subscription offer. When a purchases
 * query comes back, it hands the owned purchases to the fragment. It keeps no state of its own:
 * the billing client and the activity are read from the fragment when each callback arrives, so
 * the fragment must still be attached at that time.
 */
package subscription;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment5;

import java.util.List;

/**
 * Fifth paywall: launches the store flow for the first offer of the queried product, and hands
 * owned purchases to the fragment.
 */
public final class PurchaseFlowListener implements ProductDetailsResponseListener, PurchasesResponseListener {

    public final CreditFragment5 fragment;

    public PurchaseFlowListener(CreditFragment5 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        // The list is checked for null and for emptiness before it is used. A response code other
        // than OK, or a null or empty list, launches nothing and reports nothing back.
        List<ProductDetails> list = queryResult.getProductDetailsList();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
            ProductDetails productDetails = list.get(0);
            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails).setOfferToken(offerToken).build()))
                    .build();
            // requireActivity throws IllegalStateException if the fragment is no longer attached
            // when the answer arrives.
            fragment.billingClient.launchBillingFlow(fragment.requireActivity(), flowParams);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // The list goes to the fragment as it was received, and the response code is not looked at
        // on this path.
        fragment.handlePurchases(purchases);
    }
}
