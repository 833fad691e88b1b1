// Stand-in for obfuscated outside code that no registry serves: a value layout, the carrier
// type, size, alignment and byte order of one element.
package com.v7878.foreign;

import java.nio.ByteOrder;

public final class j1 {
    public final Class<?> j;
    public final long byteSize;
    public final long h;
    public final ByteOrder k;

    public j1(Class<?> carrier, long byteSize, ByteOrder order) {
        this.j = carrier;
        this.byteSize = byteSize;
        this.h = byteSize;
        this.k = order;
    }

    @Override
    public String toString() {
        return j.getName() + byteSize * 8 + "(" + k + ")";
    }
}
