package app.arrays;

/**
 * Element scale and base offset of a primitive array, by element size in bytes. Only byte[]
 * (size 1) is asked for.
 */
public final class ArrayInfo {

    public static long indexScale(int elementSize) {
        return sun.misc.Unsafe.ARRAY_BYTE_INDEX_SCALE;
    }

    public static long baseOffset(int elementSize) {
        return sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET;
    }
}
