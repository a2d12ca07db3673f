/*
 * Gives a subject the uid under which the lock manager keeps its shared lock object.
 */
package com.torvelio.kernel.locks;

/**
 * A subject (entry or template) that can serve as its own lock object; when it is evictable the
 * lock manager locks it through a lock object kept for its uid instead.
 */
public interface ISelfLockingSubject extends ILockObject {
    String getUID();
}
