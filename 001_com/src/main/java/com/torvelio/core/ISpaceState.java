package com.torvelio.core;

/**
 * ISpaceState encapsulates the states of an JINI IJSpace
 *
 *
 */

public interface ISpaceState 
{
    /**
     * Plain int codes 0 to 6 with no type checking, so each value must stay unique.
     */
    int STOPPED       = 0;
    int STARTED       = 1;
    int PAUSED        = 2;    
    int UNADVERTISED  = 3;
            
    /** 
	 * Space is advertised.
	 */     
    int ADVERTISED = 4;

    /**
	 * Space is aborted.
	 */     
    int ABORTED  = 5;

    int UNKNOWN  = 6;
	

}
