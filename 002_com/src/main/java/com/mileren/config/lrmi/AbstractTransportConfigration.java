/*
 * Base for transport configurations that fixes the client-side protocol adaptor class name at
 * construction; subclasses supply the other ITransportConfig values, such as protocol name and
 * pool size.
 */
package com.mileren.config.lrmi;

/**
 * Abstact class for transport configuration;
 *
 *
 */
public abstract class AbstractTransportConfigration implements ITransportConfig {

    private final String _protocolAdaptorClass;

    public AbstractTransportConfigration(String protocolAdaptorClass) {
        this._protocolAdaptorClass = protocolAdaptorClass;
    }

    /* (non-Javadoc)
     * @see com.mileren.config.lrmi.ITransportConfig#getProtocolAdaptorClass()
     */
    final public  String getProtocolAdaptorClass() {
        return _protocolAdaptorClass;
    }

}
