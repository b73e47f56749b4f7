// Stand-in for com.google.android.material.navigation.NavigationBarView: a row of menu items (from
// app:menu) shown as labelled buttons; tapping one selects it through the item-selected listener.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationBarView extends FrameLayout {
    public interface OnItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout itemRow;
    private OnItemSelectedListener listener;
    private int checkedColor = Color.parseColor("#1A73E8");
    private int uncheckedColor = Color.parseColor("#5F6368");

    public NavigationBarView(Context context) { this(context, null); }

    public NavigationBarView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public NavigationBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menu = new PopupMenu(context, this).getMenu();
        itemRow = new LinearLayout(context);
        itemRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(itemRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Only the menu attribute is read, but Material also applies styling attributes such as
        // itemTextColor.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("menu".equals(attrs.getAttributeName(i))) inflateMenu(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    public void inflateMenu(int resId) {
        // Menus of any size are accepted, but Material throws IllegalArgumentException past the
        // bar's maximum item count.
        new MenuInflater(getContext()).inflate(resId, menu);
        menu.setGroupCheckable(0, true, true);
        if (menu.size() > 0 && !hasChecked()) menu.getItem(0).setChecked(true);
        buildItems();
    }

    /**
     * Items added here get no button until inflateMenu runs again, but Material's bar rebuilds
     * when its menu changes.
     */
    public Menu getMenu() { return menu; }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { this.listener = listener; }

    public int getSelectedItemId() {
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isChecked()) return menu.getItem(i).getItemId();
        return 0;
    }

    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) select(item);
    }

    public void setItemTextColor(ColorStateList colors) {
        if (colors == null) return;
        // Only the checked and default colours are kept, but Material applies the whole list to
        // each label.
        checkedColor = colors.getColorForState(new int[] {android.R.attr.state_checked}, checkedColor);
        uncheckedColor = colors.getDefaultColor();
        refresh();
    }

    private boolean hasChecked() { return getSelectedItemId() != 0; }

    private void select(MenuItem item) {
        // Tapping the selected item again reselects it; only a new item goes to the listener.
        if (item.isChecked()) return;
        if (listener == null || listener.onNavigationItemSelected(item)) item.setChecked(true);
        refresh();
    }

    private void buildItems() {
        itemRow.removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView button = new TextView(getContext());
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 24, 0, 24);
            if (item.getIcon() != null) button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            button.setOnClickListener(v -> select(item));
            itemRow.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < itemRow.getChildCount() && i < menu.size(); i++) {
            TextView button = (TextView) itemRow.getChildAt(i);
            boolean checked = menu.getItem(i).isChecked();
            button.setSelected(checked);
            button.setTextColor(checked ? checkedColor : uncheckedColor);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        refresh();
        super.onLayout(changed, left, top, right, bottom);
    }
}
