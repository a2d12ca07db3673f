/*
 * Declares an ordered index with key-value insertion, removal by position, value counting and
 * range scans.
 */
package com.torvelio.core.cache;

import com.torvelio.kernel.IStoredList;

/**
 * A common interface to all Ordered Indices.
 */
public interface IOrderedIndex {
  public void insertValue(Object key, Object value);

  public void insertValues(Object key, IStoredList value);

  public void remove(Object pos);

  /**
   * endPosInclusive decides whether endPos itself falls inside the scanned range.
   */
  public IOrderedIndexScan establishScan(Object startPos, short relation, Object endPos, boolean endPosInclusive);

  public int getNumKeyValues();
}
