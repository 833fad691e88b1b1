/*
 * Stands for an opcode with no operands and carries only what the base class keeps.
 */
package insn;

import hiddenapi.HiddenApiKind;

public final class SimpleInstruction extends Instruction {
    public SimpleInstruction(HiddenApiKind opcode) {
        super(opcode);
    }
}
