package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment1;

import java.util.List;

import billing.BillingResult;
import billing.PurchasesResponseCallback;
import billing.QueryPurchasesResult;

/**
 * Receives purchase query results for the first paywall and hands the purchase list to the UI
 * thread. The mode chooses which UI action runs.
 */
public final class Credit1ResultListener implements PurchasesResponseCallback {
    public final int mode;
    public final CreditFragment1 fragment;

    public Credit1ResultListener(CreditFragment1 creditFragment1, int i) {
        this.mode = i;
        this.fragment = creditFragment1;
    }

    @Override // billing.PurchasesResponseCallback
    public final void onQueryPurchasesResponse(BillingResult billingResult, QueryPurchasesResult queryPurchasesResult) {
        switch (this.mode) {
            case 0:
                CreditFragment1 creditFragment1 = this.fragment;
                // The fragment may have been detached while the query ran, so results are dropped
                // unless it is still added and has a host context.
                if (!creditFragment1.O() || creditFragment1.B() == null) {
                    return;
                }
                List purchases = queryPurchasesResult.purchases;
                // Billing callbacks may arrive off the main thread; views are only touched inside
                // runOnUiThread. Mode 0 maps to UI mode 1 here.
                creditFragment1.m0().runOnUiThread(new PurchasesUiRunnable(creditFragment1, purchases, 1));
                return;
            default:
                CreditFragment1 creditFragment = this.fragment;
                if (!creditFragment.O() || creditFragment.B() == null) {
                    return;
                }
                List purchaseList = queryPurchasesResult.purchases;
                // The other modes map to UI mode 0, the reverse of their own numbering.
                creditFragment.m0().runOnUiThread(new PurchasesUiRunnable(creditFragment, purchaseList, 0));
                return;
        }
    }
}
