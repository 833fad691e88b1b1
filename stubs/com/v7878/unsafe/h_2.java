// Stand-in for obfuscated outside code that no registry serves: raw memory copies through
// sun.misc.Unsafe.
package com.v7878.unsafe;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class h_2 {
    private static final Unsafe UNSAFE;

    static {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            UNSAFE = (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Copies bytes between two places; a null base means a native address. */
    public static void a(Object srcBase, long srcOffset, Object dstBase, long dstOffset, long bytes) {
        UNSAFE.copyMemory(srcBase, srcOffset, dstBase, dstOffset, bytes);
    }

    /** Copies elements of elementSize bytes, reversing the byte order of each. */
    public static void c(Object srcBase, long srcOffset, Object dstBase, long dstOffset, long bytes, long elementSize) {
        for (long element = 0; element < bytes; element += elementSize) {
            for (long i = 0; i < elementSize; i++) {
                byte b = UNSAFE.getByte(srcBase, srcOffset + element + i);
                UNSAFE.putByte(dstBase, dstOffset + element + elementSize - 1 - i, b);
            }
        }
    }
}
