/*
 * Lists the five method-call kinds, each paired with its plain invoke opcode and the matching
 * _RANGE opcode. Callers choose the form by reading one of the two fields.
 */
package codegen;

import hiddenapi.HiddenApiKind;

public enum InvokeKind {
    VIRTUAL (HiddenApiKind.INVOKE_VIRTUAL, HiddenApiKind.INVOKE_VIRTUAL_RANGE),
    SUPER (HiddenApiKind.INVOKE_SUPER, HiddenApiKind.INVOKE_SUPER_RANGE),
    DIRECT (HiddenApiKind.INVOKE_DIRECT, HiddenApiKind.INVOKE_DIRECT_RANGE),
    STATIC (HiddenApiKind.INVOKE_STATIC, HiddenApiKind.INVOKE_STATIC_RANGE),
    INTERFACE (HiddenApiKind.INVOKE_INTERFACE, HiddenApiKind.INVOKE_INTERFACE_RANGE);

    public final HiddenApiKind invokeOpcode;
    public final HiddenApiKind rangeOpcode;

    InvokeKind(HiddenApiKind invokeOpcode, HiddenApiKind rangeOpcode) {
        this.invokeOpcode = invokeOpcode;
        this.rangeOpcode = rangeOpcode;
    }
}
