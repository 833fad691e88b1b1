/*
 * Pairs one register with a 64-bit literal held as a long, where RegisterLiteralInstruction holds
 * only an int.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class WideLiteralInstruction extends Instruction {
    public final int register;
    public final long literal;

    public WideLiteralInstruction(HiddenApiKind opcode, int register, long literal) {
        super(opcode);
        this.register = register;
        this.literal = literal;
    }
}
