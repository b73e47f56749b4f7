/*
 * One listener per button. A click starts an asynchronous query through the fragment's
 * billingClient, which must already exist. The result arrives later through CreditCallback in mode
 * 2, not here.
 */
package common;

import android.view.View;

import com.android.billingclient.api.QueryPurchasesParams;
import com.norrania.gemmy.ui.subscription.CreditFragment;

import credit.CreditCallback;

/**
 * Restore button of the older paywall: asks the store for the owned subscriptions, which the
 * fragment then handles as purchases.
 */
public final class ClickDelegate implements View.OnClickListener {

    public final CreditFragment fragment;
    public final int mode;

    public ClickDelegate(CreditFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Only subscription purchases are queried, not one-time products.
        fragment.billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType("subs").build(), new CreditCallback(fragment, 2));
    }
}
