/*
 * Numbers instruction formats by id. Formats.sizeOf and FormatChecks.isPayload switch on these
 * ids, and HiddenApiKind stores one per opcode.
 */
package enums;

/**
 * Instruction format ids. Each id is the format's ordinal plus one.
 */
public final class FormatKind {
    public static final int F10T = 1;
    public static final int F10X = 2;
    public static final int F11N = 3;
    public static final int F20T = 8;
    public static final int F21C = 10;
    public static final int F21T = 14;
    public static final int F22C = 16;
    public static final int F22T = 18;
    public static final int F30T = 21;
    public static final int F31T = 24;
    public static final int F35C = 27;
    public static final int F3RC = 28;
    public static final int PACKED_PAYLOAD = 37;
    public static final int SPARSE_PAYLOAD = 38;

    private FormatKind() {}

    /**
     * Example: F10T's id 1 gives ordinal 0, and SPARSE_PAYLOAD's 38 gives 37.
     */
    public static int ordinalOf(int id) {
        return id - 1;
    }
}
