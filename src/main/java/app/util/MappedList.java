/*
 * Read-only list view that passes each source element through a function on every access.
 */
package app.util;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

public final class MappedList<T, T_RET> extends AbstractList<T_RET> {
    public final List<? extends T> source;
    public final Function<? super T, ? extends T_RET> mapper;
    
    public MappedList(List<? extends T> source, Function<? super T, ? extends T_RET> mapper) {
        this.source = source;
        this.mapper = mapper;
    }
    
    @Override
    public T_RET get(int index) {
        // The mapper runs on each get and nothing is stored, so changes to source show through.
        return mapper.apply(source.get(index));
    }

    @Override
    public int size() {
        return this.source.size();
    }

}
