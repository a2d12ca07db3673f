/*
 * Marks a failure of the persistent storage under a space, keeping the underlying throwable as its
 * cause.
 */
package com.torvelio.core.exception.internal;

import net.jini.space.InternalSpaceException;

/**
 * Wrapping exception for failures of the persistent storage under a space.
 */
public class PersistentInternalSpaceException extends InternalSpaceException {

	public PersistentInternalSpaceException(String msg, Throwable ex) {
		super(msg, ex);
	}
}
