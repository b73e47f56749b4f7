// Stand-in for androidx.recyclerview.widget.ListAdapter: an adapter over a submitted list; a new list
// is compared with the old by the item callback and the differences are notified.
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final DiffUtil.ItemCallback<T> diffCallback;
    private List<T> items = Collections.emptyList();

    protected ListAdapter(DiffUtil.ItemCallback<T> diffCallback) { this.diffCallback = diffCallback; }

    public void submitList(List<T> list) { submitList(list, null); }

    public void submitList(List<T> list, Runnable commitCallback) {
        List<T> old = items;
        items = list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
        // Compared slot by slot at once on this thread; the library diffs in the background and
        // reports moves, inserts and removes.
        if (old.size() == items.size()) {
            for (int i = 0; i < items.size(); i++) {
                T a = old.get(i), b = items.get(i);
                if (!diffCallback.areItemsTheSame(a, b) || !diffCallback.areContentsTheSame(a, b)) notifyItemChanged(i);
            }
        } else {
            notifyDataSetChanged();
        }
        if (commitCallback != null) commitCallback.run();
    }

    public List<T> getCurrentList() { return items; }

    protected T getItem(int position) { return items.get(position); }

    @Override
    public int getItemCount() { return items.size(); }
}
