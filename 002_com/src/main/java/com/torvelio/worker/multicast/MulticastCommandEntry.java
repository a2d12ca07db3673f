/*
 * Command entry exchanged between space instances over multicast to register notify templates and
 * to confirm registrations or leases; operType and a command uuid identify it. The notify template
 * and the reply object travel as MarshalledObject and are unwrapped on demand, with the unwrapped
 * template cached in a transient field. Many accessors delegate to the NotifyInfo in info, so info
 * must be set first. EventQueueListener compares event class names against
 * MULTICAST_COMMAND_CLASSNAME to drop these entries.
 */
package com.torvelio.worker.multicast;

import com.mileren.events.NotifyInfo;
import com.torvelio.core.client.INotifyDelegatorFilter;
import com.torvelio.core.client.IReplicatable;
import com.torvelio.core.client.MetaDataEntry;

import java.io.IOException;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;
import net.jini.id.Uuid;

public class MulticastCommandEntry extends MetaDataEntry implements IReplicatable{

    public static final String MULTICAST_COMMAND_CLASSNAME = MulticastCommandEntry.class.getName();
    /**
     * Values stored in operType to tell which command the entry carries.
     */
    public static final Integer NOTIFY_REGISTRATION = Integer.valueOf(1);
    public static final Integer NOTIFY_REGISTRATION_CONFIRMATION = Integer.valueOf(2);
    public static final Integer NOTIFY_LEASE_CONFIRMATION = Integer.valueOf(3);
    public Integer operType;
    public String filterID;

    // template lease to be as used in register(...)/notify/subscribe methods
    // set as null to be Long.MAX_VALUE
    public Long templateLease;
    // notify-template flags
    public NotifyInfo info;

    //notify template should be here in case this is the original message
    //gets marshaled and unmarshaled (multicast)
    public MarshalledObject notifyTemplateMarshalled;
    // IMPORTANT: transient field
    // EntryPacket (notifyTemplate.transientReference)
    // keep notifyTemplate in order not marshall notify-template or extraction-template !
    protected transient Entry notifyTemplate;

    // command uuid
    public String uuid;

    // space uuid
    private transient Uuid spaceUuid;

    // return object s or Exception for synchronous call
    public Object replyObject;


    public MulticastCommandEntry() {
        makeTransient();
    }

    public MulticastCommandEntry(Integer operType) {
        this();
        this.operType = operType;
    }

    /**
     * Throws NullPointerException while info is unset, as does every accessor that reads through
     * info.
     */
    public boolean isFifoTemplate() {
        return info.isFifo();
    }

    public void setInfo(NotifyInfo info) {
        this.info = info;
    }

    public NotifyInfo getInfo() {
        return info;
    }

    /**
     * A null templateLease means an unlimited lease, reported as Long.MAX_VALUE. setTemplateLease
     * always stores a non-null value.
     */
    public long getTemplateLease() {
        return templateLease == null ? Long.MAX_VALUE : templateLease.longValue();
    }

    public Uuid getSpaceUuid() {
        return spaceUuid;
    }

    public void setSpaceUuid(Uuid uuid) {
        this.spaceUuid = uuid;
    }

    public void setTemplateLease(long templateLease) {
        this.templateLease = new Long(templateLease);

    }

    public INotifyDelegatorFilter getNotifyFilter() {
        return info.getFilter();
    }

    public void setNotifyFilter(INotifyDelegatorFilter filter) {
        info.setFilter(filter);
    }

    public String getFilterID() {
        return filterID;
    }

    public void setFilterID(String filterID) {
        this.filterID = filterID;
    }

    public String getTemplateID() {
        return info.getTemplateUID();
    }

    public void setTemplateID(String templateID) {
        info.setTemplateUID(templateID);
    }

    /**
     * Unmarshals only while no template is cached, then keeps the result in the transient field
     * for later calls. Returns null when nothing was marshalled, and wraps unmarshalling failures
     * in RemoteException.
     */
    public Entry getNotifyTemplate() throws RemoteException{

        if(notifyTemplateMarshalled != null && notifyTemplate == null ){

            try {
                notifyTemplate = (Entry )this.notifyTemplateMarshalled.get();
            } catch (Exception e) {
              throw new RemoteException("Failed to un-marshalled notify template.", e);
            }
        }

        return notifyTemplate;
    }

    /**
     * Stores only the marshalled form and leaves the transient field alone, so the template is
     * later reached through getNotifyTemplate. A null argument leaves the entry unchanged.
     */
    public void setNotifyTemplate(Entry notifyTemplate) throws IOException {

        if(notifyTemplate != null){
            this.notifyTemplateMarshalled = new MarshalledObject(notifyTemplate);
        }
    }

    public Integer getOperType() {
        return operType;
    }

    public void setOperType(Integer operType) {
        this.operType = operType;
    }

    public Boolean getTriggerNotify() {
        return info.getNotifyTemplate();
    }

    public Boolean getReplicateNotify() {
       return info.getReplicateTemplate();
    }

    public String getCommandUUID() {
        return uuid;
    }

    public void setCommandUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Builds a command that carries only its type and uuid. For example,
     * createCommand(NOTIFY_REGISTRATION_CONFIRMATION, id) gives operType 2 and command uuid id.
     */
    public static MulticastCommandEntry createCommand(Integer confirmType, String uuid) {

        MulticastCommandEntry confirmationCommand = new MulticastCommandEntry(confirmType);
        confirmationCommand.setCommandUUID(uuid);
        confirmationCommand.setNOWriteLeaseMode(false);
        return confirmationCommand;

    }

    /**
     * Always stores the MarshalledObject wrapper, not the value itself, so reads must go through
     * getReplyObject.
     */
    public void setReplyObject(Object replyObj) throws IOException {
        this.replyObject = new MarshalledObject(replyObj);
    }
     /**
      * An Exception placed directly in replyObject is returned as is. Otherwise the field must
      * hold a MarshalledObject, which is unwrapped; a null field yields null.
      */
     public Object getReplyObject() throws RemoteException{

        Object unMashReplyObj = null;

        if(replyObject instanceof Exception ){
            return replyObject;
        }

        if(replyObject != null){
            MarshalledObject marshObject = (MarshalledObject)replyObject;
            try {
                unMashReplyObj = marshObject.get();
            } catch (Exception e) {
                throw new RemoteException("Failed to un-marshalled notify conf-reply object.", e);
            }
        }

        return unMashReplyObj;
    }


}
