package app.subscription;

import com.norrania.gemmy.ui.subscription.CreditFragment2;

import java.util.List;

/**
 * Product-details callback: action 0 handles subscriptions, any other action handles in-app
 * products.
 */
public final class PurchaseQueryCallback implements t0.n_2 {
    public final int action;
    public final CreditFragment2 fragment;


    public PurchaseQueryCallback(CreditFragment2 credit, int action) {
        this.action = action;
        this.fragment = credit;
    }


    @Override
    public final void a(t0.h_2 billingResult, t0.r queryResult) {
        switch (this.action) {
            case 0:
                List subsProducts = queryResult.a;
                CreditFragment2 credit = this.fragment;
                // Results are handed to the UI thread, since PurchaseResultUpdater writes fragment
                // fields and refreshes views.
                credit.m0().runOnUiThread(new PurchaseResultUpdater(credit, subsProducts, 0));
                return;
            default:
                List inAppProducts = queryResult.a;
                CreditFragment2 credit2 = this.fragment;
                credit2.m0().runOnUiThread(new PurchaseResultUpdater(credit2, inAppProducts, 1));
                return;
        }
    }
}
