package app.subscription;

import app.billing.BillingResult;
import app.billing.LaunchFlowParams;
import app.billing.Purchase2;
import app.billing.PurchaseUpdateListener;
import app.billing.PurchasesResponseCallback;
import app.billing.QueryPurchasesResult;
import app.billing.SubscriptionOffer;

import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment3;

import app.multi.MultiRoleHandler;

import java.util.List;
import java.util.Objects;

/**
 * Launches the billing flow for the first queried product
 * and forwards purchase updates to the fragment.
 */
public final class BillingPurchaseListener implements PurchaseUpdateListener, PurchasesResponseCallback {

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
    public void onQueryPurchasesResponse(BillingResult billingResult, QueryPurchasesResult queryPurchasesResult) {
        // Only the first returned product is bought; any other products in the list are ignored.
        List<Purchase2> list = queryPurchasesResult.list;

        // Response code 0 means success. An error or an empty list launches nothing and gives no
        // feedback.
        if (billingResult.responseCode == 0 && list != null && !list.isEmpty()) {
            List<SubscriptionOffer> offers = list.get(0).offerDetails;
            Objects.requireNonNull(offers);
            // The first offer's token is used. A product with an empty offer list throws here.
            String offerToken = offers.get(0).offerToken;
            MultiRoleHandler builder = new MultiRoleHandler(22, false);
            builder.setProductDetails(list.get(0));
            builder.setOfferToken(offerToken);
            ImmutableList list2 = ImmutableList.of(builder.toParams());
            MultiRoleHandler builder2 = LaunchFlowParams.newBuilder();
            builder2.setList(list2);
            LaunchFlowParams launchFlowParams = builder2.buildParams();
            // requireActivity() throws if the fragment has been detached before the query
            // returned.
            fragment.billingClient.launchBillingFlow(this.fragment.requireActivity(), launchFlowParams);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Every purchase update is passed to the fragment, whatever the result code;
        // handlePurchases has to deal with errors and a null list.
        this.fragment.handlePurchases(list);
    }

}
