package app.bits;

public final class BitUtils {

    public static char firstChar(String s) {
        return s.charAt(0);
    }

    /**
     * True when value lies in [0, 2^width - 1]. At width 32 every int fits.
     */
    public static boolean fitsUnsigned(int value, int width) {
        return (value & (-1 >>> (32 - width))) == value;
    }
}
