/*
 * Walks an ordered index scan, yielding single values or stored lists.
 */
package com.torvelio.core.cache;

import com.torvelio.kernel.IStoredList;

public interface IOrderedIndexScan {
  public Object nextValue();

  public IStoredList nextValues();

  public boolean isEOF();
}
