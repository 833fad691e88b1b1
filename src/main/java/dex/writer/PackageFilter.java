package dex.writer;

/**
 * The compact-dex debug info table: one offset per method id, 0 for none.
 */
public final class PackageFilter {
    public final int[] offsets;

    public PackageFilter(int[] offsets) {
        this.offsets = offsets;
    }
}
