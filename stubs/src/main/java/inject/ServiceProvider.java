// Plain stand-in for a dependency-injection provider that R8 moved into this package (no public name).
package inject;

public interface ServiceProvider {
    Object get();
}
