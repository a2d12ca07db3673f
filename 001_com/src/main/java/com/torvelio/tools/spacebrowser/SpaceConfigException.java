/*
 * Checked exception for space configuration errors, offering every standard combination of message
 * and cause.
 */
package com.torvelio.tools.spacebrowser;

public class SpaceConfigException extends Exception {
    public SpaceConfigException() {
        super();
    }

    public SpaceConfigException(String msg) {
        super(msg);
    }

    public SpaceConfigException(String msg, Throwable t) {
        super(msg, t);
    }

    public SpaceConfigException(Throwable t) {
        super(t);
    }
}
