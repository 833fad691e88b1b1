package dex.writer;

import app.key.MethodCode;

import java.util.Objects;

/**
 * A code item. debugInfoOffset is where its debug_info_off slot was written, so that the slot can
 * be patched later; it takes no part in equality, and equal items are written once.
 */
public final class CodeItemKey {
    public final MethodCode code;
    public final TryItem[] tries;
    public final int insSize;
    public final int outsSize;
    public final DebugInfo debugInfo;
    public int debugInfoOffset;

    public CodeItemKey(MethodCode code, TryItem[] tries, int insSize, int outsSize, DebugInfo debugInfo) {
        this.code = code;
        this.tries = tries;
        this.insSize = insSize;
        this.outsSize = outsSize;
        this.debugInfo = debugInfo;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof CodeItemKey) {
            CodeItemKey other = (CodeItemKey) o;
            return this.insSize == other.insSize && this.outsSize == other.outsSize && Objects.equals(this.code, other.code) && Objects.equals(this.debugInfo, other.debugInfo);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.code, this.insSize, this.outsSize, this.debugInfo);
    }
}
