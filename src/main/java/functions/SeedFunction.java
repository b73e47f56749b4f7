/*
 * Produces the first value of a generated sequence. GeneratorIterator calls it once and ends at
 * once if it returns null.
 */
package functions;

public interface SeedFunction {
    Object invoke();
}
