/*
 * Common type for encoded constants. Each implementation reports which Encoding it is written as.
 */
package value;

import app.dex.Encoding;

public interface EncodedValue {
    Encoding type();
}
