/*
 * Keeps two tables guarded by this object's lock, which export and unexport hold. One maps bind
 * addresses to listen endpoints. The other maps exported objects, compared by identity rather than
 * equals, to the exporter and stub made for them; unexport needs that record because a stub is
 * withdrawn through the exporter that made it. isExported reads neither table, so it takes no
 * lock. Endpoints are never removed, so an address keeps its endpoint after its last object is
 * unexported.
 */
package com.mileren.transport;

import com.mileren.transport.nio.NIOConfiguration;

import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.jini.export.Exporter;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicInvocationHandler;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.ServerEndpoint;
import net.jini.jeri.tcp.TcpServerEndpoint;

/**
 * Exports remote objects over the LRMI transport: Jini ERI calls multiplexed over TCP
 * connections to the bind host and port of a {@link NIOConfiguration}. The stub of an object is
 * a dynamic proxy of its remote interfaces. All objects exported on one bind address share one
 * listening socket (port 0: a free port chosen at the first export). Exporting an object again
 * gives the stub of its first export; a stub given to export is returned as is.
 * <p>The calls of this transport always block on their connection: a configuration whose
 * blocking mode is off (slow-consumer listeners) is exported the same way, and no slow consumer
 * is detected or disconnected.
 */
public class GenericExporter
{
	private final NIOConfiguration _config;

	/** bind address ("host:port") -> its listen endpoint */
	private final Map _endpoints = new HashMap();

	/** exported object -> its Exported record */
	private final Map _exported = new IdentityHashMap();

	private static final class Exported
	{
		final Exporter exporter;
		final Remote stub;

		Exported(Exporter exporter, Remote stub)
		{
			this.exporter = exporter;
			this.stub = stub;
		}
	}

	/**
	 * @param config the configuration of the objects this exporter exports; its bind host and
	 *               port are where they are reached
	 */
	public GenericExporter(NIOConfiguration config)
	{
		_config = config;
	}

	/**
	 * Exports the object, listening on the bind address of the given configuration (this
	 * exporter's own when null).
	 *
	 * @return the stub of the object
	 */
	public synchronized Remote export(Remote impl, NIOConfiguration config) throws RemoteException
	{
		// Any proxy of this transport passes this test, including one exported by another
		// GenericExporter, and it is returned before the identity lookup.
		if (isExported(impl))
			return impl;

		Exported exported = (Exported) _exported.get(impl);
		// On a repeat export the config argument is ignored, so the object stays on the endpoint
		// of its first export.
		if (exported != null)
			return exported.stub;

		// If export throws ExportException nothing is recorded, though the endpoint stays cached
		// in _endpoints.
		Exporter exporter = new BasicJeriExporter(getEndpoint(config != null ? config : _config),
				new BasicILFactory());
		Remote stub = exporter.export(impl);
		_exported.put(impl, new Exported(exporter, stub));
		return stub;
	}

	/**
	 * Unexports an object this exporter exported.
	 *
	 * @param force whether to unexport while calls to the object are in progress
	 * @return false when calls were in progress and force is false: the object stays exported
	 * @throws NoSuchObjectException if this exporter does not export the object
	 */
	public synchronized boolean unexport(Remote impl, boolean force) throws RemoteException
	{
		Exported exported = (Exported) _exported.get(impl);
		if (exported == null)
			throw new NoSuchObjectException("object not exported: " + impl);

		// On true the record is dropped, so a later export builds a new exporter and stub; on
		// false the record is kept and the call can be retried.
		boolean unexported = exported.exporter.unexport(force);
		if (unexported)
			_exported.remove(impl);
		return unexported;
	}

	/**
	 * @return whether the object is a stub of this transport
	 */
	public boolean isExported(Object obj)
	{
		return obj != null && Proxy.isProxyClass(obj.getClass())
				&& Proxy.getInvocationHandler(obj) instanceof BasicInvocationHandler;
	}

	private ServerEndpoint getEndpoint(NIOConfiguration config)
	{
		// The key is built from text, so a null host with port 0 gives "null:0". Configurations
		// that share host and port share one endpoint whatever their other settings.
		String address = config.getBindHost() + ":" + config.getBindPort();
		ServerEndpoint endpoint = (ServerEndpoint) _endpoints.get(address);
		if (endpoint == null)
		{
			endpoint = TcpServerEndpoint.getInstance(config.getBindHost(), config.getBindPort());
			_endpoints.put(address, endpoint);
		}
		return endpoint;
	}
}
