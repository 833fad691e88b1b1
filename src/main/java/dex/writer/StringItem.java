package dex.writer;

/**
 * A pooled string. Its natural order is the order of the string ids; offset stays -1 until the
 * string data is written.
 */
public final class StringItem implements Comparable<StringItem> {
    public final String value;
    public int offset = -1;

    public StringItem(String value) {
        this.value = value;
    }

    @Override
    public int compareTo(StringItem other) {
        return value.compareTo(other.value);
    }
}
