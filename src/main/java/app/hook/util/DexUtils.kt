/*
 * Builds a complete DEX image in memory and collects small helpers used around it. The main path
 * is writeDex. It lays out the id sections from the writer's tables and writes the data sections
 * in dependency order, storing each item's offset in its map entry. It then fills the id tables
 * and the header from those offsets, and finishes with the SHA-1 signature and the Adler-32
 * checksum. The other helpers cover encoded-value byte counts, 16-bit instruction units, range and
 * bounds checks, method-handle parameter reordering, copying a memory region into a UTF-8 string,
 * settings namespace lookup and closing with suppressed exceptions.
 */
package app.hook.util

import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.arrays.ArrayInfo
import app.bits.BitUtils
import app.collection.IntArrayRange
import app.debug.AdvancePc
import app.debug.EndLocal
import app.debug.LineNumber
import app.debug.RestartLocal
import app.debug.SetEpilogueBegin
import app.debug.SetFile
import app.debug.SetPrologueEnd
import app.debug.StartLocal
import hiddenapi.DeviceApiInfo
import app.dex.Encoding
import app.entries.EnumEntriesImpl
import app.enums.EnumOrdinals
import app.helper.DebugRunnable
import app.helper.GlobalKeys
import app.helper.ReflectionHelper
import app.helper.SecureKeys
import app.helper.SystemKeys
import io.ByteWriter
import app.key.KeyedSet
import app.key.ListKey
import app.key.FieldKey
import app.model.MethodId
import app.key.ProtoItem
import app.key.Label
import app.key.MethodHandleKey
import app.reflect.SuppressedReflect
import app.sdk.SdkInfo
import app.util.CodeUtils
import value.EncodedArray
import value.EncodedValue
import dex.writer.HookConstants
import dex.writer.CallSiteItem
import dex.writer.ClassDefItem
import dex.writer.CodeItemKey
import dex.writer.DebugInfo
import dex.writer.SectionLayout
import dex.writer.DexWriter
import app.writer.LineNumberWriter
import dex.writer.StringItem
import com.v7878.foreign.d1_2
import com.v7878.foreign.j1
import com.v7878.foreign.n_2
import com.v7878.foreign.q0_2
import com.v7878.foreign.r0_2
import com.v7878.unsafe.access.i0_2
import com.v7878.unsafe.h_2
import com.v7878.unsafe.r_2
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.Reader
import java.io.StringWriter
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.Collections
import java.util.NavigableSet
import java.util.Objects
import java.util.function.Function
import java.util.function.IntFunction
import java.util.stream.Stream
import java.util.zip.Adler32
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder

/**
 * Subclasses supply declaringClass. Array descriptors pass verifyDeclaringClass without further
 * checks. Any other descriptor must begin with 'L', or IllegalArgumentException is thrown.
 */
abstract class DexUtils {
    abstract val declaringClass: Label
    fun verifyDeclaringClass() {
        val cls = declaringClass
        if (cls.arrayDimensions > 0) {
            return
        }
        // Reached only for non-array labels, so primitive descriptors such as "I" are rejected
        // here, while "Lfoo/Bar;" passes.
        if (BitUtils.firstChar(cls.descriptor) != 'L') {
            throw IllegalArgumentException("Invalid declaring class: $cls")
        }
    }

    companion object {
        // The element type of each empty array is the runtime type of the table filled from it.
        @JvmField
        val EMPTY_STRINGS = arrayOf<StringItem>()

        @JvmField
        val EMPTY_TYPES = arrayOf<Label>()

        @JvmField
        val EMPTY_PROTOS = arrayOf<ProtoItem>()

        @JvmField
        val EMPTY_FIELDS = arrayOf<FieldKey>()

        @JvmField
        val EMPTY_METHODS = arrayOf<MethodId>()

        @JvmField
        val EMPTY_CALL_SITES = arrayOf<CallSiteItem>()

        @JvmField
        val EMPTY_METHOD_HANDLES = arrayOf<MethodHandleKey>()

        @JvmField
        val EMPTY_CLASS_DEFS = arrayOf<ClassDefItem>()

        /**
         * Primitive descriptors return their single letter unchanged. For example, "J" gives 'J'
         * and "[J" gives 'L'. An empty descriptor throws an index exception because descriptor[0]
         * does not exist.
         */
        @JvmStatic
        fun shortyOf(descriptor: String): Char {
            // Every reference type, arrays included, has the shorty character 'L'.
            return if (descriptor[0] == '[') 'L' else descriptor[0]
        }

        /**
         * The result has exactly source.size slots, filled in the collection's iteration order.
         * The generator only sizes and types the array, and the mapper fills it. For example, the
         * list ["a","bb"] with mapper String::length and generator ::arrayOfNulls gives [1, 2].
         */
        @JvmStatic
        fun <T, R> mapToArray(source: Collection<T>, mapper: Function<in T, out R>, generator: IntFunction<Array<R>>): Array<R> {
            val result = generator.apply(source.size)
            var i = 0
            for (element in source) {
                result[i++] = mapper.apply(element)
            }
            return result
        }

        /**
         * Delegates to Arrays.binarySearch with natural ordering. The array must already be
         * sorted, and its elements must be mutually Comparable. A missing element gives
         * -(insertionPoint) - 1; for example, searching 5 in [1,3,7] gives -3.
         */
        @JvmStatic
        fun binarySearch(array: Array<out Any?>, element: Any?): Int {
            return Arrays.binarySearch(array, element)
        }

        /**
         * Declared as Nothing, so callers can use it in expression position, such as the else
         * branch of a when, without a dummy return value.
         */
        @JvmStatic
        fun unreachable(): Nothing {
            throw IllegalStateException("unreachable")
        }

        /**
         * Reads jClass through a cast. A KClass that does not implement
         * ClassBasedDeclarationContainer fails with ClassCastException. For Int::class the result
         * is the primitive int class, not Integer.
         */
        @JvmStatic
        fun getJavaClass(kClass: KClass<*>): Class<*> {
            return (kClass as ClassBasedDeclarationContainer).jClass
        }

        /**
         * Maps the nine primitive Class names to their boxed types, so Int::class gives
         * java.lang.Integer and Unit-like "void" gives java.lang.Void. Reference classes come back
         * unchanged.
         */
        @JvmStatic
        fun getWrapperClass(kClass: KClass<*>): Class<*> {
            val cls = (kClass as ClassBasedDeclarationContainer).jClass
            if (cls.isPrimitive) {
                when (cls.name) {
                    "boolean" -> return java.lang.Boolean::class.java
                    "byte" -> return java.lang.Byte::class.java
                    "char" -> return java.lang.Character::class.java
                    "short" -> return java.lang.Short::class.java
                    "int" -> return java.lang.Integer::class.java
                    "float" -> return java.lang.Float::class.java
                    "long" -> return java.lang.Long::class.java
                    "double" -> return java.lang.Double::class.java
                    "void" -> return java.lang.Void::class.java
                }
            }
            return cls
        }

        @JvmStatic
        @Throws(IOException::class)
        fun readerToString(reader: Reader): String {
            // Collects 8192-char chunks until read reports end of stream with a negative count.
            // The reader is left open for the caller to close.
            val sb = StringWriter()
            val buf = CharArray(8192)
            var n: Int
            while (reader.read(buf).also { n = it } >= 0) {
                sb.write(buf, 0, n)
            }
            return sb.toString()
        }

        /**
         * size is the number of used slots in array, and index must lie in 0..size. When there is
         * spare capacity the tail is shifted right in place and the same array is returned.
         * Otherwise a new array of max(size+1, size*2) is allocated. For example, size 3, array
         * [1,2,4], index 2 and value 3 give a new length-6 array [1,2,3,4,0,0], while size 0 grows
         * to length 1.
         */
        @JvmStatic
        fun insertInt(size: Int, array: IntArray, index: Int, value: Int): IntArray {
            if (size < array.size) {
                if (index < size) {
                    System.arraycopy(array, index, array, index + 1, size - index)
                }
                array[index] = value
                return array
            }
            val ans = IntArray(Math.max(size + 1, size * 2))
            System.arraycopy(array, 0, ans, 0, index)
            if (index < size) {
                System.arraycopy(array, index, ans, index + 1, size - index)
            }
            ans[index] = value
            return ans
        }

        @JvmStatic
        fun singletonListOf(value: Any?): List<Any?> {
            return Collections.singletonList(value)
        }

        @JvmStatic
        fun createEnumEntries(entries: Array<Enum<*>>): EnumEntriesImpl {
            return EnumEntriesImpl(entries)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun copyStream(input: InputStream, output: ByteArrayOutputStream) {
            val buffer = ByteArray(8192)
            var read: Int
            while (input.read(buffer).also { read = it } >= 0) {
                output.write(buffer, 0, read)
            }
        }

        /**
         * Checks run in a fixed order: the global lists first, then the secure lists, then the
         * system list. A key listed in several lists therefore gets the first match. A list whose
         * value is null counts as not containing the key. For example, a key found only in
         * SystemKeys.movedToSecure gives "secure", and an unknown key gives defaultNamespace.
         */
        @JvmStatic
        fun getNamespace(defaultNamespace: String, key: String): String {
            if (GlobalKeys.keys.value?.contains(key) == true ||
                SecureKeys.movedToGlobal.value?.contains(key) == true ||
                SecureKeys.movedToSecureThenGlobal.value?.contains(key) == true
            ) {
                return "global"
            }
            if (SystemKeys.movedToSecure.value?.contains(key) == true ||
                SecureKeys.movedToSecure.value?.contains(key) == true
            ) {
                return "secure"
            }
            return if (SystemKeys.movedToSystem.value?.contains(key) == true) "system" else defaultNamespace
        }

        @JvmStatic
        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun queryIntentActivities(intent: Intent, userId: Int): List<*>? {
            val application: Context = ActivityThread.currentActivityThread().application
            val packageManager: PackageManager = application.packageManager
            val intType: Class<Int> = Int::class.javaPrimitiveType!!
            val parameterTypes = arrayOf<Class<*>>(Intent::class.java, intType, intType)
            val arguments = arrayOf<Any?>(intent, 0, userId)
            val result = ReflectionHelper.invokeMethod(
                packageManager, "queryIntentActivitiesAsUser", parameterTypes, arguments
            )
            return result as? List<*>
        }

        /**
         * Produces the whole DEX file. Data sections are written in an order where every section
         * appears after the sections it refers to. Each map entry's value is replaced with the
         * offset where its item was written. The id tables and the header are written last, once
         * every offset is known.
         */
        @JvmStatic
        fun writeDex(dex: ListKey): ByteArray? {
            val options = DeviceApiInfo()
            val output = ByteWriter()
            val layout = SectionLayout()
            val dexWriter = DexWriter(options, layout, output, dex)
            // In container mode the code items are written before anything else, at the current
            // layout offset. layout.offset is then advanced by the number of bytes written, so the
            // id sections start after them.
            val container = dexWriter.isContainer()
            val data = dexWriter.dataWriter
            if (container) {
                val start = layout.offset
                data.seek(start)
                dexWriter.writeCodeItems()
                layout.offset = data.position - start + layout.offset
            }

            // id sections follow each other, each one starting where the previous ends
            val stringIdsOff = Math.addExact(layout.offset, 3) and 3.inv()
            val header = dexWriter.header
            header.stringIdsOff = stringIdsOff
            val strings = dexWriter.strings
            // Each id section starts where the previous one ends, using per-entry sizes 4, 4, 12,
            // 8, 8, 32, 4 and 8 bytes in turn. For example, 10 strings starting at 0x70 end at
            // 0x98, which is where type ids begin.
            val typeIdsOff = strings.size * 4 + stringIdsOff
            header.stringIdsSize = strings.size
            header.typeIdsOff = typeIdsOff
            val types = dexWriter.types
            val protoIdsOff = types.size * 4 + typeIdsOff
            header.typeIdsSize = types.size
            header.protoIdsOff = protoIdsOff
            val protos = dexWriter.protos
            val fieldIdsOff = protos.size * 12 + protoIdsOff
            header.protoIdsSize = protos.size
            header.fieldIdsOff = fieldIdsOff
            val fields = dexWriter.fields
            val methodIdsOff = fields.size * 8 + fieldIdsOff
            header.fieldIdsSize = fields.size
            header.methodIdsOff = methodIdsOff
            val methods = dexWriter.methods
            val classDefsOff = methods.size * 8 + methodIdsOff
            header.methodIdsSize = methods.size
            header.classDefsOff = classDefsOff
            val classDefs = dexWriter.classDefs
            val callSiteIdsOff = classDefs.size * 32 + classDefsOff
            header.classDefsSize = classDefs.size
            header.callSiteIdsOff = callSiteIdsOff
            val callSites = dexWriter.callSites
            val methodHandlesOff = callSites.size * 4 + callSiteIdsOff
            header.callSiteIdsSize = callSites.size
            header.methodHandlesOff = methodHandlesOff
            val methodHandles = dexWriter.methodHandles
            header.methodHandlesSize = methodHandles.size
            // The data area starts at the end of the method-handle table rounded up to a multiple
            // of 8. With 0x123 as that end, data starts at 0x128.
            val dataStart = Math.addExact(methodHandles.size * 8 + methodHandlesOff, 7) and 7.inv()
            layout.offset = dataStart
            // A container records no data offset here. Its header later writes zero data size and
            // offset.
            if (!dexWriter.isContainer()) {
                header.dataOff = dataStart
            }
            val dataBegin = layout.offset
            data.seek(dataBegin)
            val base: Int
            // For compact dex the data writer is rebased so that positions count from the start of
            // the data area. The first 8 bytes are then skipped, and base is 0. Otherwise
            // positions stay absolute, and base is the data start. base is later subtracted to get
            // dataSize.
            if (dexWriter.isCompactDex()) {
                data.offset += data.position
                data.position = 0
                data.skip(8)
                base = 0
            } else {
                base = dataBegin
            }
            // Non-container output writes the code items at the beginning of the data area.
            // Container output has already written them before the id sections.
            if (!dexWriter.isContainer()) {
                dexWriter.writeCodeItems()
            }

            // debug info items
            val debugInfos = dexWriter.debugInfoOffsets
            val debugInfoCount = debugInfos.size
            // Header fields for a section are set only when the section has entries, so an empty
            // section keeps its default header values.
            if (debugInfoCount != 0) {
                header.debugInfosOff = data.position
                header.debugInfosSize = debugInfoCount
            }
            // Each debug info is built in two buffers. Events go into a separate writer first,
            // because the line start value written in front of them is read only after every event
            // has been processed. lineStart is an array so that LineNumberWriter can update it.
            for (entry in debugInfos.entries) {
                val debugInfo = entry.key as DebugInfo
                val offset = data.position
                val lineStart = intArrayOf(1)
                val events = ByteWriter()
                val eventList = debugInfo.events
                val address = intArrayOf(0, 0)
                // address[0] accumulates AdvancePc deltas without writing anything. flushAddress
                // is run before each other event, so pending address movement is emitted ahead of
                // that event's opcode.
                val flushAddress = DebugRunnable(1, address, events)
                val line = intArrayOf(0, -1)
                val writeLine = LineNumberWriter(line, lineStart, address, events)
                for (event in eventList) {
                    if (event is AdvancePc) {
                        address[0] += event.addressDelta
                    } else if (event is StartLocal) {
                        flushAddress.run()
                        // The opcode bytes 3, 5, 6, 7 and 8 are the DEX debug opcodes
                        // DBG_START_LOCAL, DBG_END_LOCAL, DBG_RESTART_LOCAL, DBG_SET_PROLOGUE_END
                        // and DBG_SET_EPILOGUE_BEGIN.
                        events.writeByte(3)
                        events.writeUleb128(0)
                        events.writeUleb128(-1 + 1)
                        events.writeUleb128(-1 + 1)
                    } else if (event is EndLocal) {
                        flushAddress.run()
                        events.writeByte(5)
                        events.writeUleb128(0)
                    } else if (event is RestartLocal) {
                        flushAddress.run()
                        events.writeByte(6)
                        events.writeUleb128(0)
                    } else if (event is SetPrologueEnd) {
                        flushAddress.run()
                        events.writeByte(7)
                    } else if (event is SetEpilogueBegin) {
                        flushAddress.run()
                        events.writeByte(8)
                    } else {
                        if (event is SetFile) {
                            throw NullPointerException()
                        }
                        if (event is LineNumber) {
                            // Only the target line is stored here. LineNumberWriter works out what
                            // to emit from line, lineStart and the address state.
                            line[0] = event.line
                            writeLine.run()
                        }
                    }
                }
                // A zero byte (DBG_END_SEQUENCE) closes the event stream. seek(0) rewinds it so
                // the bytes can be copied into the data section after the header fields.
                events.writeByte(0)
                events.seek(0)
                val parameterNames = debugInfo.parameterNames
                val parameterCount = parameterNames.size
                data.writeUleb128(lineStart[0])
                data.writeUleb128(parameterCount)
                // Parameter names are written as uleb128p1, which is the string index plus one. A
                // null name becomes -1 + 1 = 0, and a name at string index 4 is written as 5.
                for (i in 0 until parameterCount) {
                    val name = parameterNames.get(i) as String?
                    var nameIndex = if (name == null) -1 else dexWriter.stringIndex(name)
                    nameIndex++
                    data.writeUleb128(nameIndex)
                }
                val eventBuffer = events.buffer
                val remaining = eventBuffer.size - events.offset - events.position
                // Copies the event bytes one at a time from the backing array. Each copied byte
                // advances events' position, so position always points at the next byte still to
                // be copied.
                for (i in 0 until remaining) {
                    val position = events.position
                    events.seek(position + 1)
                    data.writeByte(eventBuffer.array[events.offset + position].toInt())
                }
                // Storing the offset in the entry is what lets debugInfoIndex resolve this debug
                // info when code items are patched below.
                entry.setValue(offset)
            }
            // In standard dex each code item has reserved a slot for its debug info offset, and
            // that slot is filled in now. A slot position of 0 means the code item has nothing to
            // patch. patch is a separate view, so seeking it leaves data's position at the end of
            // the debug infos.
            if (!dexWriter.isCompactDex()) {
                val patch = data.viewAt(data.position)
                for (key in dexWriter.codeItems.keys) {
                    val codeItem = key as CodeItemKey
                    val debugInfoOffPosition = codeItem.debugInfoOffset
                    if (debugInfoOffPosition != 0) {
                        patch.seek(debugInfoOffPosition)
                        patch.writeInt(dexWriter.debugInfoIndex(codeItem.debugInfo))
                    }
                }
            }

            // string data items, encoded as MUTF-8
            val stringMap = layout.strings
            if (!stringMap.isEmpty()) {
                layout.stringDataOff = data.position
            }
            // Each string's offset is stored on its item, and the string id table reads it later.
            // An item whose offset stays negative is reported there as an error.
            for (value in stringMap.values) {
                val item = value as StringItem
                item.offset = data.position
                val text = item.value
                // The length prefix counts UTF-16 chars, not encoded bytes. So "é" is prefixed
                // with 1 but takes two data bytes, 0xC3 0xA9.
                data.writeUleb128(text.length)
                val length = text.length
                for (i in 0 until length) {
                    val ch = text[i]
                    // This is modified UTF-8. NUL is excluded from the one-byte path, so it is
                    // written as 0xC0 0x80 and no zero byte appears inside a string. Surrogate
                    // chars fall into the three-byte branch one at a time instead of being
                    // combined into a four-byte sequence.
                    if (ch != '\u0000' && ch <= '\u007f') {
                        data.writeByte(ch.code)
                    } else if (ch <= '\u07ff') {
                        data.writeByte(ch.code shr 6 and 0x1f or 0xc0)
                        data.writeByte(ch.code and 0x3f or 0x80)
                    } else {
                        data.writeByte(ch.code shr 12 and 0xf or 0xe0)
                        data.writeByte(ch.code shr 6 and 0x3f or 0x80)
                        data.writeByte(ch.code and 0x3f or 0x80)
                    }
                }
                // A single zero byte terminates every string data item.
                data.writeByte(0)
            }

            val encodedArrays = dexWriter.encodedArrays
            val encodedArrayCount = encodedArrays.size
            if (encodedArrayCount != 0) {
                header.encodedArraysOff = data.position
                header.encodedArraysSize = encodedArrayCount
            }
            // Each encoded array is written as a uleb128 count followed by its values. The offset
            // kept in the entry is later looked up for class static values.
            for (entry in encodedArrays.entries) {
                val encodedArray = entry.key as EncodedArray
                val offset = data.position
                val values = encodedArray.values
                data.writeUleb128(values.size)
                for (value in values as List<EncodedValue>) {
                    dexWriter.writeEncodedValue(value)
                }
                entry.setValue(offset)
            }

            val annotations = dexWriter.annotationSets
            val annotationCount = annotations.size
            if (annotationCount != 0) {
                header.annotationsOff = data.position
                header.annotationsSize = annotationCount
            }
            // Each annotation item starts with a byte taken from the ordinal of its kind, followed
            // by the uleb128 owner type index and the element count. Its offset is kept for the
            // annotation set lookups that follow.
            for (entry in annotations.entries) {
                val annotation = entry.key as KeyedSet
                val offset = data.position
                data.writeByte(EnumOrdinals.ordinal(annotation.kind))
                val elements = annotation.entries
                data.writeUleb128(dexWriter.typeIndex(annotation.owner))
                data.writeUleb128(elements.size)
                val iterator = elements.iterator()
                if (iterator.hasNext()) {
                    iterator.next()!!
                    throw ClassCastException()
                }
                entry.setValue(offset)
            }

            // Annotation sets must come after the annotations, because each set entry is the
            // offset of an already written annotation. An annotation missing from the map raises
            // IllegalArgumentException.
            val annotationSets = dexWriter.annotationSetOffsets
            val annotationSetCount = annotationSets.size
            if (annotationSetCount != 0) {
                data.align(4)
                header.annotationSetsOff = data.position
                header.annotationSetsSize = annotationSetCount
            }
            for (entry in annotationSets.entries) {
                val set = entry.key as NavigableSet<*>
                // Each set is a 4-byte count followed by 4-byte offsets, aligned to 4 bytes.
                data.align(4)
                val offset = data.position
                data.writeInt(set.size)
                for (annotation in set as NavigableSet<KeyedSet>) {
                    val annotationOffset = annotations[annotation] as Int?
                        ?: throw IllegalArgumentException("Unable to find annotation \"$annotation\"")
                    data.writeInt(annotationOffset)
                }
                entry.setValue(offset)
            }

            val annotationSetRefLists = dexWriter.annotationSetLists
            val refListCount = annotationSetRefLists.size
            if (refListCount != 0) {
                data.align(4)
                header.annotationSetRefListsOff = data.position
                header.annotationSetRefListsSize = refListCount
            }
            // Reference lists point at annotation sets, so they are written after them. A null set
            // slot is written as offset 0.
            for (entry in annotationSetRefLists.entries) {
                val refList = entry.key as List<*>
                data.align(4)
                val offset = data.position
                data.writeInt(refList.size)
                for (set in refList as List<NavigableSet<*>?>) {
                    data.writeInt(if (set == null) 0 else dexWriter.annotationSetOffset(set))
                }
                entry.setValue(offset)
            }

            val annotationsDirectories = dexWriter.classAnnotations
            val directoryCount = annotationsDirectories.size
            if (directoryCount != 0) {
                data.align(4)
                header.annotationsDirectoriesOff = data.position
                header.annotationsDirectoriesSize = directoryCount
            }
            // Each directory holds the class annotation set offset (0 when absent), three counts,
            // and then (field index, set offset), (method index, set offset) and (method index,
            // ref list offset) pairs. The ref list pairs require the ref lists written just above.
            for (entry in annotationsDirectories.entries) {
                val directory = entry.key as HookConstants
                data.align(4)
                val offset = data.position
                val classAnnotations = directory.classAnnotations
                val parameterAnnotations = directory.parameterAnnotations as Map<*, *>
                val methodAnnotations = directory.methodAnnotations as Map<*, *>
                val fieldAnnotations = directory.fieldAnnotations as Map<*, *>
                data.writeInt(if (classAnnotations == null) 0 else dexWriter.annotationSetOffset(classAnnotations))
                data.writeInt(fieldAnnotations.size)
                data.writeInt(methodAnnotations.size)
                data.writeInt(parameterAnnotations.size)
                for (fieldEntry in fieldAnnotations.entries) {
                    data.writeInt(dexWriter.fieldIndex(fieldEntry.key as FieldKey))
                    data.writeInt(dexWriter.annotationSetOffset(fieldEntry.value as NavigableSet<*>))
                }
                for (methodEntry in methodAnnotations.entries) {
                    data.writeInt(dexWriter.methodIndex(methodEntry.key as MethodId))
                    data.writeInt(dexWriter.annotationSetOffset(methodEntry.value as NavigableSet<*>))
                }
                for (parameterEntry in parameterAnnotations.entries) {
                    data.writeInt(dexWriter.methodIndex(parameterEntry.key as MethodId))
                    val refList = parameterEntry.value as List<*>
                    val refListOffset = annotationSetRefLists[refList] as Int?
                        ?: throw IllegalArgumentException("Unable to find annotation set list \"$refList\"")
                    data.writeInt(refListOffset)
                }
                entry.setValue(offset)
            }

            val typeLists = dexWriter.typeListOffsets
            val typeListCount = typeLists.size
            if (typeListCount != 0) {
                data.align(4)
                header.typeListsOff = data.position
                header.typeListsSize = typeListCount
            }
            // A type list is a 4-byte count followed by 2-byte type indices. The stored offsets
            // are read later for proto parameters and class interfaces, with empty or null lists
            // using offset 0 instead.
            for (entry in typeLists.entries) {
                val typeList = entry.key as List<*>
                data.align(4)
                val offset = data.position
                data.writeInt(typeList.size)
                for (type in typeList as List<Label>) {
                    data.writeShort(dexWriter.typeIndex(type))
                }
                entry.setValue(offset)
            }

            // class data items; classes without members get offset 0
            val classDataStart = data.position
            var classDataCount = 0
            for (item in classDefs) {
                val staticFields = item.staticFields
                val virtualMethods = item.virtualMethods
                val directMethods = item.directMethods
                val instanceFields = item.instanceFields
                val written: Int
                // A class with no fields or methods gets class data offset 0 and is not counted.
                // header.classDataOff stays unset when no class has data.
                if (staticFields.isEmpty() && instanceFields.isEmpty() && directMethods.isEmpty() && virtualMethods.isEmpty()) {
                    item.classDataOff = 0
                    written = 0
                } else {
                    item.classDataOff = data.position
                    // The four counts come first in the order static fields, instance fields,
                    // direct methods, virtual methods, and the member lists follow in that same
                    // order.
                    data.writeUleb128(staticFields.size)
                    data.writeUleb128(instanceFields.size)
                    data.writeUleb128(directMethods.size)
                    data.writeUleb128(virtualMethods.size)
                    dexWriter.writeEncodedFields(item.staticFields)
                    dexWriter.writeEncodedFields(instanceFields)
                    dexWriter.writeEncodedMethods(directMethods)
                    dexWriter.writeEncodedMethods(virtualMethods)
                    written = 1
                }
                classDataCount += written
            }
            header.classDataSize = classDataCount
            if (classDataCount != 0) {
                header.classDataOff = classDataStart
            }
            // The map list is written twice: with false here, after the data sections, and with
            // true after the id tables have been filled.
            dexWriter.writeMapList(false)

            // compact dex: table of debug info offsets, 16 methods per block
            if (dexWriter.isCompactDex()) {
                // minOffset is the smallest non-zero debug info offset, or Int.MAX_VALUE when
                // every method has offset 0. It becomes the base that the first delta of every
                // block is measured from.
                val offsets = dexWriter.debugIndex.offsets
                data.align(4)
                val tablePos = data.position
                var minOffset = Int.MAX_VALUE
                for (value in offsets) {
                    if (value != 0) {
                        minOffset = Math.min(minOffset, value)
                    }
                }
                val table = data.viewAt(data.position)
                // Room is reserved for one 4-byte table entry per 16 methods, rounded up. For
                // example, 20 offsets give 2 blocks and 8 reserved bytes. Each entry is filled
                // with its block's distance from tablePos.
                data.skip((offsets.size + 15) / 16 * 4)
                var i = 0
                while (i < offsets.size) {
                    table.writeInt(data.position - tablePos)
                    val count = Math.min(offsets.size - i, 16)
                    var mask: Short = 0
                    // Bit j of the mask is set when method i+j has debug info. The mask is written
                    // high byte first. Deltas are uleb128 gaps between consecutive non-zero
                    // offsets. For example, offsets [0,100,0,130] with minOffset 100 give mask
                    // 0x000A, the bytes 0x00 0x0A, and then the deltas 0 and 30.
                    for (j in 0 until count) {
                        if (offsets[i + j] != 0) {
                            mask = ((1 shl j).toShort().toInt() or mask.toInt()).toShort()
                        }
                    }
                    data.writeByte(mask.toInt() shr 8)
                    data.writeByte(mask.toInt())
                    var previous = minOffset
                    for (j in 0 until count) {
                        val value = offsets[i + j]
                        if (value != 0) {
                            data.writeUleb128(value - previous)
                            previous = value
                        }
                    }
                    i += count
                }
                header.debugInfoOffsetsPos = tablePos
                header.debugInfoBase = minOffset
            }
            // The data area is padded to a multiple of 8. dataSize is measured from base, so in
            // compact dex, where positions were rebased, it equals the end position itself.
            data.align(8)
            val dataEnd = data.position
            val previousOffset = layout.offset
            val dataSize = dataEnd - base
            layout.offset = previousOffset + dataSize
            // The file size differs per mode. A container measures from its own header offset.
            // Compact dex counts only the part before the data area and reports the data through
            // dataSize and ownedDataEnd. Standard dex uses the end of the data.
            if (dexWriter.isContainer()) {
                header.fileSize = dataEnd - header.headerOffset
            } else if (dexWriter.isCompactDex()) {
                header.fileSize = dataBegin
                header.dataSize = dataSize
                header.ownedDataEnd = dataSize
            } else {
                header.fileSize = dataEnd
                header.dataSize = dataSize
            }
            if (dexWriter.isContainer()) {
                header.containerSize = dexWriter.layout.offset
            }

            // id sections
            val stringIdsOffset = header.stringIdsOff
            // The id tables are filled only now, through the header writer, because they hold
            // offsets and indices that were unknown until the data sections were written. Each
            // table seeks to its own start, so the order of the loops does not matter.
            val writer = dexWriter.headerWriter
            writer.seek(stringIdsOffset)
            for (item in strings) {
                val offset = item.offset
                // A negative offset means the string was never written into the data section.
                if (offset < 0) {
                    throw IllegalStateException("Unable to get offset of string \"" + item.value + "\"")
                }
                writer.writeInt(offset)
            }
            writer.seek(header.typeIdsOff)
            for (type in types) {
                writer.writeInt(dexWriter.stringIndex(type.descriptor))
            }
            writer.seek(header.fieldIdsOff)
            // Each field id is a 2-byte class index, a 2-byte type index and a 4-byte name index,
            // which makes the 8 bytes reserved per field.
            for (field in fields) {
                writer.writeShort(dexWriter.typeIndex(field.declaringClass))
                writer.writeShort(dexWriter.typeIndex(field.type))
                writer.writeInt(dexWriter.stringIndex(field.name))
            }
            writer.seek(header.protoIdsOff)
            // Each proto is shorty index, return type index and parameter type list offset, with 0
            // for no parameters. That is 12 bytes per entry.
            for (proto in protos) {
                writer.writeInt(dexWriter.stringIndex(proto.shorty()))
                writer.writeInt(dexWriter.typeIndex(proto.returnType))
                val parameters = proto.parameters
                writer.writeInt(if (parameters.isEmpty()) 0 else dexWriter.typeListOffset(parameters))
            }
            writer.seek(header.methodIdsOff)
            for (method in methods) {
                writer.writeShort(dexWriter.typeIndex(method.declaringClass))
                writer.writeShort(dexWriter.protoIndex(method.proto))
                writer.writeInt(dexWriter.stringIndex(method.name))
            }
            writer.seek(header.callSiteIdsOff)
            if (callSites.size > 0) {
                throw NullPointerException()
            }
            writer.seek(header.methodHandlesOff)
            if (methodHandles.size > 0) {
                throw NullPointerException()
            }
            writer.seek(header.classDefsOff)
            // Each class def writes eight 4-byte words, the 32 bytes reserved per class. A missing
            // superclass is written as -1, the format's no-index value. The source file index is
            // written as -1 for every class.
            for (item in classDefs) {
                writer.writeInt(dexWriter.typeIndex(item.classDef.owner))
                val def = item.classDef
                writer.writeInt(def.flags)
                val superclass = def.type
                writer.writeInt(if (superclass == null) -1 else dexWriter.typeIndex(superclass))
                val interfaces = item.interfaces
                writer.writeInt(if (interfaces == null) 0 else dexWriter.typeListOffset(interfaces))
                writer.writeInt(-1)
                val directory = item.annotations
                val annotationsOff: Int
                if (directory == null) {
                    annotationsOff = 0
                } else {
                    // Directory, static value and class data offsets are all taken from maps
                    // filled while the data sections were written. A directory or encoded array
                    // missing from its map raises IllegalArgumentException.
                    annotationsOff = annotationsDirectories[directory] as Int?
                        ?: throw IllegalArgumentException("Unable to find annotations directory \"$directory\"")
                }
                writer.writeInt(annotationsOff)
                val classDataOff = item.classDataOff
                if (classDataOff < 0) {
                    throw IllegalStateException("Unable to get offset of class data for " + def.owner.descriptor)
                }
                writer.writeInt(classDataOff)
                val staticValues = item.staticValues
                val staticValuesOff: Int
                if (staticValues == null) {
                    staticValuesOff = 0
                } else {
                    staticValuesOff = encodedArrays[staticValues] as Int?
                        ?: throw IllegalArgumentException("Unable to find encoded array \"$staticValues\"")
                }
                writer.writeInt(staticValuesOff)
            }
            dexWriter.writeMapList(true)

            // header
            writer.seek(header.headerOffset)
            // The 8-byte magic is stored little-endian, lowest byte first, from a single long.
            val magic = dexWriter.options.dexVersion.magic
            writer.writeBytes(
                byteArrayOf(
                    magic.toInt().toByte(), (magic shr 8).toInt().toByte(),
                    (magic shr 16).toInt().toByte(), (magic shr 24).toInt().toByte(),
                    (magic shr 32).toInt().toByte(), (magic shr 40).toInt().toByte(),
                    (magic shr 48).toInt().toByte(), (magic shr 56).toInt().toByte()
                )
            )
            // The checksum (4 bytes) and signature (20 bytes) are skipped here and filled in after
            // the rest of the header is complete.
            writer.skip(4)
            writer.skip(20)
            // Standard DEX header order: file size, header size, endian tag, link size and offset
            // (both 0), then the map offset. After these come size/offset pairs, where each offset
            // is written as 0 when its size is 0.
            writer.writeInt(header.fileSize)
            writer.writeInt(header.headerSize)
            writer.writeInt(0x12345678)
            writer.writeInt(0)
            writer.writeInt(0)
            writer.writeInt(header.mapOffset)
            writer.writeInt(header.stringIdsSize)
            writer.writeInt(if (header.stringIdsSize > 0) header.stringIdsOff else 0)
            writer.writeInt(header.typeIdsSize)
            writer.writeInt(if (header.typeIdsSize > 0) header.typeIdsOff else 0)
            writer.writeInt(header.protoIdsSize)
            writer.writeInt(if (header.protoIdsSize > 0) header.protoIdsOff else 0)
            writer.writeInt(header.fieldIdsSize)
            writer.writeInt(if (header.fieldIdsSize > 0) header.fieldIdsOff else 0)
            writer.writeInt(header.methodIdsSize)
            writer.writeInt(if (header.methodIdsSize > 0) header.methodIdsOff else 0)
            writer.writeInt(header.classDefsSize)
            writer.writeInt(if (header.classDefsSize > 0) header.classDefsOff else 0)
            if (dexWriter.isContainer()) {
                writer.writeInt(0)
                writer.writeInt(0)
            } else {
                writer.writeInt(header.dataSize)
                writer.writeInt(if (header.dataSize > 0) header.dataOff else 0)
            }
            // Compact dex appends its feature flags and debug table fields. A container appends
            // its total size and this header's offset within it.
            if (dexWriter.isCompactDex()) {
                writer.writeInt(header.featureFlags)
                writer.writeInt(header.debugInfoOffsetsPos)
                writer.writeInt(0)
                writer.writeInt(header.debugInfoBase)
                writer.writeInt(0)
                writer.writeInt(header.ownedDataEnd)
            } else if (dexWriter.isContainer()) {
                writer.writeInt(header.containerSize)
                writer.writeInt(header.headerOffset)
            }

            // signature, then checksum over everything after the checksum field
            writer.seek(header.headerOffset + 12)
            val digest: MessageDigest
            try {
                digest = MessageDigest.getInstance("SHA-1")
            } catch (e: NoSuchAlgorithmException) {
                throw RuntimeException("Unable to find SHA-1 MessageDigest", e)
            }
            // The SHA-1 signature covers everything from 32 bytes into the header to the end of
            // the file. It has to be written before the checksum, because the Adler-32 sum that
            // follows covers the signature bytes too, starting 12 bytes in.
            writer.writeBytes(digest.digest(writer.viewAt(header.headerOffset + 32).readBytes(header.fileSize - 32)))
            writer.seek(header.headerOffset + 8)
            val adler = Adler32()
            val checksumLength = header.fileSize - 12
            adler.update(writer.viewAt(header.headerOffset + 12).readBytes(checksumLength), 0, checksumLength)
            writer.writeInt(adler.value.toInt())
            // The byte copy is returned only when the output buffer's offset is 0. Otherwise the
            // result is null. The copy is trimmed to the buffer's size.
            if (output.offset != 0) {
                return null
            }
            val result = output.buffer
            return Arrays.copyOf(result.array, result.size)
        }

        /**
         * Writes an encoded-value header byte, with type.flg in the low bits and byte count minus
         * one in bits 5 to 7, followed by only the high-order bytes of value that carry set bits,
         * low byte first. For example, 0x3FF0000000000000 has 52 trailing zeros, so 2 bytes are
         * written: 0xF0 and 0x3F. A value of 0 still writes one zero byte.
         */
        @JvmStatic
        fun writeUnsignedLng(out: ByteWriter, type: Encoding, value: Long) {
            var highest = 64 - java.lang.Long.numberOfTrailingZeros(value)
            if (highest == 0) highest = 1
            highest += 7
            var bytes = highest shr 3
            var topValue = value shr 64 - bytes * 8
            out.writeByte(type.flg or ((bytes - 1) shl 5))
            while (bytes > 0) {
                out.writeByte(topValue.toByte().toInt())
                topValue = topValue shr 8
                bytes--
            }
        }

        @JvmStatic
        fun writeSignedLng(out: ByteWriter, type: Encoding, value: Long) {
            // value shr 63 xor value flips the bits of negatives, so the count covers the
            // magnitude plus a sign bit. For example, 127 needs 1 byte and 128 needs 2, while -1
            // needs 1 byte and -129 needs 2. The bytes are the low ones, written least significant
            // first.
            var bytes = 72 - java.lang.Long.numberOfLeadingZeros(value shr 63 xor value) shr 3
            var remaining = value
            out.writeByte(type.flg or ((bytes - 1) shl 5))
            while (bytes > 0) {
                out.writeByte(remaining.toByte().toInt())
                remaining = remaining shr 8
                bytes--
            }
        }

        @JvmStatic
        fun writeUnsignedLeb(out: ByteWriter, type: Encoding, value: Long) {
            // The byte count is the minimum needed for the unsigned magnitude, with at least 1.
            // For example, 255 takes 1 byte, 256 takes 2, and any negative value takes all 8.
            var highest = 64 - java.lang.Long.numberOfLeadingZeros(value)
            if (highest == 0) highest = 1
            highest += 7
            var bytes = highest shr 3
            var remaining = value
            out.writeByte(type.flg or ((bytes - 1) shl 5))
            while (bytes > 0) {
                out.writeByte(remaining.toByte().toInt())
                remaining = remaining shr 8
                bytes--
            }
        }

        @JvmStatic
        fun findItemIndex(itemType: Int, dexWriter: DexWriter, ref: Any?): Int {
            // ref must be non-null, otherwise requireNonNull throws NullPointerException. The
            // ordinal of itemType selects which writer table to search.
            Objects.requireNonNull(ref)
            when (EnumOrdinals.ordinal(itemType)) {
                0 -> {
                    return dexWriter.stringIndex(ref as String)
                }
                1 -> {
                    return dexWriter.typeIndex(ref as Label)
                }
                2 -> {
                    return dexWriter.protoIndex(ref as ProtoItem)
                }
                3 -> {
                    return dexWriter.fieldIndex(ref as FieldKey)
                }
                4 -> {
                    return dexWriter.methodIndex(ref as MethodId)
                }
                5 -> {
                    // Class defs have no lookup map here, so the search runs linearly and returns
                    // the first class def whose owner equals cls.
                    val cls = ref as Label
                    val classDefs = dexWriter.classDefs
                    for (i in classDefs.indices) {
                        if (cls == classDefs[i].classDef.owner) {
                            return i
                        }
                    }
                    throw IllegalArgumentException("Unable to find class def \"$cls\"")
                }
                6 -> {
                    throw ClassCastException()
                }
                7 -> {
                    throw ClassCastException()
                }
                8 -> {
                    // For this kind, ref already is the index and is returned as is.
                    return ref as Int
                }
                else -> throw IncompatibleClassChangeError()
            }
        }

        /**
         * Returns the last value reachable from start in steps of step without passing
         * endInclusive. For example, (0, 10, 3) gives 9 and (1, 10, 3) gives 10, while (10, 0, -3)
         * gives 1. When the range is empty or a single point, endInclusive is returned unchanged.
         * A step of 0 throws IllegalArgumentException.
         */
        @JvmStatic
        fun adjustToStep(start: Int, endInclusive: Int, step: Int): Int {
            if (step > 0) {
                if (start < endInclusive) {
                    val endRem = endInclusive % step
                    val endMod = if (endRem < 0) endRem + step else endRem
                    val startRem = start % step
                    // Each remainder is normalised into 0 until step before subtracting, because
                    // Kotlin's % keeps the sign of the dividend. For example, -1 % 3 is -1, which
                    // becomes 2.
                    val diff = (endMod - (if (startRem < 0) startRem + step else startRem)) % step
                    return endInclusive - (if (diff < 0) diff + step else diff)
                }
            } else {
                if (step >= 0) {
                    throw IllegalArgumentException("Step is zero.")
                }
                if (start > endInclusive) {
                    val divisor = -step
                    val startRem = start % divisor
                    val startMod = if (startRem < 0) startRem + divisor else startRem
                    val endRem = endInclusive % divisor
                    val diff = (startMod - (if (endRem < 0) endRem + divisor else endRem)) % divisor
                    return (if (diff < 0) diff + divisor else diff) + endInclusive
                }
            }
            return endInclusive
        }

        /**
         * Clamps value into ±4611686018427387903 (±(2^62 − 1)). For example, Long.MAX_VALUE comes
         * back as 4611686018427387903, and values already inside the bounds are returned
         * unchanged.
         */
        @JvmStatic
        fun clampToSafeLong(value: Long): Long {
            if (value < -4611686018427387903L) {
                return -4611686018427387903L
            }
            if (value > 4611686018427387903L) {
                return 4611686018427387903L
            }
            return value
        }

        /**
         * Finds the entry with the greatest key not above target among the first ranges.size keys,
         * which must be sorted ascending. For example, with keys [10,20,30], target 25 gives the
         * value at index 1, 20 gives index 1, and 5 returns default.
         */
        @JvmStatic
        fun findFloorValue(target: Int, ranges: IntArrayRange, default: Int): Int? {
            var i = binarySearch(ranges.keys, ranges.size, target)
            if (i < 0) {
                // The inverted result is the insertion point, and the entry before it holds the
                // largest smaller key.
                i = i.inv() - 1
            }
            if (i < 0) {
                return default
            }
            return ranges.valueAt(i)
        }

        @JvmStatic
        fun fillNulls(array: Array<Any?>, from: Int, to: Int) {
            for (i in from until to) {
                array[i] = null
            }
        }

        /**
         * Shifts offset left by two, sets every bit from 12 upward, and sets the low bits to 2
         * when offset is above 0x20 or to 1 otherwise. For example, 4 gives 0xFFFFF011 and 0x40
         * gives 0xFFFFF102.
         */
        @JvmStatic
        fun encodeOffset(offset: Int): Int {
            return offset shl 2 or -0x1000 or if (offset > 0x20) 2 else 1
        }

        /**
         * Accepts value only when CodeUtils.fitsInBits allows it for width, and then keeps its low
         * width bits. For example, -1 at width 4 becomes 0xF, which is how a signed nibble is
         * stored in an instruction.
         */
        @JvmStatic
        fun truncateSigned(value: Int, width: Int): Int {
            if (!CodeUtils.fitsInBits(value, width)) {
                throw IllegalStateException("Illegal instruction signed value 0x" + Integer.toHexString(value) + " for width " + width)
            }
            return value and (-0x1 ushr 32 - width)
        }

        /**
         * Same masking as truncateSigned, but the range check is unsigned. For example, 0xF at
         * width 4 stays 0xF, while 0x1F at width 4 throws IllegalStateException.
         */
        @JvmStatic
        fun truncateUnsigned(value: Int, width: Int): Int {
            if (!BitUtils.fitsUnsigned(value, width)) {
                throw IllegalStateException("Illegal instruction unsigned value 0x" + Integer.toHexString(value) + " for width " + width)
            }
            val mask = -0x1 ushr 32 - width
            return value and mask
        }

        /**
         * register must fit in 8 unsigned bits, otherwise writeOpcode8 throws. value is split low
         * half first, so 0x00010002 is written as units 0x0002 and then 0x0001.
         */
        @JvmStatic
        fun writeOpcode16(out: ByteWriter, opcode: Int, register: Int, value: Int) {
            // The output is three 16-bit units: opcode with the register in the high byte, then
            // the low half of value, then its high half.
            writeOpcode8(out, opcode, truncateUnsigned(register, 8))
            out.writeShort(0xffff and value)
            out.writeShort(value ushr 16)
        }

        @JvmStatic
        fun writeOpcodeUnit(out: ByteWriter, opcode: Int) {
            // Rejects opcodes outside 0..0xFFFF before the whole value is written as a single
            // 16-bit unit.
            if (!BitUtils.fitsUnsigned(opcode, 16)) {
                throw IllegalStateException("Illegal opcode: $opcode")
            }
            out.writeShort(opcode)
        }

        @JvmStatic
        fun writeOpcode8(out: ByteWriter, opcode: Int, arg: Int) {
            if (!BitUtils.fitsUnsigned(opcode, 8)) {
                throw IllegalStateException("Illegal opcode: $opcode")
            }
            if (!BitUtils.fitsUnsigned(arg, 8)) {
                throw IllegalStateException("Illegal arg: $arg")
            }
            out.writeShort(opcode or (arg shl 8))
        }

        @JvmStatic
        fun requireJsonEncoder(encoder: Encoder) {
            if ((encoder as? JsonEncoder) == null) {
                throw IllegalStateException(
                    "This serializer can be used only with Json format." +
                            "Expected Encoder to be JsonEncoder, got ${encoder::class}"
                )
            }
        }

        @JvmStatic
        fun requireJsonDecoder(decoder: Decoder): JsonDecoder {
            return decoder as? JsonDecoder ?: throw IllegalStateException(
                "This serializer can be used only with Json format." +
                        "Expected Decoder to be JsonDecoder, got ${decoder::class}"
            )
        }

        /**
         * Removes the parameters in start until start+count from the handle's type and makes the
         * removed positions read the parameters at index until index+count of the new type. index
         * is measured in the reduced type. For example, (int,String,int) with start=2, count=1 and
         * index=0 gives an (int,String) handle that passes its first argument in both int
         * positions.
         */
        @JvmStatic
        fun reorderParameters(
                handle: MethodHandle, index: Int, start: Int, count: Int
        ): MethodHandle {
            val oldType = handle.type()
            val oldParameterCount = oldType.parameterCount()
            val reorder = IntArray(oldParameterCount)
            for (i in 0 until start) {
                reorder[i] = i
            } // parameters before the region keep their position
            for (i in 0 until count) {
                reorder[start + i] = index + i
            } // region parameters take the values at the given index
            val dropEnd = start + count
            for (i in dropEnd until oldParameterCount) {
                reorder[i] = i - count
            } // parameters after the region shift by the region size

            // drop parameters in region
            val newType: MethodType = oldType.dropParameterTypes(start, dropEnd)

            // permute parameters
            val permutation = reorder.clone()
            val handleType = handle.type()
            // These checks repeat the preconditions of MethodHandles.permuteArguments, so a
            // mismatch is reported through r_2.O with both types attached. Every target must be in
            // range, and the new parameter type at that target must equal the old parameter type.
            if (newType.returnType() != handleType.returnType()) {
                throw r_2.O("return types do not match", handleType, newType)
            }
            if (permutation.size != handleType.parameterCount()) {
                throw r_2.O(
                    "old type parameter count and reorder array length do not match", handleType,
                    Arrays.toString(permutation)
                )
            }
            val newParameterCount = newType.parameterCount()
            for (i in permutation.indices) {
                val target = permutation[i]
                if (target < 0 || target >= newParameterCount) {
                    throw r_2.O("index is out of bounds for new type", target, newType)
                }
                if (newType.parameterType(target) != handleType.parameterType(i)) {
                    throw r_2.O("parameter types do not match after reorder", handleType, newType)
                }
            }
            return MethodHandles.permuteArguments(handle, newType, *permutation)
        }

        /**
         * Bounds are checked before ordering, so (5, 3, 2) reports IndexOutOfBoundsException
         * rather than the ordering error. fromIndex == toIndex is accepted as an empty range.
         */
        @JvmStatic
        fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
            if (fromIndex < 0 || toIndex > size) {
                throw IndexOutOfBoundsException(
                    "fromIndex: $fromIndex, toIndex: $toIndex, size: $size"
                )
            }
            if (fromIndex > toIndex) {
                throw IllegalArgumentException(
                    "fromIndex: $fromIndex > toIndex: $toIndex"
                )
            }
        }

        @JvmStatic
        fun checkNoCheckedExceptions(handle: MethodHandle) {
            Objects.requireNonNull(handle)
            val exceptionTypes = i0_2.a(handle)
            if (exceptionTypes != null && Stream.of(*exceptionTypes).anyMatch { isCheckedException(it) }) {
                throw IllegalArgumentException(
                    "Cannot adapt a var handle with a method handle which throws checked exceptions"
                )
            }
        }

        @JvmStatic
        fun isCheckedException(cls: Class<*>): Boolean {
            return Throwable::class.java.isAssignableFrom(cls) && !RuntimeException::class.java.isAssignableFrom(
                cls
            ) && !Error::class.java.isAssignableFrom(cls)
        }

        @JvmStatic
        fun binarySearch(array: IntArray, rangeSize: Int, element: Int): Int {
            var high = rangeSize - 1
            var low = 0
            while (low <= high) {
                val mid = (low + high) ushr 1
                val value = array[mid]
                if (value < element) {
                    low = mid + 1
                } else if (value > element) {
                    high = mid - 1
                } else {
                    return mid
                }
            }
            return low.inv()
        }

        @JvmStatic
        fun findStaticHandle(
                lookup: MethodHandles.Lookup, cls: Class<*>, name: String, type: MethodType
        ): MethodHandle {
            return try {
                lookup.findStatic(cls, name, type)
            } catch (e: ReflectiveOperationException) {
                throw InternalError(e)
            }
        }

        @JvmStatic
        fun noNullTerminator(region: r0_2, size: Long): IndexOutOfBoundsException {
            return IndexOutOfBoundsException("No null terminator found: " + describeRegion(region, size))
        }

        @JvmStatic
        fun rangeOf(size: Int): IntRange {
            if (size <= Int.MIN_VALUE) return IntRange.EMPTY
            return IntRange(0, size - 1)
        }

        @JvmStatic
        fun describeRegion(region: r0_2, size: Long): String {
            return "$region using region [0, $size)"
        }

        /**
         * Copies the first size bytes of region into a new array and decodes them as UTF-8. Sizes
         * above Int.MAX_VALUE are rejected first. Malformed byte sequences become replacement
         * characters through the String constructor.
         */
        @JvmStatic
        fun segmentToString(region: r0_2, size: Long): String {
            val charset: Charset = StandardCharsets.UTF_8
            if (size > 2147483647L) {
                throw IllegalArgumentException("Required length exceeds implementation limit")
            }
            val length = size.toInt()
            val bytes = ByteArray(length)
            val layout: j1 = n_2.b
            Objects.requireNonNull(layout)
            val elementCount = length.toLong()
            d1_2.d(elementCount, "elementCount")
            val scale = ArrayInfo.indexScale(1)
            if (bytes.javaClass.componentType != layout.j) {
                throw IllegalArgumentException("Incompatible value layout: $layout")
            }
            d1_2.b(layout, "Source layout alignment greater than its size")
            // The copy goes ahead only when (layout.h - 1) and region.x() is zero. Otherwise the
            // source is rejected with the alignment message.
            val aligned = ((layout.h - 1L) and region.x()) == 0L
            val scope: q0_2? = region.e
            if (!aligned) {
                throw IllegalArgumentException("Source segment incompatible with alignment constraints")
            }
            val byteCount = elementCount * scale
            region.n(0L, byteCount, true)
            val arrayLength = java.lang.reflect.Array.getLength(bytes)
            if (length < 0 || arrayLength < 0 || arrayLength - length < 0) {
                throw IndexOutOfBoundsException("Range [0, 0 + $length) out of bounds for length $arrayLength")
            }
            val arrayOffset = 0 * scale + ArrayInfo.baseOffset(1)
            // The copy uses h_2.c when scale is not 1 and the layout's byte order differs from
            // native order, and h_2.a otherwise. In both branches an empty copy calls scope.e()
            // instead of a(). After a() succeeds, g() runs on both normal and failing paths, and a
            // failure in g() is added to the original exception as suppressed.
            if (scale != 1L && layout.k != ByteOrder.nativeOrder()) {
                // element byte order differs from the native one: copy with swapping
                val address = region.x()
                val elementSize = ArrayInfo.indexScale(1)
                val swapBytes = elementCount * elementSize
                if (swapBytes <= 0L) {
                    scope?.e()
                } else {
                    scope?.a()
                    try {
                        h_2.c(null, address, bytes, arrayOffset, swapBytes, elementSize)
                    } catch (e: Throwable) {
                        if (scope != null) {
                            try {
                                scope.g()
                            } catch (suppressed: Throwable) {
                                e.addSuppressed(suppressed)
                            }
                        }
                        throw e
                    }
                    scope?.g()
                }
            } else {
                val address = region.x()
                if (byteCount <= 0L) {
                    scope?.e()
                } else {
                    scope?.a()
                    try {
                        h_2.a(null, address, bytes, arrayOffset, byteCount)
                    } catch (e: Throwable) {
                        if (scope != null) {
                            try {
                                scope.g()
                            } catch (suppressed: Throwable) {
                                e.addSuppressed(suppressed)
                            }
                        }
                        throw e
                    }
                    scope?.g()
                }
            }
            return String(bytes, charset)
        }

        /**
         * Sizes above 2147483639 are rejected with the region described using maxLength. Smaller
         * sizes are narrowed to Int unchanged.
         */
        @JvmStatic
        fun checkStringLength(size: Long, region: r0_2, maxLength: Long): Int {
            if (size > 2147483639L) {
                throw IllegalArgumentException("String too large: " + describeRegion(region, maxLength))
            }
            return size.toInt()
        }

        @JvmStatic
        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun closeSuppressed(closeable: Closeable?, throwable: Throwable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (suppressed: Throwable) {
                    // With no throwable (normal completion) the close failure is rethrown. A close
                    // failure that is the same object as throwable is skipped, because
                    // Throwable.addSuppressed rejects self-suppression. Below API 19 the call goes
                    // through reflection, and the close failure is dropped when no such method is
                    // available. An unknown API level takes the direct path.
                    if (throwable == null) {
                        throw suppressed
                    } else if (throwable !== suppressed) {
                        val apiLevel: Int? = SdkInfo.apiLevel
                        if (apiLevel != null && apiLevel < 19) {
                            val method: Method? = SuppressedReflect.addSuppressed
                            if (method != null) {
                                method.invoke(throwable, suppressed)
                            }
                        } else {
                            throwable.addSuppressed(suppressed)
                        }
                    }
                }
            }
        }
    }
}
