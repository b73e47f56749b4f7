// Stand-in for androidx.lifecycle.ViewModel: state that outlives one view of its owner.
package androidx.lifecycle;

public abstract class ViewModel {
    protected void onCleared() {
    }

    final void clear() { onCleared(); }
}
