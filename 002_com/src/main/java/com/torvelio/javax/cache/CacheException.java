/*
 * Both constructors pass only the message to the parent class.
 */
package com.torvelio.javax.cache;

/**
 * Unchecked exception of the cache API: a cache or cache factory failed to reach, load from or
 * write to the space behind it. It is the proxy's {@link com.torvelio.core.client.CacheException}
 * under the cache API's name, so a caller catching either catches both.
 */
public class CacheException extends com.torvelio.core.client.CacheException {

    private static final long serialVersionUID = 1L;

    public CacheException(String msg) {
        super(msg);
    }

    public CacheException(String msg, Throwable cause) {
        // The parent is built from the message alone, so the cause is attached afterwards with
        // initCause; calling initCause a second time would throw IllegalStateException.
        super(msg);
        initCause(cause);
    }
}
