/*
 * Plain mutable statics shared by the whole JVM, with no lock around them. A change is seen by
 * every later reader. JMX_PORT alone is a compile-time constant.
 */
package com.torvelio.jdbc;

/**
 * Settings of the query engine, set from the space configuration (embedded use) or from the
 * query processor's properties file.
 */
public class QPConstants {

	/** Lease of the entries read for update, in milliseconds. */
	public static int SPACE_READ_LEASE = 0;

	/** Lease of the entries written by INSERT and UPDATE, in milliseconds. */
	public static long SPACE_WRITE_LEASE = net.jini.core.lease.Lease.FOREVER;

	/** Timeout of the transactions a session opens, in milliseconds. */
	public static long TRANSACTION_TIMEOUT = 30000;

	/** When false, table and column names are turned to upper case by the parser. */
	public static boolean PARSER_CASE_SENSETIVITY = true;

	public static String DATE_FORMAT = "yyyy-MM-dd";

	public static String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static String TIME_FORMAT = "HH:mm:ss";

	/** Default port of the query processor's JMX HTML adaptor. */
	public static final int JMX_PORT = 8889;
}
