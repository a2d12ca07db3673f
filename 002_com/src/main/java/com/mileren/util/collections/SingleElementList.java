/*
 * A fixed one-element list backed by a single field. AbstractList builds iteration, equals and
 * hashCode from get and size, and its inherited add, set and remove throw
 * UnsupportedOperationException.
 */
package com.mileren.util.collections;

import java.io.Serializable;
import java.util.AbstractList;

/**
 * An unmodifiable list that holds exactly one element.
 */
public class SingleElementList<T> extends AbstractList<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final T _element;

    public SingleElementList(T element)
    {
        _element = element;
    }

    public T get(int index)
    {
        if (index != 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: 1");
        return _element;
    }

    public int size()
    {
        return 1;
    }
}
