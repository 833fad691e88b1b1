/*
 * Ordering sorts by the static bit, then name, then owner, while equality and hashing use name,
 * owner and the whole modifiers value; members plays no part in either.
 */
package app.key;

import app.util.Checks;

import java.util.NavigableSet;
import java.util.Objects;

/**
 * A field definition: owner is the field type, modifiers its access flags and members its
 * annotations.
 */
public final class MemberKey implements Comparable {
    public final String name;
    public final Label owner;
    public final int modifiers;
    public final NavigableSet members;

    public MemberKey(String name, Label owner, int modifiers, NavigableSet members) {
        Objects.requireNonNull(name);
        this.name = name;
        Objects.requireNonNull(owner);
        this.owner = owner;
        Checks.checkMemberModifiers(modifiers);
        this.modifiers = modifiers;
        Objects.requireNonNull(members);
        this.members = members;
    }

    @Override
    public final int compareTo(Object o) {
        MemberKey other = (MemberKey) o;
        if (other == this) {
            return 0;
        }
        // Static members (modifier bit 0x8) sort first
        int compare = -Boolean.compare((this.modifiers & 8) != 0, (other.modifiers & 8) != 0);
        if (compare != 0) {
            return compare;
        }
        // Modifier bits other than 0x8 do not affect ordering, so two keys differing only there
        // compare as 0 yet are unequal, and a sorted set keeps just one of them.
        int compareTo = this.name.compareTo(other.name);
        return compareTo != 0 ? compareTo : this.owner.compareTo(other.owner);
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MemberKey) {
            MemberKey memberKey = (MemberKey) o;
            return this.modifiers == memberKey.modifiers && Objects.equals(this.name, memberKey.name) && Objects.equals(this.owner, memberKey.owner);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.name, this.modifiers, 0, this.owner, null);
    }
}
