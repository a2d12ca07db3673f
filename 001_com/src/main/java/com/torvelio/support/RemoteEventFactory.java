/*
 * Builds the remote event for a notify template that matched an entry. Delegating and managed
 * listeners get an EntryArrivedRemoteEvent holding a packet snapshot of the entry, sourced from a
 * space proxy fetched once at construction. The event's modifiers come from the event type and the
 * template's UID is attached. All other listeners get a bare RemoteEvent with the template's event
 * id, sequence number and handback.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.EntryArrivedRemoteEvent;
import com.torvelio.core.client.INotifyDelegator;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.RemoteEventAccessor;
import com.mileren.events.ManagedRemoteEventListener;
import com.torvelio.kernel.time.SystemTime;

import java.rmi.RemoteException;

import net.jini.core.event.RemoteEvent;

public class RemoteEventFactory
{	
	
	private static final String	EMPTY_SOURCE	= "";
	private SpaceEngine 	_engine; 	
	private IJSpace _proxy;
	
	public RemoteEventFactory(JSpaceImpl spaceImpl, SpaceEngine engine)
	{
		_engine = engine;
		try
		{
			// The proxy is fetched once and shared by every event; a RemoteException here turns
			// into a RuntimeException, so the factory is never built without one.
			_proxy = spaceImpl.getSpaceProxy(true, null);
		}
		catch (RemoteException e)
		{
			throw new RuntimeException("Remote Event Factory init failed." + e);
		}		
	}
		
	/**
	 * Delegating and managed listeners get an EntryArrivedRemoteEvent with a snapshot of the entry. Others get
	 * a plain RemoteEvent with an empty-string source and no entry.
	 */
	public RemoteEvent createEvent(TemplateHolder template, EntryHolder entryHolder,int eventType)
	{
		RemoteEvent	event;
		
		if(template.m_REListener instanceof INotifyDelegator || template.m_REListener instanceof ManagedRemoteEventListener)
		{
			EntryPacket	entryPacket;
			
		     //pack the value into an entryPacket as it is in the space
            
            
            TypeTableEntry typeEntry = (TypeTableEntry)_engine.typeTable.getTypeTable().get(entryHolder. m_ClassName);
            
           
            Object[] fieldsValues=null;
            int versionID=-1;
            long ttl=-1;
            
            // Field values and version are read together under the entry UID's monitor, so both
            // come from the same moment.
            synchronized(entryHolder.m_UID)
            {
          	  
              fieldsValues  = entryHolder.m_FieldsValues;   
              versionID = entryHolder.m_VersionID; 
            }
            
            // A finite expiration becomes the remaining milliseconds, for example 10,000 at time
            // 9,000 gives 1,000; Long.MAX_VALUE passes through unchanged.
            ttl= entryHolder.m_ExpirationTime != Long.MAX_VALUE ? entryHolder.m_ExpirationTime-SystemTime.timeMillis() : entryHolder.m_ExpirationTime;
            
             // The entry's class must be in the type table, since the codebase, FIFO support and
             // object format are taken from its entry.
             entryPacket= new EntryPacket(entryHolder.m_ClassName,
             		entryHolder.m_UID, typeEntry.m_CodeBase, 0,0,0,
					fieldsValues  , versionID, ttl , 
			        typeEntry.m_FifoSupported,
					entryHolder.m_Transient,
					false,
					typeEntry._objectFormat);
            
			
			// Event types 4, 5 and 6 map to update, take and lease expiration; any other type
			// keeps the write modifier.
			int modifiers=NotifyModifiers.NOTIFY_WRITE;
			
			switch (eventType)
			{
				case  4	:
					modifiers = NotifyModifiers.NOTIFY_UPDATE;
					  break;
				case  5	:
					modifiers = NotifyModifiers.NOTIFY_TAKE;
				  break;
				case  6	:
					modifiers = NotifyModifiers.NOTIFY_LEASE_EXPIRATION;
				  break;
			}
			
			//fill in the remote event
			 event = new EntryArrivedRemoteEvent(_proxy, template.m_EventId,
					template.m_SequenceNumber,template.m_Handback, entryPacket,modifiers);
			// Puts the matching template's UID on the event.
			RemoteEventAccessor.setTemplateUID((EntryArrivedRemoteEvent) event, template.m_UID);
			
		}
		else
		{
			event = new RemoteEvent(
					EMPTY_SOURCE, template.m_EventId,template.m_SequenceNumber, template.m_Handback);
		}
				
		return event;	
	}
}
