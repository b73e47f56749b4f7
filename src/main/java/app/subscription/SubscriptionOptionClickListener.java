/*
 * Routes taps on the CreditFragment2 paywall, with behaviour chosen by the action code given at
 * construction. Code 0 marks the paywall active and calls launchPurchase with the product id for
 * the max yearly plan or the selected billing period. Codes 1 and 2, and any other value, set
 * selectedPlanIndex to 0, 1 or 2. They then refresh the plan selection and money-back notice.
 */
package app.subscription;

import android.view.View;

import com.norrania.gemmy.ui.subscription.CreditFragment2;

public final class SubscriptionOptionClickListener implements View.OnClickListener {
    public final int action;
    public final CreditFragment2 fragment;


    public SubscriptionOptionClickListener(CreditFragment2 credit, int action) {
        this.action = action;
        this.fragment = credit;
    }


    @Override
    public final void onClick(View view) {
        // Any unexpected action code reaches default and acts like the third plan button.
        switch (this.action) {
            case 0:
                CreditFragment2 credit = this.fragment;
                // BillingSetupListener leaves the paywall after an acknowledged purchase only
                // while this flag is true, so it has to be set before the purchase starts.
                credit.isPaywallActive = true;
                // While the max toggle is on, the max yearly product is bought whatever
                // selectedPlanIndex holds.
                if (credit.maxSelected) {
                    CreditFragment2.launchPurchase(credit, credit.maxYearlyProductId);
                    return;
                }
                // Index 0 maps to weekly, 1 to monthly and 2 to yearly; any other index returns
                // without launching a purchase.
                int planIndex = credit.selectedPlanIndex;
                if (planIndex != 0) {
                    if (planIndex != 1) {
                        if (planIndex == 2) {
                            CreditFragment2.launchPurchase(credit, credit.yearlyProductId);
                            return;
                        }
                        return;
                    }
                    CreditFragment2.launchPurchase(credit, credit.monthlyProductId);
                    return;
                }
                CreditFragment2.launchPurchase(credit, credit.weeklyProductId);
                return;
            case 1:
                CreditFragment2 credit2 = this.fragment;
                credit2.selectedPlanIndex = 0;
                credit2.updatePlanSelection();
                credit2.updateMoneyBackVisibility();
                return;
            case 2:
                CreditFragment2 credit3 = this.fragment;
                credit3.selectedPlanIndex = 1;
                credit3.updatePlanSelection();
                credit3.updateMoneyBackVisibility();
                return;
            default:
                CreditFragment2 credit4 = this.fragment;
                credit4.selectedPlanIndex = 2;
                credit4.updatePlanSelection();
                credit4.updateMoneyBackVisibility();
                return;
        }
    }
}
