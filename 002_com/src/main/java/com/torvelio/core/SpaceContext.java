package com.torvelio.core;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/** Wraps the security context sent to the service */
public class SpaceContext
    implements Externalizable
{
    /** Serial version UID */
    private static final long serialVersionUID = 1L;

	/** Service's SecurityContext*/
	public SecurityContext m_SecurityContext;
	
	/** Default constructor*/
	public SpaceContext()
	{
	}	
	
	/** 
	 * writes a presence flag followed by the security context, if any
	 */
    public void writeExternal(ObjectOutput out) throws IOException
    {
		// The format is a presence flag, then the object if present. readExternal must read in the
		// same order.
		if (m_SecurityContext != null) {
			out.writeBoolean(true);
			out.writeObject(m_SecurityContext);
		}
		else
			out.writeBoolean(false);
	}
	
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		boolean isSecContext=in.readBoolean();
		// When the flag is false the field is left unchanged, which is null on a newly created
		// instance.
		if (isSecContext)
			m_SecurityContext = (SecurityContext)in.readObject();
	}


	public void setSecurityContext(SecurityContext securityContext) 
	{
		m_SecurityContext = securityContext;
	}

	public SecurityContext getSecurityContext() 
	{
		return m_SecurityContext;
	}


        
}
