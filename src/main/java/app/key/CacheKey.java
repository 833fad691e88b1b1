package app.key;

import app.util.Checks;

import java.util.List;
import java.util.NavigableSet;
import java.util.Objects;

/**
 * A class definition: owner is the class type, flags its access flags, type the superclass,
 * parameters the interfaces and nestedTypes the class annotations.
 * Equality and hashing cover owner, flags, type, parameters, fields and methods. nestedTypes must
 * be non-null but takes no part in either, so keys that differ only there are equal.
 */
public final class CacheKey {
    public final Label owner;
    public final int flags;
    public final NavigableSet fields;
    public final Label type;
    public final List parameters;
    public final NavigableSet methods;
    public final NavigableSet nestedTypes;

    public CacheKey(Label owner, int flags, Label type, List parameters, NavigableSet fields, NavigableSet methods, NavigableSet nestedTypes) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        Checks.checkFlags(flags);
        this.flags = flags;
        // type is the only field allowed to be null, and equals and hashCode both accept a null
        // type.
        this.type = type;
        Objects.requireNonNull(parameters);
        this.parameters = parameters;
        Objects.requireNonNull(fields);
        this.fields = fields;
        Objects.requireNonNull(methods);
        this.methods = methods;
        Objects.requireNonNull(nestedTypes);
        this.nestedTypes = nestedTypes;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CacheKey) {
            CacheKey cacheKey = (CacheKey) o;
            return this.flags == cacheKey.flags && Objects.equals(this.owner, cacheKey.owner) && Objects.equals(this.type, cacheKey.type) && Objects.equals(this.parameters, cacheKey.parameters) && Objects.equals(this.fields, cacheKey.fields) && Objects.equals(this.methods, cacheKey.methods);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.owner, this.flags, this.type, this.parameters, null, this.fields, this.methods);
    }
}
