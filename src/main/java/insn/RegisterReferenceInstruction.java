/*
 * Holds one register and one pool reference. As in the other reference forms here, the reported
 * reference type is read from the opcode and not from the reference object itself.
 */
package insn;

import hiddenapi.HiddenApiKind;
import ref.ReferenceInstruction;

public final class RegisterReferenceInstruction extends Instruction implements ReferenceInstruction {
    public final int register;
    public final Object reference;

    public RegisterReferenceInstruction(HiddenApiKind opcode, int register, Object reference) {
        super(opcode);
        this.register = register;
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
