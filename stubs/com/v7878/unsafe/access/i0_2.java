// Stand-in for obfuscated outside code that no registry serves: the checked exceptions a direct
// method handle's target declares.
package com.v7878.unsafe.access;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Executable;
import java.lang.reflect.Member;

public final class i0_2 {

    /** Returns the declared exception types, or null for a handle that is not direct. */
    public static Class<?>[] a(MethodHandle handle) {
        Member member;
        try {
            member = MethodHandles.reflectAs(Member.class, handle);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return member instanceof Executable executable ? executable.getExceptionTypes() : new Class<?>[0];
    }
}
