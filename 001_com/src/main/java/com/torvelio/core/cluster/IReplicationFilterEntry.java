/*
 * The getters expose the packet's contents. The setters, including the field-value setters by name
 * or index, rewrite it in place. discard marks the packet as dropped, and isDiscarded lets the
 * caller check that flag after the filter returns.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;

import java.rmi.MarshalledObject;
import java.util.Map;

import net.jini.core.entry.Entry;
import net.jini.core.entry.UnusableEntryException;

/**
 * A replicated operation as a replication filter sees it: its operation code, the entry or
 * template it carries, and the means to change or discard it before it is sent or applied.
 */
public interface IReplicationFilterEntry {
    byte getOpCode();

    void setOpCode(byte opCode);

    int getObjectType();

    MarshalledObject getHandback();

    int getNotifyType();

    Map.Entry getMapEntry();

    String getUID();

    String getClassName();

    Object[] getFieldsValues();

    void setFieldsValues(Object[] fieldsValues);

    Object getFieldValue(String fieldName);

    Object getFieldValue(int index);

    Object setFieldValue(String fieldName, Object value);

    Object setFieldValue(int index, Object value);

    long getTimeToLive();

    void setTimeToLive(long timeToLive);

    int getVersion();

    boolean isTransient();

    /**
     * Both object getters take the space to build the object and declare UnusableEntryException
     * for when it cannot be built.
     */
    Entry getEntry(IJSpace space) throws UnusableEntryException;

    ExternalEntry getExternalEntry(IJSpace space) throws UnusableEntryException;

    /** the operation is not replicated */
    void discard();

    boolean isDiscarded();
}
