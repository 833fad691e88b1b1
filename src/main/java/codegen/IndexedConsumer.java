/*
 * Adapts a PayloadTable to a BiConsumer, storing each target under its index; a null target throws
 * NullPointerException.
 */
package codegen;

import payload.PayloadTable;
import java.util.Objects;
import java.util.function.BiConsumer;

public final class IndexedConsumer implements BiConsumer<Integer, Object> {
	public final PayloadTable delegate;
	public IndexedConsumer (PayloadTable delegate) {
		this.delegate = delegate;
	}
	@Override
	public void accept (Integer index, Object target) {
		this.delegate.put(index, Objects.requireNonNull(target));
	}
}
