/*
 * Exposes the internal buffer without copying; only its first size() bytes hold written data.
 */
package app.walk;

import java.io.ByteArrayOutputStream;

public final class ExposedByteStream extends ByteArrayOutputStream {
    public final byte[] getBuffer() {
        return this.buf;
    }

    public ExposedByteStream(int size) {
        super(size);
    }
}
