// Stand-in for androidx.fragment.app.FragmentTransaction: a list of add/replace/remove/show/hide steps.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private static final int ADD = 1, REPLACE = 2, REMOVE = 3, HIDE = 4, SHOW = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final List<Fragment> replaced = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    private final List<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) { this.manager = manager; }

    public FragmentTransaction add(Fragment fragment, String tag) { return add(0, fragment, tag); }

    public FragmentTransaction add(int containerViewId, Fragment fragment) { return add(containerViewId, fragment, null); }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.mContainerId = containerViewId;
        if (tag != null) fragment.mTag = tag;
        ops.add(new Op(ADD, fragment));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) { return replace(containerViewId, fragment, null); }

    /**
     * A container id of 0 is accepted here and replaces nothing, while androidx throws
     * IllegalArgumentException for it.
     */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        fragment.mContainerId = containerViewId;
        if (tag != null) fragment.mTag = tag;
        ops.add(new Op(REPLACE, fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) { ops.add(new Op(REMOVE, fragment)); return this; }

    public FragmentTransaction hide(Fragment fragment) { ops.add(new Op(HIDE, fragment)); return this; }

    public FragmentTransaction show(Fragment fragment) { ops.add(new Op(SHOW, fragment)); return this; }

    /**
     * The name is dropped here, and commitNow later does not refuse a transaction put on the back
     * stack, while androidx throws IllegalStateException there.
     */
    public FragmentTransaction addToBackStack(String name) { addToBackStack = true; return this; }

    /**
     * Reordering and the custom animations below are ignored here; androidx stores them on the
     * transaction.
     */
    public FragmentTransaction setReorderingAllowed(boolean allowed) { return this; }

    public FragmentTransaction setCustomAnimations(int enter, int exit) { return this; }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) { return this; }

    /** Runs on the main thread's next turn, as androidx does; commitNow runs at once. */
    public int commit() { return run(false); }

    public int commitAllowingStateLoss() { return run(false); }

    public void commitNow() { run(true); }

    public void commitNowAllowingStateLoss() { run(true); }

    private int run(boolean now) {
        if (committed) throw new IllegalStateException("commit already called");
        committed = true;
        manager.enqueue(this, now);
        // Always 0 here; androidx returns the back stack entry id when addToBackStack was called
        // and a negative number otherwise.
        return 0;
    }

    void execute() {
        for (Op op : ops) {
            switch (op.cmd) {
                case ADD: manager.addFragment(op.fragment); break;
                case REPLACE:
                    for (Fragment old : manager.getFragments()) {
                        if (old != op.fragment && old.mContainerId == op.fragment.mContainerId && old.mContainerId != 0) {
                            op.replaced.add(old);
                            manager.removeFragment(old, addToBackStack);
                        }
                    }
                    manager.addFragment(op.fragment);
                    break;
                case REMOVE: manager.removeFragment(op.fragment, addToBackStack); break;
                case HIDE: manager.setHidden(op.fragment, true); break;
                case SHOW: manager.setHidden(op.fragment, false); break;
                default: break;
            }
        }
    }

    /** The fragments that this transaction took away and keeps for a pop of the back stack. */
    List<Fragment> kept() {
        List<Fragment> kept = new ArrayList<>();
        for (Op op : ops) {
            if (op.cmd == REPLACE) kept.addAll(op.replaced);
            else if (op.cmd == REMOVE) kept.add(op.fragment);
        }
        return kept;
    }

    /** Undoes the steps, for a pop of the back stack. */
    void reverse() {
        for (int i = ops.size() - 1; i >= 0; i--) {
            Op op = ops.get(i);
            switch (op.cmd) {
                case ADD: manager.removeFragment(op.fragment, false); break;
                case REPLACE:
                    manager.removeFragment(op.fragment, false);
                    for (Fragment old : op.replaced) manager.addFragment(old);
                    break;
                case REMOVE: manager.addFragment(op.fragment); break;
                case HIDE: manager.setHidden(op.fragment, false); break;
                case SHOW: manager.setHidden(op.fragment, true); break;
                default: break;
            }
        }
    }
}
