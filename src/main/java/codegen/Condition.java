/*
 * Maps the six comparison conditions to branch opcodes and back, and gives each condition's
 * opposite for building inverted branches.
 */
package codegen;

import hiddenapi.HiddenApiKind;

public enum Condition {
    EQ (HiddenApiKind.IF_EQ, HiddenApiKind.IF_EQZ),
    NE (HiddenApiKind.IF_NE, HiddenApiKind.IF_NEZ),
    LT (HiddenApiKind.IF_LT, HiddenApiKind.IF_LTZ),
    GE (HiddenApiKind.IF_GE, HiddenApiKind.IF_GEZ),
    GT (HiddenApiKind.IF_GT, HiddenApiKind.IF_GTZ),
    LE (HiddenApiKind.IF_LE, HiddenApiKind.IF_LEZ);

    public final HiddenApiKind opcode;

    Condition (HiddenApiKind compare, HiddenApiKind zeroCompare) {
        // Only the zero-compare form is stored, so opcode is IF_LTZ for LT; the compare argument
        // is not kept.
        this.opcode = zeroCompare;
    }

    /**
     * Both forms of a test give the same condition: IF_GE and IF_GEZ both give GE. Any other
     * opcode throws IllegalArgumentException.
     */
    public static Condition fromOpcode(HiddenApiKind opcode) {
        return switch (opcode) {
            case IF_EQ, IF_EQZ -> Condition.EQ;
            case IF_NE, IF_NEZ -> Condition.NE;
            case IF_LT, IF_LTZ -> Condition.LT;
            case IF_GE, IF_GEZ -> Condition.GE;
            case IF_GT, IF_GTZ -> Condition.GT;
            case IF_LE, IF_LEZ -> Condition.LE;
            default -> throw new IllegalArgumentException("Unexpected opcode: " + opcode);
        };
    }

    /**
     * The pairs are mutual (LT gives GE and GE gives LT), so negating twice returns the original.
     */
    public Condition negate() {
        return switch (this) {
            case EQ -> Condition.NE;
            case NE -> Condition.EQ;
            case LT -> Condition.GE;
            case GE -> Condition.LT;
            case GT -> Condition.LE;
            case LE -> Condition.GT;
        };
    }
}
