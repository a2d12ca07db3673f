/*
 * Checked SAException subtype signalling a failed warm start; its three constructors take nothing,
 * a message, or a message with a cause.
 */
package com.torvelio.core.sadapter;

/**
 * WarmInitFailedException is thrown when the warmstart failed.
 */

public class WarmInitFailedException extends SAException {
    public WarmInitFailedException() {
    }

    public WarmInitFailedException(String msg) {
        super(msg);
    }

    public WarmInitFailedException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
