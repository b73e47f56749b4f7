// Plain stand-in for Glide's URL loader that R8 moved into this package (no public name): wraps another loader factory.
package urlloader;

import loader.DataLoader;
import loader.LoaderFactory;

/**
 * Only stores the given factory; unlike Glide's URL loader, this stub declares no loading methods
 * of its own.
 */
public class UrlLoader implements DataLoader {
    public final LoaderFactory factory;

    public UrlLoader(LoaderFactory factory) {
        this.factory = factory;
    }
}
