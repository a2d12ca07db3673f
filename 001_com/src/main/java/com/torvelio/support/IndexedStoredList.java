package com.torvelio.support;

import com.torvelio.kernel.IObjectInfo;
import com.torvelio.kernel.RwlStoredList;

import java.util.HashMap;

/**
 * Stored list with a subject index.
 * <p/>
 * Once the list holds indexThreshold elements, access by subject uses the HashMap subjectIndex.
 */
public class IndexedStoredList extends RwlStoredList {
    // number of elements to require index-search
    private final static int indexThreshold = 10;

    /**
     * Null until m_Size reaches indexThreshold. Once built, contains and removeByObject consult
     * only this map, so it must hold every stored subject.
     */
    private HashMap subjectIndex;

    public IndexedStoredList(boolean sorted, boolean returnInserted) {

        super(sorted, returnInserted);
    }

    @Override
    public IObjectInfo store(Object objToStore) {
        rwl.writeLock().lock();
        try {
            ObjectInfo oi = (ObjectInfo) store_impl(objToStore);
            indexInfo(oi);

            return oi;
        }
        finally {
            rwl.writeLock().unlock();
        }
    }


    /**
     * Caller holds the write lock. The index is built lazily: the store that brings m_Size to 10
     * scans the whole list once and skips null subjects. Later stores add their entry directly.
     */
    private void indexInfo(ObjectInfo oi) {
        if (subjectIndex != null) {    // add entry
            subjectIndex.put(oi.getSubject(), oi);
        }
        else {  //  set index, if storage reaches indexThreshold
            if (m_Size >= indexThreshold) {
                subjectIndex = new HashMap();
                for (ObjectInfo subj = m_Head; subj != null; subj = (ObjectInfo) getLargerInOrder(subj))
                    if (subj.getSubject() != null) {
                        subjectIndex.put(subj.getSubject(), subj);
                    }
            }
        }
    }

    /**
     * The index stays in place when m_Size drops below the threshold and is discarded only at zero.
     * After that it is rebuilt only when m_Size again reaches 10.
     */
    @Override
    public void remove(IObjectInfo oi) {
        rwl.writeLock().lock();
        try {
            if (subjectIndex != null && oi.getSubject() != null) {
                subjectIndex.remove(oi.getSubject());
            }
            remove_impl(oi);

            // clean up unused index
            if (m_Size == 0 && subjectIndex != null) {
                subjectIndex = null;
            }
        }
        finally {
            rwl.writeLock().unlock();
        }
    }

    @Override
    public void preRemove(IObjectInfo oi) {
        rwl.writeLock().lock();
        try {
            if (subjectIndex != null)
                subjectIndex.remove(oi.getSubject());


            preRemove_impl(oi);
        }
        finally {
            rwl.writeLock().unlock();
        }
    }

    @Override
    public void cancelPreRemove(IObjectInfo oi, Object object) {
        rwl.writeLock().lock();
        try {
            cancelPreRemove_impl(oi, object);

            if (subjectIndex != null)
                subjectIndex.put(oi.getSubject(), (ObjectInfo) oi);
        }
        finally {
            rwl.writeLock().unlock();
        }
    }


    @Override
    public boolean removeByObject(Object bo) {
        rwl.writeLock().lock();
        try {
            // When indexed, an object missing from the index gives false without scanning the
            // list.
            if (subjectIndex != null) {
                ObjectInfo oi = null;
                if ((oi = (ObjectInfo) subjectIndex.remove(bo)) != null) {
                    remove_impl(oi);
                    if (m_Size == 0)
                        subjectIndex = null;
                    return true;
                }
                return false;
            }

            return removeByObject_impl(bo);
        }
        finally {
            rwl.writeLock().unlock();
        }
    }

    @Override
    public boolean contains(Object bo) {
        // Read lock, so contains can run alongside other readers but not alongside writers.
        rwl.readLock().lock();
        try {
            if (subjectIndex != null)
                return subjectIndex.containsKey(bo);

            return contains_impl(bo);
        }
        finally {
            rwl.readLock().unlock();
        }
    }

    @Override
    public IObjectInfo storeBeforeCeiling(IObjectInfo ceiling, Object objToStore) {
        rwl.writeLock().lock();
        try {
            ObjectInfo oi = (ObjectInfo) storeBeforeCeiling_impl(ceiling, objToStore);
            indexInfo(oi);

            return oi;
        }
        finally {
            rwl.writeLock().unlock();
        }
    }


}
