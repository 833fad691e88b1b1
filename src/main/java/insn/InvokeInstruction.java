/*
 * Holds an invoke with up to five argument registers (C to G) and its call target. registerCount
 * says how many of those registers are in use, and MethodItemFactory takes the largest over a body
 * as outs_size. Through ReferenceInstruction, IndexCollector and PoolBuilder read the opcode's
 * reference type and the target to register it.
 */
package insn;

import hiddenapi.HiddenApiKind;
import ref.ReferenceInstruction;

public class InvokeInstruction extends Instruction implements ReferenceInstruction {
    public final int registerCount;
    public final int registerC;
    public final int registerD;
    public final int registerE;
    public final int registerF;
    public final int registerG;
    public final Object reference;

    public InvokeInstruction(HiddenApiKind opcode, int registerCount, int registerC, int registerD,
                             int registerE, int registerF, int registerG, Object reference) {
        super(opcode);
        this.registerCount = registerCount;
        this.registerC = registerC;
        this.registerD = registerD;
        this.registerE = registerE;
        this.registerF = registerF;
        this.registerG = registerG;
        this.reference = reference;
    }

    @Override
    public int referenceType() {
        return opcode.referenceType;
    }

    @Override
    public Object reference() {
        return reference;
    }
}
