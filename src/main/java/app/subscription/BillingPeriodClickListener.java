/*
 * Routes taps on the CreditFragment5 paywall to purchase or plan-selection logic. One listener
 * class serves several buttons, and the action code given at construction picks which behaviour
 * each one gets. Code 0 starts a purchase for the current choice. Codes 1 and 2, and any other
 * value, set selectedPlan to 0, 1 or 2 and then refresh the plan highlight and the money-back
 * notice.
 */
package app.subscription;

import android.view.View;

import com.norrania.gemmy.ui.subscription.CreditFragment5;

public final class BillingPeriodClickListener implements View.OnClickListener {
    public final int action;
    public final CreditFragment5 fragment;


    public BillingPeriodClickListener(CreditFragment5 credit5, int action) {
        this.action = action;
        this.fragment = credit5;
    }


    @Override
    public final void onClick(View view) {
        // An unexpected action code falls into default and so acts like the third plan button.
        switch (this.action) {
            case 0:
                CreditFragment5 credit5 = this.fragment;
                // The flag is set before any SKU is chosen, so it stays true even when an
                // out-of-range plan index launches nothing.
                credit5.paywallActive = true;
                // The max toggle overrides the period choice: while it is on, the max yearly SKU
                // is bought whatever selectedPlan holds.
                if (credit5.maxSelected) {
                    CreditFragment5.launchPurchaseFlow(credit5, credit5.maxYearlySku);
                    return;
                }
                // Plan 0 maps to weekly, 1 to monthly and 2 to yearly; any other index returns
                // without a purchase.
                int plan = credit5.selectedPlan;
                if (plan != 0) {
                    if (plan != 1) {
                        if (plan == 2) {
                            CreditFragment5.launchPurchaseFlow(credit5, credit5.yearlySku);
                            return;
                        }
                        return;
                    }
                    CreditFragment5.launchPurchaseFlow(credit5, credit5.monthlySku);
                    return;
                }
                CreditFragment5.launchPurchaseFlow(credit5, credit5.weeklySku);
                return;
            case 1:
                CreditFragment5 credit52 = this.fragment;
                credit52.selectedPlan = 0;
                credit52.updateSelectedPlan();
                credit52.updateMoneyBackVisibility();
                return;
            case 2:
                CreditFragment5 credit53 = this.fragment;
                credit53.selectedPlan = 1;
                credit53.updateSelectedPlan();
                credit53.updateMoneyBackVisibility();
                return;
            default:
                CreditFragment5 credit54 = this.fragment;
                credit54.selectedPlan = 2;
                credit54.updateSelectedPlan();
                credit54.updateMoneyBackVisibility();
                return;
        }
    }
}
