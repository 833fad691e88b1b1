package app.util;

/**
 * Each check throws IllegalArgumentException when its value is not allowed.
 */
public abstract class Checks {

    // PUBLIC, PRIVATE, PROTECTED, STATIC, FINAL, INTERFACE, ABSTRACT, SYNTHETIC, ANNOTATION, ENUM
    private static final int CLASS_FLAGS = 0x761F;

    // PUBLIC, PRIVATE, PROTECTED, STATIC, FINAL, VOLATILE, TRANSIENT, SYNTHETIC, ENUM
    private static final int FIELD_FLAGS = 0x50DF;

    /** Class access flags. */
    public static void checkFlags(int flags) {
        if ((flags & ~CLASS_FLAGS) != 0) {
            throw new IllegalArgumentException("Invalid class flags: 0x" + Integer.toHexString(flags));
        }
    }

    /** Field access flags. */
    public static void checkMemberModifiers(int modifiers) {
        if ((modifiers & ~FIELD_FLAGS) != 0) {
            throw new IllegalArgumentException("Invalid field flags: 0x" + Integer.toHexString(modifiers));
        }
    }

    /** A handler address, which is unsigned. */
    public static void checkModifiers(int address) {
        if (address < 0) {
            throw new IllegalArgumentException("Invalid address: 0x" + Integer.toHexString(address));
        }
    }
}
