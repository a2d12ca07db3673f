/*
 * Runs one SQL statement against a space through the space JDBC driver and prints any result set
 * as a text table. process checks the -url and -query options, reuses or opens a Connection for
 * the URL, sets single- or multi-space mode on it and runs the statement. Select results go to
 * printOut, which sizes every column with formatSeparator, formatLabel and formatValue from the
 * result set metadata.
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

public class SpaceSQL  implements GS.OptionHandler, Constants
{
	private static Logger _logger = Logger.getLogger("com.mileren.admin.cli");

	private OptionHandler validOptions;	
	public static final String OPERATION_NAME = "sql";
	
	private static final String DRIVER_CLASS_NAME = "com.torvelio.jdbc.driver.GDriver";
	/**
	 * Prepended to the -url value exactly as typed to form the JDBC connection URL.
	 */
	private static final String SQL_URL_PREFIX = "jdbc:mileren:url:";  	


	/**
	 * Holds the last query's result set, which belongs to the statement process closes afterwards.
	 */
	private ResultSet rs;
	/**
	 * Optional cap on column width; while it is 0 no cap applies.
	 */
	private int columnWidth;

	/**
	 * Keeps one open connection per exact URL string, so repeated commands on the same URL reuse
	 * it.
	 */
	private  Map<String, Connection> connectionsMap = new HashMap<String, Connection>();	


	public SpaceSQL()
	{
		String[] validOptionsArray = {"h", "help", "url", "query", "multispace" };
		validOptions = new OptionHandler(Formatter.fromArray(validOptionsArray));
		try
		{
			// Loading the driver class lets DriverManager resolve the "jdbc:mileren:url:"
			// prefix. If loading fails it is only logged, and getConnection fails later.
			Class.forName(DRIVER_CLASS_NAME);
		}
		catch(ClassNotFoundException cnfe)
		{
			System.out.println("Unable to initialize " +
					"com.torvelio.jdbc.driver.GDriver class.");

			_logger.log(Level.SEVERE, cnfe.toString(), cnfe);		
		}	
	}

	public String getUsage()
	{
		StringBuffer strBuffer = new StringBuffer();    
		strBuffer.append("\n*****************************************************\n\n");
		strBuffer.append("Usage: space sql [options] query \n");
		strBuffer.append("options:\n");
		strBuffer.append("\t-h/-help    prints help\n");
		strBuffer.append("\t-url    space url, mandatory option\n");
		strBuffer.append("\t-query  query that will be run on the space, mandatory option\n");
		strBuffer.append("\t-multispace  indicates if this query will be multi space, by default query is single space\n");

		strBuffer.append("Usage example: ");
		strBuffer.append("\tspace sql -url rmi://localhost:10098/mySpace_container/mySpace -query select uid,* from com.torvelio.examples.benchmark.messages.Message WHERE rownum<1000\n");

		strBuffer.append("\n*****************************************************\n");
		return strBuffer.toString();
	}      


	/**
	 * Returns the usage text for help or a missing option and an empty string otherwise; a failure
	 * in the connection, the cast or the statement prints a short message and is logged.
	 */
	public String process(String input, BufferedReader br)
	{
		Statement st =null;	
		try
		{
			Map<String, String> args = validOptions.getOptions(input);

			if (args.containsKey("h") || args.containsKey("help"))
				return getUsage();

			if (!args.containsKey("url"))
			{
				CLIUtilities.printMissingParameterMessage("url");
				return getUsage();
			}

			if (!args.containsKey("query"))
			{
				CLIUtilities.printMissingParameterMessage("query");
				return getUsage();
			}

			String finderURL = args.get("url");
			if (JSpaceUtilities.isEmpty(finderURL, true))
			{
				CLIUtilities.printMissingValueMessage("url");
				return "";
			}	
			String query = args.get("query");
			if (JSpaceUtilities.isEmpty(query, true))
			{
				CLIUtilities.printMissingValueMessage("query");
				return "";
			}			
			
			System.out.println("Query:" + query);
			
			// Auto-commit is set only when the connection is first opened; a cached connection
			// keeps its earlier setting.
			Connection con = connectionsMap.get(finderURL);
			if(con == null)
			{
				con = DriverManager.getConnection(SQL_URL_PREFIX + finderURL);
				connectionsMap.put(finderURL, con);
				con.setAutoCommit(true);
			}
			
			st = con.createStatement();
			
			// The mode is set on every run because a cached connection would keep the previous
			// query's mode; the cast needs the driver's own connection class.
			if (args.containsKey("multispace"))
			{
				((GConnection)con).setUseSingleSpace(false);
			}
			else
			{
				((GConnection)con).setUseSingleSpace(true);
			}
			
			// Only text starting with "select" (any case, after leading whitespace) runs as a query
			// and is printed. Anything else goes through executeUpdate with no output.
			if(query.trim().regionMatches(true, 0, "select", 0, 6))
			{
				rs = st.executeQuery(query);  
				printOut(rs); 
			}
			else
			{
				st.executeUpdate(query); 	
			}
			
			if (JSpaceUtilities.isEmpty(query, true))
			{
				CLIUtilities.printMissingValueMessage("url");
				return "";
			}
		}
		catch (Exception ex)
		{
			System.out.println("Failed to run query, see log file for details.");
			_logger.log(Level.SEVERE, ex.toString(), ex);
		}finally{
			// Closing the statement also closes the result set it produced, as JDBC defines.
			if(st != null){
				try 
				{
					st.close();	
				} 
				catch (SQLException e) 
				{
					_logger.log(Level.SEVERE, e.toString(), e);
				}
			}
		}

		return "";
	}

	/**
	 * Prints a dashed line, the column names and another dashed line, then each row followed by a
	 * blank line. The "-+-" joins are as wide as the " | " cell separators, so the columns line
	 * up. Errors print a stack trace to standard error and are not passed back to process.
	 */
	private void printOut(ResultSet rs)
	{
		StringBuffer output= null;
		

		try
		{	rs.getMetaData();
		int colCount = rs.getMetaData().getColumnCount();
		
		output = new StringBuffer();
		for (int i = 1; i <= colCount; i++)
		{
			output.append(formatSeparator(rs.getMetaData().getColumnName(i), rs.getMetaData().getColumnDisplaySize(i)));
			if(i == colCount)
				output.append("-|");
			else
				output.append("-+-");
		}
		System.out.println("\n" + output);
		output = new StringBuffer();
		for (int i = 1; i <= colCount; i++)
		{
			output.append(formatLabel(rs.getMetaData().getColumnName(i), rs.getMetaData().getColumnDisplaySize(i)));
			output.append(" | ");
		}
		System.out.println(output);
		output = new StringBuffer();
		for (int i = 1; i <= colCount; i++)
		{
			output.append(formatSeparator(rs.getMetaData().getColumnName(i), rs.getMetaData().getColumnDisplaySize(i)));
			if(i == colCount)
				output.append("-|");
			else
				output.append("-+-");
			
		}
		System.out.println(output.toString());	
		while (rs != null && rs.next())
		{	
			output = new StringBuffer();
			for (int i = 1; i <= colCount; i++)
			{
				Object value = rs.getObject(i);
				output.append(formatValue(rs.getMetaData().getColumnName(i), value == null ? null : value.toString(), rs.getMetaData().getColumnDisplaySize(i)));
				output.append(" | ");
			}
			System.out.println(output + "\n");
		}
	
		}
		catch(Exception e)
		{	
			e.printStackTrace();
		}
	}


	/**
	 * Pads a column name to the column's display size and never cuts it, because width is first
	 * raised to the name's length. leftJustify is false, so text starting with "-" gets its
	 * padding after the sign: "-5" at width 4 becomes "-  5". Other text is left-aligned with
	 * trailing spaces.
	 */
	private String formatLabel(String s, int width) {

		if (s == null) {
			s = "NULL";
		}
		if ((columnWidth != 0) && (width > columnWidth)) {
			width = columnWidth;
		}
		if (width < s.length()) {
			width = s.length();
		}
		int len = s.length();
		boolean leftJustify = false;
		if (len >= width) {
			return s.substring(0, width);
		}
		int fillWidth = width - len;
		StringBuffer fill = new StringBuffer(fillWidth);
		for (int i = 0; i < fillWidth; i++) {
			fill.append(' ');
		}
		if (leftJustify) {
			return s + fill;
		} else {
			if (s.startsWith("-")) {
				return "-" + fill + s.substring(1);
			} else {
				return s + fill;
			}
		}
	} 

	/**
	 * Returns a run of dashes as wide as the matching header cell, max(display size, name length);
	 * for example, "uid" with display size 10 gives 10 dashes.
	 */
	private String formatSeparator(String s, int width) {

		if (s == null) {
			s = "NULL";
		}
		if ((columnWidth != 0) && (width > columnWidth)) {
			width = columnWidth;
		}
		if (width < s.length()) {
			width = s.length();
		}
		int len = s.length();
		if (len >= width) {
			width = len;
		}
		StringBuffer fill = new StringBuffer(width);
		for (int i = 0; i < width; i++) {
			fill.append('-');
		}
		return fill.toString();
	} 

	/**
	 * Pads a cell to the width of its header, max(display size, label length), and cuts longer
	 * values: with label "uid" and display size 5, "1234567" prints as "12345". A null value
	 * prints as "NULL".
	 */
	private String formatValue(String label, String s, int width) {

		if (s == null) {
			s = "NULL";
		}
		if ((columnWidth != 0) && (width > columnWidth)) {
			width = columnWidth;
		}
		if (width < label.length()) {
			width = label.length();
		}
		int len = s.length();
		boolean leftJustify = false;
		if (len >= width) {
			return s.substring(0, width);
		}
		int fillWidth = width - len;
		StringBuffer fill = new StringBuffer(fillWidth);
		for (int i = 0; i < fillWidth; i++) {
			fill.append(' ');
		}
		if (leftJustify) {
			return s + fill;
		} else {
			if (s.startsWith("-")) {
				return "-" + fill + s.substring(1);
			} else {
				return s + fill;
			}
		}
	} 

}
