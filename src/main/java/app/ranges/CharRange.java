/*
 * A char range with value equality in which any empty range, where first exceeds last, counts as
 * equal to any other empty one.
 */
package app.ranges;

import kotlin.jvm.internal.Intrinsics;

public final class CharRange extends CharProgression {

    public CharRange(char start, char end) {
        super(start, end);
    }

    static {
        new CharRange((char) 1, (char) 0);
    }

    @Override
    public boolean equals(Object other) {
        if ((other instanceof CharRange)) {
            // Two empty ranges match whatever their bounds, so 'c'..'a' equals 'z'..'b'.
            if (Intrinsics.compare(this.first, this.last) > 0
                    && Intrinsics.compare(((CharRange) other).first, ((CharRange) other).last) > 0) {
                return true;
            }
            return this.first == ((CharRange) other).first && this.last == ((CharRange) other).last;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (Intrinsics.compare(this.first, this.last) > 0) {
            // Empty ranges share -1 so hashCode stays consistent with equals.
            return -1;
        }
        return (31 * this.first) + this.last;
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }
}
