package com.mileren.transport;

import com.mileren.config.IConfiguration;

/**
 * Transport settings. The three slow consumer values work together: throughput is the detection
 * threshold, while retries and latency control how long a slow consumer is kept before it is
 * disconnected.
 */
public interface ITransportConfig 
	extends IConfiguration 
{
    public String getProtocolName() ;
	
	// get connection pool size
	public int getConnectionPoolSize() ;
	
	// class name of the protocol adaptor
	// implementation
	public String getProtocolAdaptorClass() ;
	
	/**
	 * @return the blockingConnection
	 */
	public boolean isBlockingConnection();
	
	/**
	 * @return slow consumer throughput
	 */
    public int getSlowConsumerThroughput();
	
	/**
	 * @return in case of slow consumer (based on the throughput indication), 
	 *       latency between detecting a slow comsumer and disconnecting it.
	 */
	public int getSlowConsumerLatency();
	
	/**
	 * @return in case of slow consumer (based on the throughput indication), 
	 *       number of check to perform slow comsumer detection  before disconnecting it.
	 */
	public int getSlowConsumerRetries();
}
