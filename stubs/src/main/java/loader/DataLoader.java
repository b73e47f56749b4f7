// Plain stand-in for Glide's model loader that R8 moved into this package (no public name).
package loader;

public interface DataLoader {
}
