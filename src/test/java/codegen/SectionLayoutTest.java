/*
 * Feeds mixed lists of code items to SectionLayout.layout and checks the instructions that come
 * out, rendered as text. Strings act as labels and bare integers as position markers.
 * ConstantItems emit fixed code of a given size in units; branch, goto, switch and padding items
 * are sized from label distances. lay renders each instruction's opcode, register, offset and
 * switch targets, then swaps in a fresh layout for the next call. The last test reads settled
 * positions after a layout through OffsetRange and PositionedEntry.
 */
package codegen;

import static hiddenapi.HiddenApiKind.*;
import static org.junit.Assert.*;

import hiddenapi.HiddenApiKind;
import insn.*;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import org.junit.Test;
import payload.PayloadTable;

public class SectionLayoutTest {
    SectionLayout s = new SectionLayout();

    static ConstantItem op(HiddenApiKind kind) {
        // The first argument is the item's size in code units, which fill uses to occupy n units.
        return new ConstantItem(1, new SimpleInstruction(kind), 0);
    }

    // n units of code that emit a single NOP
    static ConstantItem fill(int n) {
        return new ConstantItem(n, new SimpleInstruction(NOP), 0);
    }

    /**
     * Items passed in are built with the current s before the call, so they refer to the layout
     * that runs here; s is replaced only afterwards.
     */
    String lay(Object... code) {
        List<String> out = new ArrayList<>();
        for (Instruction i : s.layout(List.of(code))) {
            String t = i.opcode.name();
            if (i instanceof RelativeBranch b) t += " v" + b.register + " " + b.offset;
            if (i instanceof OffsetInstruction o) t += " " + o.offset;
            if (i instanceof PayloadInstruction p) {
                for (SwitchTarget e : p.elements) t += " " + e.key + ">" + e.offset;
            }
            out.add(t);
        }
        s = new SectionLayout();
        return String.join(", ", out);
    }

    @Test
    public void laysOutBranchesLoopsGotosAndSwitches() {
        // The branch takes 2 units and the NOP 1, so ret sits at 3, which is the branch offset.
        assertEquals("IF_EQZ v0 3, NOP, RETURN_VOID",
                lay(new ConditionalBranchItem(s, "ret", Condition.EQ, 0), op(NOP), "ret", op(RETURN_VOID)));
        // A backward conditional branch comes out as the negated test skipping a goto: if-eqz at 0
        // jumps +3 past the GOTO at 2, which goes back -2 to top; the second GOTO at 3 goes back
        // -3.
        assertEquals("IF_EQZ v1 3, GOTO -2, GOTO -3",
                lay("top", new ConditionalBranchItem(s, "top", Condition.NE, 1), new GotoItem(s, "top")));
        // A 1-unit goto plus 126 filler units puts f at 127, the largest offset an 8-bit goto
        // holds.
        assertEquals("GOTO 127, NOP", lay(new GotoItem(s, "f"), fill(126), "f"));
        // 128 does not fit in 8 bits, so the goto grows and its offset with it
        assertEquals("GOTO_16 129, NOP", lay(new GotoItem(s, "f"), fill(127), "f"));
        assertEquals("GOTO_16 32767, NOP", lay(new GotoItem(s, "f"), fill(32765), "f"));
        // GOTO_16 takes 2 units, so 32765 filler units give 32767; one more gives 32768, which is
        // past 16 bits, so the 3-unit GOTO_32 reaches f at 3 + 32766.
        assertEquals("GOTO_32 32769, NOP", lay(new GotoItem(s, "f"), fill(32766), "f"));

        PayloadTable table = new PayloadTable();
        // Whatever order the map hands entries over in, the table's firstKey is 10 and its values
        // come c0 then c1, as the payload line below shows.
        Map.of(11, "c1", 10, "c0").forEach(new IndexedConsumer(table));
        assertThrows(NullPointerException.class, () -> new IndexedConsumer(table).accept(12, null));
        // The switch takes units 0-2, with c0 at 3 and c1 at 4; the padding emits one NOP so the
        // payload starts at the even unit 6, and its targets are counted from the switch at 0.
        assertEquals("PACKED_SWITCH v0 6, RETURN_VOID, RETURN_VOID, NOP, PACKED_SWITCH_PAYLOAD 10>3 11>4",
                lay("sw", new RelativeBranchItem(3, new BranchOffsetFunction(s, PACKED_SWITCH, 0, "pay"), 0),
                        "c0", op(RETURN_VOID), "c1", op(RETURN_VOID), new PaddingItem(), "pay",
                        new ConstantItem(8, new PackedSwitchPayloadSupplier(s, table.values().toArray(),
                                table.firstKey(), s.labelFor("sw")), 1)));
        // already aligned: the padding stays empty
        assertEquals("SPARSE_SWITCH v2 4, RETURN_VOID, SPARSE_SWITCH_PAYLOAD -1>3 1000>0",
                lay("sw", new RelativeBranchItem(3, new BranchOffsetFunction(s, SPARSE_SWITCH, 2, "pay"), 0),
                        "c0", op(RETURN_VOID), new PaddingItem(), "pay",
                        new ConstantItem(10, new SparseSwitchPayloadSupplier(s, new Object[] {"sw", "c0"},
                                new int[] {1000, -1}, s.labelFor("sw")), 1)));
    }

    @Test
    public void shortensOrWidensBranchesByDistance() {
        // A goto to the very next instruction is dropped.
        assertEquals("NOP, NOP", lay(op(NOP), new GotoItem(s, "n"), "n", op(NOP)));
        // A conditional branch to the next instruction is dropped too.
        assertEquals("NOP", lay(new ConditionalBranchItem(s, "n", Condition.EQ, 0), "n", op(NOP)));
        // A goto to itself comes out as GOTO_32 with offset 0.
        assertEquals("GOTO_32 0", lay("self", new GotoItem(s, "self")));
        // A conditional branch to itself becomes the negated test skipping a GOTO -2 back to the
        // branch.
        assertEquals("IF_GEZ v2 3, GOTO -2", lay("self", new ConditionalBranchItem(s, "self", Condition.LT, 2)));
        assertEquals("IF_LTZ v3 32767, NOP",
                lay(new ConditionalBranchItem(s, "far", Condition.LT, 3), fill(32765), "far"));
        // 40200 units do not fit the 16-bit branch offset, so IF_GEZ skips the 3-unit GOTO_32 (2 +
        // 3 = 5), and the goto at 2 covers 3 + 40200 units to reach far.
        assertEquals("IF_GEZ v3 5, GOTO_32 40203, NOP",
                lay(new ConditionalBranchItem(s, "far", Condition.LT, 3), fill(40200), "far"));
        // A switch whose payload label is the switch itself is refused.
        assertThrows(IllegalStateException.class, () -> lay("x",
                new RelativeBranchItem(3, new BranchOffsetFunction(s, PACKED_SWITCH, 0, "x"), 0)));
    }

    @Test
    public void rangesAndDebugEntriesReadSettledPositions() {
        // The NOP takes unit 0 and the goto to h must span 200 units, so it is 2 units long;
        // marker 1 sits at 0, marker 2 at 3, and h at 203.
        s.layout(List.of(1, "a", op(NOP), new GotoItem(s, "h"), 2, "b", "b2", fill(200), "h", op(RETURN_VOID)));
        OffsetRange r = new OffsetRange(s, 2, 1, null, "h");
        r.computeRange();
        // The range takes the smaller marker position as minOffset and the larger as maxOffset,
        // whichever order the markers are given in; the handler label gives extraOffset 203.
        assertEquals(List.of(0, 3, 203), List.of(r.minOffset, r.maxOffset, r.extraOffset));
        OffsetRange noHandler = new OffsetRange(s, 1, 2, null, null);
        noHandler.computeRange();
        // With no handler label, extraOffset is -1.
        assertEquals(List.of(0, 3, -1), List.of(noHandler.minOffset, noHandler.maxOffset, noHandler.extraOffset));

        TreeSet<PositionedEntry> entries = new TreeSet<>();
        entries.add(new PositionedEntry(s, 0, "b2", null));
        entries.add(new PositionedEntry(s, 1, "h", null));
        entries.add(new PositionedEntry(s, 2, "b", null));
        entries.add(new PositionedEntry(s, 3, "a", null));
        List<Integer> order = new ArrayList<>();
        entries.forEach(e -> order.add(e.index * 1000 + e.getOffset()));
        // Entries order by offset, with equal offsets broken by index: b2 (index 0) and b (index
        // 2) both sit at 3.
        assertEquals(List.of(3000, 3, 2003, 1203), order);
    }
}
