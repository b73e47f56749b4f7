/*
 * Computes the next value from the previous one. GeneratorIterator keeps calling it until it
 * returns null, which ends the sequence.
 */
package functions;

public interface StepFunction {
    Object invoke(Object previous);
}
