package com.torvelio.core.cache;

import com.torvelio.support.TypeInfo;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Array-backed map from small non-negative int keys to TypeInfo. The key is the slot index,
 * so capacity grows to the largest key plus one, not to the number of entries.
 */
public class PTypeMap 
{
    /**
     * Volatile so that a table swapped in by grow is seen by readers that take no lock, such as
     * get and the iterators.
     */
    private transient volatile TypeInfo table[];			
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();
    

	private static Logger logger = Logger.getLogger("com.mileren.cache");


    /**
     * Initializes the mapping from type UID->TypeInfo.
     *
     * @param	initialCapacity  The initial capacity of the PTypeMap.
     */
    public PTypeMap(int initialCapacity)
    {
        // Zero is allowed; the first put then grows the table.
        if (initialCapacity < 0)
        {
            throw new IllegalArgumentException("Illegal Capacity: "+
                                               initialCapacity);
        }

        table = new TypeInfo[initialCapacity];
    }


    /**
     * Initializes the mapping. This constructor is equal to invoking
     * this(10).
     */
    public PTypeMap()
    {
        this(10);
    }


    /**
     * Returns occupied slots in this PTypeMap.
     */
    public int size()
    {
        // Counts non-null slots by scanning the whole array, so cost follows capacity rather than
        // entry count.
        int ret = 0;
        TypeInfo tab[] = getTable();
        for (int i = 0; i < tab.length; i++)
        {
            if (tab[i] != null)
            {
                ++ret;
            }
        }
        return ret;
    }


    /**
     * Return true if there are no keys in this PTypeMap.
     */
    public boolean isEmpty()
    {
        return size() == 0;
    }


    /**
     * Return true if there are is a keys in this PTypeMap.
     */
    public boolean isOccupied(int key)
    {
        TypeInfo tab[] = getTable();
        if (key >= tab.length)
        {
            return false;
        }
        else
        {
            return tab[key] != null;
        }
    }


    /**
     * Return true if this PTypeMap contains the specified value.
     *
     * @param	value to search for
     */
    public boolean containsDescriptor(TypeInfo value)
    {
        TypeInfo tab[] = getTable();
        // A null value matches any empty slot, so this is true whenever the table has a free slot.
        if (value == null)
        {
            for (int i = 0; i < tab.length; i++)
            {
                if (tab[i] == null)
                {
                    return true;
                }
            }
        }
        else
        {
            for (int i = 0; i < tab.length; i++)
            {
                if (value.equals(tab[i]))
                {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Return the TypeInfo mapped to key, or null if not found.
     * Note that it is generally not a good idea to rely on this
     * method to test containment (as in if (mypm.get(foo) != null)
     * {...}), because there may be an associated key with a valid null
     * TypeInfo.
     *
     * @param	key
     */
    public TypeInfo get(int key)
    {
		// Keys past the end, and negative keys, yield null instead of throwing.
		try{
			return table[key];
		} catch (IndexOutOfBoundsException ex ) {
			return null;
		}
	}


    /**
     * Map the specified value to the specified key in this
     * PTypeMap. Returns the previous value of the specified key in this
     * PTypeMap, or null if it did not have one.
     *
     * @param	key	the PTypeMap key.
     * @param	value	the value.
     */
    public TypeInfo put(int key, TypeInfo value)
    {
        TypeInfo ret = null;
        // The read lock keeps clear and a table swap by grow from running during the slot update.
        readLock.lock();
        try
        {
            // Make sure the PTypeMap is large enough to insert key at
            // table[key]
            ensureCapacity(key);

            // Set return value
            ret = table[key];
            table[key] = value;
        }
        finally
        {
            readLock.unlock();
        }

        return ret;
    }


    /**
     * Remove the specified key and its associated value from this PTypeMap.
     * Returns the previous value associated with the specified key, or
     * null if there was no mapping for the key.
     *
     * @param	key	Key that identifies a mapping
     */
    public TypeInfo remove(int key)
    {
        TypeInfo ret = null;
        if (key >= table.length)
        {
            return ret;
        }

        readLock.lock();
        try
        {
            // Set return value
            ret = table[key];

            // Clear old value
            table[key] = null;
        }
        finally
        {
            readLock.unlock();
        }

        return ret;
    }


    /**
     * Clear this PTypeMap so that it is empty.
     */
    public void clear()
    {
        writeLock.lock();
        try
        {
            for (int i = 0; i < table.length; ++i)
            {
                table[i] = null;
            }
        }
        finally
        {
            writeLock.unlock();
        }
    }


    /**
     * Alter the capacity of this PTypeMap to contain at least as many
     * slots as the capacity specified on the argument.
     *
     * @param	w	ensure that this method will allow slots up to
     * but not including slot 'w'
     */
    private void ensureCapacity(int w)
    {
        // A ReentrantReadWriteLock cannot upgrade a read lock, so the read lock is released first.
        // Waiting for the write lock while still holding the read lock would deadlock.
        if (w >= table.length)
        {
            // Acquire the write lock
            readLock.unlock();
            writeLock.lock();
            // Another thread may have grown the table while no lock was held, which is why grow
            // checks the length again.
            grow(w + 1);
            // Acquire the read lock
            readLock.lock();
            writeLock.unlock();
        }
    }


    /**
     * Alter the capacity of this PTypeMap to contain at least as many
     * slots as the capacity specified on the argument.
     *
     * @param	minCapacity specifies the capacity you want guaranteed
     */
    private void grow(int minCapacity)
    {
        int l = this.table.length;
        if (minCapacity > l)
        {
            TypeInfo oldtab[] = this.table;

            // Grows by half plus one, or straight to minCapacity if that is larger. A length of 10
            // gives 16; a put at key 40 on a length-10 table gives 41.
            int newl = l * 3 / 2 + 1;
            if (newl < minCapacity) newl = minCapacity;
            TypeInfo newtab[] = new TypeInfo[newl];
            System.arraycopy(oldtab, 0, newtab, 0, l);

            this.table = newtab;
        }
    }

    private TypeInfo[] getTable()
    {
        return table;
    }


    /**
     * Return an iterator over the PTypeMap values (TypedIndexInfo).
     */
    public Iterator elements()
    {
        return new ElementsIterator();
    }


    /**
     * Return an iterator over the PTypeMap keys.
     */
    public Iterator keys()
    {
        return new KeysIterator();
    }

    /**
     * Test the synch of PTypeMap. For Debug
     */
    public static void main(java.lang.String[] argv)
    {
    	// Debug stress test. Four threads put disjoint ranges of 20000 keys, forcing concurrent
    	// growth, and then every slot is checked to hold the name written for its own key.
    	int THREADS 		  = 4;
    	int ENTRIES_PER_THREAD = 20000;
    	int LOOPS 			     = 1;

    	for(int n = 0; n < LOOPS; n++)
    	{
       		final PTypeMap m = new PTypeMap();

       		class Worker extends Thread
       		{
           		public int i;
           		public PTypeMap m;

           		public Worker(int i, PTypeMap m)
           		{
               		this.i = i;
               		this.m = m;
           		}

           		public void run()
           		{
           			int Start = i * ENTRIES_PER_THREAD;
           			int End = Start + ENTRIES_PER_THREAD;
           			for(int n = Start; n < End; n++)
           			{
               			// For each i, put an TypeInfo into the PTypeMap
               			m.put(n, new TypeInfo("class-" + n, new String[0], new String[0], new boolean[0], false, false, false));

               			// Make sure we can get the correct values for each i
               			TypeInfo v = m.get(n);
               			if (v != null)
               			{
                   			if (!v.getTypeName().equals("class-" + n))
                   			{
                   				if (getLogger().isLoggable(Level.SEVERE))
                   					getLogger().severe("T: " + i + " put: " + n + " got: " + v.getTypeName());
                   			}
               			} else
               			{
               				if (getLogger().isLoggable(Level.SEVERE))
               					getLogger().severe("T: " + i + " put: " + n + " got: " + v);
               			}

                   		yield();
           			}
           		}
       		}

       		// Spawn several threads
       		Thread[] tarray = new Thread[THREADS];
       		for(int i=0; i<tarray.length; ++i)
       		{
           		tarray[i] = new Worker(i,m);
       		}
       		for(int i=0; i<tarray.length; ++i)
       		{
           		tarray[i].start();
       		}

	   		for(int i=0; i<tarray.length; ++i)
           {
           		try
           		{
	       			tarray[i].join();
           		} catch (InterruptedException ex)
           		{
           			if (getLogger().isLoggable(Level.SEVERE))
           				getLogger().log(Level.SEVERE, ex.toString(), ex);
           		}
           }

	   		if (getLogger().isLoggable(Level.INFO))
	   			getLogger().info("m.capacity=" + m.table.length);
	   		int mSize = m.size();
	   		if (getLogger().isLoggable(Level.INFO))
	   			getLogger().info("m.size=" + mSize);
	   		for(int i = 0; i < m.table.length; i++)
	   		{
    	   		TypeInfo v = m.get(i);
           		if (v != null)
           		{
               		if (!v.getTypeName().equals("class-" + i))
               		{
                   		if (getLogger().isLoggable(Level.SEVERE))
                   			getLogger().severe("put at i=" + i + " got: " + v.getTypeName());
               		}
           		} else
           		{
           			// Empty slots past the occupied count are expected spare capacity left by
           			// growth.
           			if (i < mSize)
           			{
               			if (getLogger().isLoggable(Level.SEVERE))
               				getLogger().severe("put at i=" + i + " got: " + "null");
           			}
           		}
           	}
		}
	}


    /**
     * Iterates over the array held when the iterator was created. A later grow swaps in a new
     * array, so entries added past the old length are not visited.
     */
    private final class ElementsIterator implements Iterator
    {
        public final PTypeMap owner = PTypeMap.this;
        public int current = -1;
        public int next = -1;
        public TypeInfo[] snapshot = PTypeMap.getTable(PTypeMap.this);

        /**
         * Finds and records the next occupied slot. advance only returns the slot recorded by the
         * last hasNext, so calling next twice without hasNext returns the same value again.
         */
        public boolean hasNext()
        {
            int nxt = -1;
            for (int i = current + 1; i < snapshot.length; ++i)
            {
                if (snapshot[i] != null)
                {
                    nxt = i;
                    break;
                }
            }

            next = nxt;
            return nxt != -1;
        }

        public TypeInfo advance()
        {
            if (next == -1)
            {
                throw new NoSuchElementException();
            }

            current = next;
            return snapshot[current];
        }

        /**
         * Clears the last returned key in the live map.
         */
        public void remove()
        {
            owner.remove(current);
        }

        public int currentIndex()
        {
            return current;
        }

        public Object next()
        {
            return advance();
        }
    }


    /**
     * Yields the slot index as an Integer for each occupied slot, in ascending order.
     */
    private class KeysIterator implements Iterator
    {
        public final PTypeMap owner = PTypeMap.this;
        public ElementsIterator elementsIterator = new ElementsIterator();
        public boolean hasNext()
        {
            return elementsIterator.hasNext();
        }

        public Integer nextKey()
        {
            elementsIterator.advance();
            return Integer.valueOf(elementsIterator.currentIndex());
        }

        public void remove()
        {
            elementsIterator.remove();
        }

        public Object next()
        {
            return nextKey();
        }
    }

    public static TypeInfo[] getTable(PTypeMap ptMap){
    	return ptMap.getTable();
    }
    public static  Logger getLogger(){
    	return logger;
    }
}
