/*
 * Reads a server port and a client port for a space from its properties, then exports remote
 * objects over RMI on a bind port. init must run first: it parses both ports (default 0) and sets
 * the bind port to the server port, while a deserialized copy switches the bind port to the client
 * port instead. exportObject reuses the existing stub when the object is already exported and
 * otherwise exports it. unexportObject and isStub wrap the standard RMI calls.
 */
package com.torvelio.core;

import com.torvelio.kernel.log.JProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StubHandler controls the export/unexport of an object. It provides isStub operation.
 *
 */

public class StubHandlerImpl implements IStubHandler {
    final static private long serialVersionUID = 2L;
    private final static Logger _logger = Logger.getLogger("com.mileren.lrmi");
    private int _spacePort;
    private int _clientPort;
    private int _bindPort;

    public void init(String spaceUrl) {
        // Integer.parseInt throws NumberFormatException for a non-numeric property, and port 0
        // lets RMI pick any free port.
        _spacePort = Integer.parseInt(JProperties.getSpaceProperty(spaceUrl, "lrmi-stub-handler.server-port", "0"));
        _clientPort = Integer.parseInt(JProperties.getSpaceProperty(spaceUrl, "lrmi-stub-handler.client-port", "0"));
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Space [" + spaceUrl + "] initialized " + this.getClass()
                    + " with the following configuration: " + "\nProtocol: RMI"
                    + "\nServerPort: " + _spacePort + "\nClientPort: "
                    + _clientPort);
        }
        _bindPort = _spacePort;
    }


    //	Generates a stub object for the remote object if not exists.
    public Remote exportObject(Remote impl)
            throws RemoteException {
        // Locking on this makes the stub lookup and the export one step, so two threads cannot
        // both find no stub and then both export the same object.
        synchronized (this) {
            try {
                // toStub throws NoSuchObjectException when impl is not exported yet; that case
                // falls through to the export below.
                return RemoteObject.toStub(impl);
            } catch (NoSuchObjectException ex) {
            }

            return UnicastRemoteObject.exportObject(impl, _bindPort);
        }
    }

    public void unexportObject(Remote impl, boolean force)
            throws RemoteException {
        UnicastRemoteObject.unexportObject(impl, force);
    }

    public boolean isStub(Remote obj) {
        // Only instances of RemoteStub count, so a stub of any other class yields false.
        return obj instanceof RemoteStub;
    }

    public String getProtocolName() {
        return "RMI";
    }

    /**
     * Default serialization writes all three ports, including the current bind port, which
     * readObject then replaces.
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        //Deserialized copies export on the client port
        this._bindPort = _clientPort;
    }
}
