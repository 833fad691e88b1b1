package app.helper;

import io.ByteWriter;

/**
 * Emits the address advance still pending in a debug line program: address[0] is the current
 * address and address[1] the one already emitted.
 */
public final class DebugRunnable implements Runnable {
    public final int id;
    public final int[] address;
    public final ByteWriter events;

    public DebugRunnable(int id, int[] address, ByteWriter events) {
        this.id = id;
        this.address = address;
        this.events = events;
    }

    @Override
    public void run() {
        int delta = address[0] - address[1];
        if (delta != 0) {
            // DBG_ADVANCE_PC
            events.writeByte(0x01);
            events.writeUleb128(delta);
            address[1] = address[0];
        }
    }
}
