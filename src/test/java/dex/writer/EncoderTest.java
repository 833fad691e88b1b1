/*
 * Checks the DexUtils encoders against hex dumps of a ByteWriter: encoded-value headers with
 * signed or unsigned payloads, instruction code units, and width truncation, plus the messages for
 * out-of-range inputs. It also checks findItemIndex and writeEncodedValue on a writer built from
 * DexWriterTest's Foo class. The expected indexes therefore follow that class's sorted string,
 * type, proto, field and method lists.
 */
package dex.writer;

import static app.hook.util.DexUtils.*;
import static dex.writer.DexWriterTest.*;
import static org.junit.Assert.*;

import app.dex.Encoding;
import app.key.FieldKey;
import app.key.Label;
import app.key.ProtoItem;
import app.model.MethodId;
import hiddenapi.DeviceApiInfo;
import io.ByteWriter;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import org.junit.Test;
import value.*;

public class EncoderTest {
    static String hex(ByteWriter out) {
        // Only the bytes written so far are dumped, from offset to offset + position.
        return HexFormat.of().formatHex(Arrays.copyOfRange(out.buffer.array, out.offset, out.offset + out.position));
    }

    @Test
    public void encodesValuesAndInstructionUnits() {
        ByteWriter out = new ByteWriter();
        writeSignedLng(out, Encoding.INT, 127);
        // 128 needs two bytes as a signed value, so its header is 0x04 | 1 << 5 = 0x24, followed
        // by 80 00.
        writeSignedLng(out, Encoding.INT, 128);
        writeSignedLng(out, Encoding.INT, -1);
        // Long.MIN_VALUE needs all eight bytes: header 0x06 | 7 << 5 = 0xe6.
        writeSignedLng(out, Encoding.LONG, Long.MIN_VALUE);
        writeUnsignedLeb(out, Encoding.CHAR, 0);
        // Unsigned, 255 fits in one byte (03 ff), while 256 takes two (23 00 01); zero still
        // writes one byte.
        writeUnsignedLeb(out, Encoding.CHAR, 255);
        writeUnsignedLeb(out, Encoding.CHAR, 256);
        writeUnsignedLng(out, Encoding.DOUBLE, 0);
        // The double form keeps the high-order bytes and drops trailing zero bytes, so
        // 0x1234000000000000 becomes 34 12 under header 0x31.
        writeUnsignedLng(out, Encoding.DOUBLE, 0x1234000000000000L);
        writeOpcode8(out, 0x12, 0x10);
        // The 16-bit opcode form writes the opcode and an 8-bit arg, then the 32-bit value
        // little-endian.
        writeOpcode16(out, 0x14, 1, 0x12345678);
        writeOpcodeUnit(out, 0x100);
        // value header byte: type | (byte count - 1) << 5; the units are little-endian
        assertEquals("047f" + "248000" + "04ff" + "e6" + "00000000000000" + "80" + "0300" + "03ff" + "230001"
                + "1100" + "313412" + "1210" + "140178563412" + "0001", hex(out));
        // -2 keeps its low four bits as two's complement, 0xe; 8 is refused in the next test
        // because a signed 4-bit value stops at 7.
        assertEquals(0xe, truncateSigned(-2, 4));
        assertEquals(7, truncateSigned(7, 4));
        assertEquals(0xff, truncateUnsigned(0xff, 8));
    }

    @Test
    public void rejectsValuesOutOfRange() {
        ByteWriter out = new ByteWriter();
        assertEquals("IllegalStateException: Illegal instruction signed value 0x8 for width 4",
                error(() -> truncateSigned(8, 4)));
        assertEquals("IllegalStateException: Illegal instruction unsigned value 0x100 for width 8",
                error(() -> truncateUnsigned(0x100, 8)));
        assertEquals("IllegalStateException: Illegal opcode: 256", error(() -> writeOpcode8(out, 0x100, 0)));
        assertEquals("IllegalStateException: Illegal arg: 256", error(() -> writeOpcode8(out, 0x12, 0x100)));
        assertEquals("IllegalStateException: Illegal instruction unsigned value 0x100 for width 8",
                error(() -> writeOpcode16(out, 0x14, 0x100, 0)));
        assertEquals("IllegalStateException: Illegal opcode: 65536", error(() -> writeOpcodeUnit(out, 0x10000)));
        // Every failing call throws before writing, so the buffer is still empty.
        assertEquals("", hex(out));
    }

    @Test
    public void findsItemIndexes() {
        DexWriter w = writer(new DeviceApiInfo(), fooClass(null));
        ProtoItem twoInts = new ProtoItem(V, List.of(I, I));
        // kinds 1..5: string, type, proto, field, method; 6 class def; 9 a raw index
        assertEquals(11, findItemIndex(1, w, "run"));
        // Runnable is type 5 of the seven, VII is proto 1 after V(), x is field 1 after count, and
        // Object.<init> is method 3 after Foo's three methods; run is string 11.
        assertEquals(5, findItemIndex(2, w, Label.forClass(Runnable.class)));
        assertEquals(1, findItemIndex(3, w, twoInts));
        assertEquals(1, findItemIndex(4, w, new FieldKey(FOO, "x", I)));
        assertEquals(3, findItemIndex(5, w, new MethodId(OBJECT, "<init>", new ProtoItem(V, List.of()))));
        assertEquals(0, findItemIndex(6, w, FOO));
        assertEquals(7, findItemIndex(9, w, 7));
        assertEquals("IllegalArgumentException: Unable to find class def \"Ljava/lang/Object;\"",
                error(() -> findItemIndex(6, w, OBJECT)));
        // Kinds 7 and 8 throw ClassCastException with a null message when given a Label.
        assertEquals("ClassCastException: null", error(() -> findItemIndex(7, w, FOO)));
        assertEquals("ClassCastException: null", error(() -> findItemIndex(8, w, FOO)));
    }

    @Test
    public void writesEncodedValues() {
        DexWriter w = writer(new DeviceApiInfo(), fooClass(null));
        for (EncodedValue v : List.of(new EncodedBoolean(true), new EncodedBoolean(false), new EncodedByte((byte) -1),
                new EncodedShort((short) 128), new EncodedChar('a'), new EncodedInt(-129), new EncodedLong(1L << 40),
                new EncodedFloat(1.0f), new EncodedDouble(1.0), new EncodedString("run"),
                new EncodedMethodType(new ProtoItem(V, List.of(I, I))),
                new EncodedArray(List.of(new EncodedInt(0), EncodedArray.EMPTY)))) {
            w.writeEncodedValue(v);
        }
        // true and false set the header's size bits to 1 and 0 (3f, 1f). 1L << 40 takes six bytes
        // with header a6. The float and double drop trailing zero bytes (80 3f, f0 3f). "run" is
        // written as string index 11 (0b). An array writes only its size, then each element, so
        // the empty array is 1c 00.
        assertEquals("3f" + "1f" + "00ff" + "228000" + "0361" + "247fff" + "a60000000000" + "01" + "30803f" + "31f03f"
                + "170b" + "1501" + "1c02" + "0400" + "1c00", hex(w.dataWriter));
    }
}
