/*
 * Checked RemoteException subclass whose optional cause is an Exception, which getWrappedException
 * returns.
 */
package com.torvelio.jmx.jini;

import java.rmi.RemoteException;

/**
 * An exception for jini connector exceptions, which is used on the wrapped exception
 */
public class JiniConnectorException
        extends RemoteException {
    public JiniConnectorException() {
        super();
    }

    public JiniConnectorException(String s) {
        super(s);
    }

    public JiniConnectorException(String s, Exception ex) {
        super(s, ex);
    }

    public Exception getWrappedException() {
        // Returns null when built without a cause; the cast holds because the only constructor
        // that takes a cause takes an Exception.
        return (Exception) this.getCause();
    }
}
