/*
 * Handles three CreditFragment5 buttons, chosen by mode. Mode 0 closes the screen, mode 1 switches
 * to the pro plan, and any other mode switches to the max plan. On the first launch, closing marks
 * onboarding done in "MyPrefs", sets "showDiscountAfterOnboarding" in "subs", starts MainActivity
 * and finishes the current activity. Otherwise it pops the back stack when the "popOnClose"
 * argument is set, or navigates to the home destination. The toggles flip the fragment's
 * maxSelected flag and swap the visible toggle styling, price box, title and bullet points.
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
import com.norrania.gemmy.ui.subscription.CreditFragment5;
import com.safedk.android.utils.Logger;

public final class Credit5ClickListener implements View.OnClickListener {
    public final int mode;
    public final CreditFragment5 fragment;

    public Credit5ClickListener(CreditFragment5 creditFragment5, int i) {
        this.mode = i;
        this.fragment = creditFragment5;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.mode) {
            case 0:
                CreditFragment5 creditFragment5 = this.fragment;
                // A missing "isFirstLaunch" key reads as true, so a fresh install takes the
                // onboarding exit. Mode 0 is MODE_PRIVATE.
                if (creditFragment5.requireActivity().getSharedPreferences("MyPrefs", 0).getBoolean("isFirstLaunch", true)) {
                    // Writing false first ensures the next close uses navigation instead of
                    // launching MainActivity again.
                    creditFragment5.requireActivity().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).apply();
                    creditFragment5.requireActivity().getSharedPreferences("subs", 0).edit().putBoolean("showDiscountAfterOnboarding", true).apply();
                    startActivityWithLog(creditFragment5, new Intent(creditFragment5.requireActivity(), MainActivity.class));
                    // Finishing removes this activity from the back stack once MainActivity has
                    // been started.
                    creditFragment5.requireActivity().finish();
                    return;
                }
                // Exceptions from finding the NavController or navigating are printed and
                // swallowed, so a failed close leaves the screen as it is.
                try {
                    BaseBundle bundle = creditFragment5.getArguments();
                    // Without arguments, or with popOnClose absent or false, the click navigates
                    // to navigation_home instead of popping.
                    if (bundle != null && bundle.getBoolean("popOnClose", false)) {
                        NavHostFragment.Companion.findNavController(creditFragment5).popBackStack();
                        return;
                    }
                    NavHostFragment.Companion.findNavController(creditFragment5).navigate(R.id.navigation_home, null, null);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                CreditFragment5 proFragment = this.fragment;
                // The pro switch acts only when max is currently selected; clicking pro while pro
                // is active changes nothing.
                if (proFragment.maxSelected) {
                    proFragment.maxSelected = false;
                    proFragment.toggleProView.setBackgroundResource(R.drawable.toggle_pill_selected);
                    proFragment.toggleProView.setTextColor(proFragment.requireContext().getColor(R.color.black));
                    proFragment.toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_unselected);
                    proFragment.toggleMaxView.setTextColor(proFragment.requireContext().getColor(R.color.theme_aware_grey));
                    // 0 is View.VISIBLE and 8 is View.GONE, so exactly one price box, title and
                    // bullet list is shown.
                    proFragment.priceBoxPro.setVisibility(0);
                    proFragment.priceBoxMax.setVisibility(8);
                    proFragment.proTitleView.setVisibility(0);
                    proFragment.maxTitleView.setVisibility(8);
                    proFragment.proBulletPoints.setVisibility(0);
                    proFragment.maxBulletPoints.setVisibility(8);
                    // Refreshes the money-back display once the pro views are visible.
                    proFragment.updateMoneyBackVisibility();
                    return;
                }
                return;
            default:
                CreditFragment5 maxFragment = this.fragment;
                // Max is already selected, so the click is ignored and nothing is logged.
                if (maxFragment.maxSelected) {
                    return;
                }
                maxFragment.maxSelected = true;
                maxFragment.toggleMaxView.setBackgroundResource(R.drawable.toggle_pill_selected);
                maxFragment.toggleMaxView.setTextColor(maxFragment.requireContext().getColor(R.color.black));
                maxFragment.toggleProView.setBackgroundResource(R.drawable.toggle_pill_unselected);
                maxFragment.toggleProView.setTextColor(maxFragment.requireContext().getColor(R.color.theme_aware_grey));
                maxFragment.priceBoxPro.setVisibility(8);
                maxFragment.priceBoxMax.setVisibility(0);
                maxFragment.proTitleView.setVisibility(8);
                maxFragment.maxTitleView.setVisibility(0);
                maxFragment.proBulletPoints.setVisibility(8);
                maxFragment.maxBulletPoints.setVisibility(0);
                // The flag is assigned before this line, so the log always shows
                // isMaxSelected=true.
                Log.d("MAX_TOGGLE", "MAX toggle clicked - isMaxSelected=" + maxFragment.maxSelected);
                return;
        }
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivityWithLog(Fragment fragment, Intent intent) {
        // The log line is written even when the intent is null and no activity starts. The caller
        // here always supplies a new Intent.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }
}
