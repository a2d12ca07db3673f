/*
 * Implements the administration of one service on the server side. destroy() hands off to the
 * given DestroyAdmin. Every lookup method reaches the JoinManager through getJoinManager(), and
 * the group and locator methods go on to the JoinManager's discovery manager. A null JoinManager
 * makes all lookup methods fail with RemoteException but leaves destroy() working. Failures are
 * reported as RemoteException, the one checked exception the admin methods declare.
 */
package com.torvelio.core.service;

import com.sun.jini.admin.DestroyAdmin;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.DiscoveryLocatorManagement;
import net.jini.discovery.DiscoveryManagement;
import net.jini.lookup.JoinManager;

/**
 * Server side of the administration of a service: its lookup registration (the attributes,
 * groups and locators of its JoinManager) and its destruction.
 */
public class ServiceAdminImpl implements ServiceAdmin
{
    private final JoinManager joinManager;
    private final DestroyAdmin destroyer;

    /**
     * @param joinManager the service's lookup registration, or null when it is not registered
     * @param destroyer   what destroy() does
     */
    public ServiceAdminImpl(JoinManager joinManager, DestroyAdmin destroyer)
    {
        this.joinManager = joinManager;
        this.destroyer = destroyer;
    }

    /** @return the join manager the join admin methods work on */
    protected JoinManager getJoinManager() throws RemoteException
    {
        // Every attribute, group and locator method passes through here, so an unregistered
        // service answers all of them with this RemoteException instead of a NullPointerException.
        if (joinManager == null)
            throw new RemoteException("The service is not registered with a lookup service");
        return joinManager;
    }

    private DiscoveryManagement getDiscoveryManager() throws RemoteException
    {
        return getJoinManager().getDiscoveryManager();
    }

    private DiscoveryGroupManagement getGroupManager() throws RemoteException
    {
        DiscoveryManagement dm = getDiscoveryManager();
        // The discovery manager is only typed as DiscoveryManagement, and the group calls need the
        // narrower interface. It is tested before the cast, so a mismatch is a RemoteException
        // rather than a ClassCastException.
        if (!(dm instanceof DiscoveryGroupManagement))
            throw new RemoteException("The service's discovery manager does not manage groups");
        return (DiscoveryGroupManagement) dm;
    }

    private DiscoveryLocatorManagement getLocatorManager() throws RemoteException
    {
        DiscoveryManagement dm = getDiscoveryManager();
        if (!(dm instanceof DiscoveryLocatorManagement))
            throw new RemoteException("The service's discovery manager does not manage locators");
        return (DiscoveryLocatorManagement) dm;
    }

    public void destroy() throws RemoteException
    {
        destroyer.destroy();
    }

    public Entry[] getLookupAttributes() throws RemoteException
    {
        return getJoinManager().getAttributes();
    }

    public void addLookupAttributes(Entry[] attrSets) throws RemoteException
    {
        // The true argument has the JoinManager check the attributes against ServiceControlled, so
        // a remote admin cannot add attributes that only the service itself may set.
        getJoinManager().addAttributes(attrSets, true);
    }

    public void modifyLookupAttributes(Entry[] attrSetTemplates, Entry[] attrSets) throws RemoteException
    {
        // Same ServiceControlled check as in addLookupAttributes.
        getJoinManager().modifyAttributes(attrSetTemplates, attrSets, true);
    }

    public String[] getLookupGroups() throws RemoteException
    {
        return getGroupManager().getGroups();
    }

    public void addLookupGroups(String[] groups) throws RemoteException
    {
        try
        {
            // addGroups and setGroups may throw IOException. It is wrapped with its cause so the
            // caller still sees a RemoteException.
            getGroupManager().addGroups(groups);
        }
        catch (java.io.IOException e)
        {
            throw new RemoteException("Failed to add lookup groups", e);
        }
    }

    public void removeLookupGroups(String[] groups) throws RemoteException
    {
        // Unlike add and set, removeGroups declares no IOException, so nothing needs wrapping.
        getGroupManager().removeGroups(groups);
    }

    public void setLookupGroups(String[] groups) throws RemoteException
    {
        try
        {
            getGroupManager().setGroups(groups);
        }
        catch (java.io.IOException e)
        {
            throw new RemoteException("Failed to set lookup groups", e);
        }
    }

    public LookupLocator[] getLookupLocators() throws RemoteException
    {
        return getLocatorManager().getLocators();
    }

    public void addLookupLocators(LookupLocator[] locators) throws RemoteException
    {
        getLocatorManager().addLocators(locators);
    }

    public void removeLookupLocators(LookupLocator[] locators) throws RemoteException
    {
        getLocatorManager().removeLocators(locators);
    }

    public void setLookupLocators(LookupLocator[] locators) throws RemoteException
    {
        getLocatorManager().setLocators(locators);
    }
}
