/*
 * Recycles JMSAckDataEntry and ExternalEntry objects through two static, size-capped lists, each
 * guarded by locking on the list itself. Callers take an object with getAckDataEntry or
 * getExternalEntry, which build a new instance when the pool is empty. They hand it back with
 * releaseEntry, which clears returned ExternalEntry objects before pooling them.
 */
package com.torvelio.jms;

import com.torvelio.core.client.ExternalEntry;

import java.util.ArrayList;

import net.jini.core.entry.Entry;

public class MessagePool {
    public static final boolean POOL = true;

    public static final int MAX_POOL_SIZE = 10000;

    public static final ArrayList ackDataEntryPool = new ArrayList();

    public static final ArrayList externalEntryPool = new ArrayList();

    public static final Integer[] constIntValues = new Integer[]{
            Integer.valueOf(0), Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4)
            , Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8), Integer.valueOf(9)
    };

    public static Boolean[] constBoolValues = new Boolean[]{Boolean.FALSE, Boolean.TRUE};

    public static final Long defTTL = Long.valueOf(0L);

    public static final Object[] externalEntryDefValues = new Object[17];
    public static final boolean[] extEntryIndexes = new boolean[17];

    static {
        extEntryIndexes[1] = true;
    }

    public static JMSAckDataEntry getAckDataEntry() {
        // Takes the most recently released object from the end, so removal shifts no elements.
        // When the pool is empty, the new object is built after the lock is released.
        synchronized (ackDataEntryPool) {
            if (!ackDataEntryPool.isEmpty())
                return (JMSAckDataEntry) ackDataEntryPool.remove(ackDataEntryPool.size() - 1);
        }
        return new JMSAckDataEntry();
    }

    public static ExternalEntry getExternalEntry() {
        synchronized (externalEntryPool) {
            if (!externalEntryPool.isEmpty())
                return (ExternalEntry) externalEntryPool.remove(externalEntryPool.size() - 1);
        }

        ExternalEntry ee = new ExternalEntry("", new Object[17],
                GSMessageImpl.m_ExtEntryFieldsNames,
                GSMessageImpl.m_ExtEntryFieldsTypes
        );
        // These two settings are made only when an entry is first created. releaseEntry leaves
        // them in place, so pooled entries keep them across reuse.
        ee.setFifo(true);
        ee.setNOWriteLeaseMode(true);

        return ee;
    }

    public static int extEntryPoolSize() {
        synchronized (externalEntryPool) {
            return externalEntryPool.size();
        }
    }

    public static void releaseEntry(Entry e) {
        if (e == null)
            return;

        if (e instanceof JMSAckDataEntry) {
            synchronized (ackDataEntryPool) {
                // Once 10000 objects are pooled, a returned one is simply dropped for the garbage
                // collector. Ack entries are stored as they are, with no fields reset.
                if (ackDataEntryPool.size() < MAX_POOL_SIZE)
                    ackDataEntryPool.add((JMSAckDataEntry) e);
            }
        } else if (e instanceof ExternalEntry) {
            synchronized (externalEntryPool) {
                if (externalEntryPool.size() < MAX_POOL_SIZE) {
                    ExternalEntry ee = (ExternalEntry) e;
                    // A fresh 17-slot value array means no field values from the previous message
                    // carry over to the next taker.
                    ee.setFieldsValues(new Object[17]);
                    ee.setClassName("");
                    ee.m_UID = null;
                    externalEntryPool.add(ee);
                }
            }
        }
    }

}
