/*
 * Marks a type-directory failure by its type alone; it carries only a message and no cause.
 */
package com.torvelio.core.exception.internal;

import net.jini.space.InternalSpaceException;

/**
 * Wrapping exception for failures of the space's type directory.
 */
public class DirectoryInternalSpaceException extends InternalSpaceException {

	public DirectoryInternalSpaceException(String msg) {
		super(msg);
	}
}
