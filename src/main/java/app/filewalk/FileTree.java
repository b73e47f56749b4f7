/*
 * A lazy sequence with two modes, chosen by constructor: walking a file tree from a root in a
 * given direction, or generating values from a seed function and a step function. Both modes share
 * the root and direction fields, whose meaning depends on kind, and iterator() builds a fresh
 * matching iterator on each call.
 */
package app.filewalk;

import java.io.File;
import java.util.Iterator;

import functions.SeedFunction;
import functions.StepFunction;
import kotlin.io.FileWalkDirection;
import org.jetbrains.annotations.NotNull;
import sequences.GeneratorIterator;
import sequences.LazySequence;

public final class FileTree implements LazySequence {
    // 0: walks the file tree of root; 1: generates values, root holding the seed and direction the next-value function
    public final int kind;
    public final Object root;
    public final Object direction;

    public FileTree(@NotNull File root, @NotNull FileWalkDirection direction) {
        this.kind = 0;
        this.root = root;
        this.direction = direction;
    }

    public FileTree(SeedFunction seedFunction, @NotNull StepFunction nextFunction) {
        this.kind = 1;
        this.root = seedFunction;
        this.direction = nextFunction;
    }

    @NotNull
    @Override
    public Iterator iterator() {
        // Any kind other than 0 is treated as generator mode.
        switch (kind) {
            case 0:
                return new FileTreeIterator(this);
            default:
                return new GeneratorIterator(this);
        }
    }
}
