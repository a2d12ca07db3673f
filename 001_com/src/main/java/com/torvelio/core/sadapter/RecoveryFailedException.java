/*
 * SAException with a message and an optional cause; both constructors pass their arguments
 * straight to the superclass.
 */
package com.torvelio.core.sadapter;

/**
 * RecoveryFailedException is thrown when the storage adapter or the redo log could not recover
 * the space's stored state; with sa_reset_on_failure the cache retries with a full recovery.
 */
public class RecoveryFailedException extends SAException {
    public RecoveryFailedException(String msg) {
        super(msg);
    }

    public RecoveryFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
