/*
 * Keeps process-wide free lists of JMSAckDataEntry and ExternalEntry objects for reuse: get
 * methods pop the last pooled object or build a new one, and releaseEntry pushes objects back,
 * clearing an ExternalEntry's values first, until a list reaches MAX_POOL_SIZE. Each list is
 * locked on itself. Shared constant tables for JMS entry fields also live here.
 */
package com.torvelio.jms;

import com.torvelio.core.client.ExternalEntry;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jms.Destination;

import net.jini.core.entry.Entry;

public class MessagePool {

    /**
     * When false, getAckDataEntry always allocates; getExternalEntry and releaseEntry do not read
     * this flag.
     */
    public final static boolean POOL = true;
    /**
     * A full list refuses further released entries, which are simply dropped.
     */
    public final static int MAX_POOL_SIZE = 10000;

    protected static final ArrayList<JMSAckDataEntry> ackDataEntryPool = new ArrayList<JMSAckDataEntry>();
    protected static final ArrayList<ExternalEntry> externalEntryPool = new ArrayList<ExternalEntry>();

    public final static Integer[] constIntValues;

    public static Boolean[] constBoolValues = {false, true};

    public final static Long defTTL = 0L;

    static {
        ArrayList<Integer> arr = new ArrayList<Integer>();
        for (int i = 0; i < 10; i++) {
            arr.add(i);
        }

        constIntValues = arr.toArray(new Integer[10]);
    }
    /**
     * One flag per field, 17 in all, in jmsMessageFieldsNames order; only index 1, JMSDestination,
     * is true.
     */
    public final static boolean[] extEntryIndexes = {
            false, true, false, false, false, false, false, false, false, false, false, false, false, false, false, false,
            false};


    /**
     * The 17 field names; jmsMessageFieldsTypes holds each type at the same index, e.g. index 2,
     * JMSDeliveryMode, maps to java.lang.Integer.
     */
    public static final String[] jmsMessageFieldsNames = {
            "message_body", "JMSDestination", "JMSDeliveryMode", "JMSExpiration", "JMSPriority", "JMSMessageID",
            "JMSTimestamp", "JMSCorrelationID", "JMSReplyTo", "JMSType", "JMSRedelivered", "JMS_GSProducerKey",
            "JMS_GSTTLKey", "JMSXGroupID", "JMSXGroupSeq", "JMSXUserID", "message_client_properties"};

    public final static String HASHMAP_CLASS_NAME;
    public final static String STRING_CLASS_NAME;
    public final static String INTEGER_CLASS_NAME;
    public final static String LONG_CLASS_NAME;
    public final static String DESTINATION_CLASS_NAME;
    public final static String BOOLEAN_CLASS_NAME;
    public final static String OBJECT_CLASS_NAME;

    public static final String[] jmsMessageFieldsTypes;

    static {
        HASHMAP_CLASS_NAME = HashMap.class.getName();
        STRING_CLASS_NAME = String.class.getName();
        INTEGER_CLASS_NAME = Integer.class.getName();
        LONG_CLASS_NAME = Long.class.getName();
        DESTINATION_CLASS_NAME = Destination.class.getName();
        BOOLEAN_CLASS_NAME = Boolean.class.getName();
        OBJECT_CLASS_NAME = Object.class.getName();

        // Reads the class-name constants just assigned, so it must stay after them in this block.
        jmsMessageFieldsTypes = new String[]{
                OBJECT_CLASS_NAME, DESTINATION_CLASS_NAME, INTEGER_CLASS_NAME,
                LONG_CLASS_NAME, INTEGER_CLASS_NAME, STRING_CLASS_NAME, LONG_CLASS_NAME, OBJECT_CLASS_NAME,
                DESTINATION_CLASS_NAME, STRING_CLASS_NAME, BOOLEAN_CLASS_NAME, STRING_CLASS_NAME, LONG_CLASS_NAME,
                STRING_CLASS_NAME, INTEGER_CLASS_NAME, STRING_CLASS_NAME, HASHMAP_CLASS_NAME};

    }


    public static JMSAckDataEntry getAckDataEntry() {
        if (POOL) {
            synchronized (ackDataEntryPool) {
                // Popping from the end avoids shifting the list's remaining elements.
                if (!ackDataEntryPool.isEmpty())
                    return ackDataEntryPool.remove(ackDataEntryPool.size() - 1);
            }
        }

        // Reached when pooling is off or the list is empty; the constructor sets FIFO and
        // no-write-lease mode.
        return new JMSAckDataEntry();
    }

    public static ExternalEntry getExternalEntry() {
        synchronized (externalEntryPool) {
            if (!externalEntryPool.isEmpty())
                return externalEntryPool.remove(externalEntryPool.size() - 1);
        }

        // A new entry has an empty class name and 17 null values, the same state releaseEntry
        // restores, with names and types from GSMessageImpl.
        ExternalEntry ee = new ExternalEntry("", new Object[17],
                GSMessageImpl.m_ExtEntryFieldsNames,
                GSMessageImpl.m_ExtEntryFieldsTypes
        );
        ee.setFifo(true);
        ee.setNOWriteLeaseMode(true);

        return ee;
    }

    public static int extEntryPoolSize() {
        synchronized (externalEntryPool) {
            return externalEntryPool.size();
        }
    }


    /**
     * Null is ignored, and objects of any other type are neither pooled nor rejected.
     */
    public static void releaseEntry(Entry e) {
        if (e == null)
            return;

        if (e instanceof JMSAckDataEntry) {
            synchronized (ackDataEntryPool) {
                if (ackDataEntryPool.size() < MAX_POOL_SIZE)
                    ackDataEntryPool.add((JMSAckDataEntry) e);
            }
        } else if (e instanceof ExternalEntry) {
            synchronized (externalEntryPool) {
                if (externalEntryPool.size() < MAX_POOL_SIZE) {
                    ExternalEntry ee = (ExternalEntry) e;
                    // Resets the entry as getExternalEntry would build it: fresh 17-slot values,
                    // empty class name and no UID.
                    ee.setFieldsValues(new Object[17]);
                    ee.setClassName("");
                    ee.m_UID = null;
                    externalEntryPool.add(ee);
                }
            }
        }
    }

}
