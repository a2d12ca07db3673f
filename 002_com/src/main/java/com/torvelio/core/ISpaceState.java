package com.torvelio.core;

/**
 * ISpaceState holds the possible states of a space. It is used to avoid race conditions when the
 * Rmi part of the space is not yet ready, and a client tries to access the space.
 *
 */
public interface ISpaceState {
    /**
     * These are plain int codes, not an enum. Values 0 to 3 track the space's lifecycle, and 4 is
     * the client's value when it cannot connect.
     */
    public final static int STARTING = 0;
    public final static int STARTED = 1;
    public final static int STOPPED = 2;
    public final static int ABORTED = 3;
    //used by the client when it cannot connect to space
    public final static int UNKNOWN = 4;
}
