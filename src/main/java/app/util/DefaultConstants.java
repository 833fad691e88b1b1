/*
 * Creates two placeholder keys once, in the static initializer, before any code can read either
 * field.
 */
package app.util;

import java.util.Collections;

import app.key.Label;
import app.key.MemberKey;
import app.key.MethodKey;

/**
 * Empty placeholder keys, all sharing one empty label.
 */
public abstract class DefaultConstants {

  public static final MemberKey EMPTY_FIELD;

  public static final MethodKey EMPTY_METHOD;

  static {
    Label emptyLabel = Label.of("", 0);
    EMPTY_FIELD = new MemberKey("", emptyLabel, 0, Collections.emptyNavigableSet());
    // Besides the empty name, label and set, the method key gets an empty list, 256 and null.
    EMPTY_METHOD =
        new MethodKey(
            "",
            emptyLabel,
            Collections.EMPTY_LIST,
            256,
            null,
            Collections.emptyNavigableSet());
  }
}
