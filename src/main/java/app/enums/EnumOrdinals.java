package app.enums;

/**
 * Enum constants stored as ints hold ordinal + 1, with 0 for none.
 */
public abstract class EnumOrdinals {

    public static int ordinal(int unboxed) {
        return unboxed - 1;
    }
}
