// Stand-in for obfuscated outside code that no registry serves: the session a native memory
// segment belongs to. This one is never closed, so it is always alive; it counts the accesses
// in progress.
package com.v7878.foreign;

public final class q0_2 {
    public int acquired;

    /** Starts an access. */
    public void a() {
        e();
        acquired++;
    }

    /** Ends an access started by a(). */
    public void g() {
        acquired--;
    }

    /** Checks that the session is alive. */
    public void e() {
    }
}
