// Stand-in for obfuscated outside code that no registry serves: argument checks of the memory
// access helpers.
package com.v7878.foreign;

public final class d1_2 {

    public static long d(long value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException("Negative " + name + ": " + value);
        }
        return value;
    }

    public static void b(j1 layout, String message) {
        if (layout.h > layout.byteSize) {
            throw new IllegalArgumentException(message);
        }
    }
}
