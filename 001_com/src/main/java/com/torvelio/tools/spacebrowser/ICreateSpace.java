package com.torvelio.tools.spacebrowser;

/**
 * init may throw any exception, and cleanup releases whatever the implementation set up.
 */
public interface  ICreateSpace {
   
    public void init() throws Exception;
    
    
    /** Do any clean up that is needed */
    public void cleanup();
}
