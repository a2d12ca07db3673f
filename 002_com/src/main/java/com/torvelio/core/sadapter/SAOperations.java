package com.torvelio.core.sadapter;

/**
 * SAOperations class provides the categories of the operations that can be notified to applications.
 */

public class SAOperations {
    /**
     * Insert operation occured.
     */
    public final static int INSERT = 1;
    /**
     * Update operation occured.
     */
    public final static int UPDATE = 2;
    /**
     * Delete operation occured.
     */
    public final static int DELETE = 3;
    /**
     * Delete all operation occured.
     */
    public final static int DELETEALL = 4;
}
