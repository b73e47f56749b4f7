/*
 * Handles three CreditFragment1 buttons, chosen by mode. Mode 0 closes the screen, mode 1 shows
 * the pro plan, and any other mode shows the max plan. On the first launch, closing clears
 * "isFirstLaunch", sets "showDiscountAfterOnboarding", opens MainActivity and finishes the current
 * activity. On later launches it pops the back stack if the arguments request it, or otherwise
 * goes home. The toggle modes flip the fragment's maxSelected flag and swap which toggle styling,
 * price box, title and bullet list are visible.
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
import com.norrania.gemmy.ui.subscription.CreditFragment1;
import com.safedk.android.utils.Logger;

public final class Credit1ClickListener implements View.OnClickListener {
    public final int mode;
    public final CreditFragment1 fragment;

    public Credit1ClickListener(CreditFragment1 creditFragment1, int i) {
        this.mode = i;
        this.fragment = creditFragment1;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                CreditFragment1 creditFragment1 = this.fragment;
                // The flag defaults to true, so a missing key counts as the first launch. A mode
                // of 0 opens the preferences with MODE_PRIVATE.
                if (creditFragment1.requireActivity().getSharedPreferences("MyPrefs", 0).getBoolean("isFirstLaunch", true)) {
                    // Clearing the flag here means every later close takes the navigation branch
                    // instead of restarting MainActivity.
                    creditFragment1.requireActivity().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).apply();
                    creditFragment1.requireActivity().getSharedPreferences("subs", 0).edit().putBoolean("showDiscountAfterOnboarding", true).apply();
                    startActivityWithLog(creditFragment1, new Intent(creditFragment1.requireActivity(), MainActivity.class));
                    // finish() removes the current activity, so pressing back from MainActivity
                    // does not return to this screen.
                    creditFragment1.requireActivity().finish();
                    return;
                }
                // A navigation failure, such as the fragment having no NavController, is caught
                // and only printed, and the click then has no effect.
                try {
                    BaseBundle bundle = creditFragment1.getArguments();
                    // popOnClose defaults to false, so null arguments or a missing key lead to
                    // navigation home instead of popping.
                    if (bundle != null && bundle.getBoolean("popOnClose", false)) {
                        NavHostFragment.Companion.findNavController(creditFragment1).popBackStack();
                        return;
                    }
                    NavHostFragment.Companion.findNavController(creditFragment1).navigate(R.id.navigation_home, null, null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                CreditFragment1 proFragment = this.fragment;
                // The views change only when max is currently selected; a pro click while pro is
                // already active does nothing.
                if (proFragment.maxSelected) {
                    proFragment.maxSelected = false;
                    proFragment.proToggle.setBackgroundResource(R.drawable.toggle_pill_selected);
                    proFragment.proToggle.setTextColor(proFragment.requireContext().getColor(R.color.black));
                    proFragment.maxToggle.setBackgroundResource(R.drawable.toggle_pill_unselected);
                    proFragment.maxToggle.setTextColor(proFragment.requireContext().getColor(R.color.theme_aware_grey));
                    // 0 is View.VISIBLE and 8 is View.GONE, so the hidden max views also take no
                    // layout space.
                    proFragment.proPriceBox.setVisibility(0);
                    proFragment.maxPriceBox.setVisibility(8);
                    proFragment.paywallTitlePro.setVisibility(0);
                    proFragment.paywallTitleMax.setVisibility(8);
                    proFragment.proBulletLayout.setVisibility(0);
                    proFragment.maxBulletLayout.setVisibility(8);
                    proFragment.updateBulletVisibility();
                    return;
                }
                return;
            default:
                CreditFragment1 maxFragment = this.fragment;
                // A second max click returns early, leaving the views and the log untouched.
                if (maxFragment.maxSelected) {
                    return;
                }
                maxFragment.maxSelected = true;
                maxFragment.maxToggle.setBackgroundResource(R.drawable.toggle_pill_selected);
                maxFragment.maxToggle.setTextColor(maxFragment.requireContext().getColor(R.color.black));
                maxFragment.proToggle.setBackgroundResource(R.drawable.toggle_pill_unselected);
                maxFragment.proToggle.setTextColor(maxFragment.requireContext().getColor(R.color.theme_aware_grey));
                maxFragment.proPriceBox.setVisibility(8);
                maxFragment.maxPriceBox.setVisibility(0);
                maxFragment.paywallTitlePro.setVisibility(8);
                maxFragment.paywallTitleMax.setVisibility(0);
                maxFragment.proBulletLayout.setVisibility(8);
                maxFragment.maxBulletLayout.setVisibility(0);
                // The message is logged after the flag is set, so it always reads
                // isMaxSelected=true.
                Log.d("MAX_TOGGLE", "MAX toggle clicked - isMaxSelected=" + maxFragment.maxSelected);
                return;
        }
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivityWithLog(Fragment fragment, Intent intent) {
        // The log line is written before the null check, so it appears even when nothing is
        // started. The only caller here passes a newly built Intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
