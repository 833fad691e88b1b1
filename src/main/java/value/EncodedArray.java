/*
 * Wraps a list of values as an ARRAY-encoded value. EMPTY gives one shared instance for the
 * zero-length case.
 */
package value;

import app.dex.Encoding;

import java.util.List;
import java.util.Objects;

/**
 * Equal arrays are written once, so equality and hashing follow the values list.
 */
public final class EncodedArray implements EncodedValue {
    public static final EncodedArray EMPTY = new EncodedArray(List.of());

    /**
     * This is a raw list, so element types are not checked. The list is stored as passed, which
     * means later changes to it would change this value's equality and hash.
     */
    public final List values;

    public EncodedArray(List values) {
        // A null list is refused up front because both equals and hashCode call into it.
        Objects.requireNonNull(values);
        this.values = values;
    }

    @Override
    public Encoding type() {
        return Encoding.ARRAY;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedArray && this.values.equals(((EncodedArray) o).values);
    }

    public final int hashCode() {
        return this.values.hashCode();
    }
}
