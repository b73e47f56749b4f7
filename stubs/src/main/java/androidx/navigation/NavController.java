// Stand-in for androidx.navigation.NavController (filled in by the navigation stand-in).
package androidx.navigation;

import android.os.Bundle;

public class NavController {
    public void navigate(int resId, Bundle args, NavOptions navOptions) {
        throw new IllegalArgumentException("No destination " + resId);
    }
}
