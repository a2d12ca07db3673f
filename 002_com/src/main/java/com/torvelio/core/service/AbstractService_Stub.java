/*
 * Client-side RMI stub that sends getAdmin through its inherited RemoteRef, and declares Remote
 * directly as well as Service. The static initializer resolves the getAdmin Method from
 * net.jini.admin.Administrable once, through clsGetAdmin and its cached Class, and every getAdmin
 * call passes that Method to ref.invoke.
 */
package com.torvelio.core.service;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * RMI stub extending java.rmi.server.RemoteStub for the Service interface.
 */

public final class AbstractService_Stub
    extends RemoteStub
    implements Service, Remote
{

    private static final long serialVersionUID = 2;

    private static Method $method_getAdmin_0;

    static Class administrableClass; // cache

    static {
		try {
	    	$method_getAdmin_0 = (administrableClass != null ? administrableClass : clsGetAdmin()).getMethod("getAdmin", new Class[] {});
		} catch (NoSuchMethodException e) {
		    // Turns a missing method into an Error, so loading the stub fails at once instead of
		    // keeping a null Method.
		    throw new NoSuchMethodError(
			"stub class initialization failed");
		}

    
    }

    // constructors
    public AbstractService_Stub(RemoteRef ref) {
	super(ref);
    }

    // methods from remote interfaces

    // implementation of getAdmin()
    public Object getAdmin()
	throws RemoteException
    {
	try {
	    return ref.invoke(this, $method_getAdmin_0, null, -3932229466367774995L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Only RemoteException is declared, so other checked exceptions are wrapped. The catch
	    // order matters, since a catch of Exception placed first would also take the two kinds
	    // rethrown above.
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
        // A Class.forName failure comes out of classForName as NoClassDefFoundError, an Error that
        // needs no throws clause here.
        administrableClass = classForName("net.jini.admin.Administrable");
        return administrableClass;
    	
    }


}
