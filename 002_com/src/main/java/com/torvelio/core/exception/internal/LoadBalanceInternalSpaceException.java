/*
 * Internal space exception that wraps failures raised during load balancing, carrying a message
 * and optionally the underlying cause.
 */
package com.torvelio.core.exception.internal;

import net.jini.space.InternalSpaceException;

/**
 * Wrapping exception for load balance scenarios
 */
public class LoadBalanceInternalSpaceException extends InternalSpaceException {

	public LoadBalanceInternalSpaceException(String msg) {
		super(msg);
	}

    public LoadBalanceInternalSpaceException(String msg, Throwable ex) {
        super(msg, ex);
    }
}
