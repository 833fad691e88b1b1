package app.collection;

/**
 * A sorted int-to-int table: keys ascend over the first size entries, and values[i] belongs to
 * keys[i].
 */
public final class IntArrayRange {
    public final int[] keys;
    public final int[] values;
    public final int size;

    public IntArrayRange(int[] keys, int[] values, int size) {
        this.keys = keys;
        this.values = values;
        this.size = size;
    }

    public int valueAt(int index) {
        return values[index];
    }
}
