/*
 * One map list entry: the item type, the item count and the start offset, which IndexMapper reads
 * for sorting.
 */
package dex.writer;

public final class MapItem {
    public final int type;
    public final int size;
    public final int offset;

    public MapItem(int type, int size, int offset) {
        this.type = type;
        this.size = size;
        this.offset = offset;
    }
}
