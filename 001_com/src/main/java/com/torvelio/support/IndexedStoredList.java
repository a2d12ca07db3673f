package com.torvelio.support;

import com.torvelio.kernel.IObjectInfo;

import java.util.HashMap;

/**
 * Stored list with a subject index.
 * <p/>
 * Once the list holds indexThreshold elements, access by subject uses the HashMap subjectIndex.
 */
public class IndexedStoredList extends BaseStoredList {
    // number of elements to require index-search
    private final static int indexThreshold = 10;

    /**
     * Null until count reaches indexThreshold. Once built, contains and removeByObject consult
     * only this map, so it must hold every stored subject.
     */
    private HashMap subjectIndex;

    public IndexedStoredList(boolean sorted, boolean returnInserted) {

        super(sorted, returnInserted);
    }

    @Override
    public IObjectInfo store(Object objToStore) {
        writeLock.lock();
        try {
            ObjectInfo oi = (ObjectInfo) storeInternal(objToStore);
            indexInfo(oi);

            return oi;
        }
        finally {
            writeLock.unlock();
        }
    }


    /**
     * Caller holds the write lock. The index is built lazily: the store that brings count to 10
     * scans the whole list once and skips null subjects. Later stores add their entry directly.
     */
    private void indexInfo(ObjectInfo oi) {
        if (subjectIndex != null) {    // add entry
            subjectIndex.put(oi.getSubject(), oi);
        }
        else {  //  set index, if storage reaches indexThreshold
            if (count >= indexThreshold) {
                subjectIndex = new HashMap();
                for (ObjectInfo subj = head; subj != null; subj = subj.getForwardRef())
                    if (subj.getSubject() != null) {
                        subjectIndex.put(subj.getSubject(), subj);
                    }
            }
        }
    }

    /**
     * The index stays in place when count drops below the threshold and is discarded only at zero.
     * After that it is rebuilt only when count again reaches 10.
     */
    @Override
    public void remove(IObjectInfo oi) {
        writeLock.lock();
        try {
            if (subjectIndex != null && oi.getSubject() != null) {
                subjectIndex.remove(oi.getSubject());
            }
            removeInternal(oi);

            // clean up unused index
            if (count == 0 && subjectIndex != null) {
                subjectIndex = null;
            }
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public void preRemove(IObjectInfo oi) {
        writeLock.lock();
        try {
            if (subjectIndex != null)
                subjectIndex.remove((ObjectInfo) oi);


            preRemoveInternal(oi);
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public void cancelPreRemove(IObjectInfo oi, Object object) {
        writeLock.lock();
        try {
            if (subjectIndex != null)
                subjectIndex.put(oi, (ObjectInfo) oi);

            cancelPreRemoveInternal(oi, object);
        }
        finally {
            writeLock.unlock();
        }
    }


    @Override
    public boolean removeByObject(Object bo) {
        writeLock.lock();
        try {
            // When indexed, an object missing from the index gives false without scanning the
            // list.
            if (subjectIndex != null) {
                ObjectInfo oi = null;
                if ((oi = (ObjectInfo) subjectIndex.remove(bo)) != null) {
                    removeInternal(oi);
                    if (count == 0)
                        subjectIndex = null;
                    return true;
                }
                return false;
            }

            return removeByObjectInternal(bo);
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean contains(Object bo) {
        // Read lock, so contains can run alongside other readers but not alongside writers.
        readLock.lock();
        try {
            if (subjectIndex != null)
                return subjectIndex.containsKey(bo);

            return containsInternal(bo);
        }
        finally {
            readLock.unlock();
        }
    }

    @Override
    public IObjectInfo storeBeforeCeiling(IObjectInfo ceiling, Object objToStore) {
        writeLock.lock();
        try {
            ObjectInfo oi = (ObjectInfo) storeBeforeCeilingInternal(ceiling, objToStore);
            indexInfo(oi);

            return oi;
        }
        finally {
            writeLock.unlock();
        }
    }


}
