/*
 * Pairs a parameter type with its annotation set, and both must be non-null. Equality includes the
 * annotations, so the same type with different annotations gives unequal parameters. Through
 * MethodKey.equals, that makes the methods unequal as well.
 */
package app.key;

import java.util.NavigableSet;
import java.util.Objects;

public final class Parameter {
    public final Label type;
    public final NavigableSet annotations;

    public Parameter(Label type, NavigableSet annotations) {
        Objects.requireNonNull(type);
        this.type = type;
        Objects.requireNonNull(annotations);
        this.annotations = annotations;
    }

    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Parameter) {
            Parameter parameter = (Parameter) o;
            return Objects.equals(this.type, parameter.type) && Objects.equals(this.annotations, parameter.annotations);
        }
        return false;
    }

    public final int hashCode() {
        return Objects.hash(this.type, this.annotations);
    }
}
