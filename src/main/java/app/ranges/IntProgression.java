package app.ranges;

import java.util.Iterator;

import app.hook.util.DexUtils;
import kotlin.jvm.internal.markers.KMappedMarker;

/**
 * last is the greatest element reached from first by whole steps without passing end, as given by
 * DexUtils.adjustToStep.
 */
public abstract class IntProgression implements Iterable<Integer>, KMappedMarker {

    public final int first;
    public final int last;
    public final int step;

    public IntProgression(int start, int end, int step) {
        this.first = start;
        this.last = DexUtils.adjustToStep(start, end, step);
        this.step = step;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new ProgressionIterator(first, last, step);
    }
}
