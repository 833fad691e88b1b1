/*
 * Holds a Java string as the STRING encoding. Two instances are equal exactly when their strings
 * are equal.
 */
package value;

import app.dex.Encoding;

import java.util.Objects;

public final class EncodedString implements EncodedValue {
    public final String value;

    public EncodedString(String value) {
        // Null is refused because equals and hashCode call methods on the string.
        Objects.requireNonNull(value);
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.STRING;
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof EncodedString && this.value.equals(((EncodedString) o).value);
    }

    public final int hashCode() {
        return this.value.hashCode();
    }
}
