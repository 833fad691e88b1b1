package io;

import java.util.Arrays;

/**
 * A movable little-endian view on a growable buffer that several views share. position is
 * relative to offset, and the buffer's size is the highest absolute byte ever reached.
 */
public final class ByteWriter {
    public static final class Buffer {
        public byte[] array = new byte[256];
        public int size;
    }

    public final Buffer buffer;
    public int offset;
    public int position;

    public ByteWriter() {
        this(new Buffer(), 0, 0);
    }

    private ByteWriter(Buffer buffer, int offset, int position) {
        this.buffer = buffer;
        this.offset = offset;
        this.position = position;
    }

    /**
     * A new view whose origin is p bytes past this one's, starting at its own position 0.
     */
    public ByteWriter slice(int p) {
        return new ByteWriter(buffer, offset + p, 0);
    }

    /**
     * A new view with the same origin, positioned at p.
     */
    public ByteWriter viewAt(int p) {
        return new ByteWriter(buffer, offset, p);
    }

    public void seek(int p) {
        position = p;
    }

    /**
     * Moves past n bytes, leaving whatever they hold (zeros when never written).
     */
    public void skip(int n) {
        position += n;
        reach(offset + position);
    }

    public void align(int n) {
        while (position % n != 0) {
            writeByte(0);
        }
    }

    /**
     * Payloads must already sit on a 4-byte boundary: padding here would shift every unit after
     * the instruction count was taken.
     */
    public void alignPayload() {
        if (position % 4 != 0) {
            throw new IllegalStateException("Payload is not 4-byte aligned at " + position);
        }
    }

    public void writeByte(int value) {
        int at = offset + position;
        reach(at + 1);
        buffer.array[at] = (byte) value;
        position++;
    }

    public void writeShort(int value) {
        writeByte(value);
        writeByte(value >> 8);
    }

    public void writeInt(int value) {
        writeShort(value);
        writeShort(value >> 16);
    }

    public void writeBytes(byte[] bytes) {
        for (byte b : bytes) {
            writeByte(b);
        }
    }

    /**
     * The value is taken as unsigned 32-bit; for example, 300 gives 0xac 0x02.
     */
    public void writeUleb128(int value) {
        while ((value & ~0x7f) != 0) {
            writeByte(value & 0x7f | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    /**
     * For example, -1 gives 0x7f and 64 gives 0xc0 0x00.
     */
    public void writeSleb128(int value) {
        while (true) {
            int low = value & 0x7f;
            value >>= 7;
            if ((value == 0 && (low & 0x40) == 0) || (value == -1 && (low & 0x40) != 0)) {
                writeByte(low);
                return;
            }
            writeByte(low | 0x80);
        }
    }

    public byte[] readBytes(int n) {
        int at = offset + position;
        position += n;
        return Arrays.copyOfRange(buffer.array, at, at + n);
    }

    private void reach(int end) {
        if (end > buffer.array.length) {
            buffer.array = Arrays.copyOf(buffer.array, Math.max(end, buffer.array.length * 2));
        }
        if (end > buffer.size) {
            buffer.size = end;
        }
    }
}
