/*
 * Builds a sparse-switch payload instruction on demand, pairing each explicit key with its
 * target's offset from the origin label. Positions are read through the layout each time get runs,
 * and the entries go into a sorted set of SwitchTarget.
 */
package codegen;

import hiddenapi.HiddenApiKind;
import insn.Instruction;
import insn.PayloadInstruction;
import insn.SwitchTarget;
import java.util.Collections;
import java.util.TreeSet;
import java.util.function.Supplier;

public final class SparseSwitchPayloadSupplier implements Supplier<Instruction> {
    public final SectionLayout context;
    public final Object[] targets;
    public final int[] keys;
    public final Object origin;

    public SparseSwitchPayloadSupplier(SectionLayout context, Object[] targets, int[] keys, Label origin) {
        this.context = context;
        this.targets = targets;
        this.keys = keys;
        this.origin = origin;
    }

    @Override
    public Instruction get() {
        TreeSet<SwitchTarget> switchTargets = new TreeSet<>();
        for (int i = 0; i < this.targets.length; i++) {
            // keys and targets are read in parallel; a keys array shorter than targets throws
            // ArrayIndexOutOfBoundsException.
            int key = this.keys[i];
            Object target = this.targets[i];
            int originPosition = this.context.labelFor(this.origin).position;
            // A target at 64 and an origin at 10 give an offset of 54.
            int offset = this.context.labelFor(target).position - originPosition;
            switchTargets.add(new SwitchTarget(key, offset));
        }
        return new PayloadInstruction(HiddenApiKind.SPARSE_SWITCH_PAYLOAD, Collections.unmodifiableNavigableSet(switchTargets));
    }
}
