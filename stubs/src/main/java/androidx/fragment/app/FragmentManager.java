// Stand-in for androidx.fragment.app.FragmentManager: runs transactions and pops of its back stack
// (at once, or after the one running) and moves its fragments to the state of its host (the
// activity or the parent fragment) once a run is done, so a fragment shown and left within one
// run gets no view. A fragment replaced on the back stack stays created until it is popped.
package androidx.fragment.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentManager {
    private final FragmentActivity activity;
    private final Fragment parent;
    private final List<Fragment> added = new ArrayList<>();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final Map<String, Bundle> results = new HashMap<>();
    private final Map<String, FragmentResultListener> resultListeners = new HashMap<>();
    private int curState = Fragment.INITIALIZING;
    private boolean executing;
    private boolean destroyed;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
        this.parent = null;
    }

    FragmentManager(Fragment parent) {
        this.activity = null;
        this.parent = parent;
        this.curState = parent.mState;
    }

    FragmentActivity host() { return parent != null ? parent.mHost : activity; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(this); }

    /**
     * Searches only added fragments here; AndroidX also finds fragments kept on the back stack,
     * and findFragmentByTag below behaves the same way.
     */
    public Fragment findFragmentById(int id) {
        for (int i = added.size() - 1; i >= 0; i--) {
            if (added.get(i).mContainerId == id) return added.get(i);
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag.equals(added.get(i).mTag)) return added.get(i);
        }
        return null;
    }

    public List<Fragment> getFragments() { return Collections.unmodifiableList(new ArrayList<>(added)); }

    public boolean executePendingTransactions() {
        boolean any = !pending.isEmpty();
        drain();
        return any;
    }

    /**
     * Always false here; AndroidX returns true once the host has saved its state, until it is
     * started again.
     */
    public boolean isStateSaved() { return false; }

    public boolean isDestroyed() { return destroyed; }

    public int getBackStackEntryCount() { return backStack.size(); }

    public void popBackStack() {
        pending.add(this::popLast);
        mainHandler.post(this::drain);
    }

    public boolean popBackStackImmediate() {
        if (backStack.isEmpty()) return false;
        pending.add(this::popLast);
        drain();
        return true;
    }

    private void popLast() {
        if (!backStack.isEmpty()) backStack.remove(backStack.size() - 1).reverse();
    }

    /**
     * The listener gets the result at once here, whatever its owner's state, whereas AndroidX
     * holds the result until the owner is at least STARTED.
     */
    public final void setFragmentResult(String requestKey, Bundle result) {
        FragmentResultListener listener = resultListeners.get(requestKey);
        if (listener != null) listener.onFragmentResult(requestKey, result);
        else results.put(requestKey, result);
    }

    public final void setFragmentResultListener(String requestKey, LifecycleOwner owner, FragmentResultListener listener) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) return;
        resultListeners.put(requestKey, listener);
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && resultListeners.get(requestKey) == listener) resultListeners.remove(requestKey);
        });
        // A stored result is delivered at once here; AndroidX waits until the owner reaches
        // STARTED.
        Bundle stored = results.remove(requestKey);
        if (stored != null) listener.onFragmentResult(requestKey, stored);
    }

    public final void clearFragmentResultListener(String requestKey) { resultListeners.remove(requestKey); }

    // ── Transactions ─────────────────────────────────────────────────────────────────────
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    void enqueue(FragmentTransaction transaction, boolean now) {
        pending.add(() -> {
            transaction.execute();
            if (transaction.addToBackStack) backStack.add(transaction);
        });
        if (now) {
            drain();
        } else {
            mainHandler.post(this::drain);
        }
    }

    private void drain() {
        if (executing) return;
        executing = true;
        try {
            Runnable step;
            while ((step = pending.poll()) != null) step.run();
        } finally {
            executing = false;
        }
        for (Fragment f : new ArrayList<>(added)) {
            if (added.contains(f)) moveToState(f, curState);
        }
    }

    void addFragment(Fragment fragment) {
        if (added.contains(fragment)) return;
        fragment.mFragmentManager = this;
        fragment.mParentFragment = parent;
        fragment.mAdded = true;
        fragment.mRemoving = false;
        added.add(fragment);
        if (!executing) moveToState(fragment, curState);
    }

    void removeFragment(Fragment fragment, boolean keepInstance) {
        if (!added.remove(fragment)) return;
        fragment.mRemoving = true;
        moveToState(fragment, keepInstance ? Fragment.CREATED : Fragment.INITIALIZING);
        fragment.mAdded = false;
        fragment.mRemoving = false;
    }

    void setHidden(Fragment fragment, boolean hidden) {
        if (fragment.mHidden == hidden) return;
        fragment.mHidden = hidden;
        if (fragment.mView != null) fragment.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        fragment.onHiddenChanged(hidden);
    }

    /** Adds a fragment named in a layout; its view goes into the given container at once. */
    void addInflatedFragment(Fragment fragment, ViewGroup container) {
        fragment.mInLayoutContainer = container;
        fragment.mContainerId = container.getId();
        addFragment(fragment);
        if (fragment.mState < Fragment.VIEW_CREATED && fragment.mState >= Fragment.CREATED) {
            fragment.performCreateView(container);
        }
    }

    // ── States ───────────────────────────────────────────────────────────────────────────
    void dispatchState(int state) {
        curState = state;
        // Only the activity's manager is marked destroyed here; in AndroidX a child manager also
        // reports isDestroyed() once its fragment is destroyed.
        if (state == Fragment.INITIALIZING && parent == null) destroyed = true;
        for (Fragment f : new ArrayList<>(added)) moveToState(f, state);
        if (state < Fragment.CREATED) {
            for (FragmentTransaction t : backStack) for (Fragment f : t.kept()) moveToState(f, state);
        }
    }

    private ViewGroup containerFor(Fragment f) {
        if (f.mInLayoutContainer != null) return f.mInLayoutContainer;
        if (f.mContainerId == 0) return null;
        View found = null;
        if (parent != null) {
            View root = parent.getView();
            if (root != null) found = root.getId() == f.mContainerId ? root : root.findViewById(f.mContainerId);
        } else if (activity != null) {
            found = activity.findViewById(f.mContainerId);
        }
        if (!(found instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId) + " for fragment " + f);
        }
        return (ViewGroup) found;
    }

    void moveToState(Fragment f, int target) {
        // A child can be created with its parent, but gets its view only once the parent has one.
        if (parent != null && target >= Fragment.VIEW_CREATED && parent.mView == null && f.mContainerId != 0) {
            target = Fragment.CREATED;
        }
        while (f.mState < target) {
            switch (f.mState) {
                case Fragment.INITIALIZING: f.performAttach(host()); break;
                case Fragment.ATTACHED: f.performCreate(); break;
                case Fragment.CREATED: f.performCreateView(containerFor(f)); break;
                case Fragment.VIEW_CREATED: f.performStart(); break;
                case Fragment.STARTED: f.performResume(); break;
                default: return;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED: f.performPause(); break;
                case Fragment.STARTED: f.performStop(); break;
                case Fragment.VIEW_CREATED: f.performDestroyView(); break;
                case Fragment.CREATED: f.performDestroy(); break;
                case Fragment.ATTACHED: f.performDetach(); break;
                default: return;
            }
        }
    }
}
