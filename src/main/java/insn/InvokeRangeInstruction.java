/*
 * Holds an invoke whose arguments are a run of registerCount registers starting at startRegister,
 * plus one pool item. The polymorphic subclass in this package adds a second reference on top of
 * it.
 */
package insn;

import hiddenapi.HiddenApiKind;
import ref.ReferenceInstruction;

public class InvokeRangeInstruction extends Instruction implements ReferenceInstruction {
    public final int startRegister;
    public final int registerCount;
    public final Object reference;

    public InvokeRangeInstruction(HiddenApiKind opcode, int startRegister, int registerCount, Object reference) {
        super(opcode);
        this.startRegister = startRegister;
        this.registerCount = registerCount;
        this.reference = reference;
    }

    @Override
    public int referenceType() {
        // The kind of pool item comes from the opcode, not from the reference object, so a caller
        // must pair each opcode with a matching reference.
        return opcode.referenceType;
    }

    @Override
    public Object reference() {
        return reference;
    }
}
