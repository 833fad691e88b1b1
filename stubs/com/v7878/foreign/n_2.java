// Stand-in for obfuscated outside code that no registry serves: the predefined value layouts.
package com.v7878.foreign;

import java.nio.ByteOrder;

public final class n_2 {
    /** One byte in native order. */
    public static final j1 b = new j1(byte.class, 1, ByteOrder.nativeOrder());
}
