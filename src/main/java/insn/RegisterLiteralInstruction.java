/*
 * Pairs one register with a 32-bit int literal. The wide form in this package keeps its literal as
 * a long instead.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class RegisterLiteralInstruction extends Instruction {
    public final int register;
    public final int literal;

    public RegisterLiteralInstruction(HiddenApiKind opcode, int register, int literal) {
        super(opcode);
        this.register = register;
        this.literal = literal;
    }
}
