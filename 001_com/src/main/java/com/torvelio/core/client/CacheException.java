/*
 * Unchecked wrapper; getUnderlyingException returns the cause, which is null for message-only
 * instances.
 */
package com.torvelio.core.client;

public class CacheException extends RuntimeException {

    public CacheException(Exception underlying) {
        super(underlying);
    }

    public CacheException(String msg) {
        super(msg);
    }

    public Exception getUnderlyingException() {
        return (Exception) getCause();
    }

}
