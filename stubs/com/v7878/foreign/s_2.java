// Stand-in for obfuscated outside code that no registry serves: an array maker chosen by id.
// Only the ids called here exist: 11 makes field item arrays, 12 method item arrays.
package com.v7878.foreign;

import dex.writer.FieldItemRange;
import dex.writer.MethodItem;

import java.util.function.IntFunction;

public final class s_2 implements IntFunction {
    public final int id;

    public s_2(int id) {
        this.id = id;
    }

    @Override
    public Object apply(int size) {
        return id == 11 ? new FieldItemRange[size] : new MethodItem[size];
    }
}
