package codegen;

import java.util.List;

/**
 * Interface representing an element of generated code.
 *
 */
public interface Item {
	/**
	 * Two separate instances, so an identity check can tell the plain empty item from the
	 * placeholder.
	 */
	Item EMPTY = new EmptyItem();
	Item EMPTY_PLACEHOLDER = new EmptyItem();

	@SuppressWarnings("unused")
	default void setLabel(Label label) {}

	/**
	 * @return the unmodifiable list of items in the element.
	 */
	List<?> getItems();

	/**
	 * @return the size of the element.
	 */
	int getSize();
}
