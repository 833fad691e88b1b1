/*
 * Holds a register to test together with a branch offset, both fixed at construction. Neither
 * value is range-checked here.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class RelativeBranch extends Instruction {
    public final int register;
    public final int offset;

    public RelativeBranch(HiddenApiKind opcode, int register, int offset) {
        super(opcode);
        this.register = register;
        this.offset = offset;
    }
}
