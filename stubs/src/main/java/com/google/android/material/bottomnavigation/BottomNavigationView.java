// Stand-in for com.google.android.material.bottomnavigation.BottomNavigationView.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import com.google.android.material.navigation.NavigationBarView;

public class BottomNavigationView extends NavigationBarView {
    public BottomNavigationView(Context context) { super(context); }

    /**
     * Unlike the library, no bottomNavigationStyle default attribute is applied here.
     */
    public BottomNavigationView(Context context, AttributeSet attrs) { super(context, attrs); }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }
}
