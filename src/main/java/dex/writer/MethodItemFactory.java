/*
 * Builds one MethodItem per method definition. It forms the method id from the declaring class,
 * the method's name and a proto made from its return and parameter types. For a method with code,
 * it then counts ins and outs registers, pairs each try block with a HandlerKey, and attaches
 * debug info only when debug events exist. The item then goes to IndexCollector.addMethod.
 */
package dex.writer;

import app.key.Label;
import app.key.MethodCode;
import app.key.MethodKey;
import app.key.ProtoItem;
import app.key.TryBlock;
import app.model.MethodId;
import app.util.MappedList;
import insn.InvokeInstruction;
import insn.InvokeRangeInstruction;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Turns the method definitions of one class into method items: the method id, and for a method
 * with code its code item.
 */
public final class MethodItemFactory implements Function<MethodKey, MethodItem> {
    public final DexWriter writer;
    public final int classFlagCount;
    public final int methodFlagCount;
    public final boolean compact;
    public final boolean checksEnabled;
    public final Label declaringClass;

    public MethodItemFactory(DexWriter writer, int classFlagCount, int methodFlagCount, boolean compact,
                             boolean checksEnabled, Label declaringClass) {
        this.writer = writer;
        this.classFlagCount = classFlagCount;
        this.methodFlagCount = methodFlagCount;
        this.compact = compact;
        this.checksEnabled = checksEnabled;
        this.declaringClass = declaringClass;
    }

    /**
     * ins_size counts this (unless static) and one register per parameter, two for long and
     * double. outs_size is the most registers any invoke passes. Parameter names are not kept.
     */
    @Override
    public MethodItem apply(MethodKey def) {
        ProtoItem proto = new ProtoItem(def.returnType, new MappedList(def.parameters, new com.v7878.foreign.p_2(18)));
        MethodId key = new MethodId(declaringClass, def.name, proto);
        MethodCode code = def.code;
        // A method without code yields an item with a null code item, which addMethod stops at
        // after registering the id.
        if (code == null) {
            return new MethodItem(key, def, null);
        }

        // 0x8 is the static access flag, so only instance methods reserve a register for this.
        // Example: an instance method taking (long, int) gets 1 + 2 + 1 = 4.
        int insSize = (def.accessFlags & 0x8) != 0 ? 0 : 1;
        for (Label type : (List<Label>) proto.parameters) {
            // Only the first descriptor character matters: J and D take two registers, while every
            // other type, arrays and objects included, takes one.
            char c = type.descriptor.charAt(0);
            insSize += c == 'J' || c == 'D' ? 2 : 1;
        }

        int outsSize = 0;
        // Both invoke forms expose registerCount. Example: invokes passing 3 and 5 registers give
        // outs_size 5, and a body with no invoke gives 0.
        for (Object insn : code.instructions) {
            if (insn instanceof InvokeInstruction invoke) {
                outsSize = Math.max(outsSize, invoke.registerCount);
            } else if (insn instanceof InvokeRangeInstruction invoke) {
                outsSize = Math.max(outsSize, invoke.registerCount);
            }
        }

        List tryBlocks = code.tryBlocks;
        TryItem[] tries = new TryItem[tryBlocks.size()];
        for (int i = 0; i < tries.length; i++) {
            TryBlock block = (TryBlock) tryBlocks.get(i);
            tries[i] = new TryItem(block, new HandlerKey(block.handlers, block.catchAllAddress));
        }

        // The names list holds one null per parameter, so two bodies with equal events and arity
        // get equal DebugInfo and share one item.
        DebugInfo debugInfo = code.debugItems.isEmpty() ? null
                : new DebugInfo(code.debugItems, Collections.nCopies(proto.parameters.size(), null));
        return new MethodItem(key, def, new CodeItemKey(code, tries, insSize, outsSize, debugInfo));
    }
}
