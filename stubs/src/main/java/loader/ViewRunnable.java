// Plain stand-in for Glide's multi-model loader factory that R8 moved into this package (no public name).
package loader;

public class ViewRunnable {
}
