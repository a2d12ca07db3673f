/*
 * Checked exception with a message and, in the second form, the underlying failure as its cause,
 * so callers must handle or declare protocol failures.
 */
package com.torvelio.kernel.lrmi;

/**
 * Failure of the remote call protocol itself (connection, framing, marshalling), as opposed to
 * an exception thrown by the called method (ApplicationException). The failure is the cause.
 */
public class ProtocolException
        extends java.lang.Exception {
    private static final long serialVersionUID = 1L;

    public ProtocolException(String msg) {
        super(msg);
    }

    public ProtocolException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
