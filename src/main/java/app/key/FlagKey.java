package app.key;

import app.util.Checks;

import java.util.Objects;

/**
 * Two keys are equal when owner and the full modifiers value both match.
 */
public final class FlagKey {
    public final Label owner;
    public final int modifiers;

    public FlagKey(Label owner, int modifiers) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        Checks.checkModifiers(modifiers);
        this.modifiers = modifiers;
    }

    public final boolean equals(Object o1) {
        if (o1 == this) {
            return true;
        }
        if (o1 instanceof FlagKey) {
            FlagKey other = (FlagKey) o1;
            return this.modifiers == other.modifiers && Objects.equals(this.owner, other.owner);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(Integer.valueOf(this.modifiers), this.owner);
    }
}
