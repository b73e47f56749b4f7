/*
 * One class serves as every billing listener of the older paywall, and the mode decides which
 * branch of onProductDetailsResponse runs. After setup, a mode-1 details query for both plans
 * fills the fragment's prices. Later, a subscribe click queries one plan, and its mode-0 response
 * starts the purchase. Response code 0 is the billing library's OK, and every other code is
 * ignored without notice.
 */
package credit;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;
import com.norrania.gemmy.ui.subscription.CreditFragment;

import java.util.List;

/**
 * Billing listener of the older paywall. 0: product details of the plan being bought (launches the
 * store flow); 1: setup finished (loads the monthly and yearly prices); 2: owned purchases (handed
 * to the fragment); 3: purchase acknowledged (entitlement stored).
 */
public final class CreditCallback implements ProductDetailsResponseListener, BillingClientStateListener,
        PurchasesResponseListener, AcknowledgePurchaseResponseListener {

    public final CreditFragment fragment;
    public final int mode;

    public CreditCallback(CreditFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        List<ProductDetails> list = queryResult.getProductDetailsList();
        // Failures and empty results both end here, so neither the purchase flow nor the price
        // texts react to them.
        if (billingResult.getResponseCode() != 0 || list.isEmpty()) return;
        if (mode == 0) {
            // Only the first product in the list and the token of its first offer are used.
            ProductDetails details = list.get(0);
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(details)
                            .setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()))
                    .build();
            // The store's purchase screen needs the hosting activity, so requireActivity throws if
            // the fragment has been detached by then.
            fragment.billingClient.launchBillingFlow(fragment.requireActivity(), flowParams);
            return;
        }
        // Posting to the UI thread keeps the price fields and the views that show them updated on
        // one thread.
        fragment.requireActivity().runOnUiThread(() -> {
            for (ProductDetails details : list) {
                // Takes the first pricing phase of the first offer, already formatted by the store
                // with its currency.
                String price = details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
                // Any product that is not the monthly one is taken as yearly. A plan missing from
                // the list keeps its previous price.
                if (details.getProductId().equals("monthly_v1")) fragment.MonthlyPrice = price;
                else fragment.YearlyPrice = price;
            }
            // Set after the loop, so updatePriceTexts sees every price from this response.
            fragment.priceLoaded = true;
            fragment.updatePriceTexts();
        });
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != 0) return;
        ImmutableList.Builder<QueryProductDetailsParams.Product> products = ImmutableList.builder();
        for (String productId : new String[]{"monthly_v1", "yearly_v1"}) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build());
        }
        // A fresh mode-1 callback receives the prices, because this instance's own mode belongs to
        // the setup.
        fragment.billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products.build()).build(), new CreditCallback(fragment, 1));
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // On success the list, possibly empty, goes straight to handlePurchases.
        if (billingResult.getResponseCode() == 0) fragment.handlePurchases(purchases);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Saves the "isBought" flag through the fragment's shared editor, and apply() persists it
        // in the background.
        if (billingResult.getResponseCode() == 0) fragment.prefsEditor.putBoolean("isBought", true).apply();
    }
}
