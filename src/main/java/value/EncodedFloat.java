/*
 * Holds a float as the FLOAT encoding, with equality and hashing on the raw bit pattern.
 */
package value;

import app.dex.Encoding;

public final class EncodedFloat implements EncodedValue {
    public final float value;

    public EncodedFloat(float value) {
        this.value = value;
    }

    @Override
    public Encoding type() {
        return Encoding.FLOAT;
    }

    public final boolean equals(Object o) {
        // Comparing raw bits means identical NaNs are equal and 0.0 is not equal to -0.0. hashCode
        // uses the same bits, so it agrees with this.
        return o == this || o instanceof EncodedFloat && Float.floatToRawIntBits(((EncodedFloat) o).value) == Float.floatToRawIntBits(this.value);
    }

    public final int hashCode() {
        return Float.floatToRawIntBits(this.value);
    }
}
