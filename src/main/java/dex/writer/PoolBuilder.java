package dex.writer;

import app.enums.EnumOrdinals;
import app.key.FieldKey;
import app.key.KeyedSet;
import app.key.Label;
import app.key.ProtoItem;
import app.model.MethodId;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The first pass: every string the file will look up is pooled here, in string id order. Each
 * text gets one StringItem, shared through the layout's string data.
 */
public final class PoolBuilder {
    public final SectionLayout layout;
    public final boolean checksEnabled;
    public final TreeSet<StringItem> strings = new TreeSet<>();

    public PoolBuilder(SectionLayout layout, boolean checksEnabled) {
        this.layout = layout;
        this.checksEnabled = checksEnabled;
    }

    public void addString(String value) {
        strings.add(layout.strings.computeIfAbsent(value, StringItem::new));
    }

    public void addType(Label type) {
        addString(type.descriptor);
    }

    public void addTypes(List types) {
        for (Label type : (List<Label>) types) {
            addType(type);
        }
    }

    /**
     * Annotation elements are not pooled: an annotation with elements cannot be written.
     */
    public void addAnnotations(Set annotations) {
        for (KeyedSet annotation : (Set<KeyedSet>) annotations) {
            addType(annotation.owner);
        }
    }

    /**
     * Pools what an instruction reference is written with. kind is the reference type code (its
     * ordinal + 1): string, type, proto, field, method, class def, then two kinds that cannot be
     * written, then a raw int.
     */
    public void addReference(int kind, Object reference) {
        switch (EnumOrdinals.ordinal(kind)) {
            case 0 -> addString((String) reference);
            case 1, 5 -> addType((Label) reference);
            case 2 -> addProto((ProtoItem) reference);
            case 3 -> {
                FieldKey field = (FieldKey) reference;
                addType(field.owner);
                addType(field.type);
                addString(field.name);
            }
            case 4 -> {
                MethodId method = (MethodId) reference;
                addType(method.owner);
                addString(method.name);
                addProto(method.proto);
            }
            case 6, 7 -> throw new ClassCastException();
            default -> {
            }
        }
    }

    private void addProto(ProtoItem proto) {
        addString(proto.shorty());
        addType(proto.returnType);
        addTypes(proto.parameters);
    }
}
