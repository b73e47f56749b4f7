/*
 * Plain mutable holder for a two-dimensional array of doubles, with no behaviour of its own.
 */
package expr;

public final class DoubleMatrix {
    public double[][] values;
}
