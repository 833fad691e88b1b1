package app.key;

import app.util.Checks;

import java.util.Objects;

/**
 * A typed catch: owner is the caught type and modifiers the handler address. Two keys are equal
 * when owner and the full modifiers value both match.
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

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FlagKey) {
            FlagKey other = (FlagKey) o;
            return this.modifiers == other.modifiers && Objects.equals(this.owner, other.owner);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.modifiers, this.owner);
    }
}
