/*
 * Carries the arguments of one replication call as a single Externalizable object: source member,
 * packet list, completion flag and session ID.
 */
package com.torvelio.core.cluster.sync_replication;

import com.torvelio.core.cluster.SyncPacket;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

/**
 * wrapper object which represents a sync-replication event
 */
public class MarshalReplEvent implements Externalizable
{
	private static final long	serialVersionUID	= 1L;
	
	
	public String 				sourceMember;
	public List<SyncPacket> replEvent;
	public boolean				isCompletionEvent;
	public long					replSessionID;

	/**
	 * Externalizable deserialization needs this public no-arg constructor; readExternal then fills
	 * in the fields.
	 */
	public MarshalReplEvent ()
	{}
		
	public MarshalReplEvent (String sourceMember, List<SyncPacket> replEvent,
							    boolean isCompletionEvent, long replSessionID)
	{
		this.sourceMember		= sourceMember;
		this.replEvent			= replEvent;
		this.isCompletionEvent 	= isCompletionEvent;
		this.replSessionID 		= replSessionID; 
	}

	/**
	 * The field order here must match readExternal exactly: list object, UTF string, boolean,
	 * long.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(replEvent);
		out.writeUTF(sourceMember);
		out.writeBoolean(isCompletionEvent);
		out.writeLong(replSessionID);
	}

	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in)	throws IOException, ClassNotFoundException
	{
		replEvent 			= (List<SyncPacket>)in.readObject();
		sourceMember		= in.readUTF();
		isCompletionEvent 	= in.readBoolean();
		replSessionID 		= in.readLong();
	}
}
