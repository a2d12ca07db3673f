package com.torvelio.core;

public class FifoException
        extends Exception {
    /**
     * Return a string representation of FifoException object .
     * @return object representation in string format
     */
    public String toString() {
        // Delegates unchanged, giving the class name and the detail message, if any.
        return super.toString();
    }
}
