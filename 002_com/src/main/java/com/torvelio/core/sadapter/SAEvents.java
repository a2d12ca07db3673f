package com.torvelio.core.sadapter;

/**
 * SAEvents class provides the event codes of a space.
 */
public class SAEvents {
    /**
     * Entry was inserted to the space.
     */
    public final static int ENTRY_ARRIVED = 1;
    /**
     * Entry was deleted from the space.
     */
    public final static int ENTRY_DELETED = 2;

}
