/*
 * Collects a code description through a caller-supplied callback and packs it into a CacheKey.
 * build creates a fresh builder and sets its entry label. It then lets the consumer fill the
 * registers, exit label, items and the three sorted sets, and passes each set through
 * CodeUtils.unmodifiableNavigable. addTryEntry and addSwitchEntry each run a definer on a new
 * FieldBuilder or MethodBuilder and add the resulting MemberKey or MethodKey to primaryItems or
 * secondaryItems.
 */
package codegen;

import app.key.CacheKey;
import app.key.MemberKey;
import app.key.MethodKey;
import app.key.Label;
import app.util.CodeUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.function.Consumer;

public final class CodeBuilder {
	public Label entryLabel;
	public int registers;
	public Label exitLabel;
	public final ArrayList<Label> items = new ArrayList<>();
	/**
	 * These are sorted sets, so entries that compare equal are kept once and iteration follows
	 * their natural order.
	 */
	public final TreeSet<MemberKey> primaryItems = new TreeSet<>();
	public final TreeSet<MethodKey> secondaryItems = new TreeSet<>();
	public final TreeSet<app.key.KeyedSet> extraItems = new TreeSet<>();

	public static CacheKey build (Label label, Consumer<CodeBuilder> consumer) {
		var builder = new CodeBuilder();
		// A null entry label throws NullPointerException before the consumer runs.
		builder.entryLabel = Objects.requireNonNull(label);
		consumer.accept(builder);
		List<Label> uniqueItems;
		if (builder.items == null) {
			uniqueItems = Collections.emptyList();
		} else {
			// Drops duplicates, keeping the order of first occurrence
			ArrayList<Label> copy = new ArrayList<>(builder.items.size());
			HashSet<Label> seen = new HashSet<>(builder.items.size());
			for (Label item : builder.items) {
				// A null item throws NullPointerException; the items a, b, a become a, b.
				if (seen.add(Objects.requireNonNull(item))) {
					copy.add(item);
				}
			}
			// The copy is trimmed before it is wrapped, since it will not grow.
			copy.trimToSize();
			uniqueItems = Collections.unmodifiableList(copy);
		}
		return new CacheKey(
				builder.entryLabel,
				builder.registers,
				builder.exitLabel,
				uniqueItems,
				CodeUtils.unmodifiableNavigable(builder.primaryItems),
				CodeUtils.unmodifiableNavigable(builder.secondaryItems),
				CodeUtils.unmodifiableNavigable(builder.extraItems));
	}

	/**
	 * @param definer a {@link Consumer} consuming the {@link FieldBuilder}
	 */
	@SuppressWarnings("unchecked")
    public void addTryEntry (Consumer<FieldBuilder> definer) {
		var field = new FieldBuilder();
		definer.accept(field);
		CodeUtils.addAll(this.primaryItems, Arrays.asList(new MemberKey(field.name, field.type, field.accessFlags, CodeUtils.unmodifiableNavigable(field.annotations))));
	}

	/**
	 * @param definer a {@link Consumer} consuming the {@link MethodBuilder}
	 */
	@SuppressWarnings("unchecked")
    public void addSwitchEntry (Consumer<MethodBuilder> definer) {
		var method = new MethodBuilder();
		definer.accept(method);
		CodeUtils.addAll(this.secondaryItems, Arrays.asList(new MethodKey(method.name, method.returnType, CodeUtils.unmodifiableCopy(method.parameters), method.accessFlags, method.code, CodeUtils.unmodifiableNavigable(method.annotations))));
	}
}
