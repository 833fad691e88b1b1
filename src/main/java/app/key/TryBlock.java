package app.key;

import java.util.List;
import java.util.Objects;

/**
 * A try range in code units. handlers holds the typed catches (FlagKeys); the catch-all is not a
 * handler but catchAllAddress, null when there is none.
 */
public final class TryBlock {
    public final int start;
    public final int length;
    public final List handlers;
    public final Integer catchAllAddress;

    public TryBlock(int start, int length, List handlers, Integer catchAllAddress) {
        this.start = start;
        this.length = length;
        Objects.requireNonNull(handlers);
        this.handlers = handlers;
        this.catchAllAddress = catchAllAddress;
    }
}
