/*
 * Keeps an ordered chain of LruCell nodes between two sentinel cells, head and tail, so inserting
 * and unlinking never need null checks. moveToEnd relinks an existing cell before the tail without
 * allocating a new one.
 */
package com.torvelio.support;

/**
 * Doublylinked list implementation
 */
public class DoublyLinkedList
{
	public LruCell head = new LruCell(null,null,null);
	public LruCell tail = new LruCell(head,null,null);

	public DoublyLinkedList()
	{
		head.next = tail;
	}

	public LruCell addLast(Object inserted)
	{
		LruCell newCell = new LruCell(tail.prev,inserted,tail);

		tail.prev.next = newCell;
		tail.prev = newCell;

		return newCell;
	}

	private LruCell insertNode(Object value, LruCell node)
	{
		node.setLinks(tail.prev, tail);
	    tail.prev.next = node;
		tail.prev = node;
		
		return node;
	}

	public void unlink(LruCell node)
	{
		node.prev.next = node.next;
		node.next.prev = node.prev;
	}

	public LruCell moveToEnd(LruCell node)
	{
		unlink(node);
	    return insertNode(node.value, node);
	}

	public LruCell first()
	{
		// The sentinels are never returned; an empty list, where head.next is tail, yields null.
		return head.next == tail ? null : head.next;
	}

	public LruCell next(LruCell i)
	{
		return i.next == tail ? null : i.next;
	}
}
