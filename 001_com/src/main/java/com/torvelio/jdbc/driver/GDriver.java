/*
 * Implements java.sql.Driver for the two URL forms described in the class comment. connect checks
 * the prefix and then takes one of two paths. For an ip URL it parses host and port and builds a
 * socket-backed GConnection. For a url URL it takes a space from the connection properties or from
 * SpaceFinder and wraps it in an embedded QueryProcessor inside a GConnection. acceptsURL is the
 * single test for both prefixes, and the static block registers one instance with DriverManager
 * when the class loads.
 */
package com.torvelio.jdbc.driver;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.FinderException;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.jdbc.QueryProcessor;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JDBC driver over a space. Two URL forms:
 * <ul>
 * <li><code>jdbc:mileren:url:&lt;space url&gt;</code>, e.g.
 * <code>jdbc:mileren:url:rmi://localhost:10098/mySpace_container/mySpace</code> or
 * <code>jdbc:mileren:url:/./mySpace</code>: the space is found with SpaceFinder and the
 * connection runs its statements on a query processor of its own, embedded in this JVM;</li>
 * <li><code>jdbc:mileren:ip:&lt;host&gt;:&lt;port&gt;</code>: the connection sends its statements
 * over a socket to a stand-alone query processor (QueryProcessor.main), which works on the space
 * of its SPACE_URL.</li>
 * </ul>
 * Other URLs are left to other drivers. Loading the class registers a driver with DriverManager.
 */
public class GDriver implements Driver {

	public static final String URL_PREFIX = "jdbc:mileren:url:";
	public static final String IP_URL_PREFIX = "jdbc:mileren:ip:";
	/** Connection property: a space (IJSpace) the caller holds, used in place of finding the URL's. */
	public static final String SPACE_PROPERTY = "space";

	private static Logger logger = Logger.getLogger("com.mileren.persistent");

	static {
		try {
			// A failed registration is logged, not thrown, so loading the class never fails
			// because of it; the driver is then simply absent from DriverManager.
			DriverManager.registerDriver(new GDriver());
		} catch (SQLException e) {
			if (logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, "Failed to register the space JDBC driver", e);
		}
	}

	public Connection connect(String url, Properties info) throws SQLException {
		// Returning null instead of throwing lets DriverManager go on to other drivers for URLs
		// this driver does not take.
		if (!acceptsURL(url))
			return null;

		if (url.startsWith(IP_URL_PREFIX)) {
			String address = url.substring(IP_URL_PREFIX.length());
			// The last colon splits host from port, so localhost:7001 gives host localhost and
			// port 7001; no colon (-1) or a colon at position 0 (empty host) is handled like an
			// unparsable port.
			int colon = address.lastIndexOf(':');
			try {
				if (colon <= 0)
					throw new NumberFormatException("no port");
				return new GConnection(url, address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
			} catch (NumberFormatException e) {
				throw new SQLException("Invalid query processor address <" + address + "> in " + url
						+ ", expected " + IP_URL_PREFIX + "<host>:<port>", "08001");
			}
		}

		String spaceUrl = url.substring(URL_PREFIX.length());
		// A space held in the properties wins, and SpaceFinder is then never called; spaceUrl is
		// still used in the error messages.
		IJSpace space = info == null ? null : (IJSpace) info.get(SPACE_PROPERTY);
		try {
			if (space == null)
				space = (IJSpace) SpaceFinder.find(spaceUrl);
		} catch (FinderException e) {
			SQLException se = new SQLException("Failed to find space <" + spaceUrl + ">: " + e.getMessage(), "08001");
			se.initCause(e);
			throw se;
		}
		// Also covers SpaceFinder returning null without throwing, so a connection is never built
		// on a null space.
		if (space == null)
			throw new SQLException("No space found at <" + spaceUrl + ">", "08001");
		return new GConnection(url, new QueryProcessor(null, space, true));
	}

	public boolean acceptsURL(String url) throws SQLException {
		return url != null && (url.startsWith(URL_PREFIX) || url.startsWith(IP_URL_PREFIX));
	}

	/**
	 * The URL says all the driver needs; it offers no properties (a held space is no string to prompt for).
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	/**
	 * The driver does not pass the JDBC compliance tests (no database metadata, no callable
	 * statements).
	 */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() {
		return logger;
	}
}
