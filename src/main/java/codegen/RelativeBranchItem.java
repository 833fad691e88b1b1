package codegen;

import insn.Instruction;
import java.util.Collections;
import java.util.List;

/**
 * An element representing a branch into a {@link Label}, resolved when
 * {@link #getItems()} is invoked.
 *
 */
public final class RelativeBranchItem implements Item {
	/**
	 * The size is fixed at construction and does not depend on the resolved offset.
	 */
	public final int size;
	public final BranchOffsetFunction delegate;
	public Label position;

	/**
	 * Constructor of a {@code RelativeBranchItem}
	 *
	 */
	public RelativeBranchItem (int size, BranchOffsetFunction delegate, int _placeholder) {
		this.size = size;
		this.delegate = delegate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Instruction> getItems() {
		// setLabel must have been called first. The offset is measured from this item's own
		// position.
		return Collections.unmodifiableList(List.of(this.delegate.apply(this.position.position)));
	}

	@Override
	public void setLabel (Label position) {
		this.position = position;
	}

	@Override
	public int getSize() {
		return this.size;
	}
}
