/*
 * Holds an insertion-ordered map of entries and an optional limit that stays null until set.
 */
package app.util;

import java.util.LinkedHashMap;

public final class KeyedCache {
      public final LinkedHashMap entries = new LinkedHashMap<>();
      public Integer limit = null;
   }
