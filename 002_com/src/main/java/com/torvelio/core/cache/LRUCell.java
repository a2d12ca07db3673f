package com.torvelio.core.cache;

/**
 * The LRUCell class implements a node in the LRU Chain.
 */
public class LRUCell<T> {
  /**
   * The previous cell in the cell list
   */
  public LRUCell<T> m_Prev;

  /**
   * reference to the object stored in cell
   */
  public T m_Element;

  /**
   * The next cell in the cell list
   */
  public LRUCell<T> m_Next;


  /**
   * Constructs a cell in the LRUChain.
   *
   * @param prev the provious cell in the chain.
   * @param element the value stored in the cell .
   * @param next the next cell in the chain.
   */
  public LRUCell(LRUCell<T> prev, T element, LRUCell<T> next) {
    // A new cell takes no part in the chain until its neighbours are linked back to it, as
    // LRUChain.insert does.
    this.m_Prev = prev;
    this.m_Element = element;
    this.m_Next = next;
  }

  /**
   * Sets the previous and next cells in the chain.
   *
   * @param prev  the provious cell in the chain.
   * @param next  the next cell in the chain.
   */
  public void setReferences(LRUCell<T> prev, LRUCell<T> next) {
    // Changes only the links. m_Element is kept, so the chain can move a cell without recreating
    // it.
    m_Prev = prev;
    m_Next = next;
  }
}
