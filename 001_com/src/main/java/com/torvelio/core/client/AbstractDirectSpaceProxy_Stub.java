/*
 * RMI stub whose getAdmin forwards through the remote reference. The static block looks up
 * Administrable.getAdmin once, and class loading fails if that lookup fails. Runtime and remote
 * exceptions reach the caller unchanged, and other checked exceptions are wrapped in
 * UnexpectedException.
 */
package com.torvelio.core.client;

import com.torvelio.core.service.Service;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class AbstractDirectSpaceProxy_Stub
    extends RemoteStub
    implements Service 
{
    private static final long serialVersionUID = 2L;
    
    private static Method $method_getAdmin_0;
    
    //class cache
    public static Class administrableClass;
    
    static {
        try {
	    // A class already cached in administrableClass is reused; otherwise classForName loads it.
	    $method_getAdmin_0 =
		(administrableClass != null ? administrableClass :
		 (administrableClass = classForName("net.jini.admin.Administrable"))).getMethod("getAdmin", new Class[] {});
	} catch (NoSuchMethodException e) {
	    throw new NoSuchMethodError("stub class initialization failed");
	}
    }


    // constructors
    public AbstractDirectSpaceProxy_Stub(RemoteRef ref) {
	super(ref);
    }
    
    /**
     * Loads the named class, turning a ClassNotFoundException
     * into a NoClassDefFoundError.
     */
    public static Class classForName(String name) {
        try {
	    return Class.forName(name);
        } catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
        }
    }


    
    // remote methods
    public Object getAdmin()
        throws RemoteException {
        try {
            // The call passes no arguments, and the fixed long identifies the method to the remote
            // side.
            Object $result = ref.invoke(this, $method_getAdmin_0, null, -3932229466367774995L);
            return $result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
        
}
