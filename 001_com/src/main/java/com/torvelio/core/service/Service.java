package com.torvelio.core.service;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;

/**
 * A remote service (container, space, agent) with an administration object: its remote stubs
 * carry both interfaces, so a client can call <code>getAdmin()</code> on any of them.
 */
public interface Service extends Remote, Administrable
{
    /** declared here too: an RMI stub calls only methods of remote interfaces */
    Object getAdmin() throws RemoteException;
}
