package dex.writer;

import java.util.function.ToIntBiFunction;

/**
 * Compares a pooled string with a looked-up text, in the same order the pool is sorted by.
 */
public final class StringComparator implements ToIntBiFunction<StringItem, String> {
    @Override
    public int applyAsInt(StringItem item, String value) {
        return item.value.compareTo(value);
    }
}
