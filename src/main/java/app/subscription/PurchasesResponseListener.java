package app.subscription;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import com.norrania.gemmy.ui.subscription.CreditFragment3;

import java.util.List;

/**
 * Callback for BillingClient product queries.
 * Hands the returned product details to the fragment on the UI thread.
 */
public final class PurchasesResponseListener implements ProductDetailsResponseListener {

    public final CreditFragment3 fragment;
    public final int mode;

    /**
     * Creates a listener for the given mode.
     *
     * @param target the fragment receiving the response
     * @param mode   0 for subscription products, any other value for one-time products
     */
    public PurchasesResponseListener(CreditFragment3 target, int mode) {
        // Mode 0 means the query covered subscription products; any other value means one-time
        // products.
        this.mode = mode;
        this.fragment = target;
    }

    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryPurchasesResult) {
        List<ProductDetails> list;
        switch (this.mode) {
            case 0:
                list = queryPurchasesResult.getProductDetailsList();
                // Billing callbacks may arrive off the main thread, so the fragment's UI update is
                // posted to the UI thread. requireActivity() throws if the fragment has already
                // been detached.
                fragment.requireActivity().runOnUiThread(new PurchaseUpdateRunnable(this.fragment, list, 0));
                return;
            default:
                list = queryPurchasesResult.getProductDetailsList();
                // Any non-zero mode is passed on as 1, so PurchaseUpdateRunnable only ever
                // receives 0 or 1.
                fragment.requireActivity().runOnUiThread(new PurchaseUpdateRunnable(this.fragment, list, 1));
                return;
        }
    }
}
