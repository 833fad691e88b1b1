package dex.writer;

import java.util.Map;
import java.util.TreeMap;

/**
 * Where the next section starts, and the string data keyed by its text.
 */
public final class SectionLayout {
    public int offset;
    public final Map<String, StringItem> strings = new TreeMap<>();
    public int stringDataOff;
}
