package dex.writer;

import java.util.List;
import java.util.Objects;

/**
 * The typed catches of a try range and its catch-all address (null for none). Equal handlers are
 * written once and shared.
 */
public final class HandlerKey {
    public final List handlers;
    public final Integer catchAllAddress;

    public HandlerKey(List handlers, Integer catchAllAddress) {
        this.handlers = handlers;
        this.catchAllAddress = catchAllAddress;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof HandlerKey) {
            HandlerKey other = (HandlerKey) o;
            return Objects.equals(this.handlers, other.handlers) && Objects.equals(this.catchAllAddress, other.catchAllAddress);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.handlers, this.catchAllAddress);
    }
}
