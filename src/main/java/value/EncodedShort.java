/*
 * Holds a 16-bit short as the SHORT encoding. equals and hashCode follow the value, so equal
 * shorts match in hashed collections.
 */
package value;

import app.dex.Encoding;

public final class EncodedShort implements EncodedValue {
    public final short value;

    public EncodedShort(short value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.SHORT;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedShort && ((EncodedShort) o).value == this.value;
    }

    public final int hashCode() {
        return Short.hashCode(this.value);
    }
}
