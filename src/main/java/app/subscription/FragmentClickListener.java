/*
 * Handles CreditFragment2 taps that leave the paywall or switch between the Pro and Max toggles,
 * chosen by the action code set at construction. Leaving on first launch marks onboarding as done
 * and flags a discount for later. It then replaces the host activity with a fresh MainActivity.
 * Later exits either pop back or navigate home, depending on a fragment argument. Each toggle
 * branch flips maxSelected and swaps which price box, title and bullet list is visible, and does
 * nothing if that side is already selected.
 */
package app.subscription;

import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.norrania.gemmy.MainActivity;
import com.norrania.gemmy.R;
import com.norrania.gemmy.ui.subscription.CreditFragment2;
import com.safedk.android.utils.Logger;

public final class FragmentClickListener implements View.OnClickListener {
    public final int action;
    public final CreditFragment2 fragment;


    public FragmentClickListener(CreditFragment2 credit, int action) {
        this.action = action;
        this.fragment = credit;
    }


    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Fragment fragment = this.fragment;
                // isFirstLaunch defaults to true, so a device with no stored value counts as a
                // first launch; writing false below makes this branch run only once.
                if (fragment.requireActivity()
                        .getSharedPreferences("MyPrefs", 0)
                        .getBoolean("isFirstLaunch", true)) {
                    fragment.requireActivity()
                            .getSharedPreferences("MyPrefs", 0)
                            .edit()
                            .putBoolean("isFirstLaunch", false)
                            .apply();
                    // The discount flag goes into the separate "subs" preferences file, so any
                    // reader must open that file, not MyPrefs.
                    fragment.requireActivity()
                            .getSharedPreferences("subs", 0)
                            .edit()
                            .putBoolean("showDiscountAfterOnboarding", true)
                            .apply();
                    Intent intent = new Intent(fragment.requireActivity(), MainActivity.class);
                    // Starting MainActivity and then finishing the host activity lands the user on
                    // the main screen without the onboarding activity behind it.
                    startFragmentActivity(fragment, intent);
                    fragment.requireActivity().finish();
                } else {
                    try {
                        BaseBundle bundle = fragment.getArguments();
                        // With no arguments, or with popOnClose false, the paywall navigates to
                        // home; popOnClose true returns to whichever screen opened it.
                        if (bundle == null || !bundle.getBoolean("popOnClose", false)) {
                            NavHostFragment.Companion.findNavController(fragment).navigate(R.id.navigation_home, null, null);
                        } else {
                            NavHostFragment.Companion.findNavController(fragment).popBackStack();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 1:
                CreditFragment2 credit = this.fragment;
                // Switching to Pro happens only from the Max state, so repeated taps on the Pro
                // pill change nothing.
                if (credit.maxSelected) {
                    credit.maxSelected = false;
                    credit.proToggleView.setBackgroundResource(R.drawable.toggle_pill_selected);
                    credit.proToggleView.setTextColor(credit.requireContext().getColor(R.color.black));
                    credit.maxToggleView.setBackgroundResource(R.drawable.toggle_pill_unselected);
                    credit.maxToggleView.setTextColor(credit.requireContext().getColor(R.color.theme_aware_grey));
                    // 0 is View.VISIBLE and 8 is View.GONE, so exactly one of each Pro/Max pair is
                    // shown and the hidden one takes no layout space.
                    credit.proPriceBox.setVisibility(0);
                    credit.maxPriceBox.setVisibility(8);
                    credit.proTitleView.setVisibility(0);
                    credit.maxTitleView.setVisibility(8);
                    credit.proBulletPoints.setVisibility(0);
                    credit.maxBulletPoints.setVisibility(8);
                    // Only the switch to Pro refreshes the money-back notice; the Max branch below
                    // leaves it unchanged.
                    credit.updateMoneyBackVisibility();
                    return;
                }
                return;
            default:
                CreditFragment2 credit2 = this.fragment;
                if (!credit2.maxSelected) {
                    credit2.maxSelected = true;
                    credit2.maxToggleView.setBackgroundResource(R.drawable.toggle_pill_selected);
                    credit2.maxToggleView.setTextColor(credit2.requireContext().getColor(R.color.black));
                    credit2.proToggleView.setBackgroundResource(R.drawable.toggle_pill_unselected);
                    credit2.proToggleView.setTextColor(credit2.requireContext().getColor(R.color.theme_aware_grey));
                    credit2.proPriceBox.setVisibility(8);
                    credit2.maxPriceBox.setVisibility(0);
                    credit2.proTitleView.setVisibility(8);
                    credit2.maxTitleView.setVisibility(0);
                    credit2.proBulletPoints.setVisibility(8);
                    credit2.maxBulletPoints.setVisibility(0);
                    Log.d("MAX_TOGGLE", "MAX toggle clicked - isMaxSelected=" + credit2.maxSelected);
                    return;
                }
                return;
        }
    }

    /**
     * Returns quietly for a null intent; otherwise it writes a debug line through Logger and then
     * starts the activity from the fragment.
     */
    public static void startFragmentActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
