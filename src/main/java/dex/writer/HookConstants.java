package dex.writer;

import app.key.Label;
import app.key.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableSet;
import java.util.Objects;
import java.util.TreeMap;

/**
 * An annotations directory: the class annotation set (null for none) and the annotated fields,
 * methods and parameters, keyed by field id and method id. Equal directories are written once.
 */
public final class HookConstants {
    public final Label annotatedType;
    public final NavigableSet classAnnotations;
    public final TreeMap fieldAnnotations;
    public final TreeMap methodAnnotations;
    public final TreeMap parameterAnnotations;

    public HookConstants(Label annotatedType, NavigableSet classAnnotations, TreeMap fieldAnnotations,
                         TreeMap methodAnnotations, TreeMap parameterAnnotations) {
        this.annotatedType = annotatedType;
        this.classAnnotations = classAnnotations;
        this.fieldAnnotations = fieldAnnotations;
        this.methodAnnotations = methodAnnotations;
        this.parameterAnnotations = parameterAnnotations;
    }

    /**
     * Puts each method's non-empty annotation set into methodAnnotations and, when any of its
     * parameters is annotated, one entry per parameter into parameterAnnotations: the parameter's
     * set, or null for a parameter without annotations.
     */
    public static void collect(MethodItem[] methods, TreeMap methodAnnotations, TreeMap parameterAnnotations) {
        for (MethodItem m : methods) {
            NavigableSet annotations = m.entry.annotations;
            if (!annotations.isEmpty()) {
                methodAnnotations.put(m.key, annotations);
            }
            List sets = new ArrayList();
            boolean annotated = false;
            for (Parameter p : (List<Parameter>) m.entry.parameters) {
                boolean empty = p.annotations.isEmpty();
                sets.add(empty ? null : p.annotations);
                annotated |= !empty;
            }
            if (annotated) {
                parameterAnnotations.put(m.key, sets);
            }
        }
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof HookConstants) {
            HookConstants other = (HookConstants) o;
            return Objects.equals(this.annotatedType, other.annotatedType) && Objects.equals(this.classAnnotations, other.classAnnotations)
                    && Objects.equals(this.fieldAnnotations, other.fieldAnnotations) && Objects.equals(this.methodAnnotations, other.methodAnnotations)
                    && Objects.equals(this.parameterAnnotations, other.parameterAnnotations);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.annotatedType, this.classAnnotations, this.fieldAnnotations, this.methodAnnotations, this.parameterAnnotations);
    }
}
