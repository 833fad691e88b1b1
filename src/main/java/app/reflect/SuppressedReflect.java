package app.reflect;

import java.lang.reflect.Method;

/**
 * Throwable.addSuppressed looked up by reflection, or null where the runtime lacks it.
 */
public final class SuppressedReflect {
    public static final Method addSuppressed;

    static {
        Method method;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        addSuppressed = method;
    }
}
