/*
 * Carries one replicated operation: a key, an op code and, depending on the op code and object
 * type, entry identity, field values, a lease duration and notify-registration data. writeExternal
 * and readExternal form a hand-written wire format. In it each nullable field is preceded by a
 * presence boolean, and whole groups are skipped by op code. The two methods must therefore test
 * the same conditions in the same order, or every later field is misread. The field accessors
 * forward to the EntryPacket in m_Value.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.EntryPacket;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;

import net.jini.core.event.RemoteEventListener;

public class SyncPacket
	implements Externalizable, Cloneable
{
    private static final long serialVersionUID = -6811172611090686026L;
    
    public long		m_Key;     			  //key of this operation
    public byte		m_OpCode; 	   		//operation code
    public String	m_UID;			      //entry UID
    public int		m_ObjectType;   	//entry type
    public String	m_Classname;    	//entry classname
    public EntryPacket m_Value; 	   	//will hold field values
    public long		m_Duration;     	//lease duration
    public RemoteEventListener m_RemoteListener; //notify remote event listener
    public MarshalledObject m_Handback;
    /**
     * -1 means there is no token field. It is then sent as an absent flag, and a reader that sees
     * the flag false leaves this default in place.
     */
    public int m_TokenField = -1;
    public short[] m_ExtendedMatchCodes;
    public int     m_NotifyType;
    
    public SyncPacket(long key, byte opCode,
		      String uid, int objectType, int notifyType,
		      String classname, EntryPacket value, long duration){
	m_Key = key;
	m_OpCode = opCode;
	m_UID = uid;
	m_ObjectType = objectType;
	m_NotifyType = notifyType;
	m_Classname = classname;
	m_Value = value;
	m_Duration = duration;
    }
    
    /**
     * Fields other than key and op code keep their defaults; for op code 4 nothing else is
     * serialized.
     */
    public SyncPacket(long key, byte opCode){
	m_Key = key;
	m_OpCode = opCode;
    }
    
    /**
     * Public no-argument constructor required by Externalizable; readExternal fills the fields
     * afterwards.
     */
    public SyncPacket() {}


    /** Externalizable interface - write this object to stream */
    public void writeExternal(ObjectOutput out) throws IOException {
	out.writeLong(m_Key);
	out.writeByte(m_OpCode);
	
	// Op code 4 ends the record after the key and op code; readExternal returns at the same point.
	if (m_OpCode == 4)
	    return;
	
	if (m_UID != null){
	    out.writeBoolean(true);
	    out.writeUTF(m_UID);
	} else
	    out.writeBoolean(false);
	out.writeInt(m_ObjectType);
	if (m_Classname != null){
	    out.writeBoolean(true);
	    out.writeUTF(m_Classname);
	} else
	    out.writeBoolean(false);
	
	if (m_Value != null){
	    out.writeBoolean(true);
	    m_Value.writeExternal(out);
	} else
	    out.writeBoolean(false);

	// Duration is omitted for op codes 1 and 5, so on read m_Duration keeps its default.
	if (m_OpCode != 1 && 
	    m_OpCode != 5 )
	    out.writeLong(m_Duration);

	// This block is written only when the op code is 0 and the object type is not 1. Inside it,
	// the notify type and extended match codes travel with the listener and are absent when the
	// listener is null.
	if ( m_ObjectType != 1 &&
	     m_OpCode == 0 ){ //send remote listener
	    if (m_RemoteListener != null){
		out.writeBoolean(true);
		out.writeObject(m_RemoteListener);		
		out.writeInt(m_NotifyType);
		out.writeObject(m_ExtendedMatchCodes);		
	    } else
		out.writeBoolean(false);
	    if (m_Handback != null){
		out.writeBoolean(true);
		// writeUnshared writes the handback as a new object instead of a back-reference to one
		// written earlier; readExternal mirrors this with readUnshared.
		if (out instanceof ObjectOutputStream)
		    ((ObjectOutputStream)out).writeUnshared(m_Handback);
		else
		    out.writeObject(m_Handback);
	    }
	    else
		out.writeBoolean(false);       
	    if (m_TokenField != -1){
	        out.writeBoolean(true);
		out.writeInt(m_TokenField);
	    }
	    else
		out.writeBoolean(false);
	}
    }

    /** Externalizable interface - read this object from stream */
    public void readExternal(ObjectInput in)
	throws IOException, ClassNotFoundException {
	m_Key = in.readLong();
	m_OpCode = in.readByte();
	
	if (m_OpCode == 4)
	    return;
	
	if (in.readBoolean())
	    m_UID = in.readUTF();
	m_ObjectType = in.readInt();
	if (in.readBoolean())
	    m_Classname = in.readUTF();
	if (in.readBoolean())
	{
	    
	    // A fresh EntryPacket is created before its fields are read, so m_Value never reuses an
	    // earlier instance.
	    m_Value = new EntryPacket();
	    m_Value.readExternal(in);
	}
	if (m_OpCode != 1 &&
	    m_OpCode != 5)
	    m_Duration = in.readLong();
	if (m_ObjectType != 1 && 
	    m_OpCode == 0){ //read remote listener
	    if (in.readBoolean()){
		m_RemoteListener = (RemoteEventListener)in.readObject();
		m_NotifyType = in.readInt();
		m_ExtendedMatchCodes = (short[])in.readObject();
	    }
	    if (in.readBoolean())
	    {
		if (in instanceof ObjectInputStream)
		    m_Handback = (MarshalledObject)((ObjectInputStream)in).readUnshared();
		else
		    m_Handback = (MarshalledObject)in.readObject();
	    }
	    if (in.readBoolean())
		m_TokenField = in.readInt();
	   
	}
    }

    /**
     * Object.clone makes a shallow copy: m_Value, the listener, the handback and the match-code
     * array are shared with the original.
     */
    public Object clone(){
	try {
	    return super.clone();
	} catch (CloneNotSupportedException e) {
	    //never thrown
	    throw new InternalError();
	}
    }
    
    /**
     * Get value of field in m_Value 
     * @param index : index of field
     * @return Object value of field in index reuqested
     */
    public Object getFieldValue(int index){
    	try {
	    // A null m_Value, or any other NullPointerException from the lookup, is reported as
	    // IllegalStateException with the original kept as the cause.
	    return m_Value.getFieldValue(index);
    	} catch (NullPointerException e){
    	    IllegalStateException be = new IllegalStateException("The synchronization data was not properly set");
    	    be.initCause(e);
    	    throw be;
    	}
    }
    
    /**
     * Set value of field in m_Value
     */
    public Object setFieldValue(int index, Object newValue){
    	try {
    	    return m_Value.setFieldValue(index, newValue);
    	} catch (NullPointerException e){
    	    IllegalStateException be = new IllegalStateException("The synchronization data was not properly set");
    	    be.initCause(e);
    	    throw be;
    	}
    }
    
    public Object setFieldsValues(Object[] newValues){
    	try {
    		// The caller's array becomes the field-values array directly, without copying, and is
    		// also returned.
    		m_Value.m_FieldsValues = newValues;
    		return newValues;
    	} catch (NullPointerException e){
    	    IllegalStateException be = new IllegalStateException("The synchronization data was not properly set");
    	    be.initCause(e);
    	    throw be;
    	}
    }

	public void setOpCode(byte opCode) {
		m_OpCode = opCode;
	}   
    
}
