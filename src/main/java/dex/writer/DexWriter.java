/*
 * Builds a dex image from a list of class entries. The constructor checks the target API against
 * the dex version and options, then makes two passes over the entries. The first pass feeds a
 * PoolBuilder with every string. The second builds ClassDefItem objects and registers ids and data
 * items with an IndexCollector, whose collections are then frozen into index arrays and offset
 * maps. Index lookups binary-search those arrays and offset lookups read those maps, throwing when
 * an item was never collected. writeCodeItems stores the code offsets that writeEncodedMethods
 * reads, and writeMapList reserves the map when fill is false and writes into that reserved spot
 * when fill is true.
 */
package dex.writer;

import common.FormatChecks;
import app.debug.DebugEvent;
import app.debug.SetFile;
import enums.FormatKind;
import functional.CapturingFunction;
import hiddenapi.AccessFlagResolver;
import hiddenapi.DeviceApiInfo;
import hiddenapi.DexVersion;
import hiddenapi.HiddenApiKind;
import app.dex.Encoding;
import insn.ConditionalBranchInstruction;
import insn.Instruction;
import insn.InvokeInstruction;
import insn.InvokeRangeInstruction;
import insn.SimpleInstruction;
import insn.OffsetInstruction;
import insn.OneRegisterInstruction;
import insn.PayloadInstruction;
import insn.PolymorphicInvokeInstruction;
import insn.PolymorphicInvokeRangeInstruction;
import insn.RegisterLiteralInstruction;
import insn.RelativeBranch;
import insn.RegisterReferenceInstruction;
import insn.SwitchTarget;
import insn.ThreeRegisterInstruction;
import insn.TwoRegisterInstruction;
import insn.TwoRegisterReferenceInstruction;
import insn.WideLiteralInstruction;
import io.ByteWriter;
import app.key.CacheKey;
import app.key.FlagKey;
import app.key.MemberKey;
import app.key.FieldKey;
import app.key.ListKey;
import app.key.MethodCode;
import app.key.MethodKey;
import app.key.MethodHandleKey;
import app.model.MethodId;
import app.key.Parameter;
import app.key.ProtoItem;
import app.key.TryBlock;
import app.key.Label;
import ref.DualReferenceInstruction;
import ref.ReferenceInstruction;
import app.util.DefaultConstants;
import app.hook.util.DexUtils;
import app.util.MappedList;
import value.EncodedArray;
import value.EncodedBoolean;
import value.EncodedByte;
import value.EncodedChar;
import value.EncodedDouble;
import value.EncodedFloat;
import value.EncodedInt;
import value.EncodedLong;
import value.EncodedMethodType;
import value.EncodedShort;
import value.EncodedString;
import value.EncodedValue;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.ToIntBiFunction;

public final class DexWriter {
    /**
     * Target description: the constructor checks its api level against the dex version and the art
     * and expanded-opcode flags, and isCompactDex and isContainer read its dexVersion.
     */
    public final DeviceApiInfo options;
    /**
     * Its offset is moved past the header in the constructor; writeMapList reads its string list
     * and stringDataOff for the string data entry.
     */
    public final SectionLayout layout;

    /**
     * Sliced from the incoming writer at its position at construction time, as is dataWriter.
     */
    public final ByteWriter headerWriter;
    /**
     * Every write method below appends through this writer, and its position supplies the offsets
     * stored in header and in codeItems.
     */
    public final ByteWriter dataWriter;

    public final AccessFlagResolver constraints;
    /**
     * Receives section sizes and offsets as sections are written; writeMapList builds one map
     * entry per section whose size here is above zero.
     */
    public final HeaderInfo header;

    /**
     * Each of these arrays is an index table: an item's position in its array is the index that
     * the matching lookup method returns and that instructions and encoded data refer to.
     */
    public final StringItem[] strings;
    public final Label[] types;
    public final ProtoItem[] protos;
    public final FieldKey[] fields;
    public final MethodId[] methods;
    public final CallSiteItem[] callSites;
    public final MethodHandleKey[] methodHandles;
    public final ClassDefItem[] classDefs;

    /**
     * Maps from data items to offsets or indices. The constructor puts 0 as a placeholder in
     * encodedArrays, classAnnotations and annotationSetLists; the lookup methods cast values to
     * Integer and throw when a key is absent.
     */
    public final HashMap<Object, Object> typeListOffsets;
    public final HashMap<Object, Object> encodedArrays;
    public final HashMap<Object, Object> debugInfoOffsets;
    /**
     * Keys are CodeItemKey objects; writeCodeItems replaces each value with that item's code
     * offset, which writeEncodedMethods then reads.
     */
    public final HashMap<Object, Object> codeItems;
    public final HashMap<Object, Object> annotationSets;

    public final HashMap<Object, Object> annotationSetOffsets;
    public final HashMap<Object, Object> annotationSetLists;
    public final HashMap<Object, Object> classAnnotations;

    /**
     * Non-null only for compact dex, with one int slot per method id, written by
     * writeEncodedMethods.
     */
    public final PackageFilter debugIndex;

    /**
     * Validates the options before touching the writer, sizes the header, then makes two passes
     * over dex.elements. Pass one collects strings only; the string table is frozen before the
     * IndexCollector is built, because the collector receives this writer while every other table
     * is still unassigned. Pass two builds the class definitions and registers everything they
     * reference. The collector's sets and maps then become the public fields.
     */
    public DexWriter(DeviceApiInfo options, SectionLayout layout, ByteWriter writer, ListKey dex) {
        List classEntries = dex.elements;
        DexVersion dexVersion = options.dexVersion;
        boolean expandedOpcodes = options.isAndroid14Or15;
        int api = options.apiLevel;
        int max = dexVersion.maxApi;
        int min = dexVersion.minApi;

        // The target api must lie inside the version's [minApi, maxApi] range; either bound fails
        // with the message naming both numbers.
        if (api < min) {
            throw new IllegalArgumentException(String.format("Target api(%d) " +
                    "is less than required(%d) for %s", api, min, dexVersion));
        }

        if (api > max) {
            throw new IllegalArgumentException(String.format("Target api(%d) " +
                    "is greater than maximum(%d) for %s", api, max, dexVersion));
        }

        boolean hasArt = options.isAtLeastL;
        // Beyond the version range, the api must also lie in -1..37 regardless of dex version.
        if (api < -1 || api > 37) {
            throw new IllegalArgumentException("Unsupported target api: " + api);
        }
        // With the art flag the api must be at least 19; without it, at most 20. So api 18 with
        // art or api 21 without art is rejected, while 19 and 20 pass either way.
        if ((hasArt && api < 19) || (!hasArt && api > 20)) {
            throw new IllegalArgumentException("Unsupported " + hasArt + " art option for api " + api);
        }
        // The expanded-opcodes flag is accepted only for api 14 or 15.
        if (expandedOpcodes && !(14 <= api && api <= 15)) {
            throw new IllegalArgumentException("Unsupported expanded opcodes option for api " + api);
        }

        this.options = options;

        this.layout = layout;

        // These two versions are rejected before any slice of the writer is made.
        if (dexVersion == DexVersion.DEX013 || dexVersion == DexVersion.DEX009) {
            throw new com.v7878.foreign.o_2("Unsupported dex version: " + dexVersion);
        }

        // Both writers are sliced from the incoming writer at the same starting position.
        headerWriter = writer.slice(writer.position);
        dataWriter = writer.slice(writer.position);

        constraints = new AccessFlagResolver(dexVersion, options);

        header = new HeaderInfo();

        // Only the container format may place the header at a nonzero offset; every other version
        // must start at offset 0.
        int headerOffset = layout.offset;
        if (!isContainer() && headerOffset != 0) {
            throw new IllegalArgumentException("Unexpected header offset");
        }
        header.headerOffset = headerOffset;

        // The header size is picked by the dex version's ordinal, with 0x70 for any ordinal not
        // listed, and layout.offset is moved past it so later sections start after the header.
        int headerSize;
        switch (dexVersion.ordinal()) {
            case 0 -> headerSize = 0x78;
            case 7 -> headerSize = 0x7c;
            case 8 -> headerSize = 0x5c;
            case 9 -> headerSize = 0x88;
            default -> headerSize = 0x70;
        }
        header.headerSize = headerSize;
        layout.offset += headerSize;

        // Compact dex sets feature flag value 1 in the header.
        if (isCompactDex()) {
            header.featureFlags = 1;
        }

        // First pass: only the PoolBuilder is fed, and only pool.strings is read back after the
        // loop.
        PoolBuilder pool = new PoolBuilder(layout, options.checksEnabled);

        for (CacheKey classEntry : (List<CacheKey>) classEntries) {
            pool.addType(classEntry.owner);
            if (classEntry.type != null) {
                pool.addString(classEntry.type.descriptor);
            }
            pool.addTypes(classEntry.parameters);

            // Each field contributes its name, its owner type and its annotation set.
            for (MemberKey f : (NavigableSet<MemberKey>) classEntry.fields) {
                pool.addString(f.name);
                pool.addType(f.owner);
                pool.addAnnotations(f.members);
            }

            for (MethodKey method : (NavigableSet<MethodKey>) classEntry.methods) {
                String name = method.name;
                List parameters = method.parameters;
                pool.addString(name);
                Label ret = method.returnType;
                // Parameter types are a mapped view over method.parameters, read twice below: once
                // for the shorty and once for pool.addTypes.
                AbstractList parameterTypes = new MappedList(parameters, new com.v7878.foreign.p_2(18));

                Objects.requireNonNull(ret);
                String returnType = ret.descriptor;
                // The shorty is built from one shortyOf piece for the return type followed by one
                // per parameter type, in parameter order, and is pooled like any other string.
                StringBuilder sb = new StringBuilder(parameters.size() + 1);
                sb.append(DexUtils.shortyOf(returnType));
                for (Label t : (AbstractList<Label>) parameterTypes) {
                    sb.append(DexUtils.shortyOf(t.descriptor));
                }
                String shorty = sb.toString();

                pool.addString(shorty);
                pool.addString(returnType);
                pool.addTypes(parameterTypes);

                MethodCode code = method.code;
                if (code != null) {
                    // Single-reference and dual-reference instructions both feed the pool; a
                    // dual-reference instruction passes both checks, so both of its references are
                    // added.
                    for (Instruction insn : (List<Instruction>) code.instructions) {
                        if (insn instanceof ReferenceInstruction plain) {
                            pool.addReference(plain.referenceType(), plain.reference());
                        }
                        if (insn instanceof DualReferenceInstruction indexed) {
                            pool.addReference(indexed.referenceType2(), indexed.reference2());
                        }
                    }

                    // Exception types named by every handler of every try block are pooled as
                    // types.
                    for (TryBlock tryBlock : (List<TryBlock>) code.tryBlocks) {
                        for (FlagKey catchItem : (List<FlagKey>) tryBlock.handlers) {
                            pool.addType(catchItem.owner);
                        }
                    }

                    if (pool.checksEnabled) {
                        for (DebugEvent event : (List<DebugEvent>) code.debugItems) {
                            if (event instanceof SetFile) {
                                throw null;
                            }
                        }
                    }
                }

                for (Parameter parameter : (List<Parameter>) parameters) {
                    pool.addAnnotations(parameter.annotations);
                }

                pool.addAnnotations(method.annotations);
            }

            pool.addAnnotations(classEntry.nestedTypes);
        }

        // The string table is fixed here, so every string used later must already have been added
        // during the first pass.
        strings = pool.strings.toArray(DexUtils.EMPTY_STRINGS);

        IndexCollector collector = new IndexCollector(this, options.classFlagCount, options.methodFlagCount, isCompactDex(), options.checksEnabled);

        HashMap encodedArrays;
        HashMap annotationSetLists;
        HashMap classAnnotations;
        TreeSet fields;
        ArrayList classes;

        // These local names alias the collector's collections; the loop below fills them, and the
        // code after the loop publishes them as fields.
        fields = collector.fields;
        encodedArrays = collector.encodedArrays;
        annotationSetLists = collector.annotationSetLists;
        classAnnotations = collector.annotationDirectories;
        classes = collector.classDefs;

        for (CacheKey classEntry : (List<CacheKey>) classEntries) {

            Label classType = classEntry.owner;
            List interfaces = classEntry.parameters;

            NavigableSet fieldKeys = classEntry.fields;
            // The field set is split around the EMPTY_FIELD sentinel: keys ordered before it
            // become static fields and the sentinel and keys after it become instance fields. Both
            // go through the same per-class mapping function.
            FieldItemRange[] staticFields = (FieldItemRange[]) DexUtils.mapToArray(
                    fieldKeys.headSet(DefaultConstants.EMPTY_FIELD, false),
                    new CapturingFunction(1, classType), new com.v7878.foreign.s_2(11));
            FieldItemRange[] instanceFields = (FieldItemRange[]) DexUtils.mapToArray(
                    fieldKeys.tailSet(DefaultConstants.EMPTY_FIELD, true),
                    new CapturingFunction(1, classType), new com.v7878.foreign.s_2(11));

            NavigableSet methodKeys = classEntry.methods;

            // Methods are split the same way around EMPTY_METHOD into direct and virtual methods;
            // each half gets its own MethodItemFactory built from the collector's settings and the
            // class type.
            MethodItem[] directMethods = DexUtils.mapToArray(
                    methodKeys.headSet(DefaultConstants.EMPTY_METHOD, false),
                    new MethodItemFactory(collector.writer, collector.classFlagCount, collector.methodFlagCount,
                            collector.compact,
                            collector.checksEnabled, classType),
                    new com.v7878.foreign.s_2(12));
            MethodItem[] virtualMethods = DexUtils.mapToArray(
                    methodKeys.tailSet(DefaultConstants.EMPTY_METHOD, true),
                    new MethodItemFactory(collector.writer, collector.classFlagCount, collector.methodFlagCount,
                            collector.compact,
                            collector.checksEnabled, classType),
                    new com.v7878.foreign.s_2(12));

            NavigableSet classAnnotationSet = classEntry.nestedTypes;
            // An empty class annotation set is treated as absent, which keeps it out of the
            // directory test below.
            if (classAnnotationSet.isEmpty()) {
                classAnnotationSet = null;
            }

            TreeMap fieldAnnotations = new TreeMap<>();
            TreeMap methodAnnotations = new TreeMap<>();
            TreeMap parameterAnnotations = new TreeMap<>();

            // Only fields with a non-empty annotation set enter fieldAnnotations, keyed by their
            // FieldKey, so the map stays in key order through the TreeMap.
            for (FieldItemRange f : staticFields) {
                Set annotations = f.entry.members;
                if (!(annotations.isEmpty())) {
                    fieldAnnotations.put(f.key, annotations);
                }
            }
            for (FieldItemRange f : instanceFields) {
                Set annotations = f.entry.members;
                if (!(annotations.isEmpty())) {
                    fieldAnnotations.put(f.key, annotations);
                }
            }

            // HookConstants.collect fills the method and parameter annotation maps from both
            // method arrays.
            HookConstants.collect(directMethods, methodAnnotations, parameterAnnotations);
            HookConstants.collect(virtualMethods, methodAnnotations, parameterAnnotations);

            Label annotatedType;
            // annotatedType is the class type only when some field, method or parameter annotation
            // exists; class annotations alone leave it null.
            if (fieldAnnotations.isEmpty() && methodAnnotations.isEmpty() && parameterAnnotations.isEmpty()) {
                annotatedType = null;
            } else {
                annotatedType = classType;
            }

            // No directory is made when the class has neither class annotations nor member
            // annotations; otherwise one is made even if only one of the two kinds is present.
            HookConstants annotations = annotatedType == null && classAnnotationSet == null ? null
                    : new HookConstants(annotatedType, classAnnotationSet, fieldAnnotations, methodAnnotations, parameterAnnotations);

            // An empty interface list becomes null, so no type list is registered for it and the
            // class def receives null.
            if (interfaces.isEmpty()) {
                interfaces = null;
            }

            List fieldList = Arrays.asList(staticFields);
            com.v7878.foreign.p_2 valueMapper = new com.v7878.foreign.p_2(23);
            int size;
            // Trailing static fields with no initial value (null) are trimmed; the rest keep theirs.
            for (size = fieldList.size(); size > 0; size--) {
                if (valueMapper.apply(Objects.requireNonNull(((FieldItemRange) fieldList.get(size - 1)).entry)) != null) {
                    break;
                }
            }
            // Example: three static fields whose values map to [v, null, null] stop the trim loop
            // at size 1, giving initialValues [v]. If every value maps to null, size reaches 0 and
            // initialValues is empty.
            List initialValues;
            if (size == 0) {
                initialValues = Collections.EMPTY_LIST;
            } else {
                ArrayList values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    values.add(valueMapper.apply(((FieldItemRange) fieldList.get(i)).entry));
                }
                initialValues = Collections.unmodifiableList(values);
            }
            EncodedArray staticValues;
            // With no values left, staticValues stays null and nothing is registered in
            // encodedArrays for this class.
            if (initialValues.isEmpty()) {
                staticValues = null;
            } else {
                staticValues = initialValues.isEmpty() ? EncodedArray.EMPTY : new EncodedArray(initialValues);
            }

            ClassDefItem clazz = new ClassDefItem(classEntry, interfaces, staticFields,
                    staticValues, instanceFields, directMethods,
                    virtualMethods, annotations);
            classes.add(clazz);

            // The class type, its superclass when present and its interface list are registered
            // with the collector.
            collector.addType(classType);
            Label superclass = classEntry.type;
            if (superclass != null) {
                collector.addType(superclass);
            }
            if (interfaces != null) {
                collector.addTypeList(interfaces);
            }

            // putIfAbsent returns null only the first time an equal array is seen, so the values
            // of a repeated static-values array are registered only once; the 0 is a placeholder
            // value.
            if (staticValues != null && encodedArrays.putIfAbsent(staticValues, 0) == null) {
                for (EncodedValue v : (List<EncodedValue>) staticValues.values) {
                    collector.addEncodedValue(v);
                }
            }

            for (FieldItemRange f : staticFields) {
                FieldKey fieldId = f.key;
                // TreeSet.add returns true only on first insertion, so a field shared by several
                // classes registers its owner and type only once.
                if (fields.add(fieldId)) {
                    collector.addType(fieldId.owner);
                    collector.addType(fieldId.type);
                }
            }

            for (FieldItemRange f : clazz.instanceFields) {
                FieldKey fieldId = f.key;
                if (fields.add(fieldId)) {
                    collector.addType(fieldId.owner);
                    collector.addType(fieldId.type);
                }
            }

            // Each direct and virtual method goes to the collector, which handles its ids and data
            // items.
            for (MethodItem method : clazz.directMethods) {
                collector.addMethod(method);
            }

            for (MethodItem method : clazz.virtualMethods) {
                collector.addMethod(method);
            }

            HookConstants directory = clazz.annotations;
            // Directories are deduplicated the same way as encoded arrays. Class, field and method
            // annotation sets are registered. Each parameter annotation list is deduplicated on
            // its own, and null entries in it are skipped.
            if (directory != null && classAnnotations.putIfAbsent(directory, 0) == null) {
                NavigableSet classSet = directory.classAnnotations;
                if (classSet != null) {
                    collector.addAnnotationSet(classSet);
                }

                for (Map.Entry entry : (Set<Map.Entry>) directory.fieldAnnotations.entrySet()) {
                    collector.addAnnotationSet((NavigableSet) entry.getValue());
                }

                for (Map.Entry entry : (Set<Map.Entry>) directory.methodAnnotations.entrySet()) {
                    collector.addAnnotationSet((NavigableSet) entry.getValue());
                }

                for (Map.Entry entry : (Set<Map.Entry>) directory.parameterAnnotations.entrySet()) {
                    List list = (List) entry.getValue();
                    if (annotationSetLists.putIfAbsent(list, 0) == null) {
                        for (NavigableSet annotationSet : (List<NavigableSet>) list) {
                            if (annotationSet != null) {
                                collector.addAnnotationSet(annotationSet);
                            }
                        }
                    }
                }
            }
        }

        // Each collection becomes a fixed array, and the count checks run as soon as each array
        // exists.
        types = collector.types.toArray(DexUtils.EMPTY_TYPES);
        DexWriter.checkSectionSize("type", types.length);
        protos = collector.protos.toArray(DexUtils.EMPTY_PROTOS);

        DexWriter.checkSectionSize("proto", protos.length);

        this.fields = (FieldKey[]) fields.toArray(DexUtils.EMPTY_FIELDS);
        methods = collector.methods.toArray(DexUtils.EMPTY_METHODS);

        // With expanded opcodes the field and method counts are not limited to 65535.
        if (!expandedOpcodes) {
            DexWriter.checkSectionSize("field", this.fields.length);
            DexWriter.checkSectionSize("method", methods.length);
        }

        callSites = collector.callSites.toArray(DexUtils.EMPTY_CALL_SITES);
        DexWriter.checkSectionSize("callsite", callSites.length);

        methodHandles = collector.methodHandles.toArray(DexUtils.EMPTY_METHOD_HANDLES);
        DexWriter.checkSectionSize("method handle", methodHandles.length);

        classDefs = (ClassDefItem[]) classes.toArray(DexUtils.EMPTY_CLASS_DEFS);

        // The offset maps are handed over from the collector without further processing.
        typeListOffsets = collector.typeLists;
        this.encodedArrays = encodedArrays;

        debugInfoOffsets = collector.debugInfos;
        codeItems = collector.codeItems;
        annotationSets = collector.annotations;
        annotationSetOffsets = collector.annotationSets;
        this.annotationSetLists = annotationSetLists;
        this.classAnnotations = classAnnotations;

        // Only compact dex gets the debug index, with one slot per method id, filled in by
        // writeEncodedMethods.
        debugIndex = isCompactDex() ? new PackageFilter(new int[this.methods.length]) : null;
    }

    /**
     * Sizes above 65535 are rejected, so the largest accepted section has 65535 entries.
     */
    public static void checkSectionSize(String name, int size) {
        if (size > 65535) {
            throw new IllegalStateException(String.format("Size(%d) should not exceed limit(%d) for %s section",
                    size, 65535, name));
        }
    }

    /**
     * Looks up the value stored for an equal annotation set and throws if the set was never
     * collected.
     */
    public final int annotationSetOffset(NavigableSet set) {
        Integer offset = (Integer) annotationSetOffsets.get(set);
        if (offset == null) {
            throw new IllegalArgumentException("Unable to find annotation set \"" + set + "\"");
        }
        return offset;
    }

    /**
     * Returns the value stored for an equal DebugInfo; writeEncodedMethods stores it in debugIndex
     * for compact dex.
     */
    public final int debugInfoIndex(DebugInfo debugInfo) {
        var index = (Integer) debugInfoOffsets.get(debugInfo);
        if (index == null) {
            throw new IllegalArgumentException("Unable to find debug info \"" + debugInfo + "\"");
        }
        return index;
    }

    /**
     * Binary search over this.fields, which came from a TreeSet and is therefore sorted; a
     * negative result means the field was never collected.
     */
    public final int fieldIndex(FieldKey field) {
        int idx = DexUtils.binarySearch(this.fields, field);
        if (idx < 0) {
            throw new IllegalArgumentException("Unable to find field \"" + field + "\"");
        }
        return idx;
    }

    /**
     * Same pattern as fieldIndex: the result is the method's position in methods. This relies on
     * the array being in the order DexUtils.binarySearch compares by.
     */
    public final int methodIndex(MethodId method) {
        int result = DexUtils.binarySearch(methods, method);
        if (result < 0) {
            throw new IllegalArgumentException("Unable to find method \"" + method + "\"");
        }
        return result;
    }

    /**
     * Used for method-type encoded values; throws when the proto is not in the table.
     */
    public final int protoIndex(ProtoItem proto) {
        int result = DexUtils.binarySearch(protos, proto);
        if (result < 0) {
            throw new IllegalArgumentException("Unable to find proto \"" + proto + "\"");
        }
        return result;
    }

    /**
     * A hand-written binary search that compares StringItem entries against a raw String through
     * StringComparator. Example: with entries for "a", "b" and "c" and a search for "c", mid 1
     * compares below, so low becomes 2; mid 2 compares equal and 2 is returned.
     */
    public final int stringIndex(String value) {
        ToIntBiFunction comparator = new StringComparator();
        StringItem[] array = this.strings;
        int low = 0;
        int high = array.length - 1;
        // index starts negative, so an empty table or a miss falls through to the exception. With
        // zero strings, high is -1 and the loop never runs.
        int index = -(low + 1);

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int comparison = comparator.applyAsInt(array[mid], value);
            // A negative comparison means the middle entry sorts before the value, so the search
            // moves right.
            if (comparison < 0) {
                low = mid + 1;
            } else {
                // Zero means a match. A positive comparison narrows the range to the left half.
                if (comparison <= 0) {
                    index = mid;
                    break;
                }
                high = mid - 1;
            }
        }
        if (index < 0) {
            throw new IllegalArgumentException("Unable to find string \"" + value + "\"");
        }
        return index;
    }

    /**
     * Type indices come from the sorted position in types; the try handler writer uses this for
     * catch types.
     */
    public final int typeIndex(Label type) {
        int index = DexUtils.binarySearch(types, type);
        if (index < 0) {
            throw new IllegalArgumentException("Unable to find type \"" + type + "\"");
        }
        return index;
    }

    /**
     * Returns the offset stored for an equal type list; throws if the list was never registered.
     */
    public final int typeListOffset(List list) {
        var offset = (Integer) this.typeListOffsets.get(list);
        if (offset == null) {
            throw new IllegalArgumentException("Unable to find type list \"" + list + "\"");
        }
        return offset;
    }

    /**
     * Compact dex changes code item alignment, the code item header layout and the use of
     * debugIndex.
     */
    public final boolean isCompactDex() {
        DexVersion version = options.dexVersion;

        return version == DexVersion.CDEX001;
    }

    /**
     * Only the container format may have a nonzero header offset, as the constructor enforces.
     */
    public final boolean isContainer() {
        DexVersion version = options.dexVersion;

        return version == DexVersion.DEX041;
    }

    /**
     * Writes every code item into the data section and replaces each map value with the item's
     * offset. writeEncodedMethods reads those offsets later, so this method must run first.
     */
    public final void writeCodeItems() {
        // The code item count goes into the header only when there is at least one item. The
        // recorded offset is the first aligned position.
        int length = codeItems.size();

        ByteWriter writer = this.dataWriter;

        if (length != 0) {
            writer.align(isCompactDex() ? 2 : 4);
            header.codeItemsOffset = writer.position;
            header.codeItemsSize = length;
        }

        for (Map.Entry entry : codeItems.entrySet()) {
            CodeItemKey codeItem = (CodeItemKey) entry.getKey();

            // Every item is aligned on its own, to 2 bytes for compact dex and 4 otherwise, so the
            // first item's aligned position matches codeItemsOffset.
            writer.align(isCompactDex() ? 2 : 4);

            MethodCode code = codeItem.code;
            List insns = code.instructions;
            TryItem[] tries = codeItem.tries;
            int registersSize = code.registers;
            int insSize = codeItem.insSize;
            int outsSize = codeItem.outsSize;
            int triesSize = code.tryBlocks.size();
            int insnsSize = 0;
            boolean hasPayload = false;

            // insnsSize counts 16-bit code units. Once any payload-format instruction is seen,
            // hasPayload stays true for the rest of the loop.
            for (Instruction insn : (List<Instruction>) insns) {
                insnsSize += insn.unitCount();

                if (!hasPayload && !FormatChecks.isPayload(insn.opcode.size)) {
                    continue;
                }
                hasPayload = true;
            }

            // The payload flag travels through the sign bit of the size
            if (hasPayload) {
                insnsSize ^= (-1);
            }
            // Example: 10 units with a payload become ~10 = -11, so alignPayloads is true and the
            // second XOR restores 10; without a payload the size stays 10 and alignPayloads is
            // false.
            boolean alignPayloads = insnsSize < 0;
            if (alignPayloads) {
                insnsSize ^= (-1);
            }

            int codeOffset;
            // In compact dex, registersSize counts only non-argument registers (total minus ins).
            // The four counts share one packed unit as nibbles, and any bits above the low nibble
            // move to optional preheader units.
            if (isCompactDex()) {
                int registers = registersSize - insSize;
                // Example: 20 registers, 3 ins, 2 outs and 1 try give registers 17, so packed is
                // 0x1321. registersHigh is 16, so one preheader unit is written with flag 0x1.
                int packed = (registers & 0xf) << 12 | (insSize & 0xf) << 8 | (outsSize & 0xf) << 4 | triesSize & 0xf;

                var registersHigh = registers & ~0xf;
                var insHigh = insSize & ~0xf;
                var outsHigh = outsSize & ~0xf;
                var triesHigh = triesSize & ~0xf;
                // The low 11 bits of insnsSize sit above the five flag bits. Example: 100 units
                // give 100 << 5 = 0xC80.
                var insnsSizeAndFlags = (insnsSize & 0x7ff) << 5;
                // Non-zero only from 2048 units up; those high bits then take two extra preheader
                // units and flag 0x10.
                var insnsSizeHigh = insnsSize & (~0x7ff);
                // The padding makes the instructions start on a 4-byte boundary. Example: at
                // position 0x102 with one preheader unit, padding is 1 ^ 1 = 0, so the preheader
                // ends at 0x104, the two header units end at 0x108, and the instructions start
                // aligned. The two insnsSizeHigh units add 4 bytes, so they leave the parity
                // unchanged.
                if (alignPayloads) {
                    // Each optional preheader unit shifts the alignment by two bytes
                    var padding = (triesHigh != 0 ? 1 : 0) ^ (outsHigh != 0 ? 1 : 0) ^ (insHigh != 0 ? 1 : 0) ^ (registersHigh != 0 ? 1 : 0);
                    if ((writer.position & 0x2) != 0) {
                        padding ^= 1;
                    }
                    if (padding != 0) {
                        writer.skip(2);
                    }
                }

                // Preheader units are written in a fixed order (tries, outs, ins, registers, then
                // the insns high part, high half first), and each sets its flag bit in the second
                // header unit.
                if (triesHigh != 0) {
                    writer.writeShort(triesHigh);
                    insnsSizeAndFlags |= 0x8;
                }
                if (outsHigh != 0) {
                    writer.writeShort(outsHigh);
                    insnsSizeAndFlags |= 0x4;
                }
                if (insHigh != 0) {
                    writer.writeShort(insHigh);
                    insnsSizeAndFlags |= 0x2;
                }
                if (registersHigh != 0) {
                    writer.writeShort(registersHigh);
                    insnsSizeAndFlags |= 0x1;
                }
                if (insnsSizeHigh != 0) {
                    insnsSizeAndFlags |= 0x10;
                    writer.writeShort(insnsSizeHigh >> 16);
                    writer.writeShort(insnsSizeHigh);
                }

                // The code offset points at the packed unit, after any preheader, so it differs
                // from the position where this item began.
                codeOffset = writer.position;
                writer.writeShort(packed);
                writer.writeShort(insnsSizeAndFlags);
            } else {
                // The standard header is four 16-bit counts, a 4-byte debug info slot and a 4-byte
                // instruction count, with the offset taken before them.
                codeOffset = writer.position;
                writer.writeShort(registersSize);
                writer.writeShort(insSize);
                writer.writeShort(outsSize);
                writer.writeShort(triesSize);

                // With no debug info, the slot is written as zero. Otherwise its position goes
                // into codeItem.debugInfoOffset and the 4 bytes are skipped so the slot can be
                // filled elsewhere.
                if (codeItem.debugInfo == null) {
                    codeItem.debugInfoOffset = 0;
                    writer.writeInt(0);
                } else {
                    codeItem.debugInfoOffset = writer.position;
                    writer.skip(4);
                }
                writer.writeInt(insnsSize);
            }

            int opcodeValue;
            for (Instruction insn : (List<Instruction>) insns) {
                HiddenApiKind opcode = insn.opcode;

                int flags = opcode.flags;
                // Opcodes whose flags have 0x2000 set and 0x4000 clear get -1 without a table
                // lookup. Every other opcode must have a value in constraints.opcodeValues for the
                // configured dex version and options, or the exception reports the api, art, odex
                // and expanded settings.
                if ((flags & 0x2000) != 0 && (flags & 0x4000) == 0) {
                    opcodeValue = -1;
                } else {
                    Integer value = constraints.opcodeValues.get(opcode);
                    if (value == null) {
                        DeviceApiInfo apiInfo = constraints.options;
                        String description = "{api=" + apiInfo.apiLevel + ", art=" + apiInfo.isAtLeastL
                                + ", odex=" + apiInfo.odex + ", expanded=" + apiInfo.isAndroid14Or15 + "}";
                        throw new IllegalArgumentException(String.format(
                                "Constraints for opcode %s (%s) do not allow obtaining int value with dex=%s, options=%s",
                                opcode, opcode.size, constraints.dexVersion, description));
                    }
                    opcodeValue = value;
                }

                // Each format writes the opcode value first, then packs its operands.
                // truncateUnsigned and truncateSigned bound each operand to the bit width shown.
                switch (FormatKind.ordinalOf(opcode.size)) {
                    case 0 -> DexUtils.writeOpcode8(writer, opcodeValue, DexUtils.truncateSigned(((OffsetInstruction) insn).offset, 8));

                    case 1 -> {
                        var i = (SimpleInstruction) insn;
                        DexUtils.writeOpcode8(writer, opcodeValue, 0);
                    }

                    case 2 -> {
                        RegisterLiteralInstruction i = (RegisterLiteralInstruction) insn;
                        var A = i.register;
                        var B = i.literal;
                        // A 4-bit register in the low nibble and a 4-bit signed literal in the
                        // high nibble share one byte. Example: register 3 and literal 2 give 0x23.
                        DexUtils.writeOpcode8(writer, opcodeValue, DexUtils.truncateUnsigned(A, 4) | DexUtils.truncateSigned(B, 4) << 4);
                    }

                    case 3 -> throw new ClassCastException();

                    case 4 -> DexUtils.writeOpcode8(writer, opcodeValue, DexUtils.truncateUnsigned(((OneRegisterInstruction) insn).register, 8));

                    case 5 -> {
                        var i = (TwoRegisterInstruction) insn;
                        var A = i.registerA;
                        var B = i.registerB;
                        DexUtils.writeOpcode8(writer, opcodeValue, DexUtils.truncateUnsigned(A, 4) | DexUtils.truncateUnsigned(B, 4) << 4);
                    }

                    case 6 -> throw new UnsupportedOperationException("Unimplemented yet!");

                    case 7 -> {
                        int AAAA = DexUtils.truncateSigned(((OffsetInstruction) insn).offset, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, 0);
                        writer.writeShort(AAAA);
                    }

                    case 8 -> {
                        int AAAAAA = DexUtils.truncateSigned(((OffsetInstruction) insn).offset, 24);
                        // The 24-bit offset is split: its top 8 bits go beside the opcode and its
                        // low 16 bits fill the next unit. Example: 0x012345 writes 0x01, then
                        // 0x2345.
                        DexUtils.writeOpcode8(writer, opcodeValue, AAAAAA >>> 16);
                        writer.writeShort(AAAAAA & 0xffff);
                    }

                    case 9 -> {
                        var i = (RegisterReferenceInstruction) insn;
                        var AA = i.register;
                        var CCCC = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var offsetA = DexUtils.truncateUnsigned(AA, 8);
                        var offsetC = DexUtils.truncateUnsigned(CCCC, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(offsetC);
                    }

                    case 10 -> {
                        RegisterLiteralInstruction i = (RegisterLiteralInstruction) insn;
                        var A = i.register;
                        var BCCC = i.literal;
                        var offsetA = DexUtils.truncateUnsigned(A, 8);
                        // Only the upper 16 bits of the literal can be encoded, so any set low bit
                        // is rejected. Example: 0x12340000 writes 0x1234.
                        if ((BCCC & 0xffff) != 0) {
                            throw new IllegalStateException("Illegal instruction hat value 0x" + Integer.toHexString(BCCC) + " for width 16");
                        }
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(BCCC >>> 16);
                    }

                    case 11 -> {
                        WideLiteralInstruction i = (WideLiteralInstruction) insn;
                        var AA = i.register;
                        var BBBBBBBBBBBBBBBB = i.literal;
                        var offsetA = DexUtils.truncateUnsigned(AA, 8);
                        // The same rule for a wide literal: only its top 16 bits are encoded.
                        // Example: 0x1234000000000000 writes 0x1234.
                        if ((0xffffffffffffL & BBBBBBBBBBBBBBBB) != 0L) {
                            throw new IllegalStateException("Illegal instruction hat value 0x" + Long.toHexString(BBBBBBBBBBBBBBBB) + " for width 16");
                        }
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort((int) (BBBBBBBBBBBBBBBB >>> 48));
                    }

                    case 12 -> {
                        RegisterLiteralInstruction i = (RegisterLiteralInstruction) insn;
                        var AA = i.register;
                        var BBBB = i.literal;
                        var offsetA = DexUtils.truncateUnsigned(AA, 8);
                        var offsetB = DexUtils.truncateSigned(BBBB, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(offsetB);
                    }

                    case 13 -> {
                        var i = (RelativeBranch) insn;
                        var A = i.register;
                        var BBBB = i.offset;
                        var offsetA = DexUtils.truncateUnsigned(A, 8);
                        var offsetB = DexUtils.truncateSigned(BBBB, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(offsetB);
                    }

                    case 14 -> throw new ClassCastException();

                    case 15 -> {
                        var i = (TwoRegisterReferenceInstruction) insn;
                        var A = i.registerA;
                        var B = i.registerB;
                        var CCCC = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var offsetA = DexUtils.truncateUnsigned(A, 4);
                        var offsetB = DexUtils.truncateUnsigned(B, 4);
                        var offsetC = DexUtils.truncateUnsigned(CCCC, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA | offsetB << 4);
                        writer.writeShort(offsetC);
                    }

                    case 16 -> throw new ClassCastException();

                    case 17 -> {
                        var i = (ConditionalBranchInstruction) insn;
                        var offsetA = DexUtils.truncateUnsigned(i.registerA, 4);
                        var offsetB = DexUtils.truncateUnsigned(i.registerB, 4);
                        var offsetC = DexUtils.truncateSigned(i.offset, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA | offsetB << 4);
                        writer.writeShort(offsetC);
                    }

                    case 18 -> {
                        var i = (TwoRegisterInstruction) insn;
                        var A = i.registerA;
                        var BBBB = i.registerB;
                        var offsetA = DexUtils.truncateUnsigned(A, 8);
                        var offsetB = DexUtils.truncateUnsigned(BBBB, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(offsetB);
                    }

                    case 19 -> {
                        var i = (ThreeRegisterInstruction) insn;
                        var BB = i.registerB;
                        var CC = i.registerC;
                        var offsetA = DexUtils.truncateUnsigned(i.registerA, 8);
                        var offsetB = DexUtils.truncateUnsigned(BB, 8);
                        var offsetC = DexUtils.truncateUnsigned(CC, 8);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        // Register B fills the low byte and register C the high byte of the second
                        // unit, while register A sits beside the opcode.
                        writer.writeShort(offsetB | (offsetC << 8));
                    }

                    case 20 -> {
                        var AAAAAAAA = ((OffsetInstruction) insn).offset;
                        DexUtils.writeOpcode8(writer, opcodeValue, 0);
                        // The 32-bit offset is written low unit first, then high unit.
                        writer.writeShort(AAAAAAAA & 0xffff);
                        writer.writeShort(AAAAAAAA >>> 16);
                    }

                    case 21 -> {
                        var i = (RegisterReferenceInstruction) insn;
                        DexUtils.writeOpcode16(writer, opcodeValue, i.register,
                                DexUtils.findItemIndex(i.referenceType(), this, i.reference));
                    }

                    case 22 -> {
                        var i = (RegisterLiteralInstruction) insn;
                        DexUtils.writeOpcode16(writer, opcodeValue, i.register, i.literal);
                    }

                    case 23 -> {
                        var i = (RelativeBranch) insn;
                        DexUtils.writeOpcode16(writer, opcodeValue, i.register, i.offset);
                    }

                    case 24 -> {
                        var i = (TwoRegisterInstruction) insn;
                        var A = i.registerA;
                        var BBBB = i.registerB;
                        var offsetA = DexUtils.truncateUnsigned(A, 16);
                        var offsetB = DexUtils.truncateUnsigned(BBBB, 16);
                        // Both 16-bit registers get their own units after an opcode unit whose
                        // high byte is 0.
                        DexUtils.writeOpcode8(writer, opcodeValue, 0);
                        writer.writeShort(offsetA);
                        writer.writeShort(offsetB);
                    }

                    case 25 -> throw new ClassCastException();

                    case 26 -> {
                        var i = (InvokeInstruction) insn;
                        var A = i.registerCount;
                        var BBBB = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var C = i.registerC;
                        var D = i.registerD;
                        var E = i.registerE;
                        var F = i.registerF;
                        var G = i.registerG;
                        var offsetA = DexUtils.truncateUnsigned(A, 4);
                        var offsetB = DexUtils.truncateUnsigned(BBBB, 16);
                        var offsetC = DexUtils.truncateUnsigned(C, 4);
                        var offsetD = DexUtils.truncateUnsigned(D, 4);
                        var offsetE = DexUtils.truncateUnsigned(E, 4);
                        var offsetF = DexUtils.truncateUnsigned(F, 4);
                        // The first unit holds the register count in the high nibble and register
                        // G in the low nibble. The argument unit packs F, E, D and C from high
                        // nibble to low; for example, C=1, D=2, E=3 and F=4 give 0x4321.
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA << 4 | DexUtils.truncateUnsigned(G, 4));
                        writer.writeShort(offsetB);
                        writer.writeShort((offsetF << 12) | (offsetE << 8) | (offsetD << 4) | offsetC);
                    }

                    case 27 -> {
                        var i = (InvokeRangeInstruction) insn;
                        var AA = i.registerCount;
                        var BBBB = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var CCCC = i.startRegister;
                        var offsetA = DexUtils.truncateUnsigned(AA, 8);
                        var offsetB = DexUtils.truncateUnsigned(BBBB, 16);
                        var offsetC = DexUtils.truncateUnsigned(CCCC, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(offsetB);
                        writer.writeShort(offsetC);
                    }

                    case 28 -> throw new UnsupportedOperationException("Unimplemented yet!");

                    case 29 -> {
                        var i = (RegisterReferenceInstruction) insn;
                        var AA = i.register;
                        int BBBB = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var offsetA = DexUtils.truncateUnsigned(AA, 16);
                        DexUtils.writeOpcodeUnit(writer, opcodeValue);
                        // The 32-bit reference index is written low unit first, then high unit,
                        // followed by the 16-bit register.
                        writer.writeShort(BBBB & 0xffff);
                        writer.writeShort(BBBB >>> 16);
                        writer.writeShort(offsetA);
                    }

                    case 30 -> {
                        var i = (PolymorphicInvokeInstruction) insn;
                        var A = i.registerCount;
                        var BBBB = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var C = i.registerC;
                        var D = i.registerD;
                        var E = i.registerE;
                        var F = i.registerF;
                        var G = i.registerG;
                        var HHHH = DexUtils.findItemIndex(i.referenceType2(), this, i.reference2);
                        var offsetA = DexUtils.truncateUnsigned(A, 4);
                        var offsetB = DexUtils.truncateUnsigned(BBBB, 16);
                        var offsetC = DexUtils.truncateUnsigned(C, 4);
                        var offsetD = DexUtils.truncateUnsigned(D, 4);
                        var offsetE = DexUtils.truncateUnsigned(E, 4);
                        var offsetF = DexUtils.truncateUnsigned(F, 4);
                        var offsetG = DexUtils.truncateUnsigned(G, 4);
                        var offsetH = DexUtils.truncateUnsigned(HHHH, 16);
                        // The layout is the same as the plain invoke, plus a fourth unit holding
                        // the index of the second reference.
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetG | offsetA << 4);
                        writer.writeShort(offsetB);
                        writer.writeShort((offsetF << 12) | (offsetE << 8) | (offsetD << 4) | offsetC);
                        writer.writeShort(offsetH);
                    }

                    case 31 -> {
                        var i = (PolymorphicInvokeRangeInstruction) insn;
                        var AA = i.registerCount;
                        var BBBB = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var CCCC = i.startRegister;
                        var HHHH = DexUtils.findItemIndex(i.referenceType2(), this, i.reference2);
                        var offsetA = DexUtils.truncateUnsigned(AA, 8);
                        var offsetB = DexUtils.truncateUnsigned(BBBB, 16);
                        var offsetC = DexUtils.truncateUnsigned(CCCC, 16);
                        var offsetH = DexUtils.truncateUnsigned(HHHH, 16);
                        DexUtils.writeOpcode8(writer, opcodeValue, offsetA);
                        writer.writeShort(offsetB);
                        writer.writeShort(offsetC);
                        writer.writeShort(offsetH);
                    }

                    case 32 -> {
                        var i = (WideLiteralInstruction) insn;
                        var AA = i.register;
                        var BBBBBBBBBBBBBBBB = i.literal;
                        DexUtils.writeOpcode8(writer, opcodeValue, DexUtils.truncateUnsigned(AA, 8));
                        // The 64-bit literal is written as four units, lowest first. Example:
                        // 0x0001000200030004 writes 0x0004, 0x0003, 0x0002, 0x0001.
                        writer.writeShort((int) (BBBBBBBBBBBBBBBB & 0xffffL));
                        writer.writeShort((int) (BBBBBBBBBBBBBBBB >>> 16 & 0xffffL));
                        writer.writeShort((int) (BBBBBBBBBBBBBBBB >>> 32 & 0xffffL));
                        writer.writeShort((int) (BBBBBBBBBBBBBBBB >>> 48));
                    }

                    case 33 -> {
                        var i = (TwoRegisterReferenceInstruction) insn;
                        var A = i.registerA;
                        var B = i.registerB;
                        var index = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var offsetA = DexUtils.truncateUnsigned(A, 16);
                        var offsetB = DexUtils.truncateUnsigned(B, 16);
                        DexUtils.writeOpcodeUnit(writer, opcodeValue);
                        writer.writeShort(index & 0xffff);
                        writer.writeShort(index >>> 16);
                        writer.writeShort(offsetA);
                        writer.writeShort(offsetB);
                    }

                    case 34 -> {
                        var i = (InvokeRangeInstruction) insn;
                        var AA = i.registerCount;
                        var BBBB = DexUtils.findItemIndex(i.referenceType(), this, i.reference);
                        var CCCC = i.startRegister;
                        var offsetA = DexUtils.truncateUnsigned(AA, 16);
                        var offsetC = DexUtils.truncateUnsigned(CCCC, 16);
                        DexUtils.writeOpcodeUnit(writer, opcodeValue);
                        writer.writeShort(BBBB & 0xffff);
                        writer.writeShort(BBBB >>> 16);
                        writer.writeShort(offsetA);
                        writer.writeShort(offsetC);
                    }

                    case 35 -> throw new ClassCastException();

                    case 36 -> {
                        NavigableSet elements = ((PayloadInstruction) insn).elements;
                        // Targets come from each element through IndexMapper(1), and the first key
                        // from the set's first element; an empty set writes key 0 and no targets.
                        // The payload is aligned before its opcode unit.
                        int[] targets = elements.stream().mapToInt(new IndexMapper(1)).toArray();
                        int initialKey = targets.length == 0 ? 0 : ((SwitchTarget) elements.first()).key;
                        var count = DexUtils.truncateUnsigned(targets.length, 16);
                        writer.alignPayload();
                        DexUtils.writeOpcodeUnit(writer, opcodeValue);
                        writer.writeShort(count);
                        writer.writeInt(initialKey);
                        for (int target : targets) {
                            writer.writeInt(target);
                        }
                    }

                    case 37 -> {
                        NavigableSet elements = ((PayloadInstruction) insn).elements;
                        Objects.requireNonNull(elements);
                        var count = DexUtils.truncateUnsigned(elements.size(), 16);
                        // Keys and targets are streamed from the same NavigableSet, so both arrays
                        // follow its iteration order and the nth key pairs with the nth target.
                        int[] keys = elements.stream().mapToInt(new IndexMapper(2)).toArray();
                        int[] targets = elements.stream().mapToInt(new IndexMapper(1)).toArray();
                        writer.alignPayload();
                        DexUtils.writeOpcodeUnit(writer, opcodeValue);
                        // Size
                        writer.writeShort(count);
                        // Keys array
                        for (int key : keys) {
                            writer.writeInt(key);
                        }
                        // Offsets array
                        for (int target : targets) {
                            writer.writeInt(target);
                        }
                    }

                    case 38 -> {
                        var i = (PayloadInstruction) insn;
                        throw new UnsupportedOperationException("Unimplemented yet!");
                    }

                    case 39 -> {
                        var i = (PayloadInstruction) insn;
                        throw new UnsupportedOperationException("Unimplemented yet!");
                    }

                    case 40 -> throw new ClassCastException();

                    case 41 -> throw new ClassCastException();

                    case 42 -> throw new ClassCastException();

                    case 43 -> throw new ClassCastException();

                    case 44 -> throw new ClassCastException();

                    default -> {
                        DexUtils.unreachable();
                        throw null;
                    }
                }
            }

            // Tries follow the instructions at a 4-byte boundary, padded with zero bytes. Example:
            // position 0x1a rounds to 0x1c, so 2 zero bytes are written.
            if (triesSize != 0) {
                int start = writer.position;
                int aligned = Math.addExact(start, 3) & (~3);
                for (long i = 0; i < (aligned - start); i++) {
                    writer.writeByte(0);
                }
                // Each try entry takes 8 bytes (4-byte start, 2-byte length, 2-byte handler
                // offset). The whole block is reserved now and filled through triesWriter once
                // handler offsets are known.
                ByteWriter triesWriter = writer.slice(writer.position);
                writer.skip(triesSize * 8);

                // Try items sharing an equal handler key collapse into one map entry, so each
                // distinct handler list is written once.
                HashMap handlers = new HashMap<>(triesSize);
                for (TryItem tryItem : tries) {
                    handlers.put(tryItem.handler, null);
                }

                // start is taken before the handler count, so every handler offset is measured
                // from the start of the whole handler list.
                start = writer.position;
                writer.writeUleb128(handlers.size());

                // Handlers are written in HashMap order; the order does not matter because each
                // offset is recorded and looked up by key.
                for (Map.Entry handlerEntry : (Set<Map.Entry>) handlers.entrySet()) {
                    int handlerOffset = writer.position - start;
                    Integer catchAllAddress;
                    List handlerList;
                    {
                        var handlerKey = (HandlerKey) handlerEntry.getKey();
                        catchAllAddress = handlerKey.catchAllAddress;
                        handlerList = handlerKey.handlers;
                    }
                    if (handlerList.isEmpty() && catchAllAddress == null) {
                        throw new IllegalStateException("Unable to write empty catch handler");
                    }

                    int count = handlerList.size();
                    if (catchAllAddress != null) {
                        // A catch-all handler is signalled by negating the typed-handler count.
                        // Example: two typed handlers plus a catch-all write -2, followed by two
                        // type and address pairs and the catch-all address.
                        count = -count;
                    }
                    writer.writeSleb128(count);

                    for (var catchHandler : ((List<FlagKey>) handlerList)) {
                        writer.writeUleb128(typeIndex(catchHandler.owner));
                        writer.writeUleb128(catchHandler.modifiers);
                    }

                    if (catchAllAddress != null) {
                        writer.writeUleb128(catchAllAddress);
                    }
                    // The placeholder null is replaced by the offset that the try entries below
                    // read.
                    handlerEntry.setValue(handlerOffset);
                }

                for (TryItem tryItem : tries) {
                    triesWriter.writeInt(tryItem.range.start);
                    triesWriter.writeShort(tryItem.range.length);

                    var handlerOffset = (Integer) handlers.get(tryItem.handler);
                    if (handlerOffset == null) {
                        throw new IllegalStateException("Unable to find offset for catch handler");
                    }
                    triesWriter.writeShort(handlerOffset);
                }
            }
            // The stored value is the offset read by writeEncodedMethods. In compact dex it points
            // past any preheader units.
            entry.setValue(codeOffset);
        }
    }

    /**
     * Writes one encoded value to dataWriter, selected by the Encoding ordinal. Each case passes
     * type, whose flg code forms the header byte, to a DexUtils helper. Arrays recurse through
     * this method for their elements.
     */
    public final void writeEncodedValue(EncodedValue value) {
        Encoding type = value.type();
        int code = type.flg;
        int ordinal = type.ordinal();

        var writer = this.dataWriter;
        switch (ordinal) {
            case 0: {
                EncodedBoolean encodedBoolean = (EncodedBoolean) value;
                // The boolean needs no payload bytes: its value sits in bit 5 of the header byte,
                // so true writes code | 0x20.
                writer.writeByte(code | (encodedBoolean.value ? 1 : 0) << 5);
                return;
            }
            case 1:
                DexUtils.writeSignedLng(writer, type, ((EncodedByte) value).value);
                return;
            case 2:
                DexUtils.writeSignedLng(writer, type, ((EncodedShort) value).value);
                return;
            case 3:
                DexUtils.writeUnsignedLeb(writer, type, ((EncodedChar) value).value);
                return;
            case 4:
                DexUtils.writeSignedLng(writer, type, ((EncodedInt) value).value);
                return;
            case 5: {
                EncodedFloat encodedFloat = (EncodedFloat) value;
                // The float's 32 raw bits are moved into the upper half of the long before
                // writing.
                DexUtils.writeUnsignedLng(writer, type, (long) Float.floatToRawIntBits(encodedFloat.value) << 32);
                return;
            }
            case 6:
                DexUtils.writeSignedLng(writer, type, ((EncodedLong) value).value);
                return;
            case 7: {
                EncodedDouble encodedDouble = (EncodedDouble) value;
                DexUtils.writeUnsignedLng(writer, type, Double.doubleToRawLongBits(encodedDouble.value));
                return;
            }
            case 8: {
                EncodedMethodType encodedMethodType = (EncodedMethodType) value;
                // A method type is written as its proto index and a string as its string index;
                // both lookups throw when the item is not in the table.
                DexUtils.writeUnsignedLeb(writer, type, protoIndex(encodedMethodType.value));
                return;
            }
            case 9:
                throw new ClassCastException();
            case 10: {
                EncodedString encodedString = (EncodedString) value;
                DexUtils.writeUnsignedLeb(writer, type, stringIndex(encodedString.value));
                return;
            }
            case 11:
                throw new ClassCastException();
            case 12:
                throw new ClassCastException();
            case 13:
                throw new ClassCastException();
            case 14:
                throw new ClassCastException();
            case 15: {
                // An array is its header byte, a uleb128 element count and then each element in
                // full. Example: two ints give the header byte, 2, then two encoded ints.
                writer.writeByte(code);
                List values = ((EncodedArray) value).values;

                writer.writeUleb128(values.size());
                for (EncodedValue element : (List<EncodedValue>) values) {
                    writeEncodedValue(element);
                }
                break;
            }
            case 16:
                writer.writeByte(code);
                throw new ClassCastException();
            case 17:
                // This encoding carries only its header byte.
                writer.writeByte(code);
                return;
            default:
                break;
        }
    }

    /**
     * Field indices are delta-encoded: each entry writes the gap from the previous index, then the
     * access flags. Example: indices 3, 7 and 8 write 3, 4 and 1. The array must be in ascending
     * index order to keep gaps non-negative.
     */
    public final void writeEncodedFields(FieldItemRange[] fields) {
        int idx = 0;

        for (var field : fields) {
            int index = fieldIndex(field.key);

            int diff = (index - idx);

            idx += diff;
            dataWriter.writeUleb128(diff);
            dataWriter.writeUleb128(field.entry.modifiers);
        }
    }

    public final void writeMapList(boolean fill) {
        var stringData = layout.strings;

        var mapWriter = this.dataWriter;
        // With fill set, the entries are written into a slice at the offset recorded earlier.
        // Without it, the map position is aligned to 4, recorded in header.mapOffset and only
        // reserved.
        if (fill) {
            mapWriter = mapWriter.slice(header.mapOffset);
        } else {
            mapWriter.align(4);
            header.mapOffset = mapWriter.position;
        }

        var items = new ArrayList<MapItem>();
        {
            // The header entry is always present, with count 1 at headerOffset.
            items.add(new MapItem(0, 1, header.headerOffset));

            int size = header.stringIdsSize;
            if (size > 0) {
                items.add(new MapItem(1, size, header.stringIdsOff));
            }
            size = header.typeIdsSize;
            if (size > 0) {
                items.add(new MapItem(2, size, header.typeIdsOff));
            }
            size = header.protoIdsSize;
            if (size > 0) {
                items.add(new MapItem(3, size, header.protoIdsOff));
            }
            size = header.fieldIdsSize;
            if (size > 0) {
                items.add(new MapItem(4, size, header.fieldIdsOff));
            }
            size = header.methodIdsSize;
            if (size > 0) {
                items.add(new MapItem(5, size, header.methodIdsOff));
            }
            size = header.classDefsSize;
            if (size > 0) {
                items.add(new MapItem(6, size, header.classDefsOff));
            }
            size = header.callSiteIdsSize;
            if (size > 0) {
                items.add(new MapItem(7, size, header.callSiteIdsOff));
            }
            size = header.methodHandlesSize;
            if (size > 0) {
                items.add(new MapItem(8, size, header.methodHandlesOff));
            }
            size = header.typeListsSize;
            if (size > 0) {
                items.add(new MapItem(4097, size, header.typeListsOff));
            }
            size = header.annotationSetRefListsSize;
            if (size > 0) {
                items.add(new MapItem(4098, size, header.annotationSetRefListsOff));
            }
            size = header.annotationSetsSize;
            if (size > 0) {
                items.add(new MapItem(4099, size, header.annotationSetsOff));
            }
            size = header.classDataSize;
            if (size > 0) {
                items.add(new MapItem(8192, size, header.classDataOff));
            }
            size = header.codeItemsSize;
            if (size > 0) {
                items.add(new MapItem(8193, size, header.codeItemsOffset));
            }
            // The string data count is the size of layout.strings rather than a header field.
            if (!stringData.isEmpty()) {
                items.add(new MapItem(8194, stringData.size(), layout.stringDataOff));
            }
            size = header.debugInfosSize;
            if (size > 0) {
                items.add(new MapItem(8195, size, header.debugInfosOff));
            }
            size = header.annotationsSize;
            if (size > 0) {
                items.add(new MapItem(8196, size, header.annotationsOff));
            }
            size = header.encodedArraysSize;
            if (size > 0) {
                items.add(new MapItem(8197, size, header.encodedArraysOff));
            }
            size = header.annotationsDirectoriesSize;
            if (size > 0) {
                items.add(new MapItem(8198, size, header.annotationsDirectoriesOff));
            }

            // The map entry describes itself last, before the sort.
            items.add(new MapItem(4096, 1, header.mapOffset));
        }

        if (fill) {
            // Entries are sorted by the key from IndexMapper(0). Each is written as 12 bytes: a
            // 2-byte type, 2 zero bytes, a 4-byte size and a 4-byte offset.
            items.sort(Comparator.comparingInt(new IndexMapper(0)));
            mapWriter.writeInt(items.size());
            for (var item : items) {
                mapWriter.writeShort(item.type);
                mapWriter.writeShort(0);
                mapWriter.writeInt(item.size);
                mapWriter.writeInt(item.offset);
            }
            return;
        }
        // The reserve pass skips 12 bytes per entry plus 4 for the count; for example, 3 entries
        // reserve 40 bytes. The fill pass writes into exactly this space.
        mapWriter.skip(items.size() * 12 + 4);
    }

    /**
     * Writes encoded methods with the same delta scheme as writeEncodedFields, adding the code
     * offset as a third uleb128. It reads the offsets that writeCodeItems stored in codeItems, so
     * it must run after that method.
     */
    public final void writeEncodedMethods(MethodItem[] methods) {
        int idx = 0;

        for (MethodItem method : methods) {
            int index = methodIndex(method.key);
            int diff = (index - idx);
            idx += diff;

            dataWriter.writeUleb128(diff);
            dataWriter.writeUleb128(method.entry.accessFlags);

            CodeItemKey code = method.code;
            int codeOffset;
            // Methods without code write offset 0.
            if (code == null) {
                codeOffset = 0;
            } else {
                var offset = (Integer) codeItems.get(code);
                if (offset == null) {
                    throw new IllegalArgumentException("Unable to find code item \"" + code + "\"");
                }
                codeOffset = offset;
            }
            dataWriter.writeUleb128(codeOffset);
            // For compact dex, idx now equals the method's index, so the debug info index lands in
            // that method's slot of debugIndex.
            if (code != null && isCompactDex()) {
                var debugInfo = code.debugInfo;
                if (debugInfo != null) {
                    debugIndex.offsets[idx] = debugInfoIndex(debugInfo);
                }
            }
        }
    }
}
