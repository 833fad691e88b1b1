/*
 * Pairs each field read and write variant with an instance opcode and a static opcode, and picks
 * the variant from a type descriptor character. forGetDescriptor and forPutDescriptor use the same
 * mapping. Boolean, char, short and byte each get their own variant. Int and float share the plain
 * one, long and double share the wide one, and arrays and references take the object one.
 */
package codegen;

import hiddenapi.HiddenApiKind;
import app.util.CodeUtils;

public enum FieldAccessKind {
    GET (HiddenApiKind.IGET, HiddenApiKind.SGET),
    GET_WIDE (HiddenApiKind.IGET_WIDE, HiddenApiKind.SGET_WIDE),
    GET_OBJECT (HiddenApiKind.IGET_OBJECT, HiddenApiKind.SGET_OBJECT),
    GET_BOOLEAN (HiddenApiKind.IGET_BOOLEAN, HiddenApiKind.SGET_BOOLEAN),
    GET_BYTE (HiddenApiKind.IGET_BYTE, HiddenApiKind.SGET_BYTE),
    GET_CHAR (HiddenApiKind.IGET_CHAR, HiddenApiKind.SGET_CHAR),
    GET_SHORT (HiddenApiKind.IGET_SHORT, HiddenApiKind.SGET_SHORT),
    PUT (HiddenApiKind.IPUT, HiddenApiKind.SPUT),
    PUT_WIDE (HiddenApiKind.IPUT_WIDE, HiddenApiKind.SPUT_WIDE),
    PUT_OBJECT (HiddenApiKind.IPUT_OBJECT, HiddenApiKind.SPUT_OBJECT),
    PUT_BOOLEAN (HiddenApiKind.IPUT_BOOLEAN, HiddenApiKind.SPUT_BOOLEAN),
    PUT_BYTE (HiddenApiKind.IPUT_BYTE, HiddenApiKind.SPUT_BYTE),
    PUT_CHAR (HiddenApiKind.IPUT_CHAR, HiddenApiKind.SPUT_CHAR),
    PUT_SHORT (HiddenApiKind.IPUT_SHORT, HiddenApiKind.SPUT_SHORT);

    public final HiddenApiKind opcode;
    /**
     * Holds the second constructor argument, the SGET or SPUT form, while opcode holds the IGET or
     * IPUT form.
     */
    public final HiddenApiKind rangeOpcode;

    FieldAccessKind (HiddenApiKind opcode, HiddenApiKind rangeOpcode) {
        this.opcode = opcode;
        this.rangeOpcode = rangeOpcode;
    }

    /**
     * For example, 'J' gives GET_WIDE and '[' gives GET_OBJECT; lowercase or unknown characters
     * fall to the default.
     */
    public static FieldAccessKind forGetDescriptor (char descriptor) {
        switch (descriptor) {
            case 'Z': return FieldAccessKind.GET_BOOLEAN;
            case 'C': return FieldAccessKind.GET_CHAR;
            case 'S': return FieldAccessKind.GET_SHORT;
            case 'B': return FieldAccessKind.GET_BYTE;
            case 'I':
            // 'I' and 'F' are both 32-bit values and share the plain variant, while the 64-bit 'J'
            // and 'D' take the wide one.
            case 'F': return FieldAccessKind.GET;
            case 'J':
            case 'D': return FieldAccessKind.GET_WIDE;
            case '[':
            case 'L': return FieldAccessKind.GET_OBJECT;
            default:
                // Any other character goes to unexpectedDescriptor. If that call returns, throw
                // null raises a NullPointerException, which also lets the compiler accept a switch
                // with no return on this path.
                CodeUtils.unexpectedDescriptor(descriptor);
                throw null;
        }
    }

    /**
     * Mirrors forGetDescriptor with the PUT variants, so 'D' gives PUT_WIDE and 'L' gives
     * PUT_OBJECT.
     */
    public static FieldAccessKind forPutDescriptor (char descriptor) {
        switch (descriptor) {
            case 'Z': return FieldAccessKind.PUT_BOOLEAN;
            case 'C': return FieldAccessKind.PUT_CHAR;
            case 'S': return FieldAccessKind.PUT_SHORT;
            case 'B': return FieldAccessKind.PUT_BYTE;
            case 'I':
            case 'F': return FieldAccessKind.PUT;
            case 'J':
            case 'D': return FieldAccessKind.PUT_WIDE;
            case '[':
            case 'L': return FieldAccessKind.PUT_OBJECT;
            default:
                CodeUtils.unexpectedDescriptor(descriptor);
                throw null;
        }
    }
}
