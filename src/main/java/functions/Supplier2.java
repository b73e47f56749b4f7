/*
 * A no-argument function that returns an untyped object, so the caller must cast the result.
 */
package functions;

public interface Supplier2 {
    Object invoke();
}
