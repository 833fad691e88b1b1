package dex.writer;

import insn.SwitchTarget;

import java.util.function.ToIntFunction;

/**
 * Reads one int from an item: 0 a map item's offset (the map list is sorted by it), 1 a switch
 * target's offset, 2 a switch target's key.
 */
public final class IndexMapper implements ToIntFunction<Object> {
    public final int id;

    public IndexMapper(int id) {
        this.id = id;
    }

    @Override
    public int applyAsInt(Object o) {
        switch (id) {
            case 0:
                return ((MapItem) o).offset;
            case 1:
                return ((SwitchTarget) o).offset;
            default:
                return ((SwitchTarget) o).key;
        }
    }
}
