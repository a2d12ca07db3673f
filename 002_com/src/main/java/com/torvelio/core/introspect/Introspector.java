package com.torvelio.core.introspect;

import com.torvelio.core.IEntryPacket;
import com.torvelio.core.ITypeDescriptor;
import com.torvelio.core.client.EntryInfo;

import java.lang.reflect.InvocationTargetException;

import net.jini.core.entry.UnusableEntryException;

/**
 * Maps objects of type T to and from entry packets. The boolean setters report whether the value
 * could be stored: the POJO implementation returns false for fifo, lease mode and TTL, and the
 * metadata one returns false for TTL when no entry info is attached.
 */
public interface Introspector<T> {
	Class<T> getType();

	T newInstance() throws InstantiationException, IllegalAccessException,
			InvocationTargetException;

	String getUID(T target, boolean isTemplate);

	boolean setUID(T target, String uid);

	int getVersion(T target);

	boolean setVersion(T target, int version);

	boolean isFifo(T target);

	boolean setFifo(T target, boolean fifo);

	boolean isNoWriteLease(T target);

	boolean setNoWriteLease(T target, boolean noWriteLease);

	boolean isTransient(T target);

	boolean setTransient(T target, boolean isTransient);

	/**
	 * Gets the timetolive.
	 * 
	 * @param target
	 *            the target
	 * @return the timetolive
	 */
	long getTimeToLive(T target);

	/**
	 * Sets the timetolive.
	 * 
	 * @param target
	 *            the target
	 * @param ttl
	 *            the ttl
	 * @return true, if successful
	 */
	boolean setTimeToLive(T target, long ttl);

	/**
	 * Gets the values.
	 * 
	 * @param target
	 *            the target
	 * @return the values
	 * @throws UnusableEntryException
	 *             the unusable entry exception
	 */
	Object[] getValues(T target) throws UnusableEntryException;

	/**
	 * Sets the values.
	 * 
	 * @param target
	 *            the target
	 * @param values
	 *            the values
	 * @throws UnusableEntryException
	 *             the unusable entry exception
	 */
	void setValues(T target, Object[] values) throws UnusableEntryException;

	/**
	 * Gets the value.
	 * 
	 * @param target
	 *            the target
	 * @param index
	 *            the index
	 * @return the value
	 * @throws UnusableEntryException
	 *             the unusable entry exception
	 */
	Object getValue(T target, int index) throws UnusableEntryException;

	/**
	 * Sets the value.
	 * 
	 * @param target
	 *            the target
	 * @param value
	 *            the value
	 * @param index
	 *            the index
	 * @throws UnusableEntryException
	 *             the unusable entry exception
	 */
	void setValue(T target, Object value, int index)
			throws UnusableEntryException;

	/**
	 * Sets UID, version and TTL together as one unit.
	 */
	void setEntryInfo(T target, String uid, int version, long ttl);

	EntryInfo getEntryInfo(T target);

	T toObject(IEntryPacket packet);

	/**
	 * isTemplate selects the template packet factory instead of the entry one; fullPacket is
	 * passed through to whichever factory is used.
	 */
	IEntryPacket fromObject(T object, ITypeDescriptor typeDesc,
			boolean ignoreAutoGeneratePK, boolean fullPacket, boolean isTemplate);
}
