package app.writer;

import io.ByteWriter;

/**
 * Emits a position entry of a debug line program. line[0] is the requested line and line[1] the
 * one already emitted (-1 before the first, which becomes line_start); address[0] and address[1]
 * likewise. A special opcode carries both deltas when they fit, else the line and then the address
 * are advanced first.
 */
public final class LineNumberWriter implements Runnable {
    public final int[] line;
    public final int[] lineStart;
    public final int[] address;
    public final ByteWriter events;

    public LineNumberWriter(int[] line, int[] lineStart, int[] address, ByteWriter events) {
        this.line = line;
        this.lineStart = lineStart;
        this.address = address;
        this.events = events;
    }

    @Override
    public void run() {
        if (line[1] == -1) {
            lineStart[0] = line[0];
            line[1] = line[0];
        }
        int lineDelta = line[0] - line[1];
        if (lineDelta < -4 || lineDelta > 10) {
            // DBG_ADVANCE_LINE
            events.writeByte(0x02);
            events.writeSleb128(lineDelta);
            lineDelta = 0;
        }
        int addressDelta = address[0] - address[1];
        if (addressDelta > (0xff - 0x0a - (lineDelta + 4)) / 15) {
            // DBG_ADVANCE_PC
            events.writeByte(0x01);
            events.writeUleb128(addressDelta);
            addressDelta = 0;
        }
        // Special opcodes start at 0x0a; line deltas -4..10 step by 1 and address deltas by 15.
        events.writeByte(0x0a + (lineDelta + 4) + 15 * addressDelta);
        address[1] = address[0];
        line[1] = line[0];
    }
}
