/*
 * Client-side RMI stub for LookupFinder that forwards RemoteEventListener.notify calls to the
 * remote object through its RemoteRef, with the Method resolved once when the class loads.
 */
package com.torvelio.tools.spacebrowser;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

public final class LookupFinder_Stub extends RemoteStub 
              implements             RemoteEventListener, Remote
{
    private static final long serialVersionUID = 2;
    private static Method $method_notify_0;
    /**
     * If the notify method cannot be found, class initialization ends with a NoSuchMethodError.
     */
    static
    {   
    	try
	    {   
    		$method_notify_0 = RemoteEventListener.class.getMethod("notify", new Class[] { RemoteEvent.class });
    	} 
	    catch (NoSuchMethodException e)
		{   
    		throw new NoSuchMethodError("stub class initialization failed");
        }
	}
    // constructors
    public LookupFinder_Stub(RemoteRef ref)
	{	super(ref);	}

    public void notify(RemoteEvent $param_RemoteEvent_1)
		throws RemoteException, UnknownEventException
	{	try
	    {
            // The long constant is passed as the operation-number argument of RemoteRef.invoke for
            // notify.
            ref.invoke(this, $method_notify_0, new Object [] {$param_RemoteEvent_1}, 1042791172444620860L);
		}
		catch (RuntimeException e) {	throw e;	}
		catch (RemoteException e) {	throw e;	}
		catch (UnknownEventException e) {	throw e;	}
		catch (Exception e)	{	throw new UnexpectedException("undeclared checked exception", e); }
	}
}
