/*
 * Identifies a field by declaring class, name and field type, with a total order and value
 * equality over all three. Keys are built from a reflective Field through fromField or directly
 * from labels, and the inherited verifyDeclaringClass runs on every construction.
 */
package app.key;

import app.hook.util.DexUtils;

import java.lang.reflect.Field;
import java.util.Objects;

public final class FieldKey extends DexUtils implements Comparable {
    public final Label owner;
    public final String name;
    public final Label type;

    public FieldKey(Label owner, String name, Label type) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        Objects.requireNonNull(name);
        this.name = name;
        Objects.requireNonNull(type);
        this.type = type;
        // Runs only after all three fields are assigned and null-checked.
        verifyDeclaringClass();
    }

    public static FieldKey fromField(Field field) {
        Objects.requireNonNull(field);
        return new FieldKey(Label.forClass(field.getDeclaringClass()), field.getName(), Label.forClass(field.getType()));
    }

    // Builds a key for the static "TYPE" field only to run the constructor's validation
    public static void forPrimitiveType(Label owner, Label type) {
        new FieldKey(owner, "TYPE", type);
    }

    @Override
    public final int compareTo(Object o) {
        // Orders by owner, then name, then type; for example, keys with equal owners and names "a"
        // and "b" are ordered by name alone, giving a negative result. Passing anything but a
        // FieldKey throws ClassCastException.
        FieldKey other = (FieldKey) o;
        if (other == this) {
            return 0;
        }
        int ownerOrder = owner.compareTo(other.owner);
        if (ownerOrder != 0) {
            return ownerOrder;
        }
        int nameOrder = name.compareTo(other.name);
        return nameOrder != 0 ? nameOrder : type.compareTo(other.type);
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FieldKey) {
            FieldKey fieldKey = (FieldKey) o;
            return Objects.equals(this.owner, fieldKey.owner) && Objects.equals(this.name, fieldKey.name) && Objects.equals(this.type, fieldKey.type);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.owner, this.name, this.type);
    }

    @Override
    public final Label getDeclaringClass() {
        return this.owner;
    }

    public final String toString() {
        // Prints the owner, a dot and the name, then a colon and the type.
        return this.owner + "." + this.name + ':' + this.type;
    }
}
