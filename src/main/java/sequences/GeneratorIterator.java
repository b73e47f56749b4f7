/*
 * Values are produced lazily: hasNext computes at most one value ahead and next hands it over, so
 * the seed and step functions run only as far as the caller iterates. For example, with seed A,
 * step(A)=B and step(B)=null, the iterator yields A then B.
 */
package sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import app.filewalk.FileTree;
import functions.SeedFunction;
import functions.StepFunction;

/**
 * Iterates a generated FileTree: the seed, then each next value from the previous one, until null.
 */
public final class GeneratorIterator implements Iterator {
    private final FileTree sequence;
    private Object next;
    // -2: not started, -1: next to compute, 0: done, 1: next is ready
    private int state = -2;

    public GeneratorIterator(FileTree sequence) {
        this.sequence = sequence;
    }

    private void advance() {
        // The seed runs only on the first advance. Later calls pass the value just returned to the
        // step function.
        next = state == -2 ? ((SeedFunction) sequence.root).invoke() : ((StepFunction) sequence.direction).invoke(next);
        state = next == null ? 0 : 1;
    }

    @Override
    public boolean hasNext() {
        if (state < 0) {
            advance();
        }
        // Once null is seen the state stays 0, so the step function is never called again.
        return state == 1;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Marks the value as used, so the next hasNext computes its successor.
        state = -1;
        return next;
    }
}
