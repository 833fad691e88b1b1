/*
 * Pairs an opcode with a single offset operand that is fixed once constructed.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class OffsetInstruction extends Instruction {
    public final int offset;

    public OffsetInstruction(HiddenApiKind opcode, int offset) {
        super(opcode);
        this.offset = offset;
    }
}
