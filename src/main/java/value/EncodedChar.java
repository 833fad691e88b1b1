/*
 * Holds a UTF-16 char as the CHAR encoding. equals and hashCode compare the char value, so equal
 * characters match in hashed collections.
 */
package value;

import app.dex.Encoding;

public final class EncodedChar implements EncodedValue {
    public final char value;

    public EncodedChar(char value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.CHAR;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedChar && ((EncodedChar) o).value == this.value;
    }

    public final int hashCode() {
        return Character.hashCode(this.value);
    }
}
