/*
 * Writes byte arrays into statements as Oracle temporary BLOBs, reaching the driver's BLOB class
 * only through reflection, and inherits reading from DefaultLobHandler. init loads
 * oracle.sql.BLOB, reads its call-duration and read-write constants and caches the four methods
 * used. setBlobAsBytes then creates a temporary BLOB on the statement's connection, opens it,
 * streams the bytes in, closes it and binds it. init must run first, or the cached methods are
 * null and setBlobAsBytes fails.
 */
package com.torvelio.sadapter.GenericJDBC.lob;

import com.torvelio.support.ClassLoaderUtil;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class OracleLobHandler extends DefaultLobHandler {
    final private static String GET_BINARY_OUTPUT_STREAM = "getBinaryOutputStream";

    final private static String OPEN = "open";

    final private static String CREATE_TEMPORARY = "createTemporary";

    final private static String BLOB_CLASS_NAME = "oracle.sql.BLOB";

    final private static String DURATION_FIELD_NAME = "DURATION_CALL";

    final private static String MODE_READWRITE_FIELD_NAME = "MODE_READWRITE";

    private int _duration;

    private Class<?> _blobClass;

    private int _modeReadWrite;

    private Method _createTemporaryMethod;

    private Method _openMethod;

    private Method _getOutputStreamMethod;

    private Method _closeMethod;

    public void setBlobAsBytes(PreparedStatement ps, int paramIndex,
            byte[] content) throws SQLException {
        Connection con = ps.getConnection();
        try {
            // createTemporary is static, hence the null target; its third argument is the
            // DURATION_CALL value that init read.
            Blob blob = (Blob) _createTemporaryMethod.invoke(null,
                    new Object[] { con, Boolean.valueOf(false),
                            Integer.valueOf(_duration) });
            _openMethod.invoke(blob, new Object[]{Integer.valueOf(_modeReadWrite)});
            OutputStream out = (OutputStream) _getOutputStreamMethod.invoke(
                    blob, (Object[]) null);
            // Writes the whole array; a null content throws here and, like any failure in this
            // block, reaches the caller as an SQLException whose cause is the original exception.
            out.write(content, 0, content.length);
            out.flush();
            out.close();
            _closeMethod.invoke(blob, (Object[]) null);
            ps.setBlob(paramIndex, blob);
        } catch (Exception e) {
            SQLException sqe = new SQLException(
                    "Could not create Oracle LOB - " + e.toString());
            sqe.initCause(e);
            throw sqe;
        }
    }

    public void init() throws Exception {
        _blobClass = ClassLoaderUtil.loadClass(BLOB_CLASS_NAME);
        _duration = _blobClass.getField(DURATION_FIELD_NAME).getInt(null);
        _modeReadWrite = _blobClass.getField(MODE_READWRITE_FIELD_NAME)
                .getInt(null);

        _createTemporaryMethod = _blobClass.getMethod(CREATE_TEMPORARY,
                new Class[] { Connection.class, boolean.class, int.class });
        _openMethod = _blobClass.getMethod(OPEN, new Class[] { int.class });
        _getOutputStreamMethod = _blobClass
                .getMethod(GET_BINARY_OUTPUT_STREAM);
        _closeMethod = _blobClass.getMethod("close", (Class[]) null);

    }

}
