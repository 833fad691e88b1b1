/*
 * An int range whose equality, hashing and emptiness look only at first and last, never at step.
 */
package app.ranges;

public final class IntRange extends IntProgression {

    public IntRange(int start, int end, int step) {
        super(start, end, step);
    }

    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    @Override
    public boolean equals(Object other) {
        if ((other instanceof IntRange)) {
            // Any two empty ranges are equal, matching the shared -1 hash below.
            if (isEmpty() && ((IntRange) other).isEmpty()) {
                return true;
            }
            return this.first == ((IntRange) other).first && this.last == ((IntRange) other).last;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        return (31 * this.first) + this.last;
    }

    public boolean isEmpty() {
        // A range is empty when first exceeds last, for example 5..3.
        return this.first > this.last;
    }

    @Override
    public String toString() {
        return this.first + ".." + this.last;
    }
}
