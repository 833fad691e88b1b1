/*
 * Checks the enums that map branch conditions, field access kinds and invoke kinds to opcodes from
 * HiddenApiKind. It covers lookup by opcode or descriptor char, condition negation, and the
 * messages for opcodes or descriptor chars with no mapping.
 */
package codegen;

import static hiddenapi.HiddenApiKind.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class OpcodeKindTest {
    @Test
    public void looksUpOpcodeKinds() {
        assertEquals(Condition.LT, Condition.fromOpcode(IF_LTZ));
        assertEquals(Condition.GE, Condition.LT.negate());
        assertEquals(IF_EQZ, Condition.EQ.opcode);
        assertEquals(IF_LEZ, Condition.GT.negate().opcode);
        FieldAccessKind wide = FieldAccessKind.forGetDescriptor('J');
        assertEquals(FieldAccessKind.GET_WIDE, wide);
        assertEquals(IGET_WIDE, wide.opcode);
        // For wide gets, rangeOpcode holds the static form SGET_WIDE, while opcode holds the
        // instance form.
        assertEquals(SGET_WIDE, wide.rangeOpcode);
        assertEquals(IPUT, FieldAccessKind.forPutDescriptor('F').opcode);
        assertEquals(INVOKE_STATIC, InvokeKind.STATIC.invokeOpcode);
        assertEquals(INVOKE_STATIC_RANGE, InvokeKind.STATIC.rangeOpcode);
    }

    @Test
    public void mappingsAreConsistentAndRefuseUnknownInput() {
        // For every condition, the opcode lookup round-trips, negate never returns the same
        // condition, and negating twice gives the condition back.
        for (Condition c : Condition.values()) {
            assertEquals(c, Condition.fromOpcode(c.opcode));
            assertNotEquals(c, c.negate());
            assertEquals(c, c.negate().negate());
        }
        // EQ.opcode is the zero-compare IF_EQZ, yet the two-register IF_NE also maps to NE, so
        // lookup accepts both forms.
        assertEquals(Condition.NE, Condition.fromOpcode(IF_NE));
        assertEquals("Unexpected opcode: GOTO",
                assertThrows(IllegalArgumentException.class, () -> Condition.fromOpcode(GOTO)).getMessage());
        // A '[' descriptor (an array) maps to the object kinds, both for get and for put.
        assertEquals(FieldAccessKind.GET_OBJECT, FieldAccessKind.forGetDescriptor('['));
        assertEquals(FieldAccessKind.PUT_OBJECT, FieldAccessKind.forPutDescriptor('['));
        assertEquals("Unexpected descriptor: V",
                assertThrows(IllegalArgumentException.class, () -> FieldAccessKind.forPutDescriptor('V')).getMessage());
        assertEquals("Unexpected descriptor: V",
                assertThrows(IllegalArgumentException.class, () -> FieldAccessKind.forGetDescriptor('V')).getMessage());
    }
}
