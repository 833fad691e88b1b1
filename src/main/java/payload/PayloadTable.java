package payload;

import java.util.TreeMap;

/**
 * The switch cases, key to target, that a switch payload is built from.
 */
public final class PayloadTable extends TreeMap<Integer, Object> {
}
