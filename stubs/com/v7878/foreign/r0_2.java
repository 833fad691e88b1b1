// Stand-in for obfuscated outside code that no registry serves: a native memory segment, an
// address and a size in a session.
package com.v7878.foreign;

import java.util.Objects;

public final class r0_2 {
    public final long address;
    public final long byteSize;
    public final q0_2 e;

    public r0_2(long address, long byteSize, q0_2 session) {
        this.address = address;
        this.byteSize = byteSize;
        this.e = session;
    }

    /** The base address. */
    public long x() {
        return address;
    }

    /** Checks that [offset, offset + length) lies inside the segment. */
    public void n(long offset, long length, boolean readOnly) {
        Objects.checkFromIndexSize(offset, length, byteSize);
    }

    @Override
    public String toString() {
        return "MemorySegment{ address: 0x" + Long.toHexString(address) + ", byteSize: " + byteSize + " }";
    }
}
