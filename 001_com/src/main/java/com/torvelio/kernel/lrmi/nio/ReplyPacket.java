/*
 * Immutable pair of the call's result and exception, set once by the constructor and read through
 * public fields.
 */
package com.torvelio.kernel.lrmi.nio;

/**
 * The reply to a remote call: the returned value, or the exception the call ended with.
 */
public class ReplyPacket {
    public final Object result;
    public final Exception exception;

    public ReplyPacket(Object result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }
}
