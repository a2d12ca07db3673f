/*
 * Defines integer bit flags that change how a space operation behaves, plus static helpers that
 * each test one flag in a combined flag word. Callers OR the flags together and pass the single
 * int on. For example, ONE_WAY | NO_RETURN_VALUE gives 0x03, and each isX method masks that word
 * with its own constant. Every constant is a distinct power of two from 0x01 to 0x1000, so no two
 * flags share a bit. NONE (0) makes every helper return false.
 */
package com.torvelio.core.client;

/**
 * Operation modifiers.
 * A combination of modifiers can be set at operation time.
 *
 */
public class Modifiers
{
    //********** Space operation MODIFIERS ********************//
    /** no modifiers */
    public final static int NONE 				    = 0;

    /** one way operation -  no return value and no exception */
    public final static int ONE_WAY 				= 0x01;
    
    /** no return value (doesn't fill input parameter)*/
    public final static int NO_RETURN_VALUE         = 0x02;

    /** enable specify WRITE lock at read/take/read_if_exists/take_if_exists operations */
    public final static int WRITE 	                = 0x04;
    
    /** enable specify UPDATE lock at read/take/read_if_exists/take_if_exists operations */
    public final static int UPDATE 	                = 0x08;
    
    /** allow partial update at write operation (only non null values in the entry will be updated) */
    public final static int PARTIAL_UPDATE          = 0x10;	
    
    /**
     * Dirty read allows to read or take an entry in un REPEATABLE_READ (no lock operation)
     * isolation level.
     */
    public final static int DIRTY_READ              = 0x20;
    
    /**
     * allow partial reading of entry fields (template fields not null will be read/takes)
     * or can be used in write operation, by write entry partially. 
     */
    public final static int PARTIAL_READ            = 0x40;

    /**return only uid information */
    public final static int RETURN_ONLY_UID 	    = 0x80;
    
    /**assert the operation is done only if target entry doesnt exist */
    public final static int ASSERT_UNEXISTING_READ_UID       = 0x100;

    /**
     * Read remote operation locks the entry for exclusive read. All other space remote operations will get the input 
     * locked entry with read commit result and wait for the lock to free.
     */
    public final static int EXCLUSIVE_READ_LOCK         = 0x200;

    
    /**
     * externalizable transport for communication with SpaceProxy.
     */
    public final static int EXTERNALIZABLE_TRANSPORT 	= 0x400;
    
    /**
     * Flag bit 0x800; it has no other meaning in this class beyond being tested by isFifo.
     */
    public final static int FIFO 	= 0x800;
    
    /**
     * allow to perform update operation if match found, otherwise write the specified entry.
     */
    public static final int UPDATE_OR_WRITE              = 0x1000;

    
    /**
     * Returns true whenever the ONE_WAY bit is set, whatever other bits are present; for example,
     * 0x03 returns true.
     */
    public static boolean isOneWay(int modifiers)
    {
        return ((modifiers & ONE_WAY) != 0);
    }

    public static boolean isNoReturnValue(int modifiers)
    {
        return ((modifiers & NO_RETURN_VALUE) != 0);
    }

    /**
     * Tests only the WRITE bit (0x04). A word with just UPDATE (0x08) returns false here, so
     * callers check the two lock kinds separately.
     */
    public static boolean isWrite(int modifiers)
    {
        return ((modifiers & WRITE) != 0);
    }

    public static boolean isUpdate(int modifiers)
    {
        return ((modifiers & UPDATE) != 0);
    }

    public static boolean isPartialUpdate(int modifiers)
    {
        return ((modifiers & PARTIAL_UPDATE) != 0);
    }

    /**
     * Tests bit 0x20 alone; combining it with WRITE or UPDATE does not change the result.
     */
    public static boolean isDirtyRead(int modifiers)
    {
        return ((modifiers & DIRTY_READ) != 0);		
    }

    public static boolean isReturnOnlyUID(int modifiers)
    {
        return ((modifiers & RETURN_ONLY_UID) != 0);		
    }

    /**
     * Uses the "== constant" form of the mask test. For a single-bit constant this is equivalent
     * to "!= 0", so 0x100 | 0x01 still returns true.
     */
    public static boolean isAssertUnexistingReadUID(int modifiers)
    {
        return ((modifiers & ASSERT_UNEXISTING_READ_UID) == ASSERT_UNEXISTING_READ_UID);
    }

    public static boolean isExlusiveReadLock(int modifiers)
    {
        return ((modifiers & EXCLUSIVE_READ_LOCK) == EXCLUSIVE_READ_LOCK);
    }

    public static boolean isExternalizableTransport(int modifiers)
    {
        return ((modifiers & EXTERNALIZABLE_TRANSPORT) == EXTERNALIZABLE_TRANSPORT);
    }

    public static boolean isFifo(int modifiers)
    {
        return ((modifiers & FIFO) == FIFO);
    }

    /**
     * Tests UPDATE_OR_WRITE (0x1000) independently of UPDATE (0x08); setting one does not imply
     * the other.
     */
    public static boolean isUpdateOrWrite(int modifiers)
    {
        return ((modifiers & UPDATE_OR_WRITE) == UPDATE_OR_WRITE);
    }


}
