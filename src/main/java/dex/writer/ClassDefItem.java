package dex.writer;

import app.key.CacheKey;
import value.EncodedArray;

import java.util.List;

/**
 * A class definition split the way class_data lists it. interfaces, staticValues and annotations
 * are null when empty; classDataOff stays -1 until the class data is written.
 */
public final class ClassDefItem {
    public final CacheKey classDef;
    public final List interfaces;
    public final FieldItemRange[] staticFields;
    public final EncodedArray staticValues;
    public final FieldItemRange[] instanceFields;
    public final MethodItem[] directMethods;
    public final MethodItem[] virtualMethods;
    public final HookConstants annotations;
    public int classDataOff = -1;

    public ClassDefItem(CacheKey classDef, List interfaces, FieldItemRange[] staticFields, EncodedArray staticValues,
                        FieldItemRange[] instanceFields, MethodItem[] directMethods, MethodItem[] virtualMethods,
                        HookConstants annotations) {
        this.classDef = classDef;
        this.interfaces = interfaces;
        this.staticFields = staticFields;
        this.staticValues = staticValues;
        this.instanceFields = instanceFields;
        this.directMethods = directMethods;
        this.virtualMethods = virtualMethods;
        this.annotations = annotations;
    }
}
