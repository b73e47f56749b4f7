// Stand-in for androidx.fragment.app.Fragment: attached to a FragmentActivity by its FragmentManager,
// it runs onAttach, onCreate, onCreateView (its view is added to the container), onViewCreated,
// onStart, onResume and back down, with a Lifecycle for itself and one for its view.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import java.util.Map;

public class Fragment implements View.OnCreateContextMenuListener, LifecycleOwner, ViewModelStoreOwner, ActivityResultCaller {
    static final int INITIALIZING = 0;
    static final int ATTACHED = 1;
    static final int CREATED = 2;
    static final int VIEW_CREATED = 3;
    static final int STARTED = 4;
    static final int RESUMED = 5;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    Fragment mParentFragment;
    FragmentManager mChildFragmentManager;
    Bundle mArguments;
    View mView;
    ViewGroup mContainer;
    ViewGroup mInLayoutContainer;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mRemoving;
    boolean mHidden;
    private final int mContentLayoutId;
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private ViewLifecycle mViewLifecycleOwner;
    private final ViewModelStore mViewModelStore = new ViewModelStore();

    private static final class ViewLifecycle implements LifecycleOwner {
        final LifecycleRegistry registry = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() { return registry; }
    }

    public Fragment() { this(0); }

    public Fragment(int contentLayoutId) { mContentLayoutId = contentLayoutId; }

    // ── Lifecycle callbacks ──────────────────────────────────────────────────────────────
    public void onAttach(Context context) {}

    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {}

    public void onCreate(Bundle savedInstanceState) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mContentLayoutId != 0 ? inflater.inflate(mContentLayoutId, container, false) : null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {}

    public void onActivityCreated(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroyView() {}

    public void onDestroy() {}

    public void onDetach() {}

    public void onHiddenChanged(boolean hidden) {}

    @Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
        requireActivity().onCreateContextMenu(menu, v, menuInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    // ── State ────────────────────────────────────────────────────────────────────────────
    public final Context getContext() { return mHost; }

    public final Context requireContext() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        return mHost;
    }

    public final FragmentActivity getActivity() { return mHost; }

    public final FragmentActivity requireActivity() {
        if (mHost == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return mHost;
    }

    public final Object getHost() { return mHost; }

    public View getView() { return mView; }

    public final View requireView() {
        if (mView == null) throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView() or this was called before onCreateView().");
        return mView;
    }

    public final Bundle getArguments() { return mArguments; }

    public void setArguments(Bundle args) { mArguments = args; }

    public final Bundle requireArguments() {
        if (mArguments == null) throw new IllegalStateException("Fragment " + this + " does not have any arguments.");
        return mArguments;
    }

    public final FragmentManager getParentFragmentManager() {
        if (mFragmentManager == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        // Created on first use here, even before attach, whereas AndroidX throws
        // IllegalStateException until the fragment is attached.
        if (mChildFragmentManager == null) mChildFragmentManager = new FragmentManager(this);
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() { return mParentFragment; }

    public final Fragment requireParentFragment() {
        if (mParentFragment == null) throw new IllegalStateException("Fragment " + this + " is not a child Fragment.");
        return mParentFragment;
    }

    public final int getId() { return mContainerId; }

    public final String getTag() { return mTag; }

    public final boolean isAdded() { return mHost != null && mAdded; }

    /**
     * True here whenever there is no host, whereas AndroidX reports true only after a detach() by
     * transaction.
     */
    public final boolean isDetached() { return mHost == null; }

    public final boolean isRemoving() { return mRemoving; }

    public final boolean isHidden() { return mHidden; }

    public final boolean isResumed() { return mState >= RESUMED; }

    public final boolean isVisible() {
        return isAdded() && !mHidden && mView != null && mView.getWindowToken() != null && mView.getVisibility() == View.VISIBLE;
    }

    public final Resources getResources() { return requireContext().getResources(); }

    public final CharSequence getText(int resId) { return getResources().getText(resId); }

    public final String getString(int resId) { return getResources().getString(resId); }

    public final String getString(int resId, Object... formatArgs) { return getResources().getString(resId, formatArgs); }

    /**
     * Uses the host activity's inflater here; AndroidX gives a fragment-scoped clone, which for a
     * DialogFragment is tied to the dialog's context.
     */
    public final LayoutInflater getLayoutInflater() { return LayoutInflater.from(requireContext()); }

    @Override
    public Lifecycle getLifecycle() { return mLifecycleRegistry; }

    public LifecycleOwner getViewLifecycleOwner() {
        if (mViewLifecycleOwner == null) throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner when getView() is null i.e., before onCreateView() or after onDestroyView()");
        return mViewLifecycleOwner;
    }

    @Override
    public ViewModelStore getViewModelStore() { return mViewModelStore; }

    // ── Activities and results ───────────────────────────────────────────────────────────
    public void startActivity(Intent intent) { startActivity(intent, null); }

    public void startActivity(Intent intent, Bundle options) { requireContext().startActivity(intent, options); }

    public void startActivityForResult(Intent intent, int requestCode) { startActivityForResult(intent, requestCode, null); }

    /**
     * The options argument is ignored here, unlike AndroidX, which passes it on to the activity
     * launch.
     */
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        requireActivity().getActivityResultRegistry().launch(new ActivityResultContracts.StartActivityForResult(), intent,
                (ActivityResult result) -> onActivityResult(requestCode, result.getResultCode(), result.getData()));
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().getActivityResultRegistry().launch(new ActivityResultContracts.RequestMultiplePermissions(), permissions,
                (Map<String, ? extends Boolean> granted) -> {
                    int[] results = new int[permissions.length];
                    for (int i = 0; i < permissions.length; i++) {
                        results[i] = Boolean.TRUE.equals(granted.get(permissions[i])) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                    }
                    onRequestPermissionsResult(requestCode, permissions, results);
                });
    }

    public boolean shouldShowRequestPermissionRationale(String permission) {
        return mHost != null && mHost.shouldShowRequestPermissionRationale(permission);
    }

    /** The launcher may be made before the fragment is attached; it finds the activity when launched. */
    @Override
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        // There is no check on when this is called here, whereas AndroidX throws once the fragment
        // is past CREATED; launch also ignores its options argument here.
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input, ActivityOptionsCompat options) {
                requireActivity().getActivityResultRegistry().launch(contract, input, callback);
            }

            @Override
            public void unregister() {}

            @Override
            public ActivityResultContract<I, ?> getContract() { return contract; }
        };
    }

    // ── State changes, driven by the FragmentManager ──────────────────────────────────────
    void performAttach(FragmentActivity host) {
        mHost = host;
        onAttach(host);
        mState = ATTACHED;
    }

    void performCreate() {
        // onCreate always gets null here; AndroidX passes the saved state when a fragment is
        // recreated, and the same holds for onCreateView and onViewCreated below.
        onCreate(null);
        mState = CREATED;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(CREATED);
    }

    void performCreateView(ViewGroup container) {
        mContainer = container;
        mViewLifecycleOwner = new ViewLifecycle();
        mView = onCreateView(getLayoutInflater(), container, null);
        if (mView == null) {
            mViewLifecycleOwner = null;
        } else {
            if (container != null && mView.getParent() == null) container.addView(mView);
            if (mHidden) mView.setVisibility(View.GONE);
            onViewCreated(mView, null);
            mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        }
        onActivityCreated(null);
        mState = VIEW_CREATED;
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(VIEW_CREATED);
    }

    void performStart() {
        onStart();
        mState = STARTED;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (mViewLifecycleOwner != null) mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_START);
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(STARTED);
    }

    void performResume() {
        onResume();
        mState = RESUMED;
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (mViewLifecycleOwner != null) mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(RESUMED);
    }

    void performPause() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(STARTED);
        if (mViewLifecycleOwner != null) mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        onPause();
        mState = STARTED;
    }

    void performStop() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(VIEW_CREATED);
        if (mViewLifecycleOwner != null) mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        onStop();
        mState = VIEW_CREATED;
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(CREATED);
        if (mViewLifecycleOwner != null) mViewLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        onDestroyView();
        if (mView != null && mView.getParent() instanceof ViewGroup) ((ViewGroup) mView.getParent()).removeView(mView);
        mView = null;
        mViewLifecycleOwner = null;
        mContainer = null;
        mState = CREATED;
    }

    void performDestroy() {
        if (mChildFragmentManager != null) mChildFragmentManager.dispatchState(INITIALIZING);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        onDestroy();
        // Cleared on every destroy here; AndroidX keeps a fragment's ViewModelStore across
        // configuration changes.
        mViewModelStore.clear();
        mState = ATTACHED;
    }

    void performDetach() {
        onDetach();
        mHost = null;
        mState = INITIALIZING;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this)) + (mTag != null ? " tag=" + mTag : "") + "}";
    }

    static Activity activityOf(Context context) {
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
