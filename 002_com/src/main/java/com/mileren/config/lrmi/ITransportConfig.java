package com.mileren.config.lrmi;

import com.mileren.config.IConfiguration;

/**
 * Configuration interface for transport configuration;
 * User can add new connection protocol, custom protocol template 
 * and all its parameters can be found here.
 *
 */
public interface ITransportConfig extends IConfiguration{

    /**
     * Get the protocol name represented by this configuration
     */
    String getProtocolName();
    
    /**
     * Get the number of connections allowed for a resource.
     */
    public int getConnectionPoolSize();
    
    /**
     * Get the client side protocol adaptor class.
     */
    String getProtocolAdaptorClass();
    
    /**
     * True if connection is blocking.
     */
    boolean isBlockingConnection();
    
    /**
     * Get the slow consumer throughput limit.
     */
    int getSlowConsumerThroughput();
    
    /**
     * Get the slow consumer latency.
     */
    int getSlowConsumerLatency();

    /**
     * Get the slow consumer retries
     */
    int getSlowConsumerRetries();

  }
