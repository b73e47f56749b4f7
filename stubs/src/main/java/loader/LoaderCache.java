// Plain stand-in for Glide's model cache that R8 moved into this package (no public name): keeps its size.
package loader;

public class LoaderCache {
    public final long size;

    public LoaderCache(long size) {
        this.size = size;
    }
}
