package codegen;

import hiddenapi.HiddenApiKind;
import insn.Instruction;
import insn.OffsetInstruction;
import insn.RelativeBranch;
import app.util.CodeUtils;
import format.Formats;
import java.util.Collections;
import java.util.List;

/**
 * An element representing a conditional branch into a {@link Label} item,
 * resolved when {@link #getItems()} is invoked.
 *
 */
public final class ConditionalBranchItem implements Item {
	public final SectionLayout context;
	public final int register;
	public final Condition condition;
	public final Object object;
	public Label start;
	public Label end;

	/**
	 * Constructor of a {@code ConditionalBranchItem}
	 *
	 * @param object the target of this element
	 * @param condition the branch condition
	 * @param register the register to pass to the conditional.
	 */
	public ConditionalBranchItem (SectionLayout context, Object object, Condition condition, int register) {
		// The condition's opcode is the one emitted; its negation is used when a goto has to be
		// added.
		this.context = context;
		this.object = object;
		this.condition = condition;
		this.register = register;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Instruction> getItems() {
		int offset = this.end.position - this.start.position;
		if (offset == 0 && SectionLayout.areEquivalent(this.start, this.end)) {
			// A branch to the next instruction is a no-op
			return Collections.emptyList();
		}
		if (offset == 0) {
			// The inverted branch skips a goto that jumps back to it
			HiddenApiKind skip = this.condition.negate().opcode;
			// The conditional branch takes 2 units, so the skip lands just past the goto. The
			// goto's offset of -2 jumps back to the start of this item.
			int delta = 2 + Formats.sizeOf(HiddenApiKind.GOTO.size);
			return Collections.unmodifiableList(List.of(new RelativeBranch(skip, register, delta), new OffsetInstruction(HiddenApiKind.GOTO, -2)));
		}
        if (!CodeUtils.fitsInBits(offset, 16)) {
			// Out of 16-bit range: the inverted branch skips a goto_32, whose offset
			// is reduced by the 2 units of the branch placed before it
			HiddenApiKind skip = this.condition.negate().opcode;
			int delta = 2 + Formats.sizeOf(HiddenApiKind.GOTO_32.size);
			return Collections.unmodifiableList(List.of(new RelativeBranch(skip, register, delta), new OffsetInstruction(HiddenApiKind.GOTO_32, offset - 2)));
		}
		// Offsets within 16 bits are emitted as a single 2-unit branch.
		return Collections.unmodifiableList(List.of(new RelativeBranch(this.condition.opcode, this.register, offset)));
	}

	@Override
	public void setLabel (Label label) {
		this.start = label;
		// The target is resolved when the label is set. The start and end labels must both be set
		// before getSize or getItems is called.
		this.end = this.context.labelFor(object);
	}

	@Override
	public int getSize() {
		// This must mirror getItems for each case: 0 for a no-op, the goto size plus 2 when a goto
		// is added, and 2 otherwise.
		int offset = this.end.position - this.start.position;
		if (offset == 0 && SectionLayout.areEquivalent(this.start, this.end)) {
			return 0;
		} else if (offset == 0) {
			return Formats.sizeOf(HiddenApiKind.GOTO.size) + 2;
		} else if (!CodeUtils.fitsInBits(offset, 16)) {
			return Formats.sizeOf(HiddenApiKind.GOTO_32.size) + 2;
		}
		return 2;
	}
}
