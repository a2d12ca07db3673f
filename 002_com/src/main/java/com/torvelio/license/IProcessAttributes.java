package com.torvelio.license;

import java.net.UnknownHostException;

/**
 * Supplies the process attributes used when verifying a license key.
 */
public interface IProcessAttributes {
    /**
     * @return the hosts name.
     * @throws UnknownHostException
     */
    String getHostName() throws UnknownHostException;

    /**
     * @return the license version string.
     */
    String getVersion();

    /**
     * @return the current time in long.
     */
    long getCurrentTime();

}
