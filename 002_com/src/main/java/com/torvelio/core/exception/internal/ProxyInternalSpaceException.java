/*
 * Marks a failure inside the space proxy by its type alone, with a message and no cause.
 */
package com.torvelio.core.exception.internal;

import net.jini.space.InternalSpaceException;

/**
 * Wrapping exception for failures inside the space proxy.
 */
public class ProxyInternalSpaceException extends InternalSpaceException {

	public ProxyInternalSpaceException(String msg) {
		super(msg);
	}
}
