/*
 * Holds registers A and B plus one pool reference. referenceType reads the opcode's referenceType,
 * so the class of the reference object plays no part in how the instruction is classified.
 */
package insn;

import hiddenapi.HiddenApiKind;
import ref.ReferenceInstruction;

public final class TwoRegisterReferenceInstruction extends Instruction implements ReferenceInstruction {
    public final int registerA;
    public final int registerB;
    public final Object reference;

    public TwoRegisterReferenceInstruction(HiddenApiKind opcode, int registerA, int registerB, Object reference) {
        super(opcode);
        this.registerA = registerA;
        this.registerB = registerB;
        this.reference = reference;
    }

    @Override
    public int referenceType() {
        return opcode.referenceType;
    }

    @Override
    public Object reference() {
        return reference;
    }
}
