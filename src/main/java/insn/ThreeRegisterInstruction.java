/*
 * Holds three register operands, A, B and C, in the order they are passed to the constructor.
 * Nothing here checks their ranges, so any int is stored as given.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class ThreeRegisterInstruction extends Instruction {
    public final int registerA;
    public final int registerB;
    public final int registerC;

    public ThreeRegisterInstruction(HiddenApiKind opcode, int registerA, int registerB, int registerC) {
        super(opcode);
        this.registerA = registerA;
        this.registerB = registerB;
        this.registerC = registerC;
    }
}
