package com.torvelio.worker.multicast;

import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.IReplicatable;
import com.torvelio.core.client.MetaDataEntry;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.id.Uuid;

/** A command template used internally by {@link MulticastNotifyWorker} in order 
 * to transfer commands over the wire to remote machines.
 * For example : register/unregister a template.
 */

public class MulticastCommandEntry extends MetaDataEntry implements IReplicatable {

	/**
	 * EventQueueListener compares entry class names against this value to drop command entries
	 * from ordinary events.
	 */
	public final static String MULTICAST_COMMAND_CLASSNAME = MulticastCommandEntry.class.getName();
	
	/**
	 * Values for operType. Requests use 1; replies use 2 or 3.
	 */
	public final static Integer NOTIFY_REGISTRATION = Integer.valueOf(1); 
	public final static Integer NOTIFY_REGISTRATION_CONFIRMATION = Integer.valueOf(2);
	public final static Integer NOTIFY_LEASE_CONFIRMATION = Integer.valueOf(3);
	
	public Integer operType;
	public Integer notifyMask;
	public String templateID;
	public String filterID;
	public INotifyDelegatorFilter notifyFilter;
	
	public Long templateLease;
	public Boolean isFifoTemplate;
	
	public MarshalledObject notifyTemplateMarshalled;	// MarshalledObject<Entry>
	public transient Entry notifyTemplate;				// de-MarshalledObject<Entry>

	public String uuid;

	private transient Uuid spaceUuid;
	
	// Serializable result object
	public Object replyObject;
	
	public MulticastCommandEntry() {
		super();
		makeTransient();
	}

	public MulticastCommandEntry(Integer commandType) {
		this();
		this.operType = commandType;
	}

	/** @return  - <code>true</code> if this is a fifo notify template. */
	public boolean isFifoTemplate() {
		// An unset value counts as not FIFO.
		return (isFifoTemplate == null ? false : isFifoTemplate.booleanValue());
	}

	public void setFifoTemplate(boolean isFifoTemplate) {
		this.isFifoTemplate = isFifoTemplate;
	}

	/** @return the leaseTime */
	public long getTemplateLease() {
		// An unset lease reads as Long.MAX_VALUE.
		return (templateLease == null ? Long.MAX_VALUE : templateLease.longValue());
	}

	/** @return the spaceUuid */
	public Uuid getSpaceUuid() {
		return spaceUuid;
	}

	/** @param spaceUuid the spaceUuid to set */
	public void setSpaceUuid(Uuid spaceUuid) {
		this.spaceUuid = spaceUuid;
	}

	/** @param templateLease the leaseTime to set */
	public void setTemplateLease(long templateLease) {
		this.templateLease = new Long(templateLease);
	}

	/** @return the notifyFilter */
	public INotifyDelegatorFilter getNotifyFilter() {
		return notifyFilter;
	}

	/** @param notifyFilter the notifyFilter to set */
	public void setNotifyFilter(INotifyDelegatorFilter notifyFilter) {
		this.notifyFilter = notifyFilter;
	}

	/** @return the notifyMask */
	public int getNotifyMask() {
		// Precondition: notifyMask must have been set. Unboxing a null Integer throws
		// NullPointerException.
		return notifyMask.intValue();
	}

	/** @param notifyMask the notifyMask to set */
	public void setNotifyMask(int notifyMask) {
		this.notifyMask = new Integer(notifyMask);
	}

	/** @return the filterID */
	public String getFilterID() {
		return filterID;
	}

	/** @param filterID the filterID to set */
	public void setFilterID(String filterID) {
		this.filterID = filterID;
	}

	/** @return the templateID */
	public String getTemplateID() {
		return templateID;
	}

	/** @param templateID the templateID to set */
	public void setTemplateID(String templateID) {
		this.templateID = templateID;
	}

	/**
	 * Unmarshals at most once and caches the result in the transient field. Any failure is
	 * reported as a RemoteException.
	 */
	public Entry getNotifyTemplate() throws RemoteException {
		if (notifyTemplateMarshalled != null && notifyTemplate == null) {
			try {
				notifyTemplate = (Entry) notifyTemplateMarshalled.get();
			} catch (Exception e) {
				throw new RemoteException("Failed to un-marshalled notify template.", e);
			}
		}
		
		return notifyTemplate;
	}

	/**
	 * Marshals immediately, so a serialization failure shows up here as an IOException. The
	 * transient notifyTemplate is not set by this method.
	 */
	public void setNotifyTemplate(Entry notifyTemplate) throws IOException {
		// A null template is ignored, and any previously marshalled template is kept.
		if (notifyTemplate != null)
			this.notifyTemplateMarshalled = new MarshalledObject(notifyTemplate);
	}

	/** @return the operType */
	public Integer getOperType() {
		return operType;
	}

	/** @param operType the operType to set */
	public void setOperType(Integer operType) {
		this.operType = operType;
	}

	public String getCommandUUID() {
		return uuid;
	}

	public void setCommandUUID(String commandUUID) {
		this.uuid = commandUUID;
	}

	/**
	 * The reply carries the request's uuid, which pairs it with the request.
	 */
	public static MulticastCommandEntry createCommand(Integer operType, String uuid) {
		MulticastCommandEntry command = new MulticastCommandEntry(operType);
		command.setCommandUUID(uuid);
		command.setNOWriteLeaseMode(false);
		
		return command;
	}

	public void setReplyObject(Object reply) throws IOException {
		// Always stored wrapped in a MarshalledObject, even when reply is null or an exception.
		this.replyObject = new MarshalledObject(reply);
	}
	
	/**
	 * replyObject must be an Exception, a MarshalledObject or null. Any other type throws
	 * ClassCastException. An Exception is returned as it is, and null yields null.
	 */
	public Object getReplyObject() throws RemoteException {
		if (replyObject instanceof Exception)
			return replyObject;
		
		Object reply = null;
		if (replyObject != null) {
			MarshalledObject marshalledReply = (MarshalledObject) replyObject;
			try {
				reply = marshalledReply.get();
			} catch (Exception e) {
				throw new RemoteException("Failed to un-marshalled notify conf-reply object.", e);
			}
		}
		return reply;
	}
}
