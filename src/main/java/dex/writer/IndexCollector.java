/*
 * Gathers everything the file will index or write. addMethod registers the method id, then the
 * code item and debug info, then every reference its instructions make and every catch type.
 * addMethodId, addProto and addTypeList cascade down to the types they name, so one call registers
 * the whole tree of ids beneath it. The id sets sort and dedupe by natural order, and the data
 * maps dedupe by equals. Everything must be added before any index is read, because a late
 * addition shifts the sorted positions of the items after it.
 */
package dex.writer;

import app.enums.EnumOrdinals;
import app.key.FieldKey;
import app.key.FlagKey;
import app.key.KeyedSet;
import app.key.Label;
import app.key.MethodHandleKey;
import app.key.ProtoItem;
import app.key.TryBlock;
import app.model.MethodId;
import insn.Instruction;
import ref.DualReferenceInstruction;
import ref.ReferenceInstruction;
import value.EncodedArray;
import value.EncodedMethodType;
import value.EncodedValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;

/**
 * The second pass: the sorted id sets and the data items of the file. Each data item maps to 0
 * here and to its offset once it is written; the maps keep first-seen order, so the output does
 * not depend on hash order.
 */
public final class IndexCollector {
    public final DexWriter writer;
    public final int classFlagCount;
    public final int methodFlagCount;
    public final boolean compact;
    public final boolean checksEnabled;

    /**
     * Ids are unique by natural order, so adding a type a second time leaves one entry, and
     * iteration follows the sorted order.
     */
    public final TreeSet<Label> types = new TreeSet<>();
    public final TreeSet<ProtoItem> protos = new TreeSet<>();
    public final TreeSet<FieldKey> fields = new TreeSet<>();
    public final TreeSet<MethodId> methods = new TreeSet<>();
    public final ArrayList<CallSiteItem> callSites = new ArrayList<>();
    public final ArrayList<MethodHandleKey> methodHandles = new ArrayList<>();
    public final ArrayList<ClassDefItem> classDefs = new ArrayList<>();

    /**
     * Declared as HashMap but built as LinkedHashMap, which gives the first-seen iteration order
     * the class relies on; a plain HashMap here would make the output order depend on hashing.
     */
    public final HashMap typeLists = new LinkedHashMap<>();
    public final HashMap encodedArrays = new LinkedHashMap<>();
    public final HashMap annotationSetLists = new LinkedHashMap<>();
    public final HashMap annotationDirectories = new LinkedHashMap<>();
    public final HashMap annotations = new LinkedHashMap<>();
    public final HashMap annotationSets = new LinkedHashMap<>();
    public final HashMap debugInfos = new LinkedHashMap<>();
    public final HashMap codeItems = new LinkedHashMap<>();

    public IndexCollector(DexWriter writer, int classFlagCount, int methodFlagCount, boolean compact, boolean checksEnabled) {
        this.writer = writer;
        this.classFlagCount = classFlagCount;
        this.methodFlagCount = methodFlagCount;
        this.compact = compact;
        this.checksEnabled = checksEnabled;
    }

    public void addType(Label type) {
        types.add(type);
    }

    public void addTypeList(List list) {
        // putIfAbsent keeps any offset already stored for an equal list, so registering the same
        // list again never resets it to 0.
        typeLists.putIfAbsent(list, 0);
        for (Label type : (List<Label>) list) {
            addType(type);
        }
    }

    /**
     * Registers a method's id, its code and debug info, and everything its instructions and
     * catches refer to.
     */
    public void addMethod(MethodItem method) {
        // The method id is registered even for a method whose code is null.
        addMethodId(method.key);
        CodeItemKey code = method.code;
        if (code == null) {
            return;
        }
        // CodeItemKey equality ignores tries and debugInfoOffset, so two bodies with equal code,
        // sizes and debug info share one entry.
        codeItems.putIfAbsent(code, 0);
        if (code.debugInfo != null) {
            debugInfos.putIfAbsent(code.debugInfo, 0);
        }
        for (Instruction insn : (List<Instruction>) code.code.instructions) {
            // These are two separate ifs, not else-if, because a dual-reference instruction also
            // passes the first check and needs both of its references registered.
            if (insn instanceof ReferenceInstruction plain) {
                addReference(plain.referenceType(), plain.reference());
            }
            if (insn instanceof DualReferenceInstruction dual) {
                addReference(dual.referenceType2(), dual.reference2());
            }
        }
        for (TryBlock block : (List<TryBlock>) code.code.tryBlocks) {
            // Only each handler's type is registered here; addresses need no id.
            for (FlagKey handler : (List<FlagKey>) block.handlers) {
                addType(handler.owner);
            }
        }
    }

    public void addAnnotationSet(NavigableSet set) {
        annotationSets.putIfAbsent(set, 0);
        // Each annotation is stored as a data item and its type gets a type id.
        for (KeyedSet annotation : (NavigableSet<KeyedSet>) set) {
            annotations.putIfAbsent(annotation, 0);
            addType(annotation.owner);
        }
    }

    public void addEncodedValue(EncodedValue value) {
        // Nested arrays are walked recursively, and method types register their proto; other value
        // kinds register nothing here.
        if (value instanceof EncodedArray array) {
            for (EncodedValue element : (List<EncodedValue>) array.values) {
                addEncodedValue(element);
            }
        } else if (value instanceof EncodedMethodType methodType) {
            addProto(methodType.value);
        }
    }

    private void addReference(int kind, Object reference) {
        // Ordinal 0 (string) and any other kind fall through, because strings were already pooled
        // by PoolBuilder. Example: a field reference registers the field plus its owner and type,
        // so an int field of class A adds A and I.
        switch (EnumOrdinals.ordinal(kind)) {
            case 1 -> addType((Label) reference);
            case 2 -> addProto((ProtoItem) reference);
            case 3 -> {
                FieldKey field = (FieldKey) reference;
                fields.add(field);
                addType(field.owner);
                addType(field.type);
            }
            case 4 -> addMethodId((MethodId) reference);
            default -> {
            }
        }
    }

    private void addMethodId(MethodId method) {
        methods.add(method);
        addType(method.owner);
        addProto(method.proto);
    }

    private void addProto(ProtoItem proto) {
        protos.add(proto);
        addType(proto.returnType);
        // A proto with no parameters gets no type list, so for ()V only the return type V is
        // registered.
        if (!proto.parameters.isEmpty()) {
            addTypeList(proto.parameters);
        }
    }
}
