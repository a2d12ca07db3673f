/*
 * Stand-in for org.cybetro.sql.DatabaseConnection (SQL query tool library, not served by Maven Central):
 * small working replacement written from its callers. A JDBC connection to one space, made through the
 * space JDBC driver the caller passes.
 */
package org.cybetro.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

import com.torvelio.core.IJSpace;

/**
 * Connects driver to space with the URL jdbc:mileren:url:&lt;space URL&gt; and the given properties.
 */
public class DatabaseConnection {

    /** Prefix of the space JDBC driver's URLs. */
    public static final String URL_PREFIX = "jdbc:mileren:url:";

    private final Driver driver;
    private final Properties properties;
    private final IJSpace space;
    private Connection connection;

    public DatabaseConnection(Driver driver, Properties properties, IJSpace space) {
        this.driver = driver;
        this.properties = properties == null ? new Properties() : properties;
        this.space = space;
    }

    /** The JDBC URL of the space. */
    public String getURL() {
        return URL_PREFIX + space.getURL().getURL();
    }

    /** Opens the connection (closing one opened before). */
    public synchronized void gsConnect() throws SQLException {
        close();
        String url = getURL();
        Connection c = driver.connect(url, properties);
        if (c == null)
            throw new SQLException("The driver " + driver.getClass().getName() + " does not accept " + url);
        connection = c;
    }

    /** The open connection, opening it first if needed. */
    public synchronized Connection getConnection() throws SQLException {
        if (connection == null || connection.isClosed())
            gsConnect();
        return connection;
    }

    public IJSpace getSpace() {
        return space;
    }

    public synchronized void close() throws SQLException {
        if (connection != null) {
            Connection c = connection;
            connection = null;
            c.close();
        }
    }

    public String toString() {
        return space == null ? "no space" : space.getName();
    }
}
