/*
 * Checked exception whose only constructor takes both the message and the cause; callers must
 * declare or catch it.
 */
package com.mileren.cluster.activeelection;

/**
 * A space component (see {@link ISpaceComponentsHandler}) failed to initialize.
 */
public class SpaceComponentsInitializeException extends Exception {

	private static final long serialVersionUID = 1L;

	public SpaceComponentsInitializeException(String message, Throwable cause) {
		super(message, cause);
	}
}
