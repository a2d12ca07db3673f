/*
 * Carries one decoded call to the code that invokes it; every call field is final and public,
 * while the connection owner is set after construction.
 */
package com.torvelio.kernel.lrmi.nio;

import java.lang.reflect.Method;

/**
 * A remote call read from a connection: the target object, the method (by stub table and
 * index) with its arguments, and whether the caller waits for a reply.
 */
public class RequestPacket {
    public final long objectId;
    public final int methodOrderId;
    public final Object[] args;
    /**
     * When true the caller does not wait, so no reply is expected for this request.
     */
    public final boolean isOneWay;
    public final int stubsId;
    /**
     * The resolved Method to invoke; stubsId and methodOrderId identify it as the caller sent it.
     */
    public final Method invokeMethod;

    /** the connection the request came in on; replies go back through it */
    private Object channelEntryOwner;

    public RequestPacket(long objectId, int methodOrderId, Object[] args, boolean isOneWay, int stubsId, Method invokeMethod) {
        this.objectId = objectId;
        this.methodOrderId = methodOrderId;
        this.args = args;
        this.isOneWay = isOneWay;
        this.stubsId = stubsId;
        this.invokeMethod = invokeMethod;
    }

    public void setChannelEntryOwner(Object channelEntryOwner) {
        this.channelEntryOwner = channelEntryOwner;
    }

    public Object getChannelEntryOwner() {
        return channelEntryOwner;
    }
}
