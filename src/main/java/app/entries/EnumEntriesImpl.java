package app.entries;

import java.util.AbstractList;
import java.util.Objects;

/**
 * A read-only list view over an array of enum constants.
 */
public final class EnumEntriesImpl extends AbstractList<Enum<?>> {
    public final Enum<?>[] entries;

    public EnumEntriesImpl(Enum<?>[] entries) {
        Objects.requireNonNull(entries);
        this.entries = entries;
    }

    @Override
    public Enum<?> get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
