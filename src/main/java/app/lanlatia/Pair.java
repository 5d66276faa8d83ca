/*
 * Immutable holder for two values, compared field by field with two nulls counting as equal, and
 * only against objects whose class is exactly Pair, so a subclass instance never equals a Pair.
 */
package app.lanlatia;

public class Pair<A, B> {
    public final A first;
    public final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (Pair.class != o.getClass()) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        if (first == null) {
            if (other.first != null) {
                return false;
            }
        } else if (!first.equals(other.first)) {
            return false;
        }
        if (second == null) {
            if (other.second != null) {
                return false;
            }
        } else if (!second.equals(other.second)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines both hashes so that equal pairs hash alike; a null field counts as 0, so a pair
        // of two nulls hashes to (0 + 31) * 31 + 0 = 961.
        return ((first == null ? 0 : first.hashCode()) + 31) * 31 + (second == null ? 0 : second.hashCode());
    }

    public A getFirst() {
        return first;
    }
}
