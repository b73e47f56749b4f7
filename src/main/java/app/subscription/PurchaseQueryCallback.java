/*
 * Receives product details from the billing library and passes the list to PurchaseResultUpdater
 * on the fragment's UI thread, because the updater changes views. The action code chosen at setup
 * tells the updater how to read the offers: 0 means subscriptions, and any other value means
 * one-time products.
 */
package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import java.util.List;

public final class PurchaseQueryCallback implements ProductDetailsResponseListener {
    public final int action;
    public final CreditFragment2 fragment;


    public PurchaseQueryCallback(CreditFragment2 credit, int action) {
        this.action = action;
        this.fragment = credit;
    }


    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        switch (this.action) {
            case 0:
                List subsProducts = queryResult.getProductDetailsList();
                CreditFragment2 credit = this.fragment;
                // The list may be null; PurchaseResultUpdater checks for that, so no null check is
                // needed here.
                credit.requireActivity().runOnUiThread(new PurchaseResultUpdater(credit, subsProducts, 0));
                return;
            default:
                List inAppProducts = queryResult.getProductDetailsList();
                CreditFragment2 credit2 = this.fragment;
                // The billing result code is not examined in either branch; an unsuccessful
                // response reaches the updater as whatever list the result carries.
                credit2.requireActivity().runOnUiThread(new PurchaseResultUpdater(credit2, inAppProducts, 1));
                return;
        }
    }
}
