package app.util;

import hiddenapi.HiddenApiKind;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;

public abstract class CodeUtils {

    /**
     * Adds each element of items, not the list itself.
     */
    public static <T> void addAll(Collection<T> c, List<? extends T> items) {
        c.addAll(items);
    }

    public static <T> NavigableSet<T> unmodifiableNavigable(NavigableSet<T> s) {
        return Collections.unmodifiableNavigableSet(s);
    }

    public static <T> List<T> unmodifiableCopy(List<? extends T> l) {
        return List.copyOf(l);
    }

    /**
     * Throws unless op has the given format id.
     */
    public static void checkOpcode(HiddenApiKind op, String format, int formatId) {
        if (op.size != formatId) {
            throw new IllegalArgumentException("Opcode " + op + " is not of format " + format);
        }
    }

    /**
     * Always throws.
     */
    public static void unexpectedDescriptor(char c) {
        throw new IllegalArgumentException("Unexpected descriptor: " + c);
    }

    /**
     * True when value fits in a signed field of the given width, e.g. -128..127 for 8 bits.
     */
    public static boolean fitsInBits(int value, int bits) {
        int shift = 32 - bits;
        return value << shift >> shift == value;
    }
}
