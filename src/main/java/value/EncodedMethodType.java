/*
 * Holds a proto item as the METHOD_TYPE encoding. Equality and hashing defer to ProtoItem's own
 * equals and hashCode.
 */
package value;

import app.dex.Encoding;
import app.key.ProtoItem;

import java.util.Objects;

public final class EncodedMethodType implements EncodedValue {
    public final ProtoItem value;

    public EncodedMethodType(ProtoItem value) {
        // Null is refused because equals and hashCode both dereference the proto.
        Objects.requireNonNull(value);
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.METHOD_TYPE;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedMethodType && this.value.equals(((EncodedMethodType) o).value);
    }

    public final int hashCode() {
        return this.value.hashCode();
    }
}
