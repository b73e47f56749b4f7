// Stand-in for androidx.activity.result.ActivityResultRegistry: keeps each launched request's
// contract and callback by request code and hands the activity's result to it.
package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;
import java.util.HashMap;
import java.util.Map;

public class ActivityResultRegistry {
    private final Activity activity;
    private final Map<Integer, Pending<?>> pending = new HashMap<>();
    private int nextCode = 0x2000;

    private static final class Pending<O> {
        final ActivityResultContract<?, O> contract;
        final ActivityResultCallback<O> callback;

        Pending(ActivityResultContract<?, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) { callback.onActivityResult(contract.parseResult(resultCode, data)); }
    }

    public ActivityResultRegistry(Activity activity) { this.activity = activity; }

    public <I, O> void launch(ActivityResultContract<I, O> contract, I input, ActivityResultCallback<O> callback) {
        ActivityResultContract.SynchronousResult<O> now = contract.getSynchronousResult(activity, input);
        if (now != null) {
            // A synchronous result reaches the callback inside launch here; androidx posts it to
            // the main looper, so it arrives after launch returns.
            callback.onActivityResult(now.getValue());
            return;
        }
        int code = nextCode++;
        pending.put(code, new Pending<>(contract, callback));
        Intent intent = contract.createIntent(activity, input);
        if (ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            activity.requestPermissions(intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS), code);
        } else {
            activity.startActivityForResult(intent, code);
        }
    }

    public <I, O> ActivityResultLauncher<I> register(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input, ActivityOptionsCompat options) { ActivityResultRegistry.this.launch(contract, input, callback); }

            @Override
            public void unregister() {}

            @Override
            public ActivityResultContract<I, ?> getContract() { return contract; }
        };
    }

    /** True when the result belonged to a request of this registry. */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Pending<?> p = pending.remove(requestCode);
        if (p == null) return false;
        p.deliver(resultCode, data);
        return true;
    }

    public boolean dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent();
        data.putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions);
        data.putExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        return dispatchResult(requestCode, Activity.RESULT_OK, data);
    }

    static boolean granted(int result) { return result == PackageManager.PERMISSION_GRANTED; }
}
