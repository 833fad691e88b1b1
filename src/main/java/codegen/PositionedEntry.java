/*
 * Orders entries by the position of their target label, with index breaking ties. The position is
 * looked up through the layout on first use and cached, with -1 as the unset marker.
 */
package codegen;

import app.debug.DebugEvent;

public final class PositionedEntry implements Comparable<PositionedEntry> {
    public final int index;
    public final Object target;
    public final DebugEvent info;
    public int cachedPosition;
    public final SectionLayout context;

    public PositionedEntry (SectionLayout context, int index, Object target, DebugEvent info) {
        this.context = context;
        this.cachedPosition = -1;
        this.index = index;
        this.target = target;
        this.info = info;
    }

    public int getOffset () {
        if (this.cachedPosition < 0) {
            this.cachedPosition = context.labelFor(this.target).position;
        }
        return this.cachedPosition;
    }

    @Override
    public int compareTo(PositionedEntry o) {
        if (o == this) {
            return 0;
        }
        int order = Integer.compare(this.getOffset(), o.getOffset());
        if (order != 0) {
            return order;
        }
        // Equal positions fall back to index, so two entries at 16 with indexes 2 and 5 sort index
        // 2 first.
        return Integer.compare(this.index, o.index);
    }
}
