/*
 * Builds a packed-switch payload instruction on demand, turning consecutive keys from firstKey
 * into branch offsets measured from the origin label. Positions are read through the layout each
 * time get runs, so the result follows the current layout.
 */
package codegen;

import hiddenapi.HiddenApiKind;
import insn.Instruction;
import insn.PayloadInstruction;
import insn.SwitchTarget;
import java.util.Collections;
import java.util.TreeSet;
import java.util.function.Supplier;

public final class PackedSwitchPayloadSupplier implements Supplier<Instruction> {
    public final SectionLayout context;
    public final Object[] targets;
    public final int firstKey;
    public final Object origin;

    public PackedSwitchPayloadSupplier(SectionLayout context, Object[] targets, int firstKey, Label origin) {
        this.context = context;
        this.targets = targets;
        this.firstKey = firstKey;
        this.origin = origin;
    }

    @Override
    public Instruction get() {
        TreeSet<SwitchTarget> switchTargets = new TreeSet<>();
        for (int i = 0; i < this.targets.length; i++) {
            // Keys are consecutive: with firstKey 5, targets[0] gets key 5 and targets[2] gets key
            // 7.
            int key = this.firstKey + i;
            Object target = this.targets[i];
            int originPosition = this.context.labelFor(this.origin).position;
            // The offset is relative to the origin; a target at 50 and an origin at 20 give 30.
            int offset = this.context.labelFor(target).position - originPosition;
            switchTargets.add(new SwitchTarget(key, offset));
        }
        return new PayloadInstruction(HiddenApiKind.PACKED_SWITCH_PAYLOAD, Collections.unmodifiableNavigableSet(switchTargets));
    }
}
