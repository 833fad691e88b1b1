/*
 * A code element with no instructions and a size of zero.
 */
package codegen;

import java.util.Collections;
import java.util.List;

public final class EmptyItem implements Item {

    @Override
    public List<?> getItems() {
        return Collections.emptyList();
    }

    @Override
    public int getSize() {
        return 0;
    }
    
}
