// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialogFragment: a DialogFragment
// shown in a BottomSheetDialog.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * Unlike the library, dismiss() never animates the sheet away first, even when
 * dismissWithAnimation is set.
 */
public class BottomSheetDialogFragment extends AppCompatDialogFragment {
    public BottomSheetDialogFragment() {}

    public BottomSheetDialogFragment(int contentLayoutId) { super(contentLayoutId); }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) { return new BottomSheetDialog(requireContext(), getTheme()); }
}
