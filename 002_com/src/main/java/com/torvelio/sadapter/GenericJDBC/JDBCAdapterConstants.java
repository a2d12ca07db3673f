package com.torvelio.sadapter.GenericJDBC;

/**
 * Constants used in JDBC tool/SA
 */
public interface JDBCAdapterConstants
{
    // JDBC Properties file to be located on classpath

    final static String JDBC_PROPERTIES     = "jdbc.properties";
    
    /**
     * jdbc.properties parameters names
     */
    final static String RSTYPE                 = "rstype"; // values: S,I,F
      
    /**
     * Scrollable sensitive
     */
    final static String SCROLL_SENSITIVE      = "S"; // values: S,I,F
   
    /**
     * Scrollable insensitive
     */
    final static String SCROLL_INSENSITIVE      = "I"; // values: S,I,F
    /**
     * forward only 
     */
    final static String FORWARD_ONLY            = "F"; // values: S,I,F    
    
    /**
     * Property keys looked up in jdbc.properties. Each value is the exact key name expected in
     * that file.
     */
    final static String USER_NAME    = "userName";
    
    final static String PASSWORD     = "password";             
    
    final static String CONNECTION_URL   = "connectionUrl";             

    final static String DRIVER_CLASS  = "driverClass";            
    
    final static String CREATION_APPEND_STRING  = "creationAppendString";          

    final static String SHUT_DOWN_SQL_COMMAND  = "shutDownSqlCommand";

    final static String LOB_HANDLER_CLASS = "lobHandlerClass";
    
    
}
