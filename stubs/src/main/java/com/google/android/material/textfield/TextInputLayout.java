// Stand-in for com.google.android.material.textfield.TextInputLayout (a LinearLayout around its field).
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    /**
     * Stays horizontal, unlike Material's always-vertical layout.
     */
    public TextInputLayout(Context context) { super(context); }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
