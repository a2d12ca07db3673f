/*
 * Walks one field's ordered index in key order, from a start position to an optional end bound.
 * initialize picks the direction and the first position from the relation code, then each
 * nextValue call returns one live PEntry and moves the holder on. Once m_EOF is set, every later
 * call returns null. releaseScan, also run from finalize, gives the holder back.
 */
package com.torvelio.core.cache;

import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.ISLHolder;

public class OrderedIndexScan<K> {
    public int m_IndexPos;
    private K m_EndValue;
    private boolean m_EndValueInclusive;
    private boolean m_Ascending=true;
    private boolean m_EOF;

    private ISLHolder<OrderedIndex.OrderedIndexInfo<K>> m_CurrentMasterHolder;

    private OrderedIndex<K> m_Oix;

    /**
     * Codes 2 and 3 scan ascending and 4 and 5 scan descending; 3 and 5 make the start value
     * inclusive. A null startValue passes a null position, so the scan opens from the list's own
     * start for that direction.
     */
    public void initialize(PFieldMapEntry<K> fld, K startValue, short fromOp, K endValue, boolean endPosInclusive) {
        m_EndValue=endValue;
        m_EndValueInclusive=endPosInclusive;
        m_Oix=fld.m_OrderedIndex;
        OrderedIndex.PositionsTreeNodeValue<K> pos = null;
        IObjectInfo<OrderedIndex.OrderedIndexInfo<K>> fromPos=null;

        m_IndexPos=fld.m_Pos;

        switch (fromOp)
        {
            // ascending scan
            case 2:
            case 3:
                if (startValue != null){
                    // The ceiling node can hold several equal keys, so the scan starts at its
                    // lowest position; with code 3 the start value itself can match.
                    pos = m_Oix.m_PositionsTree.getCeiling(startValue, fromOp==3);
                    m_EOF=pos==null;
                    if (m_EOF)
                        return;
                    fromPos = pos.m_MinPos;
                }

                m_CurrentMasterHolder = m_Oix.m_MasterList.establishListOrderedScan(fromPos, m_Ascending);
                m_EOF=m_CurrentMasterHolder==null;
            break;

            // descending scan
            case 4:
            case 5:
                    m_Ascending=false;
                if (startValue != null){
                    // Descending scans start at the node's highest position so that all equal keys
                    // are still visited in reverse.
                    pos = m_Oix.m_PositionsTree.getFloor(startValue, fromOp==5);
                    m_EOF=pos==null;
                    if (m_EOF)
                        return;
                    fromPos = pos.m_MaxPos;
                }

                 m_CurrentMasterHolder = m_Oix.m_MasterList.establishListOrderedScan(fromPos, m_Ascending);
                m_EOF=m_CurrentMasterHolder==null;
            break;
            default:
                throw new RuntimeException("OrderedIndexScan: invalid relation:"+fromOp);
        }//switch
    }

    protected void finalize() {
        releaseScan();
    }

    public PEntry nextValue() {
        if (m_EOF)
            return null;

        while (m_CurrentMasterHolder != null)
        {
            OrderedIndex.OrderedIndexInfo<K> val = m_CurrentMasterHolder.getSubject();

            // Slots that are empty or logically deleted are skipped without being checked against
            // the end bound.
            if (val == null || val.m_LogicallyDeleted)
            {
                m_CurrentMasterHolder = m_Oix.m_MasterList.next(m_CurrentMasterHolder);
                continue;
            }

            PEntry pe = val.m_pEntry;

            if (m_EndValue != null)
            {
                Comparable<K> eobj = (Comparable<K>) val.m_Key;
                int compareResult = eobj.compareTo(m_EndValue);
                // Example: ascending with an exclusive end of 10, key 10 gives 0 and key 12 gives
                // a positive result, and both end the scan.
                if ((!m_EndValueInclusive && compareResult == 0) ||
                        (m_Ascending && compareResult > 0) || (!m_Ascending && compareResult < 0)) {
                    m_EOF = true;
                    return null;
                }
            }

            // The holder moves on before returning, so the next call starts at the following slot.
            m_CurrentMasterHolder = m_Oix.m_MasterList.next(m_CurrentMasterHolder);

                return pe;
        }

        m_EOF=true;

        return null; //completed the scan
    }


    public void releaseScan () {
        if (m_CurrentMasterHolder != null)
        {
            m_CurrentMasterHolder.release();
            m_CurrentMasterHolder = null;
        }
    }


    public boolean isEOF() {
        return m_EOF;
    }


}
