/*
 * Holds a 32-bit int as the INT encoding. Equality and hash follow the value, so equal ints are
 * interchangeable in sets and maps.
 */
package value;

import app.dex.Encoding;

public final class EncodedInt implements EncodedValue {
    public final int value;

    public EncodedInt(int value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.INT;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedInt && ((EncodedInt) o).value == this.value;
    }

    public final int hashCode() {
        return Integer.hashCode(this.value);
    }
}
