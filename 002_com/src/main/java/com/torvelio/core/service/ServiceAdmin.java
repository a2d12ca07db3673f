package com.torvelio.core.service;

import com.sun.jini.admin.DestroyAdmin;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.JoinAdmin;

/**
 * ServiceAdmin interface which combines DestroyAdmin & JoinAdmin.
 */

public interface ServiceAdmin
    extends Remote, DestroyAdmin, JoinAdmin
{
    /** declared here too: an RMI stub calls only methods of remote interfaces */
    void destroy() throws RemoteException;

    /** declared here too, for the same reason (the browser and the shell read the groups) */
    String[] getLookupGroups() throws RemoteException;
}
