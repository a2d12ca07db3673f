package com.mileren.transport;

/**
 * Holds the protocol adaptor class name, fixed at construction and not overridable; subclasses
 * supply the other ITransportConfig values.
 */
public abstract class AbstractTransportConfigration 
	implements ITransportConfig 
{
	// class name of the protocol adaptor
	// implementation
	private final String _protocolAdaptorClass ;
	
	/**
	 * Create new AbstractTransportConfigration instance.
	 * @param protocolAdaptorClass - class name of the protocol adaptor
	 */
	public AbstractTransportConfigration(String protocolAdaptorClass) {
		_protocolAdaptorClass = protocolAdaptorClass;
	}
	
	/* (non-Javadoc)
	 * @see com.mileren.transport.ITransportConfig#getProtocolAdaptorClass()
	 */
	public final String getProtocolAdaptorClass() {
		return _protocolAdaptorClass;
	}
}
