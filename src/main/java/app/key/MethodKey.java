/*
 * Holds one method's name, return type, parameters, flags, optional body and annotations; the
 * constructor checks every reference for null except code. Ordering and equality use different
 * fields. compareTo sees the flags only through the direct/virtual split, and sees only parameter
 * types. equals compares all flags, whole Parameter objects including their annotations, and the
 * body by identity. Two keys can therefore compare as 0 and still be unequal.
 */
package app.key;

import java.util.List;
import java.util.NavigableSet;
import java.util.Objects;

/**
 * A method definition. code is null for a method without a body.
 */
public final class MethodKey implements Comparable {
    public final String name;
    public final Label returnType;
    public final List parameters;
    public final int accessFlags;
    public final MethodCode code;
    public final NavigableSet annotations;

    public MethodKey(String name, Label returnType, List parameters, int accessFlags, MethodCode code, NavigableSet annotations) {
        Objects.requireNonNull(name);
        this.name = name;
        Objects.requireNonNull(returnType);
        this.returnType = returnType;
        Objects.requireNonNull(parameters);
        this.parameters = parameters;
        this.accessFlags = accessFlags;
        this.code = code;
        Objects.requireNonNull(annotations);
        this.annotations = annotations;
    }

    /**
     * Orders direct methods (static, private or constructor) first, then by name, return type and
     * parameter types, a shorter parameter list first. annotations are ignored.
     */
    @Override
    public final int compareTo(Object o) {
        MethodKey other = (MethodKey) o;
        if (other == this) {
            return 0;
        }
        // Negated so that direct (true) sorts first: a static method against a public virtual one
        // gives -Boolean.compare(true, false) = -1.
        int compare = -Boolean.compare(isDirect(this.accessFlags), isDirect(other.accessFlags));
        if (compare != 0) {
            return compare;
        }
        compare = this.name.compareTo(other.name);
        if (compare != 0) {
            return compare;
        }
        compare = this.returnType.compareTo(other.returnType);
        if (compare != 0) {
            return compare;
        }
        // Only the shared prefix of parameter types is compared; (I) against (II) ties here, and
        // the size check then puts (I) first.
        int size = Math.min(this.parameters.size(), other.parameters.size());
        for (int i = 0; i < size; i++) {
            // The parameter list must hold Parameter objects, or this cast throws
            // ClassCastException.
            compare = ((Parameter) this.parameters.get(i)).type.compareTo(((Parameter) other.parameters.get(i)).type);
            if (compare != 0) {
                return compare;
            }
        }
        return Integer.compare(this.parameters.size(), other.parameters.size());
    }

    // STATIC 0x8, PRIVATE 0x2 and CONSTRUCTOR 0x10000
    private static boolean isDirect(int accessFlags) {
        // Example: 0x10001 & 0x1000a = 0x10000, which is nonzero, so a public constructor is
        // direct; flags of 0x1 alone give 0.
        return (accessFlags & (0x8 | 0x2 | 0x10000)) != 0;
    }

    /**
     * annotations takes no part in equality or hashing.
     */
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof MethodKey) {
            MethodKey methodKey = (MethodKey) o;
            // code is compared by identity, so two separately built bodies with the same
            // instructions make the keys unequal.
            return this.accessFlags == methodKey.accessFlags && Objects.equals(this.name, methodKey.name) && Objects.equals(this.returnType, methodKey.returnType) && Objects.equals(this.parameters, methodKey.parameters) && Objects.equals(this.code, methodKey.code);
        }
        return false;
    }

    public final int hashCode() {
        // Hashes the same five fields that equals compares, keeping the two consistent.
        return Objects.hash(this.name, this.returnType, this.parameters, this.accessFlags, this.code);
    }
}
