/*
 * Marks a replication failure between space members; the two constructors differ only in whether
 * an underlying cause is kept.
 */
package com.torvelio.core.exception.internal;

import net.jini.space.InternalSpaceException;

/**
 * Wrapping exception for replication failures between space members.
 */
public class ReplicationInternalSpaceException extends InternalSpaceException {

	public ReplicationInternalSpaceException(String msg) {
		super(msg);
	}

	public ReplicationInternalSpaceException(String msg, Throwable ex) {
		super(msg, ex);
	}
}
