/*
 * Builds one class, Foo, and checks the bytes DexWriter produces for it. Foo has a static field,
 * an instance field, a constructor, a pick method with laid-out branches, a packed switch and a
 * try block, and a trivial run method. The checks cover the header checksums and size fields, the
 * map list, the string and type ids, and one encoded instruction. Other tests check the messages
 * for refused device options, section size limits, unknown string and type lookups, and a try
 * block with no handlers. fooClass can append an extra try block so a test can supply an invalid
 * one.
 */
package dex.writer;

import static hiddenapi.HiddenApiKind.*;
import static org.junit.Assert.*;

import app.debug.AdvancePc;
import app.debug.LineNumber;
import app.hook.util.DexUtils;
import app.key.*;
import app.key.Label;
import app.model.MethodId;
import codegen.*;
import hiddenapi.DeviceApiInfo;
import hiddenapi.DexVersion;
import insn.*;
import io.ByteWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.zip.Adler32;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class DexWriterTest {
    static final Label FOO = Label.forName("Foo"), I = Label.forClass(int.class), V = Label.forClass(void.class),
            OBJECT = Label.forClass(Object.class);

    static ConstantItem item(Instruction insn) {
        // The item's size is taken from the instruction's own unitCount, so the layout places it
        // exactly.
        return new ConstantItem(insn.unitCount(), insn, 0);
    }

    static CacheKey fooClass(TryBlock extraTry) {
        // The constructor uses one register and calls Object.<init> on register 0.
        MethodCode init = new MethodCode(1, List.of(
                new InvokeInstruction(INVOKE_DIRECT, 1, 0, 0, 0, 0, 0, new MethodId(OBJECT, "<init>", new ProtoItem(V, List.of()))),
                new SimpleInstruction(RETURN_VOID)), List.of(), List.of());
        codegen.SectionLayout s = new codegen.SectionLayout();
        // The IF_EQ takes units 0-1 with offset 2, and the IF_LTZ takes 2-3, so marker 0 falls at
        // the switch (4) and marker 1 at c0 (7); the padding stays empty because the payload
        // already starts at the even unit 12.
        List<Instruction> insns = s.layout(List.of(
                item(new ConditionalBranchInstruction(IF_EQ, 1, 2, 2)),
                new ConditionalBranchItem(s, "end", Condition.LT, 1),
                0, "sw",
                new RelativeBranchItem(3, new BranchOffsetFunction(s, PACKED_SWITCH, 1, "pay"), 0),
                1, "c0",
                item(new RegisterLiteralInstruction(CONST_4, 0, 1)),
                item(new RegisterReferenceInstruction(SPUT, 0, new FieldKey(FOO, "count", I))),
                "c1", "end", item(new SimpleInstruction(RETURN_VOID)),
                "handler", item(new SimpleInstruction(RETURN_VOID)),
                new PaddingItem(), "pay",
                new ConstantItem(8, new PackedSwitchPayloadSupplier(s, new Object[]{"c0", "c1"}, 0, s.labelFor("sw")), 1)));
        OffsetRange range = new OffsetRange(s, 0, 1, Label.forClass(Exception.class), "handler");
        range.computeRange();
        // The try block starts at minOffset and covers maxOffset - minOffset units, here just the
        // switch, with one catch entry pairing Exception with the handler's offset.
        List<TryBlock> tries = new ArrayList<>(List.of(new TryBlock(range.minOffset, range.maxOffset - range.minOffset,
                List.of(new FlagKey(range.anchor, range.extraOffset)), null)));
        if (extraTry != null) {
            tries.add(extraTry);
        }
        MethodCode pick = new MethodCode(3, insns, tries, List.of(new LineNumber(10), new AdvancePc(2), new LineNumber(11)));
        MethodCode run = new MethodCode(1, List.of(new SimpleInstruction(RETURN_VOID)), List.of(), List.of());
        // Class flags 0x1, superclass Object, one interface and one annotation; the fields and
        // methods are added in the order their names sort.
        return CodeBuilder.build(FOO, b -> {
            b.registers = 0x1;
            b.exitLabel = OBJECT;
            b.items.add(Label.forClass(Runnable.class));
            b.extraItems.add(new KeyedSet(Label.forClass(Deprecated.class), Collections.emptyNavigableSet()));
            b.addTryEntry(f -> { f.name = "count"; f.type = I; f.accessFlags = 0x9; });
            b.addTryEntry(f -> { f.name = "x"; f.type = I; f.accessFlags = 0x1; });
            b.addSwitchEntry(m -> { m.name = "<init>"; m.returnType = V; m.accessFlags = 0x10001; m.code = init; });
            b.addSwitchEntry(m -> {
                m.name = "pick";
                m.returnType = V;
                m.parameters.add(new Parameter(I, Collections.emptyNavigableSet()));
                m.parameters.add(new Parameter(I, Collections.emptyNavigableSet()));
                m.accessFlags = 0x9;
                m.code = pick;
            });
            b.addSwitchEntry(m -> { m.name = "run"; m.returnType = V; m.accessFlags = 0x1; m.code = run; });
        });
    }

    static String error(ThrowingRunnable r) {
        // The simple class name and the message go into one string, so each assert checks both.
        Throwable t = assertThrows(RuntimeException.class, r);
        return t.getClass().getSimpleName() + ": " + t.getMessage();
    }

    static DexWriter writer(DeviceApiInfo options, CacheKey... classes) {
        // The constructor already checks the options, so a writer with no classes is enough to
        // trigger option errors.
        return new DexWriter(options, new SectionLayout(), new ByteWriter(), new ListKey(List.of(classes)));
    }

    static String optionsError(Consumer<DeviceApiInfo> change) {
        DeviceApiInfo options = new DeviceApiInfo();
        change.accept(options);
        return error(() -> writer(options));
    }

    @Test
    public void writesClassFile() throws Exception {
        byte[] dex = DexUtils.writeDex(new ListKey(List.of(fooClass(null))));
        ByteBuffer b = ByteBuffer.wrap(dex).order(ByteOrder.LITTLE_ENDIAN);
        // Adler32 covers every byte after the magic and checksum field (from offset 12) and is
        // stored at 8; SHA-1 covers the bytes from 32 and is stored at 12-31.
        assertEquals(816, dex.length);
        assertEquals("dex\n035\0", new String(dex, 0, 8, StandardCharsets.US_ASCII));
        Adler32 adler = new Adler32();
        adler.update(dex, 12, dex.length - 12);
        assertEquals((int) adler.getValue(), b.getInt(8));
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(dex, 32, dex.length - 32);
        assertArrayEquals(sha.digest(), Arrays.copyOfRange(dex, 12, 32));
        // Twenty ints are read from offset 0x20, where the file size field starts.
        int[] header = new int[20];
        for (int i = 0; i < 20; i++) {
            header[i] = b.getInt(0x20 + 4 * i);
        }
        // file size, header size, endian tag, link, map, then size/offset of each id section and of data
        assertArrayEquals(new int[]{816, 0x70, 0x12345678, 0, 0, 0x268, 13, 0x70, 7, 0xa4, 2, 0xc0, 2, 0xd8,
                4, 0xe8, 1, 0x108, 520, 0x128}, header);
        StringBuilder map = new StringBuilder();
        // The map list is a count followed by 12-byte entries: type as a short, a skipped short,
        // then size and offset.
        for (int i = 0, n = b.getInt(header[5]); i < n; i++) {
            int at = header[5] + 4 + 12 * i;
            map.append(String.format("%x:%d@%x ", b.getShort(at), b.getInt(at + 4), b.getInt(at + 8)));
        }
        // Code items (0x2001) open the data section at 0x128, and the map list itself (0x1000) is
        // the last entry, at 0x268.
        assertEquals("0:1@0 1:13@70 2:7@a4 3:2@c0 4:2@d8 5:4@e8 6:1@108 2001:3@128 2003:1@196 2002:13@19d "
                + "2004:1@225 1003:1@228 2006:1@230 1001:2@240 2000:1@250 1000:1@268 ", map.toString());
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < header[6]; i++) {
            int at = b.getInt(header[7] + 4 * i);
            // The first byte of string data is the ULEB128 length; reading it as a single byte
            // works here because every string is short ASCII.
            strings.add(new String(dex, at + 1, dex[at], StandardCharsets.UTF_8));
        }
        assertEquals(List.of("<init>", "I", "LFoo;", "Ljava/lang/Deprecated;", "Ljava/lang/Exception;",
                "Ljava/lang/Object;", "Ljava/lang/Runnable;", "V", "VII", "count", "pick", "run", "x"), strings);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < header[8]; i++) {
            // Each type id holds an index into the string list, so types follow the order of their
            // descriptor strings.
            types.add(strings.get(b.getInt(header[9] + 4 * i)));
        }
        assertEquals(List.of("I", "LFoo;", "Ljava/lang/Deprecated;", "Ljava/lang/Exception;", "Ljava/lang/Object;",
                "Ljava/lang/Runnable;", "V"), types);
        // pick's code follows the 24-byte <init> item: if-eq v1, v2, +2
        assertEquals("32210200", HexFormat.of().formatHex(dex, 0x128 + 24 + 16, 0x128 + 24 + 20));
    }

    @Test
    public void rejectsBadOptions() {
        // The default options target api 26 with DEX035, whose maximum is 37.
        assertEquals("IllegalArgumentException: Target api(38) is greater than maximum(37) for DEX035",
                optionsError(o -> o.apiLevel = 38));
        assertEquals("IllegalArgumentException: Target api(26) is less than required(28) for DEX039",
                optionsError(o -> o.dexVersion = DexVersion.DEX039));
        assertEquals("IllegalArgumentException: Unsupported true art option for api 10",
                optionsError(o -> o.apiLevel = 10));
        assertEquals("IllegalArgumentException: Unsupported false art option for api 26",
                optionsError(o -> o.isAtLeastL = false));
        assertEquals("IllegalArgumentException: Unsupported expanded opcodes option for api 26",
                optionsError(o -> o.isAndroid14Or15 = true));
        // These older versions fail with an exception named o_2; error still accepts it, because
        // it takes any RuntimeException.
        for (DexVersion version : List.of(DexVersion.DEX013, DexVersion.DEX009)) {
            assertEquals("o_2: Unsupported dex version: " + version, optionsError(o -> {
                o.dexVersion = version;
                o.apiLevel = 0;
                o.isAtLeastL = false;
            }));
        }
    }

    @Test
    public void rejectsOversizedSectionsAndUnknownItems() {
        // 65535 is the largest size accepted for a section.
        DexWriter.checkSectionSize("type", 65535);
        assertEquals("IllegalStateException: Size(65536) should not exceed limit(65535) for type section",
                error(() -> DexWriter.checkSectionSize("type", 65536)));
        DexWriter w = writer(new DeviceApiInfo(), fooClass(null));
        assertEquals("IllegalArgumentException: Unable to find string \"nope\"", error(() -> w.stringIndex("nope")));
        assertEquals("IllegalArgumentException: Unable to find type \"LNope;\"",
                error(() -> w.typeIndex(Label.forName("Nope"))));
    }

    @Test
    public void rejectsEmptyCatchHandler() {
        // This try block has no catch entries and a null last argument, which makes the write
        // fail.
        CacheKey foo = fooClass(new TryBlock(0, 2, List.of(), null));
        assertEquals("IllegalStateException: Unable to write empty catch handler",
                error(() -> DexUtils.writeDex(new ListKey(List.of(foo)))));
    }
}
