/*
 * Marks a portable binary serialization failure by its type alone, with a message and no cause.
 */
package com.torvelio.core.exception.internal;

import net.jini.space.InternalSpaceException;

/**
 * Wrapping exception for portable binary serialization (PBS) failures.
 */
public class PBSInternalSpaceException extends InternalSpaceException {

	public PBSInternalSpaceException(String msg) {
		super(msg);
	}
}
