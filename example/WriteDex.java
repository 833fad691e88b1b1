/*
 * Writes one class to a dex file. Item and key lists are laid out by SectionLayout into pick's
 * instructions, and an OffsetRange over that same layout gives the try block. Both bodies become
 * MethodCode values. CodeBuilder callbacks fill a field builder and two method builders into a
 * class definition, and DexUtils.writeDex turns it into bytes saved at args[0].
 */
import app.debug.LineNumber;
import app.hook.util.DexUtils;
import app.key.FieldKey;
import app.key.FlagKey;
import app.key.Label;
import app.key.ListKey;
import app.key.MethodCode;
import app.key.Parameter;
import app.key.ProtoItem;
import app.key.TryBlock;
import app.model.MethodId;
import codegen.BranchOffsetFunction;
import codegen.CodeBuilder;
import codegen.Condition;
import codegen.ConditionalBranchItem;
import codegen.ConstantItem;
import codegen.OffsetRange;
import codegen.PackedSwitchPayloadSupplier;
import codegen.PaddingItem;
import codegen.RelativeBranchItem;
import codegen.SectionLayout;
import hiddenapi.HiddenApiKind;
import insn.Instruction;
import insn.InvokeInstruction;
import insn.RegisterLiteralInstruction;
import insn.RegisterReferenceInstruction;
import insn.SimpleInstruction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

/**
 * Writes one class, com.example.Example, to the dex file named on the command line:
 * a static field, a constructor and a static method pick(int) whose body holds a conditional
 * branch, a packed switch, a try/catch and a line number.
 */
public class WriteDex {
    public static void main(String[] args) throws Exception {
        Label cls = Label.forName("com.example.Example");
        Label intType = Label.forClass(int.class);
        Label voidType = Label.forClass(void.class);
        Label object = Label.forClass(Object.class);
        // The sput in pick writes to this key, and the builder below adds a field with the same
        // name and type.
        FieldKey count = new FieldKey(cls, "count", intType);

        // <init>: invoke-direct {v0}, Object.<init>; return-void
        MethodId objectInit = new MethodId(object, "<init>", new ProtoItem(voidType, List.of()));
        // One register is used: v0 receives this for the direct call to Object.<init>. The two
        // empty lists mean no try blocks and no debug events.
        MethodCode init = new MethodCode(1, List.of(
                new InvokeInstruction(HiddenApiKind.INVOKE_DIRECT, 1, 0, 0, 0, 0, 0, objectInit),
                new SimpleInstruction(HiddenApiKind.RETURN_VOID)), List.of(), List.of());

        // pick(int): v1 is the argument. A negative one returns at once; 0 and 1 go through a
        // packed switch; the switch sits in a try block whose handler returns.
        SectionLayout s = new SectionLayout();
        // Every element that is not an Item is a key, bound to the next Item in the list. That
        // includes the Integers 0 and 1, which OffsetRange gets as the try bounds. "c1" and "end"
        // share the first return-void, so case 1 and the early branch leave through it. The
        // PaddingItem sits before "pay" because dex switch payloads must be 4-byte aligned. The
        // payload is 4 + 2 * 2 = 8 code units: ident, size and first_key take 4, and each of the 2
        // targets takes 2.
        List<Instruction> insns = s.layout(List.of(
                new ConditionalBranchItem(s, "end", Condition.LT, 1),
                0, "sw",
                new RelativeBranchItem(3, new BranchOffsetFunction(s, HiddenApiKind.PACKED_SWITCH, 1, "pay"), 0),
                1, "c0",
                item(new RegisterLiteralInstruction(HiddenApiKind.CONST_4, 0, 1)),
                item(new RegisterReferenceInstruction(HiddenApiKind.SPUT, 0, count)),
                "c1", "end",
                item(new SimpleInstruction(HiddenApiKind.RETURN_VOID)),
                "handler",
                item(new SimpleInstruction(HiddenApiKind.RETURN_VOID)),
                new PaddingItem(), "pay",
                new ConstantItem(4 + 2 * 2, new PackedSwitchPayloadSupplier(s, new Object[]{"c0", "c1"}, 0, s.labelFor("sw")), 1)));
        // computeRange is called before minOffset, maxOffset, anchor and extraOffset are read
        // below.
        OffsetRange range = new OffsetRange(s, 0, 1, Label.forClass(Exception.class), "handler");
        range.computeRange();
        // TryBlock takes a start and a length, so the length is maxOffset minus minOffset. The
        // null means the block has no catch-all.
        TryBlock tryBlock = new TryBlock(range.minOffset, range.maxOffset - range.minOffset,
                List.of(new FlagKey(range.anchor, range.extraOffset)), null);
        // Two registers: a static method's argument takes the last one, v1, leaving v0 as scratch
        // for the const/4 and the sput.
        MethodCode pick = new MethodCode(2, insns, List.of(tryBlock), List.of(new LineNumber(10)));

        var classDef = CodeBuilder.build(cls, b -> {
            b.registers = 0x1;
            b.exitLabel = object;
            b.addTryEntry(f -> {
                f.name = "count";
                f.type = intType;
                // 0x9 is public (0x1) plus static (0x8).
                f.accessFlags = 0x9;
            });
            b.addSwitchEntry(m -> {
                m.name = "<init>";
                m.returnType = voidType;
                // 0x10001 is public plus the constructor flag 0x10000, which MethodKey.compareTo
                // counts as direct.
                m.accessFlags = 0x10001;
                m.code = init;
            });
            b.addSwitchEntry(m -> {
                m.name = "pick";
                m.returnType = voidType;
                // The single int parameter has no annotations; it arrives in v1.
                m.parameters.add(new Parameter(intType, Collections.emptyNavigableSet()));
                m.accessFlags = 0x9;
                m.code = pick;
            });
        });

        byte[] dex = DexUtils.writeDex(new ListKey(List.of(classDef)));
        // args[0] must be given; without it this line throws ArrayIndexOutOfBoundsException.
        Path out = Path.of(args[0]);
        Files.write(out, dex);
        System.out.println(out + ": " + dex.length + " bytes");
    }

    /**
     * The item's size is the instruction's unitCount, so layout positions advance by exactly its
     * code units.
     */
    private static ConstantItem item(Instruction insn) {
        return new ConstantItem(insn.unitCount(), insn, 0);
    }
}
