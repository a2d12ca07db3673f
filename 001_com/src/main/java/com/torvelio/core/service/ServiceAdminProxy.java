/*
 * Forwards each admin call unchanged to the ServiceAdmin it wraps and returns its result, so a
 * client holding this serializable object works with the remote administration through one plain
 * interface. It keeps no state besides the wrapped reference and adds no checks. Arguments,
 * results and exceptions, including the RemoteException of a failed remote call, pass through as
 * they are.
 */
package com.torvelio.core.service;

import java.io.Serializable;
import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;

/**
 * Client side of a service's administration: sent to the client in place of the remote
 * administration object, it forwards every call to it.
 */
public class ServiceAdminProxy implements ServiceAdmin, Serializable
{
    /**
     * Fixed, so that a proxy serialized by the server can be read by a client built from the same
     * class, as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /** the exported administration object */
    protected final ServiceAdmin admin;

    public ServiceAdminProxy(ServiceAdmin admin)
    {
        // Kept as given; a null admin is not rejected here and only fails on the first forwarded
        // call.
        this.admin = admin;
    }

    public void destroy() throws RemoteException
    {
        admin.destroy();
    }

    public Entry[] getLookupAttributes() throws RemoteException
    {
        return admin.getLookupAttributes();
    }

    public void addLookupAttributes(Entry[] attrSets) throws RemoteException
    {
        admin.addLookupAttributes(attrSets);
    }

    public void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) throws RemoteException
    {
        admin.modifyLookupAttributes(attrSetTemplates, attrSets);
    }

    public String[] getLookupGroups() throws RemoteException
    {
        return admin.getLookupGroups();
    }

    public void addLookupGroups(String[] groups) throws RemoteException
    {
        admin.addLookupGroups(groups);
    }

    public void removeLookupGroups(String[] groups) throws RemoteException
    {
        admin.removeLookupGroups(groups);
    }

    public void setLookupGroups(String[] groups) throws RemoteException
    {
        admin.setLookupGroups(groups);
    }

    public LookupLocator[] getLookupLocators() throws RemoteException
    {
        return admin.getLookupLocators();
    }

    public void addLookupLocators(LookupLocator[] locators) throws RemoteException
    {
        admin.addLookupLocators(locators);
    }

    public void removeLookupLocators(LookupLocator[] locators) throws RemoteException
    {
        admin.removeLookupLocators(locators);
    }

    public void setLookupLocators(LookupLocator[] locators) throws RemoteException
    {
        admin.setLookupLocators(locators);
    }
}
