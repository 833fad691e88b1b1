/*
 * Extends the listed-register invoke with a second reference. The first reference keeps the type
 * its opcode gives. The second always reports PROTO, so a reader of reference2 can treat it as a
 * proto without consulting the opcode.
 */
package insn;

import hiddenapi.HiddenApiKind;
import ref.DualReferenceInstruction;
import ref.ReferenceInstruction;

/**
 * An invoke that also refers to a proto.
 */
public final class PolymorphicInvokeInstruction extends InvokeInstruction implements DualReferenceInstruction {
    public final Object reference2;

    public PolymorphicInvokeInstruction(HiddenApiKind opcode, int registerCount, int registerC, int registerD,
                                        int registerE, int registerF, int registerG, Object reference,
                                        Object reference2) {
        super(opcode, registerCount, registerC, registerD, registerE, registerF, registerG, reference);
        this.reference2 = reference2;
    }

    @Override
    public int referenceType2() {
        // This type is constant rather than taken from the opcode: whatever object was passed as
        // reference2, its reported type code is PROTO, which is 3.
        return ReferenceInstruction.PROTO;
    }

    @Override
    public Object reference2() {
        return reference2;
    }
}
