package app.subscription;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.norrania.gemmy.MainActivity;
import com.norrania.gemmy.R;
import com.norrania.gemmy.ui.subscription.CreditFragment3;
import com.safedk.android.utils.Logger;

/**
 * Click listener for the paywall buttons.
 * Mode 0 is the close/skip button: on the first launch (coming from onboarding) it skips the paywall
 * and goes to MainActivity, otherwise it closes normally.
 * Mode 1 switches to the standard plans, any other mode switches to the MAX plans.
 */
public final class CreditClickListener
        implements View.OnClickListener {

    /**
     * Creates a click listener bound to the given fragment.
     *
     * @param fragment the fragment hosting the buttons
     * @param mode     which button this listener handles
     */
    public CreditClickListener(CreditFragment3 fragment, int mode) {
        // The mode is fixed at construction, so one instance only ever handles one button.
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        CreditFragment3 fragment = this.fragment;
        switch (this.mode) {
            case 0: {
                // Mode 0 is the close button; a missing "isFirstLaunch" key counts as a first
                // launch, so a fresh install always takes the skip path.
                SharedPreferences prefs = fragment.requireActivity().getSharedPreferences("MyPrefs", 0);
                if (prefs.getBoolean("isFirstLaunch", true)) {
                    // Mark first launch as complete
                    fragment.requireActivity().getSharedPreferences("MyPrefs", 0).edit().putBoolean("isFirstLaunch", false).apply();
                    // Written to the separate "subs" preferences file, not "MyPrefs"; anything
                    // reading this flag has to open "subs".
                    fragment.requireActivity().getSharedPreferences("subs", 0).edit().putBoolean("showDiscountAfterOnboarding", true).apply();

                    // On first launch, skip paywall and go straight to MainActivity
                    Intent intentMain = new Intent(fragment.requireActivity(), MainActivity.class);
                    // The flag writes above use apply(), so they are queued before MainActivity
                    // starts and the activity finishes.
                    safedkStartActivity(fragment, intentMain);
                    // Finishing the host activity removes the paywall from the back stack, so Back
                    // from MainActivity cannot return to it.
                    fragment.requireActivity().finish();
                } else {
                    // Normal close - check for the popOnClose flag
                    try {
                        // Missing arguments are treated like popOnClose=false and lead to the home
                        // destination.
                        BaseBundle args = fragment.getArguments();
                        if (args != null && args.getBoolean("popOnClose", false)) {
                            // Remove this screen from the navigation stack
                            (NavHostFragment.Companion.findNavController(fragment)).popBackStack();
                        } else {
                            // Normal flow — go to home
                            (NavHostFragment.Companion.findNavController(fragment)).navigate(R.id.navigation_home, null, null);
                        }
                    } catch (Exception e) {
                        // A navigation failure, for example when no NavController is found for the
                        // fragment, is only logged, so the click then does nothing.
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Mode 1 switches to the standard plans. The isMaxSelected guard makes a second tap on
            // the already selected toggle do nothing.
            case 1:
                // Switch to the standard plans
                if (fragment.maxSelected) {
                    fragment.maxSelected = false;
                    fragment.togglePro.setBackgroundResource(R.drawable.toggle_pill_selected);
                    fragment.togglePro.setTextColor(fragment.requireContext().getColor(R.color.black));
                    fragment.toggleMax.setBackgroundResource(R.drawable.toggle_pill_unselected);
                    fragment.toggleMax.setTextColor(fragment.requireContext().getColor(R.color.theme_aware_grey));
                    fragment.priceBoxPro.setVisibility(View.VISIBLE);
                    fragment.priceBoxMax.setVisibility(View.GONE);
                    fragment.paywallTitlePro.setVisibility(View.VISIBLE);
                    fragment.paywallTitleMax.setVisibility(View.GONE);
                    fragment.proBulletPoints.setVisibility(View.VISIBLE);
                    fragment.maxBulletPoints.setVisibility(View.GONE);
                    // Only the standard path calls refreshStandardPlans; the MAX path only changes
                    // visibility and logs.
                    fragment.updateSubtitleVisibility();
                }
                return;
            // Any mode other than 0 or 1 takes this MAX branch, so a mistyped mode shows the MAX
            // plans.
            default:
                // Switch to the MAX plans
                if (!fragment.maxSelected) {
                    fragment.maxSelected = true;
                    fragment.toggleMax.setBackgroundResource(R.drawable.toggle_pill_selected);
                    fragment.toggleMax.setTextColor(fragment.requireContext().getColor(R.color.black));
                    fragment.togglePro.setBackgroundResource(R.drawable.toggle_pill_unselected);
                    fragment.togglePro.setTextColor(fragment.requireContext().getColor(R.color.theme_aware_grey));
                    fragment.priceBoxPro.setVisibility(View.GONE);
                    fragment.priceBoxMax.setVisibility(View.VISIBLE);
                    fragment.paywallTitlePro.setVisibility(View.GONE);
                    fragment.paywallTitleMax.setVisibility(View.VISIBLE);
                    fragment.proBulletPoints.setVisibility(View.GONE);
                    fragment.maxBulletPoints.setVisibility(View.VISIBLE);
                    Log.d("MAX_TOGGLE", "MAX toggle clicked - isMaxSelected=" + fragment.maxSelected);
                }
                return;
        }
    }

    /**
     * A null intent is ignored silently, and the debug log line is written even in that case.
     */
    public static void safedkStartActivity(Fragment fragment, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        fragment.startActivity(intent);
    }

    /** Which button this listener handles. */
    public final int mode;

    /** The fragment this listener is bound to. */
    public final CreditFragment3 fragment;
}
