/*
 * Holds a double as the DOUBLE encoding. Equality is decided on raw bits rather than numeric
 * comparison.
 */
package value;

import app.dex.Encoding;

public final class EncodedDouble implements EncodedValue {
    public final double value;

    public EncodedDouble(double value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.DOUBLE;
    }

    public final boolean equals(Object o) {
        // Raw bits make a NaN equal a NaN with the same bit pattern, and make 0.0 differ from
        // -0.0, where == would say the reverse in both cases. hashCode uses the same bits, so the
        // two stay consistent.
        return o == this || o instanceof EncodedDouble && Double.doubleToRawLongBits(((EncodedDouble) o).value) == Double.doubleToRawLongBits(this.value);
    }

    public final int hashCode() {
        return Long.hashCode(Double.doubleToRawLongBits(this.value));
    }
}
