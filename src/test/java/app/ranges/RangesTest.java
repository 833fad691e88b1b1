/*
 * Checks the char and int range types and two DexUtils helpers. It covers stepped iteration, the
 * last element a stepped range reaches, equality and hashing of empty ranges, and refusal of a
 * zero step.
 */
package app.ranges;

import static org.junit.Assert.*;

import app.hook.util.DexUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class RangesTest {
    private static List<Object> list(Iterable<?> range) {
        List<Object> out = new ArrayList<>();
        range.forEach(out::add);
        return out;
    }

    @Test
    public void charAndIntRanges() {
        assertEquals(Arrays.asList('a', 'b', 'c'), list(new CharRange('a', 'c')));
        assertEquals(Arrays.asList(1, 2, 3, 4), list(new IntRange(1, 4, 1)));
        assertEquals("1..4", new IntRange(1, 4, 1).toString());
        assertEquals(Arrays.asList(1, 4, 7, 10), list(new IntRange(1, 10, 3)));
        // Starting at 1 with step 4, the range reaches 1, 5, 9; 13 is past 11, so last is 9 rather
        // than the given bound.
        assertEquals(9, new IntRange(1, 11, 4).last);
        // Stepping down from 10 towards 0 by 3 passes 10, 7, 4, 1, so 1 is the last value reached.
        assertEquals(1, DexUtils.adjustToStep(10, 0, -3));
        // rangeOf(n) gives 0..n-1, and is empty for zero.
        assertEquals(new kotlin.ranges.IntRange(0, 2), DexUtils.rangeOf(3));
        assertTrue(DexUtils.rangeOf(0).isEmpty());
    }

    @Test
    public void emptyRangesAreEqual() {
        // Any range whose start is past its end is empty; it equals EMPTY and hashes to -1,
        // whatever its bounds are.
        assertEquals(IntRange.EMPTY, new IntRange(5, 2, 1));
        assertEquals(-1, new IntRange(5, 2, 1).hashCode());
        assertEquals(Arrays.asList(), list(new IntRange(5, 2, 1)));
        assertEquals(new CharRange('z', 'a'), new CharRange('b', 'a'));
        assertEquals(-1, new CharRange('z', 'a').hashCode());
        assertNotEquals(new CharRange('a', 'b'), new CharRange('a', 'c'));
    }

    @Test
    public void zeroStepIsRefused() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> DexUtils.adjustToStep(0, 5, 0));
        assertEquals("Step is zero.", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> new IntRange(5, 0, 0));
    }
}
