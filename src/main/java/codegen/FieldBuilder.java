package codegen;

import app.key.KeyedSet;
import app.key.Label;
import java.util.TreeSet;

/**
 * Filled by the consumer of CodeBuilder.addTryEntry, then read once into a MemberKey.
 */
public final class FieldBuilder {
	public String name;
	public Label type;
	public int accessFlags;
	public final TreeSet<KeyedSet> annotations = new TreeSet<>();
}
