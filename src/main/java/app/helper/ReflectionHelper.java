package app.helper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionHelper {

    /**
     * Calls the named method declared on the target's class or a superclass, hidden ones included.
     * Returns null when no class declares it.
     */
    public static Object invokeMethod(Object target, String name, Class<?>[] types, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            Method method;
            try {
                method = cls.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException e) {
                continue;
            }
            method.setAccessible(true);
            return method.invoke(target, args);
        }
        return null;
    }
}
