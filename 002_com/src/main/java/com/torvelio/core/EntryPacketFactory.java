/*
 * Builds IEntryPacket objects, choosing the concrete packet class from an ITypeDescriptor.Type:
 * ENTRY, METADATA_ENTRY and POJO give EntryPacket, EXTERNAL_ENTRY gives ExternalEntryPacket, the
 * three EXTERNALIZABLE kinds give ExternalizableEntryPacket, and PBS_ENTRY gives PbsEntryPacket in
 * the full-packet builders. The EntryHolder-based createFullPacket overloads chain down, filling
 * in field values and UID from the holder, until the last one turns the stored expiration time
 * into a remaining TTL. A type no branch handles yields null instead of an exception, so callers
 * must check the result.
 */
package com.torvelio.core;

import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.ExternalizableEntryPacket;
import com.torvelio.core.client.PbsEntryPacket;
import com.torvelio.kernel.time.SystemTime;

import java.io.Externalizable;

/** Entry Packet Factory - creates the correct client entry format according to request type and entry/template descriptor information
 * 
 *
 */
public class EntryPacketFactory {
    
	/**
	 * Only EntryPacket is told its type; the other two packet classes are built with no arguments.
	 * PBS_ENTRY falls to the default and returns null, and a null type makes the enum switch throw
	 * NullPointerException.
	 */
	public static IEntryPacket createEmptyPacket(ITypeDescriptor.Type type) {
		switch (type) {
		case ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
		case METADATA_ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
		case POJO:
			return new EntryPacket(type);
		case EXTERNAL_ENTRY:
			return new ExternalEntryPacket();
		case EXTERNALIZABLE_ENTRY:// NOTE -> INTENTIONAL FALLTHROUGH
		case EXTERNALIZABLE_POJO:
		case EXTERNALIZABLE_METADATA_ENTRY:
			return new ExternalizableEntryPacket();                     
		default:
			return null;
		}//end switch
	}

	public static IEntryPacket createFullPacket(Object object, String uid,
			ITypeDescriptor typeDesc, Object[] values,
			int version, long TTL, boolean fifo, boolean isTransient,
			boolean isNoWriteLease, int logicID, boolean fullPacket) {
	    // Uses the descriptor's own object type as the request type, so typeDesc must not be null
	    // here.
	    return createFullPacket(object, uid, typeDesc, typeDesc.getObjectType(), values,
                    version, TTL, fifo, isTransient, isNoWriteLease, logicID, fullPacket);
	}

    public static IEntryPacket createFullPacket(Object object, String uid,
            ITypeDescriptor typeDesc, ITypeDescriptor.Type requestType, Object[] values,
            int version, long TTL, boolean fifo, boolean isTransient,
            boolean isNoWriteLease, int logicID, boolean fullPacket) {
		// A null request type falls back to the descriptor's object type, which keeps the switch
		// below from throwing on null.
		if (requestType == null)
			requestType = typeDesc.getObjectType();
            
        switch (requestType) {
            case ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
            case METADATA_ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
            case POJO: {
                return new EntryPacket(typeDesc.getClassName(), uid, values, version, TTL, isTransient,
                        isNoWriteLease, fifo, typeDesc, requestType, fullPacket);
            }

            // The object must be an ExternalEntry or the cast throws ClassCastException; the
            // EntryPacket and PbsEntryPacket branches ignore object and logicID.
            case EXTERNAL_ENTRY: {
                return new ExternalEntryPacket((ExternalEntry)object, typeDesc.getClassName(), uid, values, version, TTL, isTransient,
                        isNoWriteLease, fifo, typeDesc, fullPacket);
            }

            case EXTERNALIZABLE_ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
            case EXTERNALIZABLE_POJO:
            // The only branch that receives logicID; the object is cast to Externalizable.
            case EXTERNALIZABLE_METADATA_ENTRY: {
                return new ExternalizableEntryPacket(typeDesc, requestType, (Externalizable)object, values, uid,
                        version, isTransient, isNoWriteLease, TTL, logicID, fullPacket);
            }
            
            case PBS_ENTRY: {
                return new PbsEntryPacket(typeDesc.getClassName(), uid, values, version, TTL, isTransient,
                        isNoWriteLease, fifo, typeDesc, fullPacket);
            }
            
            default:
                return null;
            } //end switch
	}

	public static IEntryPacket createFullPacket(EntryHolder entry, 
			TemplateHolder template, 
			ITypeDescriptor typeDesc, 
			boolean fullPacket) {
		// Takes the field values from the holder's m_FieldsValues and passes them on.
		return createFullPacket(entry,template,typeDesc,entry.m_FieldsValues,fullPacket);
	}
	public static IEntryPacket createFullPacket(EntryHolder entry, 
			TemplateHolder template, 
			ITypeDescriptor typeDesc, 
			Object[] fieldValues,
			boolean fullPacket) {
		// Takes the UID from the holder, so this chain ends in the overload that does the TTL
		// conversion.
		return createFullPacket(entry, template, typeDesc, fieldValues,
				fullPacket, entry.getUID());
	}
	public static IEntryPacket createFullPacket(EntryHolder entry, 
			TemplateHolder template, 
			ITypeDescriptor typeDesc, 
			Object[] fieldValues,
			boolean fullPacket, String UID) {
		// TTL must be translated when transfered to client.
		long timeToLive;
		// Long.MAX_VALUE marks an unlimited lease and is passed unchanged; otherwise the remaining
		// time is sent, e.g. expiration 10000 with the clock at 4000 gives a TTL of 6000, and a
		// time already passed gives a negative TTL.
		if(entry.m_ExpirationTime != Long.MAX_VALUE)//if not UNLIMITED
			timeToLive = entry.m_ExpirationTime - SystemTime.timeMillis();
		else
			timeToLive = entry.m_ExpirationTime;
		
		// The template's request type wins; with no template, or a template that returns null, the
		// descriptor's object type is used.
		ITypeDescriptor.Type requestType = template != null ? template.getRequestType() : typeDesc.getObjectType();
		if (requestType == null)
			requestType = typeDesc.getObjectType();
		
		// The external implementation class name only comes from a template and is null without
		// one.
		String implClassName = template != null ? template.getExternalEntryImplClassName() : null;
		switch (requestType) {
		case ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
		case METADATA_ENTRY: // NOTE -> INTENTIONAL FALLTHROUGH
		case POJO:
			// The no-write-lease flag is always false on this path, and fifo comes from the
			// descriptor rather than from the caller.
			return new EntryPacket(typeDesc.getClassName(),
				UID,
				fieldValues,
				entry.m_VersionID,
				timeToLive ,
				entry.m_Transient,
				false,
				typeDesc.isFifo(), 
				typeDesc,
				requestType, 
                fullPacket);

		case EXTERNAL_ENTRY:
			return new ExternalEntryPacket(implClassName,
					typeDesc.getClassName(),
					UID,
					fieldValues,
					entry.m_VersionID,
					timeToLive ,
					entry.m_Transient,
					false,
					typeDesc.isFifo(), 
					typeDesc,
					requestType,
					fullPacket);
			
		case EXTERNALIZABLE_ENTRY:// NOTE -> INTENTIONAL FALLTHROUGH
		case EXTERNALIZABLE_POJO:
		case EXTERNALIZABLE_METADATA_ENTRY:
			// No client object exists for a stored entry, so null is passed as the object and 0 as
			// the logic ID.
			return new ExternalizableEntryPacket(
					typeDesc,
					requestType,
					null,
					fieldValues,
					UID,
					entry.m_VersionID,
					entry.m_Transient,
					false,
					timeToLive,
					0,
					fullPacket);                      
            
        case PBS_ENTRY:
            return new PbsEntryPacket(typeDesc.getClassName(),
                    UID,
                    fieldValues,
                    entry.m_VersionID,
                    timeToLive,
                    entry.m_Transient,
                    false,
                    typeDesc.isFifo(), 
                    typeDesc,
                    fullPacket);

        default:
            return null;

        } //end switch
	}

	/**
	 * Builds a packet that carries only a UID and version.
	 */
	public static IEntryPacket createUIDPacket(String uid, int version, boolean returnOnlyUids) {
		ExternalEntryPacket pack = new ExternalEntryPacket(uid, version, returnOnlyUids);
		
		return pack;
	}
    
    public static IEntryPacket createUIDsPacket(String[] uids, boolean returnOnlyUids) {
        return createUIDsPacket(null, uids, returnOnlyUids);
    }
    
    /**
     * requestType may be null, as it is when reached through the two-argument overload.
     */
    public static IEntryPacket createUIDsPacket(ITypeDescriptor.Type requestType, String[] uids, boolean returnOnlyUids) {
        return new UIDsEntryPacket(requestType, uids, returnOnlyUids);
    }
	
	/**
	 * Returns the concrete UIDsEntryPacket type rather than IEntryPacket.
	 */
	public static UIDsEntryPacket createFullUIDsPacket(ExternalEntry ee,
			String uid,
			ITypeDescriptor typeDesc,
			ITypeDescriptor.Type packetType, 
			Object[] values,
			int version, long TTL, boolean isTransient, boolean isNoWriteLease, boolean fifo, boolean fullPacket) {
		UIDsEntryPacket pack = new UIDsEntryPacket(ee, 
				typeDesc.getClassName(), 
				uid, 
				values, 
				version, 
				TTL, 
				isTransient, 
				isNoWriteLease, 
				fifo, 
				typeDesc,
				packetType, 
                fullPacket);
		
		return pack;
		
	}

	/** create a full packet for externalizable types
	 * 
	 */
	public static IEntryPacket createFullExternalizablePacket(
			Externalizable object, 
			ITypeDescriptor typeDesc,
			ITypeDescriptor.Type requestType, 
			boolean fullPacket) {
			
		// Only the three externalizable types build a packet; any other type returns null, and a
		// null requestType throws NullPointerException.
		switch (requestType) {
		case EXTERNALIZABLE_ENTRY:// NOTE -> INTENTIONAL FALLTHROUGH
		case EXTERNALIZABLE_POJO:
		case EXTERNALIZABLE_METADATA_ENTRY:
			return new ExternalizableEntryPacket(object, typeDesc, requestType, fullPacket);
		}
		return null;
	}
}
