/*
 * The exception for a handle id that its bundle does not hold. The message records both the handle
 * id and the bundle code.
 */
package com.mileren.serialization.pbs.executers;

import com.torvelio.core.exception.internal.PBSInternalSpaceException;

/**
 * Thrown when a command names a handle id that its bundle does not hold (never created, or
 * already destructed).
 */
public class ObjectDisposedOrDoesntExistException extends PBSInternalSpaceException {
    /**
     * A fixed serialVersionUID keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    public ObjectDisposedOrDoesntExistException(byte bundleCode, long handleId) {
        super("Object with handle id " + handleId + " of bundle " + bundleCode
                + " was disposed or does not exist");
    }
}
