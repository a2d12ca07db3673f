/*
 * Gives a configurable service its configuration, a random Uuid made once per instance, and a
 * remote admin exported on first request whose destroy calls back into this object. destroy runs
 * three steps in a fixed order: it leaves lookup through the subclass's JoinManager, calls the
 * subclass's shutdown, then unregisters from the starter's LifeCycle. Subclasses supply the
 * configuration component, the join manager and shutdown.
 */
package com.torvelio.core.service;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.start.LifeCycle;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.JoinManager;

/**
 * Base of a service started by the service starter from a Jini configuration: keeps the
 * configuration, the service's Uuid (its lookup ServiceID) and the LifeCycle it unregisters from
 * when destroyed, and gives the administration object (join and destroy) of the service.
 */
public abstract class AbstractService implements Service
{
    private static final Logger logger = Logger.getLogger("com.mileren.start");

    /** the configuration this service was started with */
    protected final Configuration config;

    /** the service starter's life cycle, or null */
    protected final LifeCycle lifeCycle;

    /**
     * Generated once when the object is built, so each new instance gets its own random id.
     */
    private final Uuid uuid = UuidFactory.generate();

    /** exported administration object, created on first getAdmin() */
    private Remote adminStub;

    /**
     * @param configOptions the configuration file and overrides the service starter passes
     * @param config        the configuration already read, or null to read it from configOptions
     * @param lifeCycle     the service starter's life cycle, or null
     */
    public AbstractService(String[] configOptions, Configuration config, LifeCycle lifeCycle)
            throws ConfigurationException
    {
        // Without a given configuration it is read from configOptions with the class loader of the
        // concrete subclass, since getClass gives the runtime class; a ConfigurationException from
        // that read escapes the constructor.
        this.config = config != null ? config
                : ConfigurationProvider.getInstance(configOptions, getClass().getClassLoader());
        this.lifeCycle = lifeCycle;
    }

    /**
     * @return the entry <code>name</code> of the component, or the default when the configuration
     *         has none
     */
    public Object getConfigEntry(Configuration config, String component, String name, Class type, Object defaultValue)
            throws ConfigurationException
    {
        // Reads from the configuration passed in, not from this.config, so the caller chooses
        // which one to query.
        return config.getEntry(component, name, type, defaultValue);
    }

    /** @return the Uuid of this service, the lookup ServiceID is made from */
    public Uuid getUuid()
    {
        return uuid;
    }

    /** @return the configuration component of this service */
    public abstract String getConfigComponent();

    /** @return the join manager of the service's lookup registration, or null */
    public abstract JoinManager getJoinManager();

    /** Stops the service (called by destroy). */
    public abstract void shutdown();

    /**
     * Destroys the service: leaves the lookup services, shuts it down and unregisters it from the
     * service starter.
     */
    public void destroy()
    {
        JoinManager joinManager = getJoinManager();
        // Null when the subclass has no join manager, and then this step is skipped.
        if (joinManager != null)
            joinManager.terminate();
        // Runs after the join manager is terminated, so the service leaves lookup before it stops
        // serving.
        shutdown();
        if (lifeCycle != null)
            lifeCycle.unregister(this);
    }

    public synchronized Object getAdmin() throws RemoteException
    {
        // The method is synchronized, so concurrent first calls export only one admin; later calls
        // reuse the stored stub.
        if (adminStub == null)
        {
            ServiceAdminImpl admin = new ServiceAdminImpl(getJoinManager(), new DestroyAdmin()
            {
                public void destroy()
                {
                    // Delegates to the outer destroy, so a remote destroy runs the same three
                    // steps as a local one.
                    AbstractService.this.destroy();
                }
            });
            try
            {
                // Port 0 lets the system choose a free port for the exported admin.
                adminStub = new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory()).export(admin);
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "Failed to export the service admin", e);
                // adminStub stays null after a failure, so the next getAdmin tries the export
                // again.
                throw new RemoteException("Failed to export the service admin", e);
            }
        }
        // A new proxy wraps the same stub on every call.
        return new ServiceAdminProxy((ServiceAdmin) adminStub);
    }
}
