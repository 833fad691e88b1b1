// Stand-in for obfuscated outside code that no registry serves: builds the argument errors of
// the method-handle helpers.
package com.v7878.unsafe;

public final class r_2 {

    public static IllegalArgumentException O(String message, Object first, Object second) {
        return new IllegalArgumentException(message + ": " + first + ", " + second);
    }
}
