/*
 * A client-side lease on a space resource. It keeps the absolute expiry time and names the
 * resource by UID, class name and object type, and renew and cancel pass these to the attached
 * IRemoteJSpace. Renewing stores now plus the granted duration, clamped at Long.MAX_VALUE when the
 * sum overflows. Serialization writes the expiry either as time remaining or as the raw absolute
 * time, as the serial format chooses, and leaves the space and object behind. Batching goes
 * through an inner lease map that renews or cancels each lease through its own space and reports
 * the failures together.
 */
package com.torvelio.core;

import com.sun.jini.lease.AbstractLeaseMap;
import com.torvelio.kernel.time.SystemTime;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.LeaseMap;
import net.jini.core.lease.LeaseMapException;
import net.jini.core.lease.UnknownLeaseException;

/**
 * The lease of an entry, template or registration in a space. The space creates it with the
 * absolute expiration time, the resource UID, its class name and its lease type; renew and cancel
 * go to the space the lease is attached to. The space reference is not serialized: a proxy that
 * receives a lease attaches its own remote space to it (LeaseInitializer.initLease).
 */
public class LeaseProxy implements LeaseContext, Externalizable
{
	private static final long serialVersionUID = 1L;

	/** Absolute expiration time in milliseconds. */
	protected long m_AbsExprTime;

	private String m_UID;
	private String m_ClassName;
	private int m_ObjectType;
	/**
	 * Defaults to DURATION, so a lease crosses the wire as remaining time unless setSerialFormat
	 * chooses ABSOLUTE.
	 */
	private int m_SerialFormat = Lease.DURATION;

	/** The space that grants the lease. */
	private transient IRemoteJSpace m_Space;

	/** The written object, set on the client side. */
	private transient Object m_Object;

	// Externalizable constructor
	public LeaseProxy()
	{
	}

	/**
	 * expiration is an absolute time in milliseconds, not a duration. The space is attached here,
	 * so a lease built this way can renew and cancel at once.
	 */
	public LeaseProxy(long expiration, String uid, IRemoteJSpace space, String className, int objectType)
	{
		m_AbsExprTime = expiration;
		m_UID = uid;
		m_Space = space;
		m_ClassName = className;
		m_ObjectType = objectType;
	}

	/**
	 * Copies the given lease, including the space it is attached to and its object.
	 */
	public LeaseProxy(LeaseProxy lease)
	{
		m_AbsExprTime = lease.m_AbsExprTime;
		m_UID = lease.m_UID;
		m_ClassName = lease.m_ClassName;
		m_ObjectType = lease.m_ObjectType;
		m_SerialFormat = lease.m_SerialFormat;
		m_Space = lease.m_Space;
		m_Object = lease.m_Object;
	}

	public String getUID()
	{
		return m_UID;
	}

	public String getClassname()
	{
		return m_ClassName;
	}

	public int getObjectType()
	{
		return m_ObjectType;
	}

	public Object getObject()
	{
		return m_Object;
	}

	public void setObject(Object object)
	{
		m_Object = object;
	}

	/**
	 * Attaches the space that renews and cancels this lease.
	 */
	void setSpace(IRemoteJSpace space)
	{
		m_Space = space;
	}

	public long getExpiration()
	{
		return m_AbsExprTime;
	}

	protected void setExprInternal(long exprTime)
	{
		m_AbsExprTime = exprTime;
	}

	public int getSerialFormat()
	{
		return m_SerialFormat;
	}

	public void setSerialFormat(int format)
	{
		// Only the two Lease formats are accepted, because writeExternal and readExternal branch
		// on exactly these values.
		if (format != Lease.DURATION && format != Lease.ABSOLUTE)
			throw new IllegalArgumentException("invalid serial format: " + format);
		m_SerialFormat = format;
	}

	/**
	 * Asks the space for the duration; the expiration becomes now plus the granted duration.
	 */
	public void renew(long duration)
			throws LeaseDeniedException, UnknownLeaseException, RemoteException
	{
		long granted = getSpace().renew(m_UID, m_ClassName, m_ObjectType, duration);
		// Example: now 1_000 and granted 500 give 1_500. A granted Long.MAX_VALUE wraps the sum
		// negative, and the next check turns that into Long.MAX_VALUE.
		m_AbsExprTime = SystemTime.timeMillis() + granted;
		if (m_AbsExprTime < 0)
			m_AbsExprTime = Long.MAX_VALUE; //overflow
	}

	public void cancel() throws UnknownLeaseException, RemoteException
	{
		getSpace().cancel(m_UID, m_ClassName, m_ObjectType);
	}

	private IRemoteJSpace getSpace()
	{
		// A lease read from a stream has no space until one is attached, so renew and cancel fail
		// here with IllegalStateException until then.
		if (m_Space == null)
			throw new IllegalStateException("The lease of " + m_UID + " is not attached to a space.");
		return m_Space;
	}

	public boolean canBatch(Lease lease)
	{
		// Any LeaseProxy can join a map, even one from another space, because the map renews and
		// cancels each lease through that lease's own space.
		return lease instanceof LeaseProxy;
	}

	public LeaseMap createLeaseMap(long duration)
	{
		return new LeaseProxyMap(this, duration);
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		// The write order here is the stream format that readExternal reads back. m_UID must not
		// be null, since writeUTF throws NullPointerException on null. The boolean flag that
		// follows lets a null class name survive the round trip.
		out.writeUTF(m_UID);
		out.writeBoolean(m_ClassName != null);
		if (m_ClassName != null)
			out.writeUTF(m_ClassName);
		out.writeInt(m_ObjectType);
		out.writeInt(m_SerialFormat);
		if (m_SerialFormat == Lease.DURATION)
		{
			// Written relative to now, so the receiver's clock does not matter.
			long duration = m_AbsExprTime == Long.MAX_VALUE ? Long.MAX_VALUE
					: m_AbsExprTime - SystemTime.timeMillis();
			// Example: an expiry of 10_000 written at now 4_000 sends 6_000, and a receiver whose
			// clock reads 50_000 restores 56_000. An expired lease sends a negative duration and
			// arrives already expired. Long.MAX_VALUE passes through unchanged, meaning no expiry.
			out.writeLong(duration);
		}
		else
			out.writeLong(m_AbsExprTime);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		m_UID = in.readUTF();
		if (in.readBoolean())
			m_ClassName = in.readUTF();
		m_ObjectType = in.readInt();
		m_SerialFormat = in.readInt();
		long value = in.readLong();
		if (m_SerialFormat == Lease.DURATION)
		{
			m_AbsExprTime = value == Long.MAX_VALUE ? Long.MAX_VALUE
					: SystemTime.timeMillis() + value;
			if (m_AbsExprTime < 0)
				m_AbsExprTime = Long.MAX_VALUE; //overflow
		}
		else
			m_AbsExprTime = value;
	}

	/**
	 * Lease map over LeaseProxy leases: each lease is renewed or cancelled through its own
	 * space, and the failures are reported together.
	 */
	private static class LeaseProxyMap extends AbstractLeaseMap
	{
		private static final long serialVersionUID = 1L;

		LeaseProxyMap(LeaseProxy lease, long duration)
		{
			super(lease, duration);
		}

		public boolean canContainKey(Object key)
		{
			return key instanceof LeaseProxy;
		}

		public void renewAll() throws LeaseMapException, RemoteException
		{
			// failures stays null until the first failure, so a pass with no failures throws
			// nothing.
			Map failures = null;
			for (Iterator iter = map.entrySet().iterator(); iter.hasNext();)
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Lease lease = (Lease) entry.getKey();
				try
				{
					// The map values are the Long durations requested for each lease. A
					// RemoteException leaves the loop at once, so later leases stay unrenewed and
					// no LeaseMapException is built.
					lease.renew(((Long) entry.getValue()).longValue());
				}
				catch (LeaseDeniedException e)
				{
					failures = addFailure(failures, lease, e);
					// A denied or unknown lease is dropped from the map, so only the leases that
					// did not fail remain.
					iter.remove();
				}
				catch (UnknownLeaseException e)
				{
					failures = addFailure(failures, lease, e);
					iter.remove();
				}
			}
			if (failures != null)
				throw new LeaseMapException("Some leases failed to renew", failures);
		}

		public void cancelAll() throws LeaseMapException, RemoteException
		{
			Map failures = null;
			for (Iterator iter = map.keySet().iterator(); iter.hasNext();)
			{
				Lease lease = (Lease) iter.next();
				try
				{
					// Only UnknownLeaseException is collected; a RemoteException ends the loop and
					// propagates.
					lease.cancel();
				}
				catch (UnknownLeaseException e)
				{
					failures = addFailure(failures, lease, e);
					iter.remove();
				}
			}
			if (failures != null)
				throw new LeaseMapException("Some leases failed to cancel", failures);
		}

		private static Map addFailure(Map failures, Lease lease, Exception e)
		{
			if (failures == null)
				failures = new HashMap();
			failures.put(lease, e);
			return failures;
		}
	}
}
