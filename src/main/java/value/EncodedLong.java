/*
 * Holds a 64-bit long as the LONG encoding. equals and hashCode compare the value, so equal longs
 * match in hashed collections.
 */
package value;

import app.dex.Encoding;

public final class EncodedLong implements EncodedValue {
    public final long value;

    public EncodedLong(long value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.LONG;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedLong && ((EncodedLong) o).value == this.value;
    }

    public final int hashCode() {
        return Long.hashCode(this.value);
    }
}
