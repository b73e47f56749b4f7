// Stand-in for androidx.viewbinding.ViewBinding: a layout's root and its views by id.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
