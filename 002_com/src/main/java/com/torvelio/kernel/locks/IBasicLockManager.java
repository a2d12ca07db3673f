/*
 * A lock manager contract, generic in the subject type. Callers pair each getLockObject with
 * freeLockObject and each acquired permission with its release.
 */
package com.torvelio.kernel.locks;

/**
 * Hands out the lock objects of subjects (entries, templates) by subject or uid, and the
 * cache-manipulation permissions that keep users off a subject while it is evicted or loaded.
 */
public interface IBasicLockManager<T extends ISelfLockingSubject> {
    ILockObject getLockObject(T subject);

    /**
     * isEvictable chooses between the subject itself and a shared lock object kept for its uid.
     */
    ILockObject getLockObject(T subject, boolean isEvictable);

    ILockObject getLockObject(String subjectUid);

    /**
     * @return true if a subject of that kind is its own lock object
     */
    boolean isSubjectUsedForLockingItself(boolean isEvictable);

    /**
     * Gives back a lock object obtained from getLockObject.
     */
    void freeLockObject(ILockObject lockObject);

    /**
     * @return the permission object, or null if the subject is in use
     */
    ILockObject aquireCacheManipulationPermission(T subject);

    /**
     * The uid forms serve callers that hold only a subject's uid, not the subject.
     */
    ILockObject aquireCacheManipulationPermission(String uid);

    void releaseCacheManipulationPermission(ILockObject lockObject);

    void releaseCacheManipulationPermission(String uid);
}
