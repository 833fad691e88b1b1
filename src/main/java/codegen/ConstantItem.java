/*
 * Holds a fixed-size code element whose instruction is either stored directly or produced on
 * demand. With flags 0, content is cast to an Instruction; any other value casts it to a Supplier
 * and calls it on every getItems call.
 */
package codegen;

import insn.Instruction;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public final class ConstantItem implements Item {
    public final int flags;
    public final int size;
    public final Object content;

    public ConstantItem(int size, Object content, int flags) {
        this.flags = flags;
        this.size = size;
        this.content = content;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<?> getItems() {
        switch (flags) {
            // Instruction item
            case 0: return Collections.unmodifiableList(List.of((Instruction) content));
            default: return Collections.unmodifiableList(List.of(((Supplier<Instruction>) content).get()));
        }
    }

    @Override
    public int getSize() {
        switch (flags) {
            // The stored size is returned whatever flags holds.
            case 0: return size;
            default: return size;
        }
    }
}
