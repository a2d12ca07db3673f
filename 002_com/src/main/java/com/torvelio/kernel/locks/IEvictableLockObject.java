/*
 * Adds to ILockObject the uid, the permission flag and the two user-count operations that end an
 * object's life.
 */
package com.torvelio.kernel.locks;

/**
 * A lock object the lock manager shares between the users of one subject uid; it counts its
 * users and is dropped when the last one frees it. A cache-manipulation permission object marks
 * that the subject is being evicted or loaded: users wait until it is released.
 */
public interface IEvictableLockObject extends ILockObject {
    /**
     * The uid keys the shared object, so all users of one subject reach the same instance.
     */
    String getUID();

    /**
     * @return true if this is a cache-manipulation permission object
     */
    boolean isEvictionPermissionIndicator();

    /**
     * Removes one user.
     *
     * @return true if no user is left (the object is empty and must not be used again)
     */
    boolean decrementNumOfUsersAndIndicateEmpty();

    /**
     * Marks the object empty.
     *
     * @return the number of users it had (for a permission object: the holder plus the waiters)
     */
    int getNumOfUsersAndEmpty();
}
