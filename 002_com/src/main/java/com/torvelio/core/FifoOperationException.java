package com.torvelio.core;

public class FifoOperationException
        extends DetailedUnusableEntryException {

    /**
     * FifoOperationException Constructor.
     * @param msg the detail message
     */
    protected FifoOperationException(String msg) {
        // Protected, so only subclasses and this package can create instances.
        super(msg);
    }
}
