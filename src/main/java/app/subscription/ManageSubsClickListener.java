/*
 * Each click builds a VIEW intent for the store's subscriptions page, filtered to this package,
 * and starts it from the clicked view's context.
 */
package app.subscription;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * "Manage subscription" link of the paywalls: opens the store's subscription page for this app.
 * The mode tells which paywall set it (0: p1, 1: p2, 2: p3, 3: p5); all open the same page.
 */
public final class ManageSubsClickListener implements View.OnClickListener {

    public final int mode;

    public ManageSubsClickListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // The package name is read at click time, so the same listener fits any application id.
        String url = "https://play.google.com/store/account/subscriptions?package=" + view.getContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work even when the view's context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(intent);
    }
}
