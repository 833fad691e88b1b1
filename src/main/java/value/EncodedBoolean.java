/*
 * Holds a boolean as the BOOLEAN encoding. equals and hashCode are based on the value, so two
 * instances with the same flag match as set members or map keys.
 */
package value;

import app.dex.Encoding;

public final class EncodedBoolean implements EncodedValue {
    public final boolean value;

    public EncodedBoolean(boolean value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.BOOLEAN;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedBoolean && ((EncodedBoolean) o).value == this.value;
    }

    public final int hashCode() {
        return Boolean.hashCode(this.value);
    }
}
