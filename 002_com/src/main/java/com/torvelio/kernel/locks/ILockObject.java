package com.torvelio.kernel.locks;

/**
 * An object threads synchronize on to lock a subject (an entry or template): either the subject
 * itself, or a shared lock object kept by the lock manager for the subject's uid.
 */
public interface ILockObject {
    /**
     * @return true if this is the subject itself, false for a lock object of the lock manager
     */
    boolean isLockSubject();

    /**
     * @return this as the lock manager's lock object (valid when isLockSubject() is false)
     */
    IEvictableLockObject getEvictableLockObject();
}
