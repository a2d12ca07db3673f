package com.torvelio.core.client;

/**
 * ReadTake Modifiers.
 *
 */


public class ReadTakeModifiers {
    //the READ modifiers
    /** dirty read modifier */
	final static public int DIRTY_READ = 32;
    /** exclusive read lock modifier */
    
	final static public int EXCLUSIVE_READ_LOCK = 512;
	/**
	 * static helper method for Modifiers.DIRTY_READ modifier check. returning true if Modifiers.DIRTY_READ flag was set.
	 */
	 static public boolean isDirtyRead(int modifiers)
	 {
		 // Decided by Modifiers, not by the DIRTY_READ constant above.
		 return Modifiers.isDirtyRead(modifiers);
	 }
	 /**
	  * static helper method for Modifiers.EXCLUSIVE_READ_LOCK modifier check. returning true if Modifiers.EXCLUSIVE_READ_LOCK flag was set.
	  */
	 static public boolean isExclusiveReadLock(int modifiers)
	 {
		 // Likewise decided by Modifiers rather than by EXCLUSIVE_READ_LOCK here.
		 return Modifiers.isExlusiveReadLock(modifiers);
	 }
    
}
