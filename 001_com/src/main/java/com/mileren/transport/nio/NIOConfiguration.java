/*
 * Fixes every setting in the constructor except two: the blocking mode, which starts true and
 * changes only through its setter, and the bind port. An export that needs another port takes a
 * clone and sets the port there. The fields declared here are primitives and one String, so a
 * change to the clone leaves this object as it was. toString prints every setting, one per line.
 */
package com.mileren.transport.nio;

import com.mileren.transport.AbstractTransportConfigration;
import com.mileren.transport.GenericExporter;
import com.torvelio.core.IStubHandler;

/**
 * Settings of the LRMI ("NIO") transport, as read by the LRMI stub handler from the space's
 * <code>lrmi-stub-handler.*</code> properties. {@link GenericExporter} listens on the bind host
 * and port; the worker pool, connection pool, multiplexing and slow-consumer values are carried
 * with the configuration and reported by {@link #toString()}.
 */
public class NIOConfiguration extends AbstractTransportConfigration implements Cloneable
{
	private static final long serialVersionUID = 1L;

	private int _minThreads;
	private int _maxThreads;
	private int _maxConnPool;
	private boolean _multiplexConnection;
	/** host name or address to listen on; null for this machine's default host */
	private String _bindHost;
	private int _bindPort;
	private int _threadsQueueSize;
	private int _slowConsumerThroughput;
	private int _slowConsumerLatency;
	private int _slowConsumerRetries;
	/**
	 * Not a constructor argument, so every configuration starts blocking until
	 * setBlockingConnection(false) is called.
	 */
	private boolean _blockingConnection = true;

	public NIOConfiguration(int minThreads, int maxThreads, int maxConnPool, boolean multiplexConnection,
			String bindHost, int bindPort, int threadsQueueSize, int slowConsumerThroughput,
			int slowConsumerLatency, int slowConsumerRetries)
	{
		super(GenericExporter.class.getName());
		_minThreads = minThreads;
		_maxThreads = maxThreads;
		_maxConnPool = maxConnPool;
		_multiplexConnection = multiplexConnection;
		_bindHost = bindHost;
		_bindPort = bindPort;
		_threadsQueueSize = threadsQueueSize;
		_slowConsumerThroughput = slowConsumerThroughput;
		_slowConsumerLatency = slowConsumerLatency;
		_slowConsumerRetries = slowConsumerRetries;
	}

	public String getProtocolName()
	{
		return IStubHandler.NIO_PROTOCOL;
	}

	/**
	 * Reports _maxConnPool; no other pool size is kept.
	 */
	public int getConnectionPoolSize()
	{
		return _maxConnPool;
	}

	public boolean isBlockingConnection()
	{
		return _blockingConnection;
	}

	public void setBlockingConnection(boolean blockingConnection)
	{
		_blockingConnection = blockingConnection;
	}

	public int getSlowConsumerThroughput()
	{
		return _slowConsumerThroughput;
	}

	public int getSlowConsumerLatency()
	{
		return _slowConsumerLatency;
	}

	public int getSlowConsumerRetries()
	{
		return _slowConsumerRetries;
	}

	public String getBindHost()
	{
		return _bindHost;
	}

	public int getBindPort()
	{
		return _bindPort;
	}

	/**
	 * Changes only this object; set it on a clone when one export needs a port different from the
	 * rest.
	 */
	public void setBindPort(int bindPort)
	{
		_bindPort = bindPort;
	}

	/** A copy whose settings can be changed for one export without touching this one. */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// Cannot happen while this class implements Cloneable. InternalError turns the checked
			// exception into an error, so clone need not declare it.
			throw new InternalError(e.toString());
		}
	}

	public String toString()
	{
		return "\nProtocol: " + getProtocolName()
			+ "\nBind host: " + (_bindHost == null ? "<default>" : _bindHost)
			+ "\nBind port: " + _bindPort
			+ "\nMin worker threads: " + _minThreads
			+ "\nMax worker threads: " + _maxThreads
			+ "\nWorker threads queue size: " + _threadsQueueSize
			+ "\nMax pool connections: " + _maxConnPool
			+ "\nMultiplex connection: " + _multiplexConnection
			+ "\nBlocking connection: " + _blockingConnection
			+ "\nSlow consumer throughput: " + _slowConsumerThroughput
			+ "\nSlow consumer latency: " + _slowConsumerLatency
			+ "\nSlow consumer retries: " + _slowConsumerRetries;
	}
}
