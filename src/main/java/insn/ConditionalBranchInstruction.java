/*
 * Holds a conditional branch: its opcode, registers A and B, and the branch offset. It implements
 * no reference interface, so the collectors register nothing for it.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class ConditionalBranchInstruction extends Instruction {
    public final int registerA;
    public final int registerB;
    public final int offset;

    public ConditionalBranchInstruction(HiddenApiKind opcode, int registerA, int registerB, int offset) {
        super(opcode);
        this.registerA = registerA;
        this.registerB = registerB;
        this.offset = offset;
    }
}
