// Plain stand-in for a measurement network callback that R8 moved into this package (no public name).
package measure;

import java.util.Map;

public interface NetworkCallback {
    void onLoadError(String name, int status, Throwable e, byte[] response, Map<?, ?> headers);
}
