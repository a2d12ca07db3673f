/*
 * Reads a column either as a Blob, copying its whole content into a byte array, or straight as
 * bytes when the driver returns some other object, while writes go only through setBytes. The two
 * read overloads run the same logic, one addressing the column by index and the other by name.
 */
package com.torvelio.support;

import com.torvelio.sadapter.GenericJDBC.lob.ILobHandler;

import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and writes BLOB columns as byte arrays.
 */

public class BlobHandler implements ILobHandler {

   public byte[] getBlobAsBytes(ResultSet resultSet, int columnIndex) throws SQLException {
      byte[] ret_val = null;
      // getObject is read first only to test the type; a SQL NULL fails the instanceof test and is
      // handed to getBytes.
      if (resultSet.getObject(columnIndex) instanceof Blob) {
         Blob blob = resultSet.getBlob(columnIndex);
         // Blob positions start at 1, so reading from 1 for length bytes copies the full content.
         ret_val = blob != null ? blob.getBytes(1L, (int) blob.length())
               : null;
      } else
         ret_val=  resultSet.getBytes(columnIndex);
      return ret_val;
   }

   public void setBlobAsBytes(PreparedStatement preparedStatement, int columnIndex, byte[] value)
         throws SQLException {
      preparedStatement.setBytes(columnIndex, value);
   }

   public void init() throws Exception {
   }

   public byte[] getBlobAsBytes(ResultSet resultSet, String columnName) throws SQLException {
      byte[] ret_val = null;
      if (resultSet.getObject(columnName) instanceof Blob) {
         Blob blob = resultSet.getBlob(columnName);
         ret_val = blob != null ? blob.getBytes(1L, (int) blob.length())
               : null;
      }  else
         ret_val=  resultSet.getBytes(columnName);
      return ret_val;
   }
}
