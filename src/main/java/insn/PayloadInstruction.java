package insn;

import enums.FormatKind;
import hiddenapi.HiddenApiKind;
import java.util.NavigableSet;

public final class PayloadInstruction extends Instruction {
    public final NavigableSet<SwitchTarget> elements;

    public PayloadInstruction(HiddenApiKind opcode, NavigableSet<SwitchTarget> elements) {
        super(opcode);
        this.elements = elements;
    }

    /**
     * A packed payload stores the first key and one target per element; a sparse payload stores a
     * key and a target per element.
     */
    @Override
    public int unitCount() {
        int n = elements.size();
        return opcode.size == FormatKind.PACKED_PAYLOAD ? 4 + 2 * n : 2 + 4 * n;
    }
}
