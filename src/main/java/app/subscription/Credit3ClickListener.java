/*
 * Handles CreditFragment3 clicks. Mode 0 starts a purchase for the chosen plan. Modes 1, 2 and any
 * other value set selectedTier to 0, 1 or 2 for weekly, monthly or yearly, then refresh the plan
 * selection and subtitle. The purchase button reads selectedTier together with maxSelected.
 */
package app.subscription;

import android.view.View;

import com.norrania.gemmy.ui.subscription.CreditFragment3;

public final class Credit3ClickListener implements View.OnClickListener {
    public final int mode;
    public final CreditFragment3 fragment;

    public Credit3ClickListener(CreditFragment3 creditFragment3, int i) {
        this.mode = i;
        this.fragment = creditFragment3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                CreditFragment3 creditFragment3 = this.fragment;
                // The flag is set before any branch runs, so it stays true even when selectedTier
                // is outside 0 to 2 and no billing flow starts.
                creditFragment3.awaitingPurchaseResult = true;
                // maxSelected takes priority over the tier. With selectedTier 0 and maxSelected
                // true, maxYearlyProductId is launched, not the weekly product.
                if (creditFragment3.maxSelected) {
                    CreditFragment3.launchBillingFlow(creditFragment3, creditFragment3.maxYearlyProductId);
                    return;
                }
                int i = creditFragment3.selectedTier;
                if (i == 0) {
                    CreditFragment3.launchBillingFlow(creditFragment3, creditFragment3.weeklyProductId);
                    return;
                } else if (i == 1) {
                    CreditFragment3.launchBillingFlow(creditFragment3, creditFragment3.monthlyProductId);
                    return;
                } else if (i != 2) {
                    return;
                } else {
                    CreditFragment3.launchBillingFlow(creditFragment3, creditFragment3.yearlyProductId);
                    return;
                }
            case 1:
                CreditFragment3 weeklyFragment = this.fragment;
                // The tier is stored before the two update calls, so both run with the new value.
                weeklyFragment.selectedTier = 0;
                weeklyFragment.updatePlanSelection();
                weeklyFragment.updateSubtitleVisibility();
                return;
            case 2:
                CreditFragment3 monthlyFragment = this.fragment;
                monthlyFragment.selectedTier = 1;
                monthlyFragment.updatePlanSelection();
                monthlyFragment.updateSubtitleVisibility();
                return;
            default:
                CreditFragment3 yearlyFragment = this.fragment;
                yearlyFragment.selectedTier = 2;
                yearlyFragment.updatePlanSelection();
                yearlyFragment.updateSubtitleVisibility();
                return;
        }
    }
}
