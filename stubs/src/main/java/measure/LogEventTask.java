// Plain stand-in for a measurement logging task that R8 moved into this package (no public name): logs nothing.
package measure;

import android.os.Bundle;

public class LogEventTask implements Runnable {
    public LogEventTask(Object owner, String appId, String eventName, Bundle bundle) {}

    @Override
    public void run() {}
}
