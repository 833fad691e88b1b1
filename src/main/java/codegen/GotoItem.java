package codegen;

import hiddenapi.HiddenApiKind;
import insn.Instruction;
import insn.OffsetInstruction;
import app.util.CodeUtils;
import format.Formats;
import java.util.Collections;
import java.util.List;

/**
 * An element representing an unconditional branch into a {@link Label} item,
 * resolved when {@link #getItems()} is invoked.
 *
 */
public final class GotoItem implements Item {
	public final SectionLayout context;
	public final Object object;
	public Label startPos;
	public Label endPos;
	/**
	 * Constructor of a {@code GotoItem}
	 *
	 * @param object the target of this element
	 */
	public GotoItem (SectionLayout context, Object object) {
		this.context = context;
		this.object = object;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Instruction> getItems() {
		// setLabel must run before this, because it resolves both labels.
		int offset = this.endPos.position - this.startPos.position;
		if (offset == 0 && SectionLayout.areEquivalent(this.startPos, this.endPos)) {
			// A goto to the next instruction is a no-op
			return Collections.emptyList();
		}
		// A zero offset between labels that are not equivalent cannot be skipped, so it always
		// gets GOTO_32. Offsets beyond 16 bits also use GOTO_32.
		if (offset == 0 || !CodeUtils.fitsInBits(offset, 16)) {
			return Collections.unmodifiableList(List.of(new OffsetInstruction(HiddenApiKind.GOTO_32, offset)));
		}
		if (CodeUtils.fitsInBits(offset, 8)) {
			return Collections.unmodifiableList(List.of(new OffsetInstruction(HiddenApiKind.GOTO, offset)));
		}
		// For example, an offset of 1000 does not fit in 8 bits but does fit in 16, so it uses
		// GOTO_16.
		return Collections.unmodifiableList(List.of(new OffsetInstruction(HiddenApiKind.GOTO_16, offset)));
	}

	@Override
	public void setLabel (Label label) {
		this.startPos = label;
		// The target position is read through the label at layout time, so later moves of that
		// label are still seen.
		this.endPos = this.context.labelFor(object);
	}

	@Override
	public int getSize() {
		// This must choose the same form as getItems, or the computed layout will not match the
		// emitted code.
		int offset = this.endPos.position - this.startPos.position;
        if (offset == 0 && SectionLayout.areEquivalent(this.startPos, this.endPos)) {
			return 0;
		}
		if (offset == 0 || !CodeUtils.fitsInBits(offset, 16)) {
			return Formats.sizeOf(HiddenApiKind.GOTO_32.size);
		}
		if (CodeUtils.fitsInBits(offset, 8)) {
			return Formats.sizeOf(HiddenApiKind.GOTO.size);
		}
		return Formats.sizeOf(HiddenApiKind.GOTO_16.size);
	}
}
