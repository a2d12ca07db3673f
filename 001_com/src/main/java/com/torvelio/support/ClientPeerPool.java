/*
 * Hands out ClientPeer connections to one URL, reusing up to config.getConnectionPoolSize() of
 * them held in an array. getPeer claims a stored peer, or else creates, initialises and connects a
 * new one, and stores it only while the shared counter is below the pool size. releasePeer clears
 * the in-use mark and disconnects peers that were not stored.
 */
package com.torvelio.support;

import com.mileren.transport.ITransportConfig;
import com.torvelio.kernel.lrmi.ClientPeer;
import com.torvelio.kernel.lrmi.ProtocolAdapter;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

public class ClientPeerPool {
	private final ClientPeer[] pool;
	private final int poolSize;
	private final AtomicInteger connectionCount;

	private final ProtocolAdapter protocolAdapter;
	private final String url;
	private boolean poolFull = false;
	private final ITransportConfig config;

	public ClientPeerPool(ProtocolAdapter protocolAdapter,
			ITransportConfig config, String url) {

		poolSize = config.getConnectionPoolSize();

		if (poolSize <= 0)
			throw new IllegalArgumentException(
					"Max connection pool can't be less or equals zero.");

		this.protocolAdapter = protocolAdapter;
		this.config = config;
		this.url = url;
		this.connectionCount = new AtomicInteger(0);
		this.pool = new ClientPeer[poolSize];
	}

	public ClientPeer getPeer() throws RemoteException, MalformedURLException {
		ClientPeer connection = null;
		int i = 0;
		// A slot is chosen when it is empty or when compareAndSetInUse(true) on its peer returns
		// true; if no slot qualifies, i ends at poolSize.
		do {
			connection = pool[i];
			if (connection == null || connection.compareAndSetInUse(true)) {
				break;
			}
			i++;
		} while (i < poolSize);

		if (connection == null || i >= poolSize) {
			connection = protocolAdapter.getClientPeer();
			connection.init(config);
			connection.connect(url);

			connection.setUsed(true);

			if (!poolFull) {
				// The store index comes from the counter, not from the scan; with poolSize 2 the
				// third new peer sets poolFull and stays unpooled.
				i = connectionCount.getAndIncrement();

				if (i < poolSize) {
					connection.setFromPool();
					pool[i] = connection;
				} else {
					poolFull = true;
				}
			}
		}

		return connection;
	}

	public void releasePeer(ClientPeer peer) {
		if (!peer.isFromPool()) {
			try {
				peer.disconnect();
			} catch (RemoteException ignored) {
			}
		}

		peer.setUsed(false);
	}

}
