/*
 * An immutable address of an object on the native side. Command classes put bundleCode and
 * handleId in the header, and Dispatcher uses contextAppDomainId to choose where the command runs.
 */
package com.mileren.serialization.pbs.commands;

/**
 * Java-side stand-in for an object that lives on the native side: callbacks to it are sent to
 * the native callback bundle bundleCode, addressed by handleId, in the native context
 * (application domain) contextAppDomainId.
 */
public class DispatcherObjectProxy {
    /**
     * The byte value must match a callback bundle code known to the native side.
     */
    private final byte bundleCode;
    private final long handleId;
    private final int contextAppDomainId;

    public DispatcherObjectProxy(byte bundleCode, long handleId, int contextAppDomainId) {
        this.bundleCode = bundleCode;
        this.handleId = handleId;
        this.contextAppDomainId = contextAppDomainId;
    }

    public byte getBundleCode() {
        return bundleCode;
    }

    public long getHandleId() {
        return handleId;
    }

    public int getContextAppDomainId() {
        return contextAppDomainId;
    }
}
