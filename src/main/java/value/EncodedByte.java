/*
 * Holds one signed byte as the BYTE encoding. Equality and hashing follow the stored value, so
 * equal bytes produce interchangeable instances.
 */
package value;

import app.dex.Encoding;

public final class EncodedByte implements EncodedValue {
    public final byte value;

    public EncodedByte(byte value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.BYTE;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedByte && ((EncodedByte) o).value == this.value;
    }

    public final int hashCode() {
        return Byte.hashCode(this.value);
    }
}
