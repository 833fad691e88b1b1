/*
 * Holds a register count and three lists; the constructor checks the lists for null but does not
 * check registers. Because equals is not overridden, MethodKey's equality and hashing treat two
 * bodies with identical contents as different.
 */
package app.key;

import java.util.List;
import java.util.Objects;

/**
 * A method body: instructions, try blocks and debug events. Equality is identity.
 */
public final class MethodCode {
    public final int registers;
    public final List instructions;
    public final List tryBlocks;
    public final List debugItems;

    public MethodCode(int registers, List instructions, List tryBlocks, List debugItems) {
        this.registers = registers;
        Objects.requireNonNull(instructions);
        this.instructions = instructions;
        Objects.requireNonNull(tryBlocks);
        this.tryBlocks = tryBlocks;
        Objects.requireNonNull(debugItems);
        this.debugItems = debugItems;
    }
}
