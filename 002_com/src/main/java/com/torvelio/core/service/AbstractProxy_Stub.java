/*
 * Client-side RMI stub that forwards getAdmin to the remote object through its inherited
 * RemoteRef. On first load, the static initializer resolves the getAdmin Method on
 * net.jini.admin.Administrable, using clsGetAdmin to load and cache that Class. Each call then
 * hands that Method to ref.invoke.
 */
package com.torvelio.core.service;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub extending java.rmi.server.RemoteStub for the Service interface.
 */

public final class AbstractProxy_Stub
    extends RemoteStub
    implements Service
{

    private static final long serialVersionUID = 2;

    private static Method $method_getAdmin_0;

    static Class administrableClass; // cache

    static {
		try {
	    	$method_getAdmin_0 = (administrableClass != null ? administrableClass : clsGetAdmin()).getMethod("getAdmin", new Class[] {});
		} catch (NoSuchMethodException e) {
		    // A missing getAdmin becomes an Error, so class initialization fails instead of
		    // leaving $method_getAdmin_0 null.
		    throw new NoSuchMethodError(
			"stub class initialization failed");
		}

    
    }

    // constructors
    public AbstractProxy_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of getAdmin()
    public Object getAdmin()
	throws RemoteException
    {
	try {
	    // getAdmin takes no arguments, so null replaces the parameter array; the long is the
	    // method hash RemoteRef.invoke sends for the call.
	    return ref.invoke(this, $method_getAdmin_0, null, -3932229466367774995L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Only RemoteException is declared, so any other checked exception is wrapped here; the
	    // two earlier catches let unchecked and remote failures through unchanged.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    static Class classForName(String paramString)
    {
        try
        {
            return Class.forName(paramString);
        } catch(ClassNotFoundException localClassNotFoundException) { 
        	throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
        }
    }    
    static Class clsGetAdmin(){
        if (administrableClass != null)
        	return administrableClass;
        administrableClass = classForName("net.jini.admin.Administrable");
        return administrableClass;
    	
    }


}
