package com.torvelio.javax.cache;

import java.util.Iterator;

/**
 * Iterator for cache objects.
 * As long as there is no need to sort the responing objects in memory,
 * effectively loading all of them, the response can be iterated, and
 * this Iterator object can be used to achieve that.
 */
public interface CacheIterator<E> extends Iterator<E>
{

    /**
     * Method to close the iterator. This must be called when the iterator is no
     * longer required, thence allowing it to finalize underlying resources.
     */
    public void close();

}
