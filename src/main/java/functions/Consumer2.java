/*
 * A single-argument function over untyped objects, so callers cast both the argument and the
 * result.
 */
package functions;

public interface Consumer2 {
    Object invoke(Object arg);
}
