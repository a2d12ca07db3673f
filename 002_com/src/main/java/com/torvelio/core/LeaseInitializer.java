/*
 * Completes write results for the proxy. Leases received from the space are LeaseProxy objects
 * that get bound to a space and to the written entry. Writes that yield only a UID, or an update
 * result, are wrapped as UIDLease or UpdateContextLease. These wrappers answer getUID and
 * getObject but refuse renew, cancel and lease maps.
 */
package com.torvelio.core;

import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.IMetaDataEntry;

import java.rmi.RemoteException;

import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseMap;

/**
 * Builds and completes the lease objects a proxy hands back from write operations: it attaches
 * the proxy's remote space to a lease received from the space, and wraps results that carry no
 * lease (a UID only, or the result of an update done on behalf of a write) as LeaseContext.
 */
public class LeaseInitializer
{
	private LeaseInitializer()
	{
	}

	/**
	 * Attaches the remote space that renews and cancels the lease. With null the lease keeps the
	 * space it has: the space itself when it was not serialized (embedded space), none when it
	 * came over the wire.
	 */
	public static void initLease(LeaseProxy lease, IRemoteJSpace space)
	{
		if (space != null)
			lease.setSpace(space);
	}

	/**
	 * Completes a write of a metadata entry: the lease gets the space and the entry, and the
	 * entry gets the UID the space gave it, at version 1.
	 */
	public static void initializeWriteResult(LeaseContext lease, IRemoteJSpace space, IMetaDataEntry entry)
	{
		// Only a LeaseProxy can hold the space and the object. Any other LeaseContext, such as a
		// UIDLease, is left unchanged, yet the entry still gets its EntryInfo below.
		if (lease instanceof LeaseProxy)
		{
			initLease((LeaseProxy) lease, space);
			((LeaseProxy) lease).setObject(entry);
		}
		// The entry's info is rebuilt from the lease's UID at version 1, whatever version the
		// entry had before.
		entry.__setEntryInfo(new EntryInfo(lease.getUID(), 1));
	}

	/**
	 * @return the result of a write that returned only the entry's UID
	 */
	public static LeaseContext getUIDLease(String uid)
	{
		return new UIDLease(uid);
	}

	/**
	 * @param uids the UIDs a write-multiple returned
	 * @return one UID-only result per UID
	 */
	public static LeaseContext[] getUIDLeases(Object[] uids)
	{
		// A null array gives null, and a null element stays null at its index, so results line up
		// with the written entries: {u1, null} gives {UIDLease(u1), null}. Non-String elements
		// fail the cast.
		if (uids == null)
			return null;
		LeaseContext[] leases = new LeaseContext[uids.length];
		for (int i = 0; i < uids.length; i++)
			leases[i] = uids[i] == null ? null : new UIDLease((String) uids[i]);
		return leases;
	}

	/**
	 * @return the result of a write carried out as an update of the existing entry uid
	 */
	public static LeaseContext getUpdateContextLease(String uid, Object updatedObject)
	{
		return new UpdateContextLease(uid, updatedObject);
	}

	/**
	 * A write result that knows only the entry's UID. The space granted no lease object with
	 * it, so the expiration is unknown and the lease cannot be renewed or cancelled through it.
	 */
	private static class UIDLease implements LeaseContext
	{
		private final String _uid;
		/**
		 * Starts at DURATION; setSerialFormat accepts only DURATION or ABSOLUTE and keeps the old
		 * value when given anything else.
		 */
		private int _serialFormat = Lease.DURATION;

		UIDLease(String uid)
		{
			_uid = uid;
		}

		public String getUID()
		{
			return _uid;
		}

		public Object getObject()
		{
			return null;
		}

		/**
		 * @return Lease.ANY: the expiration is not known
		 */
		public long getExpiration()
		{
			return Lease.ANY;
		}

		/**
		 * cancel and renew throw the unchecked UnsupportedOperationException, not RemoteException,
		 * so callers that catch only RemoteException see it propagate.
		 */
		public void cancel() throws RemoteException
		{
			throw new UnsupportedOperationException("No lease was returned for entry " + _uid);
		}

		public void renew(long duration) throws RemoteException
		{
			throw new UnsupportedOperationException("No lease was returned for entry " + _uid);
		}

		public void setSerialFormat(int format)
		{
			if (format != Lease.DURATION && format != Lease.ABSOLUTE)
				throw new IllegalArgumentException("invalid serial format: " + format);
			_serialFormat = format;
		}

		public int getSerialFormat()
		{
			return _serialFormat;
		}

		public LeaseMap createLeaseMap(long duration)
		{
			throw new UnsupportedOperationException("No lease was returned for entry " + _uid);
		}

		/**
		 * Never batchable, so such a lease is never grouped with another into a LeaseMap.
		 */
		public boolean canBatch(Lease lease)
		{
			return false;
		}
	}

	/**
	 * The result of a write carried out as an update: the UID of the updated entry and the
	 * object the update returned.
	 */
	public static class UpdateContextLease extends UIDLease
	{
		/**
		 * Only getObject differs; the lease operations of UIDLease are inherited, so an update
		 * result cannot be renewed or cancelled either.
		 */
		private final Object _object;

		UpdateContextLease(String uid, Object object)
		{
			super(uid);
			_object = object;
		}

		public Object getObject()
		{
			return _object;
		}
	}
}
