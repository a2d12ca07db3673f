/*
 * Space security error whose toString adds a fixed prefix before the inherited text.
 */
package com.torvelio.core;

public class SpaceSecurityException extends java.lang.SecurityException {
    private static final long serialVersionUID = 1L;


    public SpaceSecurityException()
	{
		super();
	}

	
	
	
	public SpaceSecurityException(String s) 
	{
		super(s);
    }
    
    public SpaceSecurityException(String s, Throwable throwable) {
        super(s);
        // The cause is set afterward, since super receives only the message.
        this.initCause(throwable);
    }
    
    

	public String toString()
	{
		return "SpaceSecurityException() " + super.toString();
    }
}
