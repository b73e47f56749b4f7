// Stand-in for androidx.recyclerview.widget.DiffUtil: the item comparison callback type.
package androidx.recyclerview.widget;

/**
 * Unlike the library, no calculateDiff is offered.
 */
public class DiffUtil {
    private DiffUtil() {}

    public abstract static class ItemCallback<T> {
        public abstract boolean areItemsTheSame(T oldItem, T newItem);

        public abstract boolean areContentsTheSame(T oldItem, T newItem);

        public Object getChangePayload(T oldItem, T newItem) { return null; }
    }
}
