/*
 * Checked exception with an optional reason message and no other state.
 */
package com.torvelio.core.cluster.sync_replication;

public class UnknownEventException extends Exception
{
	public UnknownEventException(String reason)
	{
		super(reason);
	}
	
	public UnknownEventException()
	{
	}
}
