/*
 * Hands out one shared lock object per subject uid, held in a concurrent map, so that all threads
 * locking the same evictable subject synchronize on the same object, while a non-evictable subject
 * is its own lock. Callers get a lock through a getLockObject variant and return it with
 * freeLockObject, which removes the map entry once its user count reaches empty. A
 * cache-manipulation permission is a special entry that is placed only when the uid has no entry
 * at all. While it is held, lock requests for that uid wait on it and then retry, and releasing it
 * removes the entry and wakes those waiters.
 */
package com.torvelio.kernel.locks;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Lock manager that keeps a shared lock object per subject uid for evictable entries. Non-evictable
 * subjects are used for locking themselves.
 */
public class EvictableLockManager<T extends ISelfLockingSubject> implements IBasicLockManager<T> {
    /**
     * Keyed by subject uid; each value is either a shared lock object with a user count or a
     * cache-manipulation permission indicator for that uid.
     */
    private final ConcurrentHashMap<String, EvictableLockObject> m_Locks = new ConcurrentHashMap<String, EvictableLockObject>();

    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#getLockObject(com.torvelio.kernel.locks.ISelfLockingSubject)
     */
    public ILockObject getLockObject(T subject) {
        return getLockObject_impl(subject.getUID());
    }

    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#isSubjectUsedForLockingItself(boolean)
     */
    public boolean isSubjectUsedForLockingItself(boolean isEvictable) {
        // Evictable subjects are locked through the map, so only non-evictable ones lock on
        // themselves; this matches the short cut taken in getLockObject(T, boolean).
        return !isEvictable;
    }


    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#getLockObject(com.torvelio.kernel.locks.ISelfLockingSubject, boolean)
     */
    public ILockObject getLockObject(T subject, boolean isEvictable) {
        // A non-evictable subject must itself implement ILockObject, since it is cast and returned
        // without touching the map or any user count.
        if (!isEvictable)
            return (ILockObject) subject;

        return getLockObject_impl(subject.getUID());
    }

    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#getLockObject(String)
     */
    public ILockObject getLockObject(String subjectUid) {
        return getLockObject_impl(subjectUid);
    }

    /**
     * Loops until it either installs its own object or joins a live existing one; each pass reads
     * the map again because another thread may free, replace or hold a permission on the entry in
     * between.
     */
    private ILockObject getLockObject_impl(String subjectUid) {
        // Created once before the loop and reused on every retry; other threads see it only if it
        // wins putIfAbsent or replace.
        final EvictableLockObject my_lo = new EvictableLockObject(subjectUid);

        for (; ; ) {
            EvictableLockObject lo = m_Locks.putIfAbsent(subjectUid, my_lo);

            if (lo == null) {//we have put our lock object
                return my_lo;
            }

            // Joining succeeds only while the existing object still counts users; once it reads
            // empty, its last user is removing it and it must not be handed out again.
            if (lo.incrementNumOfUsersIfNotEmpty()) {
            /*
             the existing object is in use. If it is a cache-manipulation permission object,
             wait until its holder releases it and then retry; otherwise share it.
             */
                if (lo.isEvictionPermissionIndicator()) {
                    // Waiting uses the permission object's monitor, the same one
                    // relaseCacheManipObject notifies on; after waking, or if get() already reads
                    // zero, the loop goes back to the map lookup.
                    synchronized (lo) {
                        //synchronized against the permission holder releasing and notifying
                        if (lo.get() != 0) {
                            try {
                                lo.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                    continue;
                }

                return lo; //we managed to lock it before the eviction thread got it
            }//if (lo.incrementNumOfUsersIfNotEmpty...


         /*
          the existing object is empty; if it is not a cache-manipulation permission object
          try to replace it with our own lock object
          */
            if (!lo.isEvictionPermissionIndicator()) {
                // Replaces only if the entry is still this exact empty object; if another thread
                // has already replaced or removed it, replace fails and the loop starts over.
                if (m_Locks.replace(subjectUid, lo, my_lo)) {
                    return my_lo;
                }
            }
        }//for (;;)


    }

    /*
     * decrements the users count of the lock object and removes it from the map when it becomes empty
     * @see EvictableLockObject.decrementNumOfUsersAndIndicateEmpty
     *
    * @see com.torvelio.kernel.locks.IBasicLockManager#freeLockObject(com.torvelio.kernel.locks.ILockObject)
    */

    public void freeLockObject(ILockObject lockObject) {
        //if not entry -> nothing to free (no resources allocated by map to free really)
        if (lockObject.isLockSubject())
            return;

        final IEvictableLockObject my_lo = lockObject.getEvictableLockObject();

        // Only the user whose decrement empties the object removes it, and removing by key and
        // value leaves any newer object for the same uid in place.
        if (my_lo.decrementNumOfUsersAndIndicateEmpty())
        {
            m_Locks.remove(my_lo.getUID(), my_lo);
            //leave the lockObject as is- as he's not in map anymore he's garbage
        }
    }

    /*
    * @see com.torvelio.kernel.locks.IBasicLockManager#aquireCacheManipulationPermission(ISelfLockingSubject)
    */
    public ILockObject aquireCacheManipulationPermission(T subject) {
        return aquireCacheManipulationPermission(subject.getUID());
    }


    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#aquireCacheManipulationPermission(String)
     */
    public ILockObject aquireCacheManipulationPermission(String uid) {
        final EvictableLockObject po = new EvictableLockObject(uid, true /*permission indicator*/);
        // Succeeds only when the uid has no entry, so a permission is never granted while a lock
        // object exists; the caller gets null and must treat that as refused.
        return m_Locks.putIfAbsent(uid, po) == null ? po : null;
    }


    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#releaseCacheManipulationPermission(ILockObject)
     */
    public void releaseCacheManipulationPermission(ILockObject lockObject) {
        IEvictableLockObject po = lockObject.getEvictableLockObject();
        // The entry leaves the map before waiters are woken, so a woken thread's retry finds the
        // uid free or a fresh entry instead of this permission.
        m_Locks.remove(po.getUID(), po);
        relaseCacheManipObject(po);
    }

    private void relaseCacheManipObject(IEvictableLockObject po) {
        // Waiters raise this count through incrementNumOfUsersIfNotEmpty before they wait; for
        // example, a value of 3 means two threads may be waiting, so all of them are woken.
        int val = po.getNumOfUsersAndEmpty();

        //more than one means there are threads waiting on the object, notify them that the state changed
        if (val > 1) {
            synchronized (po) {
                if (val == 2)//a single waiting thread
                    po.notify();
                else
                    po.notifyAll(); //multiple threads could wait
            }
        }//if (val > 1)
    }

    /*
     * @see com.torvelio.kernel.locks.IBasicLockManager#releaseCacheManipulationPermission(String)
     */
    public void releaseCacheManipulationPermission(String uid) {
        // Unlike the ILockObject overload, this removes whatever entry the uid maps to and only
        // afterwards checks that it was a permission object.
        IEvictableLockObject po = m_Locks.remove(uid);

        if (!po.isEvictionPermissionIndicator())
            throw new RuntimeException("releaseCacheManipulationPermission with uid=" + uid + " is not a cache-manpulation lock object");

        relaseCacheManipObject(po);
    }

}
