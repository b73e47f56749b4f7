// Plain stand-in for a context provider that R8 moved into this package (no public name): hands back the application context.
package appcontext;

import android.content.Context;
import provider.InstanceProvider;

public class ContextHolder implements InstanceProvider {
    private final Context context;
    private final int kind;

    public ContextHolder(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Object get() {
        return context.getApplicationContext();
    }
}
