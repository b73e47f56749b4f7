// Stand-in for androidx.viewpager2.widget.ViewPager2: shows the adapter's current page (a fragment
// page through the adapter's FragmentManager, else a bound ViewHolder) and tells page callbacks.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ViewPager2 extends FrameLayout {
    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;

    public abstract static class OnPageChangeCallback {
        /**
         * Never called in this stub, since it does not scroll; the library calls it and
         * onPageScrollStateChanged while pages move.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        public void onPageSelected(int position) {}

        public void onPageScrollStateChanged(int state) {}
    }

    private final FrameLayout page;
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private final Map<Integer, Fragment> shownFragments = new HashMap<>();
    private RecyclerView.Adapter adapter;
    private int currentItem = -1;
    private int orientation = ORIENTATION_HORIZONTAL;
    private boolean userInputEnabled = true;
    private int offscreenPageLimit = -1;

    public ViewPager2(Context context) { this(context, null); }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        page = new FrameLayout(context);
        page.setId(View.generateViewId());
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView.Adapter getAdapter() { return adapter; }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        currentItem = -1;
        if (adapter != null && adapter.getItemCount() > 0) show(0);
    }

    public int getCurrentItem() { return Math.max(currentItem, 0); }

    public void setCurrentItem(int item) { setCurrentItem(item, true); }

    /**
     * smoothScroll is ignored and the page is swapped at once, unlike the library, which animates
     * the change when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getItemCount() == 0) return;
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == currentItem) return;
        show(item);
    }

    @SuppressWarnings("unchecked")
    private void show(int position) {
        currentItem = position;
        if (adapter instanceof FragmentStateAdapter) {
            FragmentStateAdapter fragments = (FragmentStateAdapter) adapter;
            Fragment fragment = shownFragments.get(position);
            if (fragment == null) {
                fragment = fragments.createFragment(position);
                shownFragments.put(position, fragment);
            }
            fragments.getFragmentManager().beginTransaction().replace(page.getId(), fragment).commit();
        } else {
            page.removeAllViews();
            RecyclerView.ViewHolder holder = adapter.createViewHolder(page, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            page.addView(holder.itemView);
        }
        for (OnPageChangeCallback c : new ArrayList<>(callbacks)) c.onPageSelected(position);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) { callbacks.add(callback); }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) { callbacks.remove(callback); }

    public int getOrientation() { return orientation; }

    /**
     * Orientation, user input and the offscreen limit are only stored in this stub; the library's
     * ViewPager2 applies them to its inner RecyclerView.
     */
    public void setOrientation(int orientation) { this.orientation = orientation; }

    public boolean isUserInputEnabled() { return userInputEnabled; }

    public void setUserInputEnabled(boolean enabled) { userInputEnabled = enabled; }

    public int getOffscreenPageLimit() { return offscreenPageLimit; }

    public void setOffscreenPageLimit(int limit) { offscreenPageLimit = limit; }
}
