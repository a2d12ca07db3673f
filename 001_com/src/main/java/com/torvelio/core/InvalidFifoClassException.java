/*
 * Builds the whole message in its constructor from the class name and both FIFO settings, but
 * keeps only the class setting for callers to query.
 */
package com.torvelio.core;

/**
 * Thrown when an entry is written with a FIFO setting other than the one the space holds for its
 * class.
 */
public class InvalidFifoClassException extends FifoOperationException
{
	private static final long serialVersionUID = 1L;

	/** The FIFO setting the space holds for the class. */
	private final boolean m_FifoClass;

	public InvalidFifoClassException(String className, boolean entryFifo, boolean classFifo)
	{
		// For class A with entryFifo true and classFifo false, the message goes on to "Rejected
		// attempt to set the class A with FIFO true" and then "[ Class FIFO-type is known as false
		// ]", each on its own tab-indented line.
		super(new StringBuffer()
				.append("Entry was introduced with a non-matching FIFO order.")
				.append("\n\tRejected attempt to set the class ")
				.append(className)
				.append(" with FIFO ")
				.append(entryFifo)
				.append("\n\t[ Class FIFO-type is known as ")
				.append(classFifo).append(" ]").toString());
		m_FifoClass = classFifo;
	}

	/**
	 * @return the FIFO setting the space holds for the class
	 */
	public boolean isFifoClass()
	{
		return m_FifoClass;
	}
}
