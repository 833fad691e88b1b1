/*
 * Pins the behavior of the small static helpers in DexUtils, one test per area. The areas are
 * method handle lookup and parameter reordering, checked-exception detection, decoding strings
 * from native memory, stream copying, suppressed close failures, int-array and list utilities,
 * floor lookup in a key/value table, range checks, and Kotlin class and JSON serializer guards.
 * Many failure cases compare exact messages, so rewording a helper breaks them. Tests share no
 * state, and only the native-memory test holds a resource, which it frees in a finally block.
 */
package app.hook.util;

import static java.lang.invoke.MethodType.methodType;
import static org.junit.Assert.*;

import app.collection.IntArrayRange;
import app.util.MappedList;
import app.walk.ExposedByteStream;
import com.v7878.foreign.q0_2;
import com.v7878.foreign.r0_2;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.StringReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import kotlin.io.FileWalkDirection;
import kotlin.jvm.JvmClassMappingKt;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class DexUtilsHelpersTest {
    /**
     * Joins four strings in order, so the output of a reordered handle shows which argument landed
     * in which slot.
     */
    static String cat(String a, String b, String c, String d) {
        return a + b + c + d;
    }

    /**
     * Declares IOException and has an empty body. The test expects a handle to it to be rejected
     * by checkNoCheckedExceptions.
     */
    static void io() throws IOException {
    }

    @Test
    public void methodHandleHelpers() throws Throwable {
        MethodHandles.Lookup lookup = MethodHandles.lookup();
        MethodHandle cat = DexUtils.findStaticHandle(lookup, DexUtilsHelpersTest.class, "cat",
                methodType(String.class, String.class, String.class, String.class, String.class));
        // The result takes three parameters. Called with A, C and D it yields ADCD, so cat
        // receives the first input, then the third, then the second, then the third again.
        MethodHandle h = DexUtils.reorderParameters(cat, 2, 1, 1);
        assertEquals(methodType(String.class, String.class, String.class, String.class), h.type());
        assertEquals("ADCD", (String) h.invokeExact("A", "C", "D"));
        // Handles to cat and to a constant pass silently. The handle to io must fail with the
        // exact message below.
        DexUtils.checkNoCheckedExceptions(cat);
        DexUtils.checkNoCheckedExceptions(MethodHandles.constant(String.class, "x"));
        MethodHandle io = lookup.findStatic(DexUtilsHelpersTest.class, "io", methodType(void.class));
        assertEquals("Cannot adapt a var handle with a method handle which throws checked exceptions",
                assertThrows(IllegalArgumentException.class, () -> DexUtils.checkNoCheckedExceptions(io)).getMessage());
        // Throwable counts as checked, while RuntimeException and Error do not.
        assertTrue(DexUtils.isCheckedException(IOException.class));
        assertTrue(DexUtils.isCheckedException(Throwable.class));
        assertFalse(DexUtils.isCheckedException(RuntimeException.class));
        assertFalse(DexUtils.isCheckedException(Error.class));
        // A missing method surfaces as InternalError, an unchecked error, rather than a checked
        // lookup exception.
        assertThrows(InternalError.class, () -> DexUtils.findStaticHandle(lookup, Math.class, "none", methodType(void.class)));
    }

    @Test
    public void reorderRefusesMismatchedTypes() {
        // The handle has type (String,int,String)String. This reorder request is refused because
        // the types would not line up, and the message lists both the original type and the
        // requested one.
        MethodHandle h = MethodHandles.dropArguments(MethodHandles.identity(String.class), 1, int.class, String.class);
        assertEquals("parameter types do not match after reorder: (String,int,String)String, (String,String)String",
                assertThrows(IllegalArgumentException.class, () -> DexUtils.reorderParameters(h, 0, 1, 1)).getMessage());
        // s takes three String parameters. An index of 3 points past the end of the new type, so
        // the request is refused with the index and the type in the message.
        MethodHandle s = MethodHandles.dropArguments(h, 1, String.class);
        assertEquals("index is out of bounds for new type: 3, (String,String,String)String",
                assertThrows(IllegalArgumentException.class, () -> DexUtils.reorderParameters(s, 3, 2, 1)).getMessage());
    }

    @Test
    public void stringsFromNativeMemory() throws Exception {
        // Reads the JDK's Unsafe instance reflectively, to allocate off-heap memory and fill it
        // byte by byte.
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Unsafe u = (Unsafe) f.get(null);
        // é takes two bytes in UTF-8, so the five-character string is six bytes long, matching the
        // size 6 given below.
        byte[] utf8 = "héllo".getBytes(StandardCharsets.UTF_8);
        long addr = u.allocateMemory(utf8.length);
        try {
            for (int i = 0; i < utf8.length; i++) {
                u.putByte(addr + i, utf8[i]);
            }
            r0_2 seg = new r0_2(addr, 6, new q0_2());
            // The six bytes decode in full when the limit equals their length. A limit of 7 runs
            // past them and throws IndexOutOfBoundsException.
            assertEquals("héllo", DexUtils.segmentToString(seg, 6));
            assertEquals("No null terminator found: MemorySegment{ address: 0x" + Long.toHexString(addr)
                    + ", byteSize: 6 } using region [0, 6)", DexUtils.noNullTerminator(seg, 6).getMessage());
            // With length 5 and a limit of 6, the length comes back unchanged.
            assertEquals(5, DexUtils.checkStringLength(5, seg, 6));
            assertThrows(IndexOutOfBoundsException.class, () -> DexUtils.segmentToString(seg, 7));
        } finally {
            // Freeing in finally means a failed assertion cannot leak the native block.
            u.freeMemory(addr);
        }
    }

    @Test
    public void streamHelpers() throws Exception {
        assertEquals("hi", DexUtils.readerToString(new StringReader("hi")));
        ExposedByteStream out = new ExposedByteStream(4);
        DexUtils.copyStream(new ByteArrayInputStream(new byte[] {1, 2, 3}), out);
        // getBuffer exposes the whole backing array of capacity 4, so after three bytes are copied
        // the untouched fourth byte still reads 0.
        assertArrayEquals(new byte[] {1, 2, 3, 0}, out.getBuffer());
    }

    @Test
    public void closeFailureIsAddedAsSuppressed() throws Exception {
        Exception main = new Exception("main");
        Closeable failing = () -> {
            throw new IOException("close");
        };
        // Only the failing close adds a suppressed exception. A null Closeable and one that closes
        // cleanly add nothing, which leaves exactly one entry.
        DexUtils.closeSuppressed(failing, main);
        DexUtils.closeSuppressed(null, main);
        DexUtils.closeSuppressed(() -> { }, main);
        assertEquals(1, main.getSuppressed().length);
        assertEquals("close", main.getSuppressed()[0].getMessage());
    }

    @Test
    public void intAndListHelpers() {
        int[] room = {1, 3, 0, 0};
        // When the array has spare room, the value is inserted in place at index 1 and the same
        // array is returned. Starting from {1, 3}, a larger array is allocated and ends up with
        // the same contents.
        assertSame(room, DexUtils.insertInt(2, room, 1, 2));
        assertArrayEquals(new int[] {1, 2, 3, 0}, room);
        assertArrayEquals(new int[] {1, 2, 3, 0}, DexUtils.insertInt(2, new int[] {1, 3}, 1, 2));
        // A miss is reported as a negative number. Here -2 follows the -(insertion point) - 1
        // rule, giving insertion point 1.
        assertEquals(-2, DexUtils.binarySearch(new int[] {1, 3, 5}, 3, 2));
        // Both extremes clamp to the same magnitude with opposite signs, so the clamp is
        // symmetric.
        assertEquals(4611686018427387903L, DexUtils.clampToSafeLong(Long.MAX_VALUE));
        assertEquals(-4611686018427387903L, DexUtils.clampToSafeLong(Long.MIN_VALUE));
        Object[] a = {1, 2, 3};
        // Nulls the half-open range from 1 up to 3 and leaves index 0 untouched.
        DexUtils.fillNulls(a, 1, 3);
        assertArrayEquals(new Object[] {1, null, null}, a);
        // These two encoded results are pinned exactly, so any change to encodeOffset must still
        // reproduce them.
        assertEquals(0xFFFFF102, DexUtils.encodeOffset(0x40));
        assertEquals(0xFFFFF041, DexUtils.encodeOffset(0x10));
        assertEquals(List.of("x"), DexUtils.singletonListOf("x"));
        // MappedList compares equal to a plain list of the mapped values.
        assertEquals(List.of("v1", "v2"), new MappedList<>(List.of(1, 2), i -> "v" + i));
    }

    @Test
    public void findFloorValueTakesGreatestKeyNotAbove() {
        IntArrayRange t = new IntArrayRange(new int[] {10, 20, 30}, new int[] {100, 200, 300}, 3);
        // 25 lies between keys 20 and 30 and takes 20's value, 200. An exact hit on 30, or any key
        // above the last one such as 99, gives 300. 5 is below every key, so the default -1 is
        // returned.
        assertEquals(Integer.valueOf(200), DexUtils.findFloorValue(25, t, -1));
        assertEquals(Integer.valueOf(300), DexUtils.findFloorValue(30, t, -1));
        assertEquals(Integer.valueOf(300), DexUtils.findFloorValue(99, t, -1));
        assertEquals(Integer.valueOf(-1), DexUtils.findFloorValue(5, t, -1));
    }

    @Test
    public void checkRangeRefusals() {
        // An empty range, where from equals to, is accepted. from greater than to throws
        // IllegalArgumentException. A negative from throws IndexOutOfBoundsException, with all
        // three numbers in the message.
        DexUtils.checkRange(2, 2, 5);
        assertEquals("fromIndex: 3 > toIndex: 2",
                assertThrows(IllegalArgumentException.class, () -> DexUtils.checkRange(3, 2, 5)).getMessage());
        assertEquals("fromIndex: -1, toIndex: 2, size: 5",
                assertThrows(IndexOutOfBoundsException.class, () -> DexUtils.checkRange(-1, 2, 5)).getMessage());
    }

    @Test
    public void kotlinAndJsonHelpers() {
        // getJavaClass keeps the primitive int. getWrapperClass boxes it to Integer and leaves a
        // reference type such as String unchanged.
        assertEquals(int.class, DexUtils.getJavaClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(Integer.class, DexUtils.getWrapperClass(JvmClassMappingKt.getKotlinClass(int.class)));
        assertEquals(String.class, DexUtils.getWrapperClass(JvmClassMappingKt.getKotlinClass(String.class)));
        // createEnumEntries yields a list equal to the enum's values in declaration order.
        assertEquals(Arrays.asList(FileWalkDirection.values()), DexUtils.createEnumEntries(FileWalkDirection.values()));
        // This serializer works only through the Json format. serialize checks the encoder before
        // casting it, and deserialize obtains its JSON decoder from requireJsonDecoder.
        KSerializer<JsonElement> ser = new KSerializer<>() {
            public SerialDescriptor getDescriptor() {
                return JsonElement.Companion.serializer().getDescriptor();
            }

            public void serialize(Encoder e, JsonElement v) {
                DexUtils.requireJsonEncoder(e);
                ((JsonEncoder) e).encodeJsonElement(v);
            }

            public JsonElement deserialize(Decoder d) {
                return DexUtils.requireJsonDecoder(d).decodeJsonElement();
            }
        };
        // Decoding {"a":1} and encoding it again must reproduce the same text.
        assertEquals("{\"a\":1}", Json.Default.encodeToString(ser, Json.Default.decodeFromString(ser, "{\"a\":1}")));
        // This Decoder is a proxy that is not a JsonDecoder. requireJsonDecoder must reject it
        // with IllegalStateException, and the message names the class it received.
        Decoder other = (Decoder) Proxy.newProxyInstance(Decoder.class.getClassLoader(), new Class<?>[] {Decoder.class}, (p, m, x) -> null);
        assertTrue(assertThrows(IllegalStateException.class, () -> DexUtils.requireJsonDecoder(other)).getMessage()
                .startsWith("This serializer can be used only with Json format.Expected Decoder to be JsonDecoder, got class "));
    }
}
