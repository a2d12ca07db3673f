/*
 * Runs readMultiple or takeMultiple against each broadcast target and concatenates the returned
 * arrays. Sequential runs ask each target only for the entries still missing and never exceed
 * maxEntries. In parallel runs every target gets the full maxEntries. Read results are cut back to
 * that number, but taken results are all kept. The first exception returned by a target becomes
 * the result.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.cluster.JSpaceClusteredProxy.ProxyMethodData;

import java.lang.reflect.Array;

import net.jini.core.transaction.Transaction;

/**
 * readMultiple or takeMultiple broadcast to partitions: the entries the targets return are gathered
 * into one array of at most maxEntries entries.
 */
public class RTMultipleBroadcastPacket extends BroadcastExcecutionPacket {
    /**
     * Same template sent unchanged to every target copy.
     */
    private Object m_Template;
    /**
     * Upper bound used both for each call and for isEnoughResults.
     */
    private int m_MaxEntries;

    /**
     * @param Operation     10 readMultiple, 11 takeMultiple
     * @param OperationType 2 read, 4 take
     */
    public RTMultipleBroadcastPacket(int Operation, int OperationType, Transaction xtn, Object template,
                                     int maxEntries, JSpaceClusteredProxy.BroadcastControl broadcastControl,
                                     int modifiers, boolean isExternalizable) {
        super(Operation, OperationType, xtn, broadcastControl, modifiers, isExternalizable);
        m_Template = template;
        m_MaxEntries = maxEntries;
    }

    /**
     * Each copy keeps the operation, type, template and limit, so only the target differs.
     */
    public RTMultipleBroadcastPacket duplicateForNewTarget(BroadcastTarget broadcastTarget) {
        RTMultipleBroadcastPacket p = new RTMultipleBroadcastPacket(m_Operation, m_OperationType, m_Transaction,
                m_Template, m_MaxEntries, m_BroadcastControl, m_Modifiers, isExternalizable());
        p.setBroadcastTarget(broadcastTarget);
        return p;
    }

    public Object executeAction(JSpaceClusteredProxy proxy, ProxyMethodData pmd, int operation) {
        // Delegates to the overload with the full limit; addSequentialResult calls that overload
        // directly with a smaller one.
        return executeAction(proxy, pmd, (long) m_MaxEntries);
    }

    /**
     * Reads or takes up to maxEntries entries from the target.
     */
    private Object executeAction(JSpaceClusteredProxy proxy, ProxyMethodData pmd, long maxEntries) {
        try {
            // A take is requested when the operation type is 4; the long limit narrows back to int
            // here.
            return proxy.readMultipleBasic(m_Template, getTransaction(), (int) maxEntries,
                    getOperationType() == 4/* take */, pmd, getModifiers(), isExternalizable());
        } catch (Exception ex1) {
            // Failures are returned as the result, not thrown, so callers must test for Exception.
            return ex1;
        }
    }

    protected Object addSequentialResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, int targetNumber) {
        // Each target is asked only for the entries still missing.
        int found = totalResult instanceof Object[] ? ((Object[]) totalResult).length : 0;
        // With maxEntries 10 and 4 found, this target is asked for 6.
        Object currentResult = executeAction(proxy, pmd, (long) m_MaxEntries - found);
        // No cut is needed, because the request already shrank to the shortfall.
        return merge(totalResult, currentResult, false);
    }

    protected Object processParallelResult(JSpaceClusteredProxy proxy, ProxyMethodData pmd, Object totalResult, Object currentResult, int targetNumber) {
        // Every parallel target was asked for maxEntries. Taken entries are all returned (they left
        // their space); read ones are cut to maxEntries.
        return merge(totalResult, currentResult, getOperationType() != 4);
    }

    /**
     * @return the entries gathered so far followed by the target's ones, in an array of the
     *         targets' array type; the target's exception as it is
     */
    private Object merge(Object totalResult, Object currentResult, boolean cut) {
        // The first array result becomes the total as it is. An exception replaces whatever was
        // gathered.
        if (currentResult instanceof Exception || !(totalResult instanceof Object[]))
            return currentResult;
        // A null from a target leaves the gathered entries untouched.
        if (currentResult == null)
            return totalResult;
        Object[] total = (Object[]) totalResult;
        Object[] current = (Object[]) currentResult;
        int length = total.length + current.length;
        // With maxEntries 10, 7 gathered and 5 new, length becomes 10 and 3 new entries are
        // copied. If 12 are already gathered, length stays 12 and none are copied.
        if (cut && length > m_MaxEntries)
            length = Math.max(m_MaxEntries, total.length);
        // The merged array takes the gathered array's element type, so callers can cast it to the
        // type the targets returned.
        Object[] merged = (Object[]) Array.newInstance(total.getClass().getComponentType(), length);
        System.arraycopy(total, 0, merged, 0, total.length);
        System.arraycopy(current, 0, merged, total.length, length - total.length);
        return merged;
    }

    protected boolean isEnoughResults(Object result) {
        // True once the gathered array holds maxEntries or more; exceptions and nulls never count
        // as enough.
        return result instanceof Object[] && ((Object[]) result).length >= m_MaxEntries;
    }

    public int getMaxEntries() {
        return m_MaxEntries;
    }
}
