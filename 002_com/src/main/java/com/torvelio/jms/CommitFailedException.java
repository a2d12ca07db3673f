/*
 * Package-private checked exception for a failed commit; the triggering exception is kept in the
 * public orig field, not as the standard cause.
 */
package com.torvelio.jms;

class CommitFailedException extends Exception {

    /**
     * The exception that caused the commit to fail
     */
    public Exception orig;

    CommitFailedException(Exception e) {
        orig = e;
    }
}
