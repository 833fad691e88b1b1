// Stand-in for obfuscated outside code that no registry serves: an unchecked exception.
package com.v7878.foreign;

public class o_2 extends RuntimeException {
    public o_2() {
    }

    public o_2(String message) {
        super(message);
    }
}
