/*
 * Inactive-space exception for a member under election; its message names the member, and the
 * second super argument is passed as null.
 */
package com.mileren.cluster.activeelection;

public class ElectionInProcessException extends InactiveSpaceException {

	private static final long serialVersionUID = 1L;

	public ElectionInProcessException(String inActiveSpaceMemberName) {
		super(inActiveSpaceMemberName, null, 
			  "An attempt to access [" + inActiveSpaceMemberName + "] " +
			  "space while undergoing election process.");
	}
}
