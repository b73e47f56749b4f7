/*
 * Hands out an untyped Iterator over its values, so callers cast each element themselves.
 */
package sequences;

import java.util.Iterator;

public interface LazySequence {
    Iterator iterator();
}
