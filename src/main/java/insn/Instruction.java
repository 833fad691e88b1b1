/*
 * Base of all instructions. It keeps the opcode, and unitCount derives the code-unit length from
 * the opcode's format id.
 */
package insn;

import format.Formats;
import hiddenapi.HiddenApiKind;

public abstract class Instruction {
    public final HiddenApiKind opcode;

    protected Instruction(HiddenApiKind opcode) {
        this.opcode = opcode;
    }

    /**
     * The size in 16-bit code units.
     */
    public int unitCount() {
        return Formats.sizeOf(opcode.size);
    }
}
