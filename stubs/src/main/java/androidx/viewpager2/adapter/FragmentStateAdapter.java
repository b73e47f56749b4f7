// Stand-in for androidx.viewpager2.adapter.FragmentStateAdapter: pages that are fragments, shown by
// ViewPager2 through the host's FragmentManager.
package androidx.viewpager2.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FragmentStateAdapter extends RecyclerView.Adapter<FragmentStateAdapter.FragmentViewHolder> {
    private final FragmentManager fragmentManager;

    public FragmentStateAdapter(FragmentActivity activity) { this(activity.getSupportFragmentManager(), activity.getLifecycle()); }

    public FragmentStateAdapter(Fragment fragment) { this(fragment.getChildFragmentManager(), fragment.getLifecycle()); }

    /**
     * The lifecycle is ignored here, unlike the library's adapter.
     */
    public FragmentStateAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) { this.fragmentManager = fragmentManager; }

    public abstract Fragment createFragment(int position);

    /** The manager the pages are added to. */
    public final FragmentManager getFragmentManager() { return fragmentManager; }

    @Override
    public final FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FragmentViewHolder(new FrameLayout(parent.getContext()));
    }

    @Override
    public final void onBindViewHolder(FragmentViewHolder holder, int position) {}

    public static final class FragmentViewHolder extends RecyclerView.ViewHolder {
        FragmentViewHolder(FrameLayout container) { super(container); }
    }
}
