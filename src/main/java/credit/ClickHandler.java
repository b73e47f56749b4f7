/*
 * Every button of the older paywall gets its own instance with a fixed mode, and one switch
 * decides what the click does. The plan tabs only record the choice in the fragment's selectedPlan
 * and restyle the tabs. The subscribe button reads that choice later, so the tabs and the
 * subscribe button share state through the fragment.
 */
package credit;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.norrania.gemmy.ui.subscription.CreditFragment;

/**
 * Click handler of the older paywall. 0/2: monthly plan, 1/3: yearly plan, 4: subscribe to the
 * selected plan, 5: terms, 6: privacy policy, 7: close.
 */
public final class ClickHandler implements View.OnClickListener {

    public final CreditFragment fragment;
    public final int mode;

    public ClickHandler(CreditFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
            case 2:
                fragment.selectedPlan = 0;
                fragment.updateTabBackgrounds();
                return;
            case 1:
            case 3:
                fragment.selectedPlan = 1;
                fragment.updateTabBackgrounds();
                return;
            case 4:
                // selectedPlan is read at click time: 0 asks for the monthly product, and any
                // other value asks for the yearly one.
                CreditFragment.queryProductDetails(fragment, fragment.selectedPlan == 0 ? "monthly_v1" : "yearly_v1");
                return;
            case 5:
                // Opens the page in whatever app handles ACTION_VIEW for the link. When no such
                // app exists, startActivity throws ActivityNotFoundException.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/terms/en/")));
                return;
            case 6:
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/privacy_policy/en")));
                return;
            // Mode 7 and any unlisted mode close the paywall by popping the navigation back stack.
            default:
                NavHostFragment.findNavController(fragment).popBackStack();
                return;
        }
    }
}
