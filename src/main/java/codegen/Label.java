/*
 * Records a label's position, index, item and links; passing null as canonical makes the label its
 * own canonical label.
 */
package codegen;

public final class Label {
	public Label nextLabel;
	public Label canonicalLabel;
	public Item item;
	public int position;
	public int index;

	public Label(Label canonical) {
		this.canonicalLabel = canonical == null ? this : canonical;
	}
}
