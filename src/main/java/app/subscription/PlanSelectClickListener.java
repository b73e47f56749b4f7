/*
 * Routes taps on the CreditFragment1 paywall, with behaviour chosen by the action code given at
 * construction. Code 0 marks the paywall visible and starts a purchase for the max yearly plan or
 * the selected billing period. Codes 1 and 2, and any other value, set selectedPlanIndex to 0, 1
 * or 2. They then refresh the plan backgrounds and bullet visibility so the screen matches the
 * choice.
 */
package app.subscription;

import android.view.View;

import com.norrania.gemmy.ui.subscription.CreditFragment1;

public final class PlanSelectClickListener implements View.OnClickListener {
    public final int action;
    public final CreditFragment1 fragment;


    public PlanSelectClickListener(CreditFragment1 credit, int action) {
        this.action = action;
        this.fragment = credit;
    }


    @Override
    public final void onClick(View view) {
        // Any unexpected action code reaches default and acts like the third plan button.
        switch (this.action) {
            case 0:
                CreditFragment1 credit = this.fragment;
                // The flag is set before the plan is checked, so it stays true even when an
                // out-of-range index starts no purchase.
                credit.paywallVisible = true;
                // While the max toggle is on, the max yearly plan is bought whatever
                // selectedPlanIndex holds.
                if (credit.maxSelected) {
                    CreditFragment1.startPurchase(credit, credit.maxYearlyPlanId);
                    return;
                }
                // Index 0 maps to weekly, 1 to monthly and 2 to yearly; any other index returns
                // without calling startPurchase.
                int planIndex = credit.selectedPlanIndex;
                if (planIndex != 0) {
                    if (planIndex != 1) {
                        if (planIndex == 2) {
                            CreditFragment1.startPurchase(credit, credit.yearlyPlanId);
                            return;
                        }
                        return;
                    }
                    CreditFragment1.startPurchase(credit, credit.monthlyPlanId);
                    return;
                }
                CreditFragment1.startPurchase(credit, credit.weeklyPlanId);
                return;
            case 1:
                CreditFragment1 credit2 = this.fragment;
                credit2.selectedPlanIndex = 0;
                credit2.updatePlanBackgrounds();
                credit2.updateBulletVisibility();
                return;
            case 2:
                CreditFragment1 credit3 = this.fragment;
                credit3.selectedPlanIndex = 1;
                credit3.updatePlanBackgrounds();
                credit3.updateBulletVisibility();
                return;
            default:
                CreditFragment1 credit4 = this.fragment;
                credit4.selectedPlanIndex = 2;
                credit4.updatePlanBackgrounds();
                credit4.updateBulletVisibility();
                return;
        }
    }
}
