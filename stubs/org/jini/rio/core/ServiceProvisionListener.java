/*
 * Stand-in for org.jini.rio.core.ServiceProvisionListener (Rio; the old org.jini.rio packages are not
 * served by Maven Central): small working replacement written from its callers (the RMI stub
 * com.mileren.admin.cli.ServiceProvisionNotification_Stub). Remote callback for deployment results.
 */
package org.jini.rio.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/** Told by a provisioning service whether a service it was asked to deploy has started. */
public interface ServiceProvisionListener extends Remote {

    /** The service described by element could not be provisioned; resubmitted tells whether it will be tried again. */
    void failed(ServiceElement element, boolean resubmitted) throws RemoteException;

    /** An instance of the service was provisioned. */
    void succeeded(ServiceBeanInstance instance) throws RemoteException;
}
