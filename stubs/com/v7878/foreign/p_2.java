// Stand-in for obfuscated outside code that no registry serves: a mapper chosen by id. Only the
// ids called here exist: 18 maps a parameter to its type, 23 a field definition to its static
// initial value, which field definitions here do not hold (null).
package com.v7878.foreign;

import app.key.Parameter;

import java.util.function.Function;

public final class p_2 implements Function {
    public final int id;

    public p_2(int id) {
        this.id = id;
    }

    @Override
    public Object apply(Object o) {
        return id == 18 ? ((Parameter) o).type : null;
    }
}
