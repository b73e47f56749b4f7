// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialog: a dialog set at the
// bottom of the screen.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

public class BottomSheetDialog extends Dialog {
    /**
     * Changing this behavior changes nothing on screen, but Material's dialog sheet follows its
     * behavior's state.
     */
    private final BottomSheetBehavior<?> behavior = new BottomSheetBehavior<>();

    public BottomSheetDialog(Context context) { this(context, 0); }

    public BottomSheetDialog(Context context, int theme) {
        super(context, theme);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public BottomSheetBehavior<?> getBehavior() { return behavior; }
}
