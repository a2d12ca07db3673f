/*
 * Acts as a client-side proxy for a remote RemoteEventListener. notify wraps its single
 * RemoteEvent argument in an array and passes it, together with a reflected Method and a fixed
 * long, to the RemoteRef given at construction. The static initializer resolves that Method once,
 * when the class loads, by looking up notify(RemoteEvent) on RemoteEventListener. The two Class
 * fields cache the looked-up classes.
 */
package com.torvelio.worker.multicast;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class EventQueueListener_Stub
    extends RemoteStub
    implements RemoteEventListener
{

    public EventQueueListener_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Turns a checked ClassNotFoundException into NoClassDefFoundError so that the static
     * initializer can call it without a catch.
     */
    public static Class loadClass(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    public void notify(RemoteEvent  $one)
        throws RemoteException , UnknownEventException
    {
        try
        {
            // RuntimeException, RemoteException and UnknownEventException are rethrown unchanged.
            // Any other checked exception from invoke is wrapped in UnexpectedException, so
            // callers only ever see the types that notify declares.
            ref.invoke(this, notifyMethod, new Object[] {$one}, 1042791172444620860L);
        }
        catch(RuntimeException $re)
        {
            throw $re;
        }
        catch(RemoteException $re)
        {
            throw $re;
        }
        catch(UnknownEventException $ee)
        {
            throw $ee;
        }
        catch(Exception $ex)
        {
            throw new UnexpectedException("undeclared checked exception", $ex);
        }
    }

    private static final long serialVersionUID = 2L;
    private static Method notifyMethod;
    public static Class remoteEventListenerClass;
    public static Class remoteEventClass;

    static
    {
        try
        {
            EventQueueListener_Stub.notifyMethod = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = EventQueueListener_Stub.loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] {
                remoteEventClass != null ? remoteEventClass : (remoteEventClass = EventQueueListener_Stub.loadClass("net.jini.core.event.RemoteEvent"))
            });
        }
        catch(NoSuchMethodException $ex)
        {
            // When the lookup fails the class cannot initialize at all, so notifyMethod is never
            // left null for later calls.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
