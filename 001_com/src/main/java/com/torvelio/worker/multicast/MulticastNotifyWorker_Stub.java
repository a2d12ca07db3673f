/*
 * Acts as a client-side proxy for a remote RemoteEventListener. The constructor stores a
 * RemoteRef. notify passes its one RemoteEvent argument, inside an array, to that reference's
 * invoke along with a cached Method and a fixed long. The static block looks up
 * notify(RemoteEvent) on RemoteEventListener by reflection when the class loads, and caches both
 * Class objects in the public fields.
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

public final class MulticastNotifyWorker_Stub
    extends RemoteStub
    implements RemoteEventListener
{

    public MulticastNotifyWorker_Stub(RemoteRef ref)
    {
        super(ref);
    }

    /**
     * Class.forName failures become NoClassDefFoundError, an unchecked error, so the static block
     * needs no catch for them.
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
            // The declared exceptions and all RuntimeExceptions pass straight through. Any other
            // checked exception is wrapped in UnexpectedException, because notify may throw only
            // RemoteException and UnknownEventException.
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
            MulticastNotifyWorker_Stub.notifyMethod = (remoteEventListenerClass != null ? remoteEventListenerClass : (remoteEventListenerClass = MulticastNotifyWorker_Stub.loadClass("net.jini.core.event.RemoteEventListener"))).getMethod("notify", new Class[] {
                remoteEventClass != null ? remoteEventClass : (remoteEventClass = MulticastNotifyWorker_Stub.loadClass("net.jini.core.event.RemoteEvent"))
            });
        }
        catch(NoSuchMethodException $ex)
        {
            // Turns a failed lookup into an error during class initialization, so notify is never
            // reached with a null notifyMethod.
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }
}
