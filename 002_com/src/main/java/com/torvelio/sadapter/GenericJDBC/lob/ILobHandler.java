package com.torvelio.sadapter.GenericJDBC.lob;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * LobHandler interface. Defines strategies for creating and reading LOBs (
 * Large OBjects). Two typical LOB types are BLOBs( Binary Large OBjects) and
 * CLOBs (Character Large OBjects).
 */

public interface ILobHandler {

    /**
     * get any required resources. Must be called before first usage.
     * 
     * @throws Exception
     */
    void init() throws Exception;

    /**
     * retrieve and returns the BLOB data from the specified column of
     * ResultSet.
     * 
     * @param rs ResultSet
     * @param columnIndex int
     * @throws SQLException (if thrown by the JDBC driver, and not explicitly
     *            declared by a corresponding SQLException parameter of an
     *            <code>ILobHandler</code> method)
     * @return byte[] data of this blob
     */
    byte[] getBlobAsBytes(ResultSet rs, int columnIndex) throws SQLException;

    /**
     * set the specified column of PreparedStatement into the given byte array.
     * 
     * @param ps PreparedStatement
     * @param paramIndex int
     * @param content byte[]
     * @throws SQLException (if thrown by the JDBC driver, and not explicitly
     *            declared by a corresponding SQLException parameter of an
     *            <code>ILobHandler</code> method)
     */
    void setBlobAsBytes(PreparedStatement ps, int paramIndex, byte[] content)
            throws SQLException;

    /**
     * retrieve and returns the BLOB data from the specified column of
     * ResultSet.
     * 
     * @param rs ResultSet
     * @param columnName String
     * @throws SQLException
     * @return byte[]
     */
    byte[] getBlobAsBytes(ResultSet rs, String columnName)
            throws SQLException;
}
