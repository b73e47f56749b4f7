// Stand-in for androidx.appcompat.app.AppCompatDialogFragment.
package androidx.appcompat.app;

import androidx.fragment.app.DialogFragment;

/**
 * Keeps DialogFragment's plain dialog in this stub, while AppCompat's version builds an
 * AppCompatDialog in onCreateDialog.
 */
public class AppCompatDialogFragment extends DialogFragment {
    public AppCompatDialogFragment() {}

    public AppCompatDialogFragment(int contentLayoutId) { super(contentLayoutId); }
}
