package com.torvelio.core.client;

/**
 * Notify modifiers holder. 
 *
 * @see com.torvelio.core.client.Modifiers 
 */


public class NotifyModifiers {
    //modifiers bitmask
    /** no Notification modifiers were set */

    final static public int NOTIFY_NONE  		   = 0;
	/** write operation modifier */
    final static public int NOTIFY_WRITE  		   = (1<<0);
    /** modify operation modifier */
    final static public int NOTIFY_UPDATE   	   = (1<<1);
    /** take operation modifier  */
    final static public int NOTIFY_TAKE  		   = (1<<2);
    /** lease expiration modifier  */
    final static public int NOTIFY_LEASE_EXPIRATION= (1<<3);
    /** all of the above modifiers  */
    final static public int NOTIFY_ALL  		   = (1<<0 | 1<<1 | 1<<2| 1<<3);

/**
 * static helper method for NOTIFY_WRITE modifier check. returning true if NOTIFY_WRITE flag was set.
 */
     static public boolean isWrite(int modifiers)
     {
            // Tests one bit, so combined masks work: WRITE|TAKE (5) gives true here and in isTake.
            return (modifiers & NotifyModifiers.NOTIFY_WRITE) != 0 ? true:false;
     }
/**
 * static helper method for NOTIFY_UPDATE modifier check. returning true if NOTIFY_UPDATE flag was set.
 */
    static public boolean isUpdate(int modifiers)
     {
            return (modifiers & NotifyModifiers.NOTIFY_UPDATE) != 0 ? true:false;
     }
/**
 * static helper method for NOTIFY_TAKE modifier check. returning true if NOTIFY_TAKE flag was set.
 */
    static public boolean isTake(int modifiers)
     {
            return (modifiers & NotifyModifiers.NOTIFY_TAKE) != 0 ? true:false;
     }
    
    /**
     * static helper method for NOTIFY_LEASE_EXPIRATION modifier check. returning true if NOTIFY_LEASE_EXPIRATION flag was set.
     */
        static public boolean isLeaseExpiration(int modifiers)
         {
                // Bit 3, value 8. NOTIFY_NONE (0) makes this and every other single-bit check
                // false.
                return (modifiers & NotifyModifiers.NOTIFY_LEASE_EXPIRATION) != 0 ? true:false;
         }
    
/**
 * static helper method for NOTIFY_ALL modifier check. returning true if the modifiers equal NOTIFY_ALL.
 * in this case listeners will be notified about all possible different events.  
 */
     static public boolean isALL(int modifiers)
     {
            // This is exact equality, not a bit test. NOTIFY_ALL is 15, so a mask of 7 (write,
            // update, take) returns false, and so does any mask with a bit above 3.
            return ( modifiers == NotifyModifiers.NOTIFY_ALL )? true:false;
     }
}
