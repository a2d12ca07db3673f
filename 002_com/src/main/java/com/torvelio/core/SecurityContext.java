/*
 * A serializable value object carried by a proxy. The constructor sets only the name and password;
 * the encryption flag, the accepted flag, the implementor context and the permissions stay false
 * or null until set.
 */
package com.torvelio.core;

import java.io.Serializable;

/**
 * The identity a proxy presents to a secured space: user name and password (encrypted by the
 * proxy before it leaves the client), an implementor-defined context object, and the operation
 * permissions the space granted. Permissions are a string of operation letters ('R' read,
 * 'W' write/take, 'A' administration); null means no restriction is known locally.
 */
public class SecurityContext implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String m_Username;
	private String m_Password;
	private Object m_ImplementorContext;
	/**
	 * False after construction, so a new context counts its password as not encrypted until
	 * setEncrypted(true) is called.
	 */
	private boolean m_Encrypted;
	private boolean m_Initialized;
	/**
	 * Takes three states: null for nothing known, a string of operation letters, or the empty
	 * string left by disableAllOperations, which contains no letter. Within this class, only
	 * disableAllOperations assigns it.
	 */
	private String m_Permissions;

	public SecurityContext(String username, String password)
	{
		m_Username = username;
		m_Password = password;
	}

	public String getUsername()
	{
		return m_Username;
	}

	public String getPassword()
	{
		return m_Password;
	}

	public Object getImplementorContext()
	{
		return m_ImplementorContext;
	}

	public void setImplementorContext(Object implementorContext)
	{
		m_ImplementorContext = implementorContext;
	}

	/**
	 * @return true when the password is already encrypted
	 */
	public boolean isEncrypted()
	{
		return m_Encrypted;
	}

	public void setEncrypted(boolean encrypted)
	{
		m_Encrypted = encrypted;
	}

	/**
	 * @return true once the space accepted this context
	 */
	public boolean isInitialized()
	{
		return m_Initialized;
	}

	public void setInitialized(boolean initialized)
	{
		m_Initialized = initialized;
	}

	/**
	 * @return the letters of the permitted operations, or null when no restriction is known
	 */
	public String getPermissions()
	{
		return m_Permissions;
	}

	/**
	 * Leaves no operation permitted: used when the space refused the context.
	 */
	public void disableAllOperations()
	{
		m_Permissions = "";
	}
}
