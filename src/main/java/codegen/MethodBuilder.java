package codegen;

import app.key.KeyedSet;
import app.key.Label;
import app.key.MethodCode;
import app.key.Parameter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Filled by the consumer of CodeBuilder.addSwitchEntry, then read once into a MethodKey.
 */
public final class MethodBuilder {
	public String name;
	public Label returnType;
	public final List<Parameter> parameters = new ArrayList<>();
	public int accessFlags;
	public MethodCode code;
	public final TreeSet<KeyedSet> annotations = new TreeSet<>();
}
