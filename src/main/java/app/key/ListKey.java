/*
 * Wraps a list as a key whose equality and hash delegate to the list, so keys over equal element
 * sequences match.
 */
package app.key;

import java.util.List;
import java.util.Objects;

public final class ListKey {
    public final List elements;

    public ListKey(List elements) {
        Objects.requireNonNull(elements);
        this.elements = elements;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ListKey) {
            return Objects.equals(this.elements, ((ListKey) o).elements);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hashCode(this.elements);
    }
}
