/*
 * A lock object whose AtomicInteger value is its user count. Users join through
 * incrementNumOfUsersIfNotEmpty and leave through decrementNumOfUsersAndIndicateEmpty, while
 * getNumOfUsersAndEmpty closes the object in one atomic step.
 */
package com.torvelio.kernel.locks;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The lock manager's lock object of one subject uid. Its value is the number of users; 0 means
 * empty, after which no one may take it again. A new object has one user, its creator (for a
 * permission object, the permission holder).
 */
public class EvictableLockObject extends AtomicInteger implements IEvictableLockObject {
    private static final long serialVersionUID = 1L;

    private final String uid;
    private final boolean evictionPermissionIndicator;

    public EvictableLockObject(String uid) {
        this(uid, false);
    }

    public EvictableLockObject(String uid, boolean evictionPermissionIndicator) {
        super(1);
        this.uid = uid;
        this.evictionPermissionIndicator = evictionPermissionIndicator;
    }

    /**
     * Adds a user unless the object is already empty.
     *
     * @return false if the object is empty
     */
    public boolean incrementNumOfUsersIfNotEmpty() {
        // Compare-and-set loop: a plain increment could revive an object another thread has just
        // emptied, and a count that changes between get and compareAndSet makes the loop retry.
        // Example: with 2 users it moves 2 to 3; with 0 it returns false.
        for (;;) {
            int users = get();
            if (users == 0)
                return false;
            if (compareAndSet(users, users + 1))
                return true;
        }
    }

    public boolean decrementNumOfUsersAndIndicateEmpty() {
        // Only the step from 1 to 0 returns true, which tells the last user to drop the object.
        return decrementAndGet() == 0;
    }

    public int getNumOfUsersAndEmpty() {
        // getAndSet(0) returns the old count, for example 3, and leaves 0, so every later
        // increment fails.
        return getAndSet(0);
    }

    public boolean isEvictionPermissionIndicator() {
        return evictionPermissionIndicator;
    }

    public String getUID() {
        return uid;
    }

    public boolean isLockSubject() {
        // Always false, since this object belongs to the manager and is never the subject itself.
        return false;
    }

    public IEvictableLockObject getEvictableLockObject() {
        return this;
    }
}
