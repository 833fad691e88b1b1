package dex.writer;

import java.util.List;
import java.util.Objects;

/**
 * A debug info item: the debug events of one method body and one name per parameter (null for
 * none). Equal items are written once.
 */
public final class DebugInfo {
    public final List events;
    public final List parameterNames;

    public DebugInfo(List events, List parameterNames) {
        this.events = events;
        this.parameterNames = parameterNames;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DebugInfo) {
            DebugInfo other = (DebugInfo) o;
            return Objects.equals(this.events, other.events) && Objects.equals(this.parameterNames, other.parameterNames);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.events, this.parameterNames);
    }
}
