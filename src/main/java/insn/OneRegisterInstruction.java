/*
 * Pairs an opcode with a single register operand that is fixed at construction and exposed as a
 * public field.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class OneRegisterInstruction extends Instruction {
    public final int register;

    public OneRegisterInstruction(HiddenApiKind opcode, int register) {
        super(opcode);
        this.register = register;
    }
}
