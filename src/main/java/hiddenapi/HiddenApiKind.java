/*
 * Lists the opcodes that can be emitted, each with its opcode value, its format id (stored in the
 * field named size) and a reference type. Instruction.unitCount passes size to Formats.sizeOf to
 * get the length in code units. InvokeInstruction returns referenceType, which IndexCollector and
 * PoolBuilder switch on to register the target. AccessFlagResolver copies each value into its
 * table.
 */
package hiddenapi;

import static enums.FormatKind.*;
import static ref.ReferenceInstruction.FIELD;
import static ref.ReferenceInstruction.METHOD;

/**
 * Dalvik opcodes: value, format id ({@code size}) and reference type (0 for none).
 */
public enum HiddenApiKind {
    NOP(0x00, F10X),
    RETURN_VOID(0x0e, F10X),
    CONST_4(0x12, F11N),
    GOTO(0x28, F10T),
    GOTO_16(0x29, F20T),
    GOTO_32(0x2a, F30T),
    /**
     * Both switch opcodes use F31T, whose 32-bit offset points at a payload item.
     */
    PACKED_SWITCH(0x2b, F31T),
    SPARSE_SWITCH(0x2c, F31T),
    /**
     * F22T compares two registers, while the F21T forms below compare one register with zero.
     */
    IF_EQ(0x32, F22T),
    IF_NE(0x33, F22T),
    IF_LT(0x34, F22T),
    IF_GE(0x35, F22T),
    IF_GT(0x36, F22T),
    IF_LE(0x37, F22T),
    IF_EQZ(0x38, F21T),
    IF_NEZ(0x39, F21T),
    IF_LTZ(0x3a, F21T),
    IF_GEZ(0x3b, F21T),
    IF_GTZ(0x3c, F21T),
    IF_LEZ(0x3d, F21T),
    IGET(0x52, F22C, FIELD),
    IGET_WIDE(0x53, F22C, FIELD),
    IGET_OBJECT(0x54, F22C, FIELD),
    IGET_BOOLEAN(0x55, F22C, FIELD),
    IGET_BYTE(0x56, F22C, FIELD),
    IGET_CHAR(0x57, F22C, FIELD),
    IGET_SHORT(0x58, F22C, FIELD),
    IPUT(0x59, F22C, FIELD),
    IPUT_WIDE(0x5a, F22C, FIELD),
    IPUT_OBJECT(0x5b, F22C, FIELD),
    IPUT_BOOLEAN(0x5c, F22C, FIELD),
    IPUT_BYTE(0x5d, F22C, FIELD),
    IPUT_CHAR(0x5e, F22C, FIELD),
    IPUT_SHORT(0x5f, F22C, FIELD),
    SGET(0x60, F21C, FIELD),
    SGET_WIDE(0x61, F21C, FIELD),
    SGET_OBJECT(0x62, F21C, FIELD),
    SGET_BOOLEAN(0x63, F21C, FIELD),
    SGET_BYTE(0x64, F21C, FIELD),
    SGET_CHAR(0x65, F21C, FIELD),
    SGET_SHORT(0x66, F21C, FIELD),
    SPUT(0x67, F21C, FIELD),
    SPUT_WIDE(0x68, F21C, FIELD),
    SPUT_OBJECT(0x69, F21C, FIELD),
    SPUT_BOOLEAN(0x6a, F21C, FIELD),
    SPUT_BYTE(0x6b, F21C, FIELD),
    SPUT_CHAR(0x6c, F21C, FIELD),
    SPUT_SHORT(0x6d, F21C, FIELD),
    /**
     * The F35C invokes list their argument registers one by one, while the F3RC forms below pass a
     * contiguous range; both report registerCount.
     */
    INVOKE_VIRTUAL(0x6e, F35C, METHOD),
    INVOKE_SUPER(0x6f, F35C, METHOD),
    INVOKE_DIRECT(0x70, F35C, METHOD),
    INVOKE_STATIC(0x71, F35C, METHOD),
    INVOKE_INTERFACE(0x72, F35C, METHOD),
    INVOKE_VIRTUAL_RANGE(0x74, F3RC, METHOD),
    INVOKE_SUPER_RANGE(0x75, F3RC, METHOD),
    INVOKE_DIRECT_RANGE(0x76, F3RC, METHOD),
    INVOKE_STATIC_RANGE(0x77, F3RC, METHOD),
    INVOKE_INTERFACE_RANGE(0x78, F3RC, METHOD),
    /**
     * The payload values fill a whole 16-bit unit as the payload's ident, rather than an 8-bit
     * opcode.
     */
    PACKED_SWITCH_PAYLOAD(0x0100, PACKED_PAYLOAD),
    SPARSE_SWITCH_PAYLOAD(0x0200, SPARSE_PAYLOAD);

    public final int value;
    public final int size;
    public final int flags;
    public final int referenceType;

    /**
     * A reference type of 0 matches no case in the collectors' switches, so such opcodes register
     * nothing.
     */
    HiddenApiKind(int value, int size) {
        this(value, size, 0);
    }

    HiddenApiKind(int value, int size, int referenceType) {
        this.value = value;
        this.size = size;
        // flags is 0 for every constant, since neither constructor takes a value for it.
        this.flags = 0;
        this.referenceType = referenceType;
    }
}
