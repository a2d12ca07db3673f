/*
 * Exports itself in the constructor so a provisioning service can call it remotely, then prints
 * each result to standard output. The exporter is read from the configuration under GS.COMPONENT
 * and falls back to a new JrmpExporter. If the lookup or the export throws, no listener is
 * created. Callbacks arrive on the exporter's threads, so these prints can interleave with the
 * shell's own output.
 */
package com.mileren.admin.cli;

import java.rmi.RemoteException;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.export.Exporter;
import net.jini.jrmp.JrmpExporter;

import org.jini.rio.core.ServiceBeanInstance;
import org.jini.rio.core.ServiceElement;
import org.jini.rio.core.ServiceProvisionListener;

/**
 * The shell's listener for deployment results: a provisioning service calls it back when a
 * service it deploys has started or failed, and the result is printed. Exported when created,
 * by the exporter configured as com.mileren.admin.cli.serviceProvisionExporter (JRMP by default).
 */
public class ServiceProvisionNotification implements ServiceProvisionListener {
    public ServiceProvisionNotification(Configuration config)
            throws ConfigurationException, RemoteException {
        Exporter exporter = (Exporter) config.getEntry(GS.COMPONENT,
                "serviceProvisionExporter",
                Exporter.class,
                new JrmpExporter());
        exporter.export(this);
    }

    public void failed(ServiceElement element, boolean resubmitted) {
        System.out.println("Provision failed for [" + element + "]" +
                (resubmitted ? ", it will be resubmitted" : ""));
    }

    public void succeeded(ServiceBeanInstance instance) {
        System.out.println("Provisioned [" + instance + "]");
    }
}
