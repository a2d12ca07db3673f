/*
 * Checked exception thrown by generator steps, carrying a message, a wrapped cause, or both, so
 * the underlying failure's stack trace is kept.
 */
package com.mileren.tools.generator;

/**
 * General Exception for generator engine
 */
public class GeneratorEngineException extends Exception
{
	public GeneratorEngineException( String msg )
	{
		super( msg );
	}

    public GeneratorEngineException( Throwable nestedException )
	{
		super( nestedException );
	}

	public GeneratorEngineException( String msg, Throwable nestedException )
	{
		super( msg, nestedException );
	}
}
