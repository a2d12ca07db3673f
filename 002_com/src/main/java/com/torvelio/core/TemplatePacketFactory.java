/*
 * Builds template packets by mapping the requested object kind onto a packet class: POJO, ENTRY
 * and METADATA_ENTRY go to TemplatePacket, EXTERNAL_ENTRY to ExternalTemplatePacket, the
 * externalizable kinds to ExternalizableTemplatePacket and PBS_ENTRY to PbsTemplatePacket. The
 * shorter createFullPacket overloads delegate to longer ones, filling in a missing request type
 * from the descriptor's object type. The EntryHolder forms take version, transience and remaining
 * lease time from a stored entry. Any kind that a switch does not list yields null, so callers
 * must check the result.
 */
package com.torvelio.core;

import com.torvelio.core.ITypeDescriptor.Type;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.ExternalizableTemplatePacket;
import com.torvelio.core.client.PbsTemplatePacket;
import com.torvelio.kernel.time.SystemTime;

import java.io.Externalizable;

public class TemplatePacketFactory {
	
	
	/**
	 * Returns a packet that holds no values yet. PBS_ENTRY and any other unlisted kind give null,
	 * and a null requestType makes the enum switch throw NullPointerException.
	 */
	public static ITemplatePacket createEmptyPacket( Type requestType ){
		switch (requestType)
        {
            case POJO:
            case ENTRY:
            	return new TemplatePacket(requestType);
            case EXTERNAL_ENTRY:
				return new ExternalTemplatePacket();  
            case EXTERNALIZABLE_ENTRY:
            case EXTERNALIZABLE_POJO:
            case EXTERNALIZABLE_METADATA_ENTRY:
            	return new ExternalizableTemplatePacket();     
			case METADATA_ENTRY :
					return new TemplatePacket(requestType);
            default:
                return null;
		}
	}
	
	public static ITemplatePacket createFullPacket( Object object, String uid, ITypeDescriptor typeDesc
			, Object[] values, int version, long TTL, boolean fifo, boolean isTransient, boolean isNoWriteLease, 
			int logicID, boolean fullPacket) {
		// Uses the descriptor's object type as the request type, so typeDesc must not be null.
		return createFullPacket(object, uid, typeDesc, typeDesc.getObjectType(), values, version, TTL, 
										fifo, isTransient, isNoWriteLease, logicID, fullPacket);
	}
	public static ITemplatePacket createFullPacket( Object object, String uid,
			ITypeDescriptor typeDesc, Type requestType,
			Object[] values, int version, long TTL, boolean fifo, boolean isTransient, boolean isNoWriteLease, int logicID, boolean fullPacket) {
	
		// Falls back to the descriptor's kind; without this step the switch below would throw
		// NullPointerException on a null request type.
		if (requestType == null)
			requestType = typeDesc.getObjectType();
		
		switch (requestType) {
		case POJO:
		case ENTRY:
		case METADATA_ENTRY:
			return new TemplatePacket(typeDesc.getClassName(), uid, values,
					version, TTL, isTransient, isNoWriteLease, fifo, 
					typeDesc, requestType, fullPacket);
		case EXTERNAL_ENTRY:
			// The object must be an ExternalEntry or the cast throws ClassCastException. It is
			// handed over together with the extracted values.
			return new ExternalTemplatePacket((ExternalEntry)object, typeDesc.getClassName(), uid,
					values, version, TTL, isTransient, isNoWriteLease, fifo, 
					typeDesc, requestType, fullPacket);			
		case EXTERNALIZABLE_ENTRY:
		case EXTERNALIZABLE_POJO:
		case EXTERNALIZABLE_METADATA_ENTRY:
			// The object must be Externalizable or the cast throws ClassCastException. This is the
			// only branch that passes logicID.
			return new ExternalizableTemplatePacket(typeDesc, requestType
					, (Externalizable) object, values, uid, version,
					isTransient, isNoWriteLease, TTL, logicID, fullPacket); 
		case PBS_ENTRY:
				// The fifo argument is ignored here in favour of typeDesc.isFifo(), and the object
				// is not passed.
				return new PbsTemplatePacket(typeDesc.getClassName(), uid, values,
						version, TTL, isTransient, isNoWriteLease, typeDesc.isFifo(), 
						typeDesc, fullPacket);
		default:
			return null;
		}

	}

	public static ITemplatePacket createFullTemplate( ExternalEntry ee, String uid
				, ITypeDescriptor typeDesc, Object[] values, int version, long TTL
				, boolean isTransient, boolean isNoWriteLease, boolean fifo, boolean fullPacket){

		// Builds an ExternalTemplatePacket for any descriptor, taking the request type from
		// typeDesc.getObjectType().
		return new ExternalTemplatePacket(ee, typeDesc.getClassName(), uid, values, version, TTL
				, isTransient, isNoWriteLease, fifo, typeDesc, typeDesc.getObjectType(), fullPacket);
	}
	

	public static ITemplatePacket createFullExternalizablePacket( Externalizable object
			, ITypeDescriptor typeDesc, Type requestType, boolean fullPacket) {

		switch (requestType) {
		case EXTERNALIZABLE_ENTRY:
		case EXTERNALIZABLE_POJO:
		case EXTERNALIZABLE_METADATA_ENTRY:
			// Any other request type, including null, gives null or a NullPointerException from
			// the switch.
			return new ExternalizableTemplatePacket(object, typeDesc, requestType, fullPacket); 
		default:
			return null;
		}
	}
	
	public static ITemplatePacket createUIDPacket( String uid, int version, boolean returnOnlyUids ){
		return new ExternalTemplatePacket(uid, version, returnOnlyUids);		
	}
	
	public static ITemplatePacket createUIDsPacket( Type requestType, String [] uids, boolean returnOnlyUids ){
		return new UIDsTemplatePacket(requestType, uids, returnOnlyUids);
	}
	
	
	public static ITemplatePacket createFullPacket( EntryHolder entry, TemplateHolder template
			, ITypeDescriptor typeDesc, boolean fullPacket) {
		// Uses the holder's stored field values as the packet values.
		return createFullPacket(entry, template, typeDesc, entry.m_FieldsValues, fullPacket);
	}
	public static ITemplatePacket createFullPacket( EntryHolder entry, TemplateHolder template
			, ITypeDescriptor typeDesc, final Object [] values, boolean fullPacket) {
		// Uses the holder's own UID as the packet UID.
		return createFullPacket(entry, template, typeDesc, values, fullPacket, entry.getUID());
	}

	public static ITemplatePacket createFullPacket( EntryHolder entry, TemplateHolder template
			, ITypeDescriptor typeDesc, final Object [] values, boolean fullPacket, String UID) {

		// Long.MAX_VALUE marks a lease with no expiry and is passed on unchanged. Otherwise the
		// remaining time is computed: expiration 10000 at current time 7500 gives 2500, and an
		// already expired entry gives a negative value.
		long timeToLive = entry.m_ExpirationTime != Long.MAX_VALUE ? entry.m_ExpirationTime - SystemTime.timeMillis() : entry.m_ExpirationTime;
		// A template's request type takes priority. A null template, or a template with no request
		// type, falls back to the descriptor's kind.
		Type requestType = template != null ? template.getRequestType() : typeDesc.getObjectType();
		if (requestType == null)
			requestType = typeDesc.getObjectType();
		// The external entry class name is available only through a template, and is null without
		// one.
		String implClassName = template != null ? template.getExternalEntryImplClassName() : null;
		
		switch( requestType )
		{
			case POJO:
			case ENTRY:
			case METADATA_ENTRY:				
				// Packets built from a stored entry never set noWriteLease, and they take the fifo
				// flag from the descriptor.
				return new TemplatePacket(
						typeDesc.getClassName(), UID, values,
						entry.m_VersionID, timeToLive, entry.m_Transient,
						false,
						typeDesc.isFifo(),
						typeDesc, requestType, fullPacket);				  			
			case EXTERNAL_ENTRY:
				// No ExternalEntry object is available here, so null is passed, and the template's
				// class name replaces the descriptor's class name.
				return new ExternalTemplatePacket(null, implClassName, UID, values, entry.m_VersionID, timeToLive
						, entry.m_Transient, false, typeDesc.isFifo(), typeDesc, requestType, fullPacket);			
			case EXTERNALIZABLE_ENTRY:
			case EXTERNALIZABLE_POJO:
			case EXTERNALIZABLE_METADATA_ENTRY:
				// There is no object instance, and logicID is fixed at 0.
				return new ExternalizableTemplatePacket(typeDesc, requestType
						, null, values, UID
						,entry.m_VersionID, entry.m_Transient, false, timeToLive, 0, fullPacket); 
			case PBS_ENTRY:
				return new PbsTemplatePacket(
						typeDesc.getClassName(), UID, values,
						entry.m_VersionID, timeToLive, entry.m_Transient,
						false,
						typeDesc.isFifo(), typeDesc, fullPacket);			
						
				
			default:
				return null;
		}			
	}	
}
