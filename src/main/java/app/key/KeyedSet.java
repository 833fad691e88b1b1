package app.key;

import app.enums.EnumOrdinals;

import java.util.NavigableSet;
import java.util.Objects;

/**
 * An annotation: owner is its type, kind its visibility and entries its elements.
 * Ordering uses only owner, but equality also compares kind and entries. Two sets with the same
 * owner compare as 0 even when unequal, so a sorted collection keeps only one of them.
 */
public final class KeyedSet implements Comparable {
    public final NavigableSet entries;
    public final int kind;
    public final Label owner;

    public KeyedSet(Label owner, NavigableSet entries) {
        // kind is always 1 here, yet it still takes part in equals and hashCode.
        this.kind = 1;
        Objects.requireNonNull(owner);
        this.owner = owner;
        Objects.requireNonNull(entries);
        this.entries = entries;
    }

    @Override
    public final int compareTo(Object o) {
        KeyedSet other = (KeyedSet) o;
        return other == this ? 0 : this.owner.compareTo(other.owner);
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof KeyedSet) {
            KeyedSet keyedSet = (KeyedSet) o;
            return this.kind == keyedSet.kind && Objects.equals(this.owner, keyedSet.owner) && Objects.equals(this.entries, keyedSet.entries);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(EnumOrdinals.ordinal(this.kind), this.owner, this.entries);
    }
}
