package app.key;

import java.util.Objects;

/**
 * A dex type id. Labels compare, equal and hash by descriptor, so the empty label of
 * Label.of("", 0) sorts before every other.
 */
public final class Label extends TypeKey {
    public final String descriptor;
    public final int arrayDimensions;

    private Label(String descriptor) {
        Objects.requireNonNull(descriptor);
        this.descriptor = descriptor;
        int dims = 0;
        while (dims < descriptor.length() && descriptor.charAt(dims) == '[') {
            dims++;
        }
        this.arrayDimensions = dims;
    }

    public static Label forClass(Class<?> c) {
        return new Label(c.descriptorString());
    }

    /**
     * Takes a binary name such as java.lang.String, or an array name such as [Ljava.lang.String;.
     */
    public static Label forName(String binaryName) {
        String name = binaryName.replace('.', '/');
        return new Label(name.startsWith("[") ? name : "L" + name + ";");
    }

    public static Label of(String elementDescriptor, int dims) {
        return new Label("[".repeat(dims) + elementDescriptor);
    }

    @Override
    public final int compareTo(Object o) {
        return this.descriptor.compareTo(((Label) o).descriptor);
    }

    public final boolean equals(Object o) {
        return o == this || o instanceof Label && this.descriptor.equals(((Label) o).descriptor);
    }

    public final int hashCode() {
        return this.descriptor.hashCode();
    }

    public final String toString() {
        return this.descriptor;
    }
}
