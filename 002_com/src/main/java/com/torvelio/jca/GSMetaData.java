package com.torvelio.jca;

import javax.resource.spi.ManagedConnectionMetaData;

/**
 * This class hold the meta data informatio about the adapter
 */
public class GSMetaData
        implements ManagedConnectionMetaData {

    /**
     * The constructor create instance by the default *
     */
    public GSMetaData() {
    }

    /**
     * The get the EIS product name.
     *
     * @return The EIS product name
     */
    public String getEISProductName() {
        return "GigaJCA";
    }

    /**
     * The query for product version
     *
     * @return The product version
     */
    public String getEISProductVersion() {
        return "1.0";
    }

    /**
     * The query the maximum allowed connections
     *
     * @return MileRen maximum connections (const) 100
     */
    public int getMaxConnections() {
        // A constant that does not vary with configuration.
        return 100;
    }

    /**
     * The get the user name
     *
     * @return "user"
     */
    public String getUserName() {
        // Always "user", regardless of the factory's configured user name.
        return "user";
    }
}
