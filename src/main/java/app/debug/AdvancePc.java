/*
 * Debug event that carries only an address delta, stored unchanged.
 */
package app.debug;

public final class AdvancePc implements DebugEvent {
    public final int addressDelta;

    public AdvancePc(int addressDelta) {
        this.addressDelta = addressDelta;
    }
}
