package com.torvelio.sadapter.GenericJDBC.lob;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * the default lob handler 
 */

public class DefaultLobHandler implements ILobHandler {
	/*
	 * empty implementation
	 */
	public void init()throws Exception{}
	
	/**
     * retrieve and returns the BLOB data from the specified column as a byte
     * array.
     * 
     * @param rs ResultSet
     * @param columnIndex int
     * @throws SQLException (if thrown by the JDBC driver, and not explicitly
     *            declared by a corresponding SQLException parameter of an
     *            <code>ILobHandler</code> method)
     * @return byte[]
     */
    public byte[] getBlobAsBytes(ResultSet rs, int columnIndex)
            throws SQLException {
        byte[] bytes = null;
        // The column is read once as a plain object only to test its type; a Blob goes through
        // getBlob, anything else through getBytes.
        Object o = rs.getObject(columnIndex);
        if (o instanceof Blob) {
            Blob blob = rs.getBlob(columnIndex);
            // Blob positions start at 1, so this copies the whole value into one array; its length
            // must fit an int.
            bytes = (blob != null ? blob.getBytes(1, (int) blob.length())
                    : null);
        } else
            bytes = rs.getBytes(columnIndex);
        return bytes;
    }

    /**
     * set the specified column to the specified byte array value to the given
     * PreparedStatement.
     * 
     * @param ps PreparedStatement
     * @param paramIndex int
     * @param content byte[]
     * @throws SQLException (if thrown by the JDBC driver, and not explicitly
     *            declared by a corresponding SQLException parameter of an
     *            <code>ILobHandler</code> method)
     */
    public void setBlobAsBytes(PreparedStatement ps, int paramIndex,
            byte[] content) throws SQLException {
        ps.setBytes(paramIndex, content);
    }

    /**
     * Same as the index version, but the column is looked up by name.
     */
    public byte[] getBlobAsBytes(ResultSet rs, String columnName)
            throws SQLException {
        byte[] bytes = null;
        Object o = rs.getObject(columnName);
        if (o instanceof Blob) {
            Blob blob = rs.getBlob(columnName);
            bytes = (blob != null ? blob.getBytes(1, (int) blob.length())
                    : null);
        } else
            bytes = rs.getBytes(columnName);
        return bytes;
    }
	
	
}
