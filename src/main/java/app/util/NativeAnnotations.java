/*
 * Resolves labels once, in the static initializer. It first makes class labels for Throwable,
 * Void, the boxed primitives, String, Class, the method-handle types and three more library types.
 * It then makes a FieldKey for each of the nine primitive-type labels. Last it makes labels by
 * name for ten dalvik annotations, two of which go into the public fields.
 */
package app.util;

import java.io.Serializable;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodType;
import java.util.Objects;

import app.key.FieldKey;
import app.key.Label;

/**
 * Android-specific annotation types.
 */
public abstract class NativeAnnotations {

  /** Label of the {@code FastNative} optimization annotation. */
  public static final Label FAST_NATIVE;

  /** Label of the {@code CriticalNative} optimization annotation. */
  public static final Label CRITICAL_NATIVE;

  static {
    Label.forClass(Throwable.class);
    // The local names are the JVM descriptor letters of each type, with j for long as in J.
    var v = Label.forClass(Void.class);
    var z = Label.forClass(Boolean.class);
    var b = Label.forClass(Byte.class);
    var s = Label.forClass(Short.class);
    var c = Label.forClass(Character.class);
    var i = Label.forClass(Integer.class);
    var f = Label.forClass(Float.class);
    var j = Label.forClass(Long.class);
    var d = Label.forClass(Double.class);

    Label.forClass(String.class);
    var classClass = Label.forClass(Class.class);
    Label.forClass(MethodType.class);
    Label.forClass(MethodHandle.class);
    Label.forClass(Objects.class);
    Label.forClass(Cloneable.class);
    Label.forClass(Serializable.class);

    // Each call passes a boxed type's label together with the label of Class.
    FieldKey.forPrimitiveType(v, classClass);
    FieldKey.forPrimitiveType(z, classClass);
    FieldKey.forPrimitiveType(b, classClass);
    FieldKey.forPrimitiveType(s, classClass);
    FieldKey.forPrimitiveType(c, classClass);
    FieldKey.forPrimitiveType(i, classClass);
    FieldKey.forPrimitiveType(f, classClass);
    FieldKey.forPrimitiveType(j, classClass);
    FieldKey.forPrimitiveType(d, classClass);

    // Names are given in dotted Java form, not as type descriptors.
    FAST_NATIVE = Label.forName("dalvik.annotation.optimization.FastNative");
    CRITICAL_NATIVE = Label.forName("dalvik.annotation.optimization.CriticalNative");
    Label.forName("dalvik.annotation.AnnotationDefault");
    Label.forName("dalvik.annotation.EnclosingClass");
    Label.forName("dalvik.annotation.EnclosingMethod");
    Label.forName("dalvik.annotation.InnerClass");
    Label.forName("dalvik.annotation.MemberClasses");
    Label.forName("dalvik.annotation.MethodParameters");
    Label.forName("dalvik.annotation.Signature");
    Label.forName("dalvik.annotation.Throws");
  }
}
