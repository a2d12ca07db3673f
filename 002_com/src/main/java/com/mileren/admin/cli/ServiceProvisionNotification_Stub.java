/*
 * Client-side RMI stub for a ServiceProvisionListener that forwards each listener call through the
 * RemoteRef given to the constructor. The static block looks up the two interface methods once.
 * failed and succeeded pass their Method, boxed arguments and a fixed method hash to ref.invoke,
 * letting runtime and remote exceptions through and wrapping any other checked exception in
 * UnexpectedException.
 */
package com.mileren.admin.cli;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;

public final class ServiceProvisionNotification_Stub
extends RemoteStub
implements ServiceProvisionListener
{
    /**
     * Fixed so that a serialized stub is read back only against a class declaring the same value.
     */
    private static final long serialVersionUID = 2;
    private static Method $method_failed_0;
    private static Method $method_succeeded_1;
    
    static  {
        // Resolving the methods once at class load lets every call reuse them. If either signature
        // is missing from ServiceProvisionListener, class initialization fails with
        // NoSuchMethodError instead of failing at call time.
        try  {
            $method_failed_0 = org.jini.rio.core.ServiceProvisionListener.class.getMethod ( "failed",
                                                                                            new Class[] { org.jini.rio.core.ServiceElement.class,
                                                                                            Boolean.TYPE
                                                                           } );
            $method_succeeded_1 = org.jini.rio.core.ServiceProvisionListener.class.getMethod (
                                                                                               "succeeded",
                                                                                               new Class[] { org.jini.rio.core.ServiceBeanInstance.class
                                                                            } );
        } catch ( NoSuchMethodException e ) {
            throw new NoSuchMethodError ( "stub class initialization failed" );
        }
    }
    public ServiceProvisionNotification_Stub( RemoteRef ref ) {
        super ( ref );
    }
    
    public void failed( ServiceElement serviceelement, boolean flag )
    throws RemoteException {
        try  {
            // The boolean is boxed because invoke takes an Object array; the long is the hash that
            // identifies this remote method, so it must stay paired with this signature.
            ref.invoke ( this, $method_failed_0, new Object[] { serviceelement,
                                                                new Boolean ( flag )
            }, -5611459370981752183L );
        } catch ( RuntimeException e ) {
            throw e;
        } catch ( RemoteException e ) {
            throw e;
        } catch ( Exception e ) {
            // invoke is declared to throw Exception, so checked exceptions the interface does not
            // declare are wrapped to fit the RemoteException-only signature.
            throw new UnexpectedException ( "undeclared checked exception",
                                            e );
        }
    }
    
    public void succeeded( ServiceBeanInstance servicebeaninstance )
    throws RemoteException {
        try  {
            ref.invoke ( this, $method_succeeded_1, new Object[] { servicebeaninstance
            }, -8296182649670967814L );
        } catch ( RuntimeException e ) {
            throw e;
        } catch ( RemoteException e ) {
            throw e;
        } catch ( Exception e ) {
            throw new UnexpectedException ( "undeclared checked exception",
                                            e );
        }
    }
}
