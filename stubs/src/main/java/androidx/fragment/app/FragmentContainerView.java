// Stand-in for androidx.fragment.app.FragmentContainerView: a FrameLayout that, when a layout names
// a fragment class in android:name, adds that fragment to the activity and holds its view.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FragmentContainerView extends FrameLayout {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public FragmentContainerView(Context context) { super(context); }

    public FragmentContainerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public FragmentContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        String name = attrs == null ? null : attrs.getAttributeValue(ANDROID_NS, "name");
        Activity activity = Fragment.activityOf(context);
        // Without an id this returns quietly; AndroidX throws IllegalStateException when a
        // fragment is named but the view has no android:id.
        if (name == null || !(activity instanceof FragmentActivity) || getId() == NO_ID) return;
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        if (fm.findFragmentById(getId()) != null) return;
        try {
            Fragment fragment = (Fragment) Class.forName(name, true, context.getClassLoader()).getDeclaredConstructor().newInstance();
            fragment.mTag = attrs.getAttributeValue(ANDROID_NS, "tag");
            fragment.onInflate(context, attrs, null);
            fm.addInflatedFragment(fragment, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to instantiate fragment " + name, e);
        }
    }
}
