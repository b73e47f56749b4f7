// Plain stand-in for Glide's model loader factory that R8 moved into this package (no public name).
package loader;

public interface LoaderFactory {
    DataLoader createLoader(ViewRunnable factory);
}
