package com.torvelio.core;

/**
 * This exception is thrown when error occured related to FIFO operation.
 * The explanation is part of the message.
 * 
 */
public class FifoOperationException extends DetailedUnusableEntryException
{	
	/**
	 * The message is the only detail carried; it goes unchanged to DetailedUnusableEntryException.
	 */
	public FifoOperationException(String msg)
	{
		super(msg);
	}
}
