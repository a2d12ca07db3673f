/*
 * A mutable node of the cache's LRU doubly linked chain; setLinks moves a cell by rewiring its
 * neighbours while its value stays the same.
 */
package com.torvelio.support;

/**
 * A cell of DoublyLinkedList (the cache's LRU chain): the value and its neighbours.
 */
public class LruCell
{
	public LruCell prev;
	public Object value;
	public LruCell next;

	public LruCell(LruCell prev, Object value, LruCell next)
	{
		this.prev = prev;
		this.value = value;
		this.next = next;
	}

	/** relinks the cell; the value stays */
	public void setLinks(LruCell prev, LruCell next)
	{
		this.prev = prev;
		this.next = next;
	}
}
