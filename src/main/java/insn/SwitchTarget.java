package insn;

/**
 * One case of a switch payload. Targets are ordered by key only, so a set holds each key once.
 */
public final class SwitchTarget implements Comparable<SwitchTarget> {
    public final int key;
    public final int offset;

    public SwitchTarget(int key, int offset) {
        this.key = key;
        this.offset = offset;
    }

    @Override
    public int compareTo(SwitchTarget o) {
        return Integer.compare(key, o.key);
    }
}
