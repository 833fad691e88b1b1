/*
 * Checks the key types that describe a class to be written. It covers how CodeBuilder turns a
 * builder callback into a CacheKey, how labels and member ids render as descriptors, and how
 * method, member, label, proto and id keys sort. It also covers which fields take part in
 * equality, and which flag values and addresses constructors refuse. The helpers build unannotated
 * method keys and protos, sort items through a TreeSet, and collect names from key sets. The tests
 * share no mutable state.
 */
package app.key;

import static app.util.DefaultConstants.EMPTY_FIELD;
import static app.util.DefaultConstants.EMPTY_METHOD;
import static java.util.Collections.emptyNavigableSet;
import static org.junit.Assert.*;

import app.model.MethodId;
import app.util.NativeAnnotations;
import codegen.CodeBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Test;

public class ModelTest {
    private static final Label I = Label.forClass(int.class), J = Label.forClass(long.class), V = Label.forClass(void.class);
    /**
     * ARR is built from the descriptor "I" with one array dimension; it prints as "[I" when used
     * as an owner and maps to L in a shorty.
     */
    private static final Label OBJ = Label.forClass(Object.class), STR = Label.forClass(String.class), ARR = Label.of("I", 1);

    /**
     * The null and the empty annotation set passed last are the same for every key built here, so
     * keys differ only in name, return type, flags and parameter types.
     */
    private static MethodKey method(String name, Label returnType, int flags, Label... params) {
        List<Parameter> list = new ArrayList<>();
        for (Label p : params) {
            list.add(new Parameter(p, emptyNavigableSet()));
        }
        return new MethodKey(name, returnType, list, flags, null, emptyNavigableSet());
    }

    private static ProtoItem proto(Label returnType, Label... params) {
        return new ProtoItem(returnType, List.of(params));
    }

    @SafeVarargs
    private static <T> List<T> sorted(T... items) {
        // The TreeSet puts the items in natural order and merges any that compare equal; copying
        // them back into a list lets assertEquals check that order against an expected list.
        return new ArrayList<>(new TreeSet<>(List.of(items)));
    }

    private static List<String> names(Set<?> keys) {
        List<String> out = new ArrayList<>();
        for (Object k : keys) {
            // Anything that is not a MemberKey is cast to MethodKey, so a set holding any other
            // element type would throw ClassCastException here.
            out.add(k instanceof MemberKey ? ((MemberKey) k).name : ((MethodKey) k).name);
        }
        return out;
    }

    @Test
    public void buildsClassDefinitionSplitAtEmptyKeys() {
        Label runnable = Label.forClass(Runnable.class), cloneable = Label.forClass(Cloneable.class);
        KeyedSet critical = new KeyedSet(NativeAnnotations.CRITICAL_NATIVE, emptyNavigableSet());
        CacheKey key = CodeBuilder.build(Label.forName("com.example.Stub"), b -> {
            // registers ends up as key.flags and exitLabel as key.type, as the asserts below show.
            b.registers = 0x11;
            b.exitLabel = OBJ;
            // Runnable is added twice, yet only two interfaces come out in first-seen order, so
            // the builder drops the repeat.
            b.items.addAll(List.of(runnable, cloneable, runnable));
            b.addTryEntry(f -> { f.name = "count"; f.type = I; f.accessFlags = 0x9; });
            b.addTryEntry(f -> { f.name = "size"; f.type = I; });
            b.addSwitchEntry(m -> {
                m.name = "add";
                m.returnType = I;
                m.parameters.add(new Parameter(I, emptyNavigableSet()));
                m.parameters.add(new Parameter(I, emptyNavigableSet()));
                // With flags 0x109, add sorts before EMPTY_METHOD, while run with 0x1 sorts after
                // it; the fields split the same way around EMPTY_FIELD, with count (0x9) before
                // and size (no flags) after.
                m.accessFlags = 0x109;
                m.annotations.add(critical);
            });
            b.addSwitchEntry(m -> { m.name = "run"; m.returnType = V; m.accessFlags = 0x1; });
            // Items added to extraItems come back as key.nestedTypes.
            b.extraItems.add(critical);
        });
        assertEquals("Lcom/example/Stub;", key.owner.descriptor);
        assertEquals(0x11, key.flags);
        assertEquals(OBJ, key.type);
        assertEquals(List.of(runnable, cloneable), key.parameters);
        // The marker keys sort between the two groups, so headSet and tailSet with exclusive
        // bounds give each group without the marker itself.
        assertEquals(List.of("count"), names(key.fields.headSet(EMPTY_FIELD, false)));
        assertEquals(List.of("size"), names(key.fields.tailSet(EMPTY_FIELD, false)));
        assertEquals(List.of("add"), names(key.methods.headSet(EMPTY_METHOD, false)));
        assertEquals(List.of("run"), names(key.methods.tailSet(EMPTY_METHOD, false)));
        assertEquals(Set.of(critical), key.nestedTypes);
    }

    @Test
    public void typeAndMemberIds() throws Exception {
        assertEquals("I", I.descriptor);
        Label strings = Label.forClass(String[][].class);
        assertEquals("[[Ljava/lang/String;", strings.descriptor);
        assertEquals(2, strings.arrayDimensions);
        assertEquals("Ldalvik/annotation/optimization/CriticalNative;", NativeAnnotations.CRITICAL_NATIVE.descriptor);
        assertEquals("[Ljava/lang/String;", Label.forName("[Ljava.lang.String;").descriptor);
        assertEquals("", Label.of("", 0).descriptor);
        assertEquals("Ljava/lang/Integer;.MAX_VALUE:I", FieldKey.fromField(Integer.class.getField("MAX_VALUE")).toString());
        // A primitive label such as int is refused as the declaring class of a field.
        assertEquals("Invalid declaring class: I",
                assertThrows(IllegalArgumentException.class, () -> new FieldKey(I, "x", I)).getMessage());
        // an array owner is accepted, as for [I.clone()
        assertEquals("[I->clone()Ljava/lang/Object;", new MethodId(ARR, "clone", proto(OBJ)).toString());
        // The shorty is the return type's char followed by one char per parameter; int gives I,
        // while arrays and objects both give L.
        assertEquals("III", proto(I, I, I).shorty());
        assertEquals("VLL", proto(V, ARR, STR).shorty());
    }

    @Test
    public void methodKeysSortDirectFirstSplitAtEmptyMethod() {
        // The expected order puts <init> (0x10001), b (0x2) and static b (0x8) before EMPTY_METHOD
        // and the public run methods after it; "<init>" sorts before "b" because '<' is below 'b'.
        MethodKey init = method("<init>", V, 0x10001), hidden = method("b", V, 0x2), helper = method("b", V, 0x8, I);
        MethodKey runI = method("run", I, 0x1), run = method("run", V, 0x1), runInt = method("run", V, 0x1, I);
        MethodKey runIntInt = method("run", V, 0x1, I, I), runLong = method("run", V, 0x1, J);
        assertEquals(List.of(init, hidden, helper, EMPTY_METHOD, runI, run, runInt, runIntInt, runLong),
                sorted(runLong, runIntInt, helper, run, EMPTY_METHOD, runInt, hidden, runI, init));
    }

    @Test
    public void memberKeysSortStaticFirstSplitAtEmptyField() {
        MemberKey b = new MemberKey("b", I, 0x8, emptyNavigableSet()), bLong = new MemberKey("b", J, 0x18, emptyNavigableSet());
        MemberKey a = new MemberKey("a", I, 0, emptyNavigableSet()), aLong = new MemberKey("a", J, 0x1, emptyNavigableSet());
        assertEquals(List.of(b, bLong, EMPTY_FIELD, a, aLong), sorted(aLong, bLong, EMPTY_FIELD, a, b));
    }

    @Test
    public void idsSortByDescriptorThenShorterPrefix() {
        Label empty = Label.of("", 0);
        // Labels order by descriptor text, so "" < "I" < "J" < "Ljava/lang/String;" < "V" < "[I",
        // since '[' is above 'V'.
        assertEquals(List.of(empty, I, J, STR, V, ARR), sorted(V, ARR, STR, I, empty, J));
        ProtoItem intArr = proto(I, ARR), v = proto(V), vInt = proto(V, I), vIntInt = proto(V, I, I), vLong = proto(V, J);
        // Protos compare return type first, so (I, [I) leads, then parameter lists with the
        // shorter prefix first.
        assertEquals(List.of(intArr, v, vInt, vIntInt, vLong), sorted(vLong, vIntInt, v, intArr, vInt));
        MethodId objZ = new MethodId(OBJ, "z", v), strA = new MethodId(STR, "a", v);
        MethodId strAInt = new MethodId(STR, "a", vInt), strB = new MethodId(STR, "b", intArr);
        // Ids compare owner, then name, then proto, so strB comes last even though its proto would
        // sort first.
        assertEquals(List.of(objZ, strA, strAInt, strB), sorted(strB, strAInt, objZ, strA));
        FieldKey objField = new FieldKey(OBJ, "z", I), strFieldA = new FieldKey(STR, "a", J);
        FieldKey strFieldB = new FieldKey(STR, "b", I), strFieldBLong = new FieldKey(STR, "b", J);
        // Field keys likewise compare owner, then name, then type.
        assertEquals(List.of(objField, strFieldA, strFieldB, strFieldBLong), sorted(strFieldBLong, strFieldA, objField, strFieldB));
    }

    @Test
    public void equalitiesTheWriterRelyOn() {
        Label byName = Label.forName("java.lang.String");
        assertEquals(STR, byName);
        assertEquals(STR.hashCode(), byName.hashCode());
        assertEquals(new FlagKey(STR, 4), new FlagKey(byName, 4));
        assertEquals(new FlagKey(STR, 4).hashCode(), new FlagKey(byName, 4).hashCode());
        assertNotEquals(new FlagKey(STR, 4), new FlagKey(STR, 6));
        assertNotEquals(new FlagKey(STR, 4), new FlagKey(OBJ, 4));
        KeyedSet plain = new KeyedSet(STR, emptyNavigableSet()), withEntry = new KeyedSet(STR, new TreeSet<>(List.of(I)));
        // compareTo ignores the entry set while equals does not, so a sorted set would treat these
        // two as one element.
        assertEquals(0, plain.compareTo(withEntry));
        assertNotEquals(plain, withEntry);
        CacheKey bare = new CacheKey(STR, 1, OBJ, List.of(), emptyNavigableSet(), emptyNavigableSet(), emptyNavigableSet());
        CacheKey annotated = new CacheKey(STR, 1, OBJ, List.of(), emptyNavigableSet(), emptyNavigableSet(), new TreeSet<>(List.of(plain)));
        // The last CacheKey argument is left out of equals and hashCode, but the third one is not:
        // a null there is unequal to OBJ.
        assertEquals(bare, annotated);
        assertEquals(bare.hashCode(), annotated.hashCode());
        CacheKey noSuper = new CacheKey(STR, 1, null, List.of(), emptyNavigableSet(), emptyNavigableSet(), emptyNavigableSet());
        assertNotEquals(bare, noSuper);
        List<Label> params = new ArrayList<>(List.of(I));
        ProtoItem copied = new ProtoItem(V, params);
        // Changing params after construction leaves the ProtoItem as it was, so the constructor
        // keeps its own copy of the list.
        params.add(J);
        assertEquals(proto(V, I), copied);
        // ListKey equality compares list contents, whatever the list class, using the CacheKey
        // equality shown above.
        assertEquals(new ListKey(List.of(bare)), new ListKey(new ArrayList<>(List.of(annotated))));
    }

    @Test
    public void constructorsRefuseBadFlagsAndAddresses() {
        Label stub = Label.forName("Stub");
        // 0x761F is accepted as class flags while 0x21 is refused, and the message gives the value
        // in hex.
        assertEquals(0x761F, CodeBuilder.build(stub, b -> b.registers = 0x761F).flags);
        assertEquals("Invalid class flags: 0x21",
                assertThrows(IllegalArgumentException.class, () -> CodeBuilder.build(stub, b -> b.registers = 0x21)).getMessage());
        assertEquals("Invalid field flags: 0x400", assertThrows(IllegalArgumentException.class,
                () -> CodeBuilder.build(stub, b -> b.addTryEntry(f -> { f.name = "x"; f.type = I; f.accessFlags = 0x400; }))).getMessage());
        assertEquals(0, new FlagKey(stub, 0).modifiers);
        // The address is checked as an unsigned value: zero is accepted, while -1 is refused and
        // printed as 0xffffffff.
        assertEquals("Invalid address: 0xffffffff",
                assertThrows(IllegalArgumentException.class, () -> new FlagKey(stub, -1)).getMessage());
    }
}
