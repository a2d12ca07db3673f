/*
 * Takes a snapshot of an HttpSession as a space entry and can later write that snapshot back into
 * a live session. The copying constructor reads the attributes and timing once. After that, the
 * accessors read only the stored fields, and toHttpSession pushes the stored attributes and
 * inactivity limit into whatever session it is given.
 */
package com.torvelio.www;

import com.torvelio.core.client.MetaDataEntry;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * DSession implements a JavaSpace version of an HttpSession. It keeps the
 * serializable attributes and the timing data of a session so that they can be
 * copied back into an HttpSession.
 */
public class DSession extends MetaDataEntry
{
	public Long				creationTime;

	public Long				lastAccessedTime;

	public String				id;

	/**
	 * Maps attribute name to value. The constructor fills it only with values that were
	 * Serializable at copy time, but putValue accepts any object.
	 */
	public Hashtable 			values;

	public Integer				maxInactive;

	/**
	 * An empty session: the form a space creates entries in, and a template (set id to find one
	 * session). An entry's fields must be public, and its class needs this constructor.
	 */
	public DSession()
	{
	}

	public DSession(HttpSession s)
	{
		// Takes the creation time from the session itself; the other constructor lets a caller
		// supply a different one.
		this(s, new Long(s.getCreationTime()));
	}

	public DSession(HttpSession s, Long creationTime)
	{
		// Any exception is printed and swallowed, so a failure part way through leaves later
		// fields null, and the getters that unbox those fields then throw NullPointerException.
		try
		{
			this.values = new Hashtable();
			Enumeration enumeration = s.getAttributeNames();
			while (enumeration.hasMoreElements())
			{
				String name = (String) enumeration.nextElement();
				Object o = s.getAttribute(name);
				System.out.println("name : " + name);
				// Attributes that are not Serializable are dropped silently, so the snapshot may
				// hold fewer names than the session had.
				if (o instanceof Serializable)
				{
					System.out.println("value : " + o);
					values.put(name, o);
				}
			}
			this.creationTime = creationTime;
			this.id = s.getId();
			this.lastAccessedTime = Long.valueOf(s.getLastAccessedTime());
			this.maxInactive = Integer.valueOf(s.getMaxInactiveInterval());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("DSession c'tor [out] with MetaDataEntry");
	}

	/**
	 * @return Returns the creationTime.
	 */
	public long getCreationTime()
	{
		return creationTime.longValue();
	}

	/**
	 * @return Returns the id.
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * @return Returns the lastAccessedTime.
	 */
	public long getLastAccessedTime()
	{
		return lastAccessedTime.longValue();
	}

	public int getMaxInactiveInterval()
	{
		return maxInactive.intValue();
	}

	public Object getValue(String name)
	{
		return values.get(name);
	}

	public String[] getValueNames()
	{
		String[] names = new String[0];
		return (String[]) values.keySet().toArray(names);
	}

	public void putValue(String name, Object value)
	{
		values.put(name, value);
	}

	public Object removeValue(String name)
	{
		return values.remove(name);
	}

	public HttpSession toHttpSession(HttpSession session)
	{
		// The local array shadows the values field. Stored attributes replace same-named ones on
		// the target, other attributes stay untouched, and creation and last-access times are
		// never written back.
		String[] values = getValueNames();
		for (int i = 0; i < values.length; i++)
		{
			session.setAttribute(values[i], getValue(values[i]));
		}
		session.setMaxInactiveInterval(maxInactive != null ? getMaxInactiveInterval()
				: session.getMaxInactiveInterval());
		return session;
	}
}
