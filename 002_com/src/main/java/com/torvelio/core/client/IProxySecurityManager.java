/*
 * Security operations of a space proxy: reading its space context, setting a security context for
 * the proxy, for the current thread or for a given space, and checking permission for an operation
 * given as a single char, which returns a SpaceContext.
 */
package com.torvelio.core.client;

import com.torvelio.core.IJSpace;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.SpaceSecurityException;

import java.rmi.RemoteException;

public interface IProxySecurityManager
{
    public SpaceContext getSpaceContext();

    public void setSecurityContext(SecurityContext sctx) throws RemoteException;

    public void setThreadSecurityContext(SecurityContext sctx) throws SpaceSecurityException, RemoteException;

    public void setSecurityContextFor(IJSpace space)  throws SpaceSecurityException, RemoteException;

    public SpaceContext checkPermission(char op)
    throws RemoteException;

}
