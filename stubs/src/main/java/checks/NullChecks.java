// Plain stand-in for Dagger's null check that R8 moved into this package (no public name): a null that must not be throws.
package checks;

public final class NullChecks {
    public static void fail(String message) {
        throw new NullPointerException(message);
    }
}
