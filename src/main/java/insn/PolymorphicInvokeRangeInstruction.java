/*
 * Works like the listed-register polymorphic invoke but on the range form, so the arguments are
 * startRegister through startRegister + registerCount - 1. The second reference is typed PROTO
 * whatever the opcode.
 */
package insn;

import hiddenapi.HiddenApiKind;
import ref.DualReferenceInstruction;
import ref.ReferenceInstruction;

/**
 * A range invoke that also refers to a proto.
 */
public final class PolymorphicInvokeRangeInstruction extends InvokeRangeInstruction implements DualReferenceInstruction {
    public final Object reference2;

    public PolymorphicInvokeRangeInstruction(HiddenApiKind opcode, int startRegister, int registerCount,
                                             Object reference, Object reference2) {
        super(opcode, startRegister, registerCount, reference);
        this.reference2 = reference2;
    }

    @Override
    public int referenceType2() {
        // This is fixed, like its listed-register sibling, so both polymorphic forms classify
        // reference2 the same way.
        return ReferenceInstruction.PROTO;
    }

    @Override
    public Object reference2() {
        return reference2;
    }
}
