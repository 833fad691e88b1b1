/*
 * Holds two register operands, A and B, in the order the constructor receives them. No range check
 * is made, so any int is accepted.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class TwoRegisterInstruction extends Instruction {
    public final int registerA;
    public final int registerB;

    public TwoRegisterInstruction(HiddenApiKind opcode, int registerA, int registerB) {
        super(opcode);
        this.registerA = registerA;
        this.registerB = registerB;
    }
}
