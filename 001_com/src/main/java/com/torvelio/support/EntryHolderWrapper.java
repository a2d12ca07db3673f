/*
 * Adapts an EntryHolder to the BaseReplicationEntry interface. Most getters read the holder's
 * public fields directly, and the field setters write into the holder's own value array, so the
 * wrapper keeps no state of its own. getEntry and getExternalEntry resolve a direct space proxy
 * and hand it this wrapper to convert.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.IJSpace;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.DCacheSpaceImpl;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.IDirectSpaceProxy;

import java.rmi.MarshalledObject;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/*
* Wraps an EntryHolder for compatibility with BaseReplicationEntry.
*/

public class EntryHolderWrapper extends BaseReplicationEntry
{
	/**
	 * Changes made through setFieldValue go straight into this holder's m_FieldsValues, so any
	 * other code holding the same holder sees them.
	 */
	public final EntryHolder holder;

	public EntryHolderWrapper(EntryHolder holder, TypeTableEntry entryTypeDesc)
	{
		super(entryTypeDesc);
		this.holder = holder;
	}
	
	@Override
	public Map.Entry getMapEntry()
	{
		// Always null; this wrapper offers no map-entry view.
		return null;
	}

	public String getUID()
	{
		return holder.m_UID;
	}
	
	public String getClassName()
	{
		return holder.m_ClassName;
	}

	public Object[] getFieldsValues()
	{
		return holder.m_FieldsValues;
	}

	public boolean isTransient()
	{
		return holder.m_Transient;
	}

	public long getTimeToLive()
	{
		return holder.m_ExpirationTime;
	}
	
	public int getVersion()
	{
		return holder.m_VersionID;
	}
	
	public Object getFieldValue(String fieldName)
	{
		// The name is turned into an index by getFieldPosition. A position outside the value array
		// throws ArrayIndexOutOfBoundsException.
		return getFieldValue(getFieldPosition(fieldName));
	}
	
	public Object getFieldValue(int position)
	{
		return holder.m_FieldsValues[position];
	}
	
	public Object setFieldValue(String fieldName, Object fieldValue)
	{
		return setFieldValue(getFieldPosition(fieldName), fieldValue);
	}
	
	public Object setFieldValue(int position, Object fieldValue)
	{
		// The previous value is read before it is overwritten, so the caller gets it back.
		Object oldValue = holder.m_FieldsValues[position];
		
		holder.m_FieldsValues[position] = fieldValue;

		return oldValue;
	}

	
	public Entry getEntry(IJSpace space) throws UnusableEntryException
	{
		IDirectSpaceProxy directProxy;
		// A DCacheSpaceImpl is unwrapped to its local space. Any other space must itself be an
		// IDirectSpaceProxy, or the cast throws ClassCastException.
		if (space instanceof DCacheSpaceImpl)
		{
			directProxy = (IDirectSpaceProxy) ((DCacheSpaceImpl) space).getLocalSpace();
		}
		else
			directProxy = (IDirectSpaceProxy) space;
		
		return directProxy.getEntry(this);		
	}
	
	public ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException
	{
		IDirectSpaceProxy directProxy;
		if (space instanceof DCacheSpaceImpl)
		{
			directProxy = (IDirectSpaceProxy) ((DCacheSpaceImpl) space).getLocalSpace();
		}
		else
			directProxy = (IDirectSpaceProxy) space;
		
		return directProxy.getExternalEntry(this);
	}

	public MarshalledObject getHandback()
	{
		return holder.getHandback();
	}
	
	public int getNotifyType()
	{
		return holder.getNotifyType();
	}
}
