/*
 * Describes chars from first to last with step 1, with last stored as DexUtils.adjustToStep
 * returns it; each iterator call builds a fresh ProgressionIterator from these three fields.
 */
package app.ranges;

import java.util.Iterator;

import app.hook.util.DexUtils;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class CharProgression implements Iterable<Character>, KMappedMarker {

    public final char first;
    public final char last;
    public final int step;
    
    public CharProgression(char start, char end) {
        this.first = start;
        this.last = (char) DexUtils.adjustToStep(start, end, 1);
        this.step = 1;
    }
    
    @Override
    public final Iterator<Character> iterator() {
        return new ProgressionIterator(first, last, step);
    }
}
