/*
 * Receives billing product details for CreditFragment1 and hands the product list to a
 * PurchasesUiRunnable on the activity's UI thread. Both modes run the same checks and differ only
 * in the mode given to PurchasesUiRunnable: mode 0 here creates one with mode 1, and any other
 * mode creates one with mode 0.
 */
package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment1;

import java.util.List;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

public final class Credit1ResultListener implements ProductDetailsResponseListener {
    public final int mode;
    public final CreditFragment1 fragment;

    public Credit1ResultListener(CreditFragment1 creditFragment1, int i) {
        this.mode = i;
        this.fragment = creditFragment1;
    }

    @Override // com.android.billingclient.api.ProductDetailsResponseListener
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryPurchasesResult) {
        switch (this.mode) {
            case 0:
                CreditFragment1 creditFragment1 = this.fragment;
                // The response can arrive after the fragment is detached. Returning when it is not
                // added or has no activity keeps requireActivity() from throwing
                // IllegalStateException.
                if (!creditFragment1.isAdded() || creditFragment1.getActivity() == null) {
                    return;
                }
                List purchases = queryPurchasesResult.getProductDetailsList();
                // runOnUiThread runs the runnable at once if the call is already on the UI thread,
                // and queues it otherwise.
                creditFragment1.requireActivity().runOnUiThread(new PurchasesUiRunnable(creditFragment1, purchases, 1));
                return;
            default:
                CreditFragment1 creditFragment = this.fragment;
                if (!creditFragment.isAdded() || creditFragment.getActivity() == null) {
                    return;
                }
                List purchaseList = queryPurchasesResult.getProductDetailsList();
                creditFragment.requireActivity().runOnUiThread(new PurchasesUiRunnable(creditFragment, purchaseList, 0));
                return;
        }
    }
}
