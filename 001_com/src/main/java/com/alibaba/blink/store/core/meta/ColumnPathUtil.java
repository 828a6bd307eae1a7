package com.alibaba.blink.store.core.meta;

import com.alibaba.blink.store.core.InterfaceAudience;

@InterfaceAudience.Internal
public class ColumnPathUtil {
  /**
   * Returns true if the given name contains no '.' separator.
   */
  public static boolean testNestedTableNameAndColumn(String name) {
    // A null name throws NullPointerException. An empty name returns true.
    return -1 == name.indexOf('.');
  }
}
