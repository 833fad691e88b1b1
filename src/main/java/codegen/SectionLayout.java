package codegen;

import insn.Instruction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lays out one method body: binds keys to the items that follow them and settles every item's
 * position in 16-bit code units.
 */
public final class SectionLayout {
	public final HashMap<Object, Label> labels = new HashMap<>();

	/**
	 * A Label stands for itself; any other key gets one Label on first use.
	 */
	public Label labelFor (Object key) {
		return keyLabel(key).canonicalLabel;
	}

	/**
	 * True when falling through from {@code a} reaches {@code b}, i.e. {@code b} lies after
	 * {@code a} in the chain.
	 */
	public static boolean areEquivalent (Label a, Label b) {
		return a.canonicalLabel.index < b.canonicalLabel.index;
	}

	/**
	 * Each Item in the code is laid out in order; any other element is a key naming the point
	 * just before the next Item (or the end).
	 */
	public List<Instruction> layout (List<?> code) {
		ArrayList<Label> chain = new ArrayList<>();
		for (Object element : code) {
			if (element instanceof Item item) {
				Label label = new Label(null);
				label.item = item;
				label.index = chain.size();
				chain.add(label);
			}
		}
		Label end = new Label(null);
		end.index = chain.size();
		chain.add(end);
		int index = 0;
		for (Object element : code) {
			if (element instanceof Item) {
				chain.get(index).nextLabel = chain.get(++index);
			} else {
				keyLabel(element).canonicalLabel = chain.get(index);
			}
		}
		// Targets are resolved in setLabel, so this runs only once every key is bound.
		for (Label label = chain.get(0); label != end; label = label.nextLabel) {
			label.item.setLabel(label);
		}
		// Each size is taken before its own label moves; the layout is settled after a pass in
		// which no label moved.
		int passes = 0;
		int moved;
		do {
			if (passes++ == 100) {
				throw new IllegalStateException("Code layout does not settle");
			}
			moved = 0;
			int position = 0;
			for (Label label = chain.get(0); label != null; label = label.nextLabel) {
				int size = label.item == null ? 0 : label.item.getSize();
				if (label.position != position) {
					label.position = position;
					moved++;
				}
				position += size;
			}
		} while (moved != 0);
		ArrayList<Instruction> out = new ArrayList<>();
		for (Label label = chain.get(0); label != end; label = label.nextLabel) {
			for (Object insn : label.item.getItems()) {
				out.add((Instruction) insn);
			}
		}
		return out;
	}

	private Label keyLabel (Object key) {
		return key instanceof Label label ? label : labels.computeIfAbsent(key, k -> new Label(null));
	}
}
