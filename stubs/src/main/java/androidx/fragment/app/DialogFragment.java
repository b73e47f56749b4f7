// Stand-in for androidx.fragment.app.DialogFragment: a fragment shown in its own Dialog; show() adds
// it to a FragmentManager, its view becomes the dialog's content, and dismiss() removes it.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    private Dialog mDialog;
    private boolean mCancelable = true;
    private boolean mShowsDialog = true;
    private boolean mDismissed;
    private int mTheme;

    public DialogFragment() {}

    public DialogFragment(int contentLayoutId) { super(contentLayoutId); }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public int show(FragmentTransaction transaction, String tag) {
        mDismissed = false;
        return transaction.add(this, tag).commit();
    }

    public void showNow(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commitNow();
    }

    /**
     * All three dismiss methods share one path here. In AndroidX, dismissNow removes the fragment
     * synchronously, and a dialog shown through show(FragmentTransaction, String) is dismissed by
     * popping its back-stack entry.
     */
    public void dismiss() { dismissInternal(); }

    public void dismissAllowingStateLoss() { dismissInternal(); }

    public void dismissNow() { dismissInternal(); }

    private void dismissInternal() {
        if (mDismissed) return;
        mDismissed = true;
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
        }
        if (mFragmentManager != null && isAdded()) mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
    }

    public Dialog getDialog() { return mDialog; }

    public final Dialog requireDialog() {
        if (mDialog == null) throw new IllegalStateException("DialogFragment " + this + " does not have a Dialog.");
        return mDialog;
    }

    public int getTheme() { return mTheme; }

    /**
     * The style is ignored here. AndroidX keeps it, removes the title for STYLE_NO_TITLE and
     * STYLE_NO_FRAME, and makes STYLE_NO_INPUT windows unfocusable and untouchable.
     */
    public void setStyle(int style, int theme) { mTheme = theme; }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) mDialog.setCancelable(cancelable);
    }

    public boolean isCancelable() { return mCancelable; }

    public void setShowsDialog(boolean showsDialog) { mShowsDialog = showsDialog; }

    public boolean getShowsDialog() { return mShowsDialog; }

    public Dialog onCreateDialog(Bundle savedInstanceState) { return new Dialog(requireContext(), getTheme()); }

    @Override
    public void onCancel(DialogInterface dialog) {}

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mDismissed) dismissInternal();
    }

    @Override
    void performCreateView(ViewGroup container) {
        super.performCreateView(container);
        if (!mShowsDialog || container != null) return;
        mDialog = onCreateDialog(null);
        if (getView() != null) mDialog.setContentView(getView());
        mDialog.setCancelable(mCancelable);
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null && !mDismissed) mDialog.show();
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null) mDialog.hide();
    }

    @Override
    void performDestroyView() {
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            if (mDialog.isShowing()) mDialog.dismiss();
        }
        super.performDestroyView();
        mDialog = null;
    }
}
