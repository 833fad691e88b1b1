/*
 * Turns an instruction position into a relative branch: the offset is the target's label position,
 * looked up through the layout, minus the given position. A zero offset throws
 * IllegalStateException.
 */
package codegen;

import hiddenapi.HiddenApiKind;
import insn.Instruction;
import insn.RelativeBranch;
import java.util.function.IntFunction;

public final class BranchOffsetFunction implements IntFunction<Instruction> {
	public final SectionLayout context;
	public final HiddenApiKind opcode;
	public final int register;
	public final Object target;

	public BranchOffsetFunction(SectionLayout context, HiddenApiKind opcode, int register, Object target) {
		this.context = context;
		this.opcode = opcode;
		this.register = register;
		this.target = target;
	}

	@Override
	public Instruction apply(int position) {
		// For example, a target at 40 and a branch at 34 give an offset of 6.
		int offset = context.labelFor(target).position - position;
		if (offset == 0) {
			throw new IllegalStateException("Zero branch offset is not allowed");
		}
		return new RelativeBranch(opcode, register, offset);
	}
}
