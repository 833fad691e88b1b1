/*
 * Keeps the following code at an even position by taking its size from the low bit of its label's
 * position. getItems emits one nop exactly when that size is 1.
 */
package codegen;

import hiddenapi.HiddenApiKind;
import insn.SimpleInstruction;
import app.util.CodeUtils;
import enums.FormatKind;
import java.util.Collections;
import java.util.List;

/**
 * An element used as padding: a nop when its position is odd, else empty.
 *
 */
public final class PaddingItem implements Item {
	public Label label;

	public PaddingItem () {}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<SimpleInstruction> getItems() {
		if (this.getSize() == 0) {
			return Collections.emptyList();
		}
		HiddenApiKind opcode = HiddenApiKind.NOP;
		CodeUtils.checkOpcode(opcode, "N0x", FormatKind.F10X);
		return Collections.unmodifiableList(List.of(new SimpleInstruction(opcode)));
	}

	@Override
	public void setLabel (Label label) {
		this.label = label;
	}

	@Override
	public int getSize() {
		// Position 7 gives size 1 and position 8 gives 0; setLabel must run before this is called.
		return this.label.position & 1;
	}
}
