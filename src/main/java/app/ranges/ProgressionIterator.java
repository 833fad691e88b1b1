/*
 * Steps through a char or int progression one value at a time, returning chars when built from
 * chars and boxed ints otherwise. The constructor uses the sign of step to decide whether any
 * value is due. Each call to next then returns the current value and adds step, until it reaches
 * last and clears hasNext.
 */
package app.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public final class ProgressionIterator implements Iterator, KMappedMarker {

    // 0 yields chars, 1 yields ints
    public final int kind;
    public final int step;
    public final int last;
    public boolean hasNext;
    public int next;

    public ProgressionIterator(char first, char last, int step) {
        this.kind = 0;
        this.step = step;
        this.last = last;
        boolean inRange = step > 0 ? (Intrinsics.compare(first, last) <= 0) : (Intrinsics.compare(first, last) >= 0);
        this.hasNext = inRange;
        // With nothing to yield, next starts at last, so the first call to next throws.
        char firstElement = !hasNext ? last : first;
        this.next = firstElement;
    }
    
    public ProgressionIterator(int first, int last, int step) {
        this.kind = 1;
        this.step = step;
        this.last = last;
        boolean inRange = step > 0 ? (first <= last) : (first >= last);
        this.hasNext = inRange;
        int firstElement = !hasNext ? last : first;
        this.next = firstElement;
    }
    
    @Override
    public boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public Object next() {
        int value = this.next;
        // Iteration stops only on an exact hit of last; for 1..3 with step 1 it yields 1, 2, 3 and
        // clears hasNext on 3.
        if (value == last) {
            if (!hasNext) {
                throw new NoSuchElementException();
            }
            hasNext = false;
        } else {
            this.next = value + step;
        }
        if (kind == 0) {
            return (char) value;
        }
        return value;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
