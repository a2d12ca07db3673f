/*
 * Runs one SQL statement against a space through a JDBC driver, taking the space url and the query
 * from parsed options. Connections are opened with a fixed prefix before the url and kept per url
 * for the life of the instance, so repeated runs on one url reuse them; each statement is closed
 * after its run. A query starting with select is printed as a text table, and any other statement
 * goes to executeUpdate. The table is built by padColumnName, makeDashes and padValue, which share
 * one width rule based on display size, maxColumnWidth and the column name.
 */
package com.mileren.admin.cli;

import com.torvelio.jdbc.driver.GConnection;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.BufferedReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpaceSQL implements GS.OptionHandler, Constants {
    private static Logger logger = Logger.getLogger("com.mileren.admin");
    private OptionHandler optionHandler;
    public static final String OPERATION_NAME = "sql";

    /**
     * Loaded by name in the constructor. Under the usual JDBC convention that load registers the
     * driver, so DriverManager.getConnection can resolve URL_PREFIX urls.
     */
    private static final String DRIVER_CLASS_NAME = "com.torvelio.jdbc.driver.GDriver";
    private static final String URL_PREFIX = "jdbc:mileren:url:";
    /**
     * Holds the result set of the most recent select and is reassigned on each select run.
     */
    private ResultSet resultSet;
    /**
     * Upper bound on printed column width in the three padding methods; 0 means no bound.
     */
    private int maxColumnWidth;
    // connections cached per space url
    private Map connections = new HashMap();

    public SpaceSQL() {
        // Option names accepted by this command; for multispace only its presence matters.
        String[] names = new String[]{"h", "help", "url", "query", "multispace"};
        optionHandler = new OptionHandler(Formatter.fromArray(names));

        try {
            Class.forName(DRIVER_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            System.out.println("Unable to initialize " + DRIVER_CLASS_NAME + " class.");
            logger.log(Level.SEVERE, e.toString(), e);
        }
    }

    public String getUsage() {
        StringBuffer result = new StringBuffer();
        result.append("\n*****************************************************\n\n");
        result.append("Usage: space sql [options] query \n");
        result.append("options:\n");
        result.append("\t-h/-help    prints help\n");
        result.append("\t-url    space url, mandatory option\n");
        result.append("\t-query  query that will be run on the space, mandatory option\n");
        result.append("\t-multispace  indicates if this query will be multi space, by default query is single space\n");
        result.append("Usage example: ");
        result.append("\tspace sql url rmi://localhost:10098/myCache_container/myCache " +
                "query select uid,* from com.torvelio.examples.benchmark.messages.Message WHERE rownum<1000\n");
        result.append("\n*****************************************************\n");

        return result.toString();
    }

    public String process(String commandArgs, BufferedReader reader) {
        Statement stmnt = null;
        try {
            // Checks run in this order: help, then the presence of url and query, then that their
            // values are not empty. An empty value prints a message and returns an empty string
            // rather than the usage text.
            Map options = optionHandler.getOptions(commandArgs);
            if (options.containsKey("h") || options.containsKey("help")) {
                return getUsage();
            } else if (!options.containsKey("url")) {
                CLIUtilities.printMissingParameterMessage("url");
                return getUsage();
            } else if (!options.containsKey("query")) {
                CLIUtilities.printMissingParameterMessage("query");
                return getUsage();
            } else {
                String url = (String) options.get("url");
                if (JSpaceUtilities.isEmpty(url, true)) {
                    CLIUtilities.printMissingValueMessage("url");
                    return "";
                }

                String query = (String) options.get("query");
                if (JSpaceUtilities.isEmpty(query, true)) {
                    CLIUtilities.printMissingValueMessage("query");
                    return "";
                } else {
                    System.out.println("Query:" + query);

                    // Auto-commit is set only when a connection is first opened. If getConnection
                    // throws, nothing is cached and the next run tries again.
                    Connection con = (Connection) connections.get(url);

                    if (con == null) {
                        con = DriverManager.getConnection(URL_PREFIX + url);
                        connections.put(url, con);
                        con.setAutoCommit(true);
                    }
                    stmnt = con.createStatement();

                    // The flag is set on every run because a cached connection keeps the value
                    // from its previous query. The cast requires the driver to return a
                    // GConnection; otherwise the ClassCastException lands in the catch below.
                    if (options.containsKey("multispace"))
                        ((GConnection) con).setUseSingleSpace(false);
                    else ((GConnection) con).setUseSingleSpace(true);

                    // Only a query starting with "select" (any case, after leading whitespace) is
                    // read back as a result set. Every other query goes to executeUpdate.
                    if (query.trim().regionMatches(true, 0, "select", 0, 6)) {
                        resultSet = stmnt.executeQuery(query);
                        printResultSet(resultSet);
                    } else {
                        stmnt.executeUpdate(query);
                    }

                    if (JSpaceUtilities.isEmpty(query, true)) {
                        CLIUtilities.printMissingValueMessage("url");
                        return "";
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, including SQL and driver errors, is summarised on the console and
            // logged in full, and the method still returns an empty string.
            System.out.println("Failed to run query, see log file for details.");
            logger.log(Level.SEVERE, e.toString(), e);
        } finally {

            // Only the statement is closed here; the connection stays open in the cache for the
            // next run on that url.
            if (stmnt != null) {
                try {
                    stmnt.close();
                } catch (SQLException e) {
                    logger.log(Level.SEVERE, e.toString(), e);
                }
            }
        }
        return "";
    }

    /**
     * Prints a dash rule, the column names, a second dash rule, then each row followed by a blank
     * line. Take columns uid with display size 5 and name with display size 2, and no bound: the
     * widths are 5 and 4, giving the rule "------+------|" and the header "uid   | name | ".
     * Errors while reading are printed as a stack trace, not logged.
     */
    private void printResultSet(ResultSet resultSet) {
        int numberOfColumns = 0;

        try {
            resultSet.getMetaData();
            numberOfColumns = resultSet.getMetaData().getColumnCount();
            StringBuffer dashes = new StringBuffer();
            for (int i = 1; i <= numberOfColumns; ++i) {
                dashes.append(makeDashes(resultSet.getMetaData().getColumnName(i), resultSet.getMetaData().getColumnDisplaySize(i)));
                if (i == numberOfColumns)
                    dashes.append("-|");
                else dashes.append("-+-");
            }
            System.out.println("\n" + dashes);

            StringBuffer colNames = new StringBuffer();
            for (int i = 1; i <= numberOfColumns; ++i) {
                String this_name = resultSet.getMetaData().getColumnName(i);
                colNames.append(padColumnName(this_name, resultSet.getMetaData().getColumnDisplaySize(i)));
                colNames.append(" | ");
            }
            System.out.println(colNames);

            StringBuffer dashes2 = new StringBuffer();
            for (int i = 1; i <= numberOfColumns; ++i) {
                dashes2.append(makeDashes(resultSet.getMetaData().getColumnName(i), resultSet.getMetaData().getColumnDisplaySize(i)));
                if (i == numberOfColumns)
                    dashes2.append("-|");
                else dashes2.append("-+-");
            }
            System.out.println(dashes2.toString());

            while (resultSet != null && resultSet.next()) {
                StringBuffer row = new StringBuffer();
                for (int i = 1; i <= numberOfColumns; ++i) {
                    Object cell = resultSet.getObject(i);
                    row.append(padValue(resultSet.getMetaData().getColumnName(i), cell == null ? null : cell.toString(), resultSet.getMetaData().getColumnDisplaySize(i))).append(" | ");
                }
                System.out.println(row + "\n");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Width is the display size, capped by maxColumnWidth when that is non-zero, then raised to
     * the name length, so a name is never cut. A shorter name gets spaces on the right, but one
     * starting with "-" gets them after the dash: "-ab" at width 5 becomes "-  ab".
     */
    private String padColumnName(String value, int columnDisplaySize) {
        if (value == null)
            value = "NULL";

        if ((maxColumnWidth != 0) && (columnDisplaySize > maxColumnWidth))
            columnDisplaySize = maxColumnWidth;

        if (columnDisplaySize < value.length())
            columnDisplaySize = value.length();

        int len = value.length();
        boolean paddingBefore = false;

        if (len >= columnDisplaySize) {
            return value.substring(0, columnDisplaySize);
        }

        int actualPadding = (columnDisplaySize - len);
        StringBuffer padBuf = new StringBuffer(actualPadding);

        for (int i = 0; i < actualPadding; ++i) {
            padBuf.append(' ');
        }

        if (paddingBefore) {
            return value + padBuf.toString();
        } else {
            if (value.startsWith("-"))
                return "-" + padBuf.toString() + value.substring(1);
            else
                return value + padBuf.toString();
        }
    }


    /**
     * Returns one dash per unit of the column's printed width, computed as in padColumnName. Since
     * that width is at least the name length, padCount always equals the width.
     */
    private String makeDashes(String value, int columnDisplaySize) {
        if (value == null)
            value = "NULL";

        if ((maxColumnWidth != 0) && (columnDisplaySize > maxColumnWidth))
            columnDisplaySize = maxColumnWidth;

        if (columnDisplaySize < value.length()) {
            columnDisplaySize = value.length();
        }
        int len = value.length();

        int padCount = (len >= columnDisplaySize) ? len : columnDisplaySize;
        StringBuffer padBuf = new StringBuffer(padCount);
        for (int i = 0; i < padCount; ++i) {
            padBuf.append('-');
        }
        return padBuf.toString();
    }

    /**
     * The width comes from the display size, the cap and the column name, not from the value, so
     * longer values are cut. Column "id" with display size 3 and value "12345" prints "123". A
     * null cell becomes "NULL"; with display size 1 the width is raised to 2 and it prints "NU".
     */
    private String padValue(String colName, String value, int columnDisplaySize) {
        if (value == null)
            value = "NULL";

        if ((maxColumnWidth != 0) && (columnDisplaySize > maxColumnWidth))
            columnDisplaySize = maxColumnWidth;

        if (columnDisplaySize < colName.length()) {
            columnDisplaySize = colName.length();
        }

        int len = value.length();
        boolean paddingBefore = false;

        if (len >= columnDisplaySize) {
            return value.substring(0, columnDisplaySize);
        }

        int actualPadding = (columnDisplaySize - len);
        StringBuffer padBuf = new StringBuffer(actualPadding);
        for (int i = 0; i < actualPadding; ++i) {
            padBuf.append(' ');
        }
        if (paddingBefore) {
            return value + padBuf.toString();
        } else {
            // A negative value keeps its sign in front and the padding after it: "-7" at width 4
            // becomes "-  7".
            if (value.startsWith("-"))
                return "-" + padBuf.toString() + value.substring(1);
            else
                return value + padBuf.toString();
        }
    }
}
