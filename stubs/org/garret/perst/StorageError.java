/*
 * Stand-in for org.garret.perst.StorageError (Perst embedded object database, not served by Maven
 * Central): small working replacement written from its callers (the Perst storage adapter in
 * com.torvelio.sadapter.GenericPA). Failure of a storage operation.
 */
package org.garret.perst;

/** Thrown when a storage operation fails; carries an error code and the exception that caused it, if any. */
public class StorageError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public static final int STORAGE_NOT_OPENED = 1;
    public static final int STORAGE_ALREADY_OPENED = 2;
    public static final int FILE_ACCESS_ERROR = 3;
    public static final int KEY_NOT_FOUND = 4;
    public static final int KEY_NOT_UNIQUE = 5;
    public static final int NOT_PERSISTENT_CLASS = 6;
    public static final int NO_SUCH_FIELD = 7;

    private static final String[] MESSAGES = {
        "", "Storage not opened", "Storage already opened", "File access error", "Key not found",
        "Key is not unique", "Only subclasses of Persistent can be stored", "No such field"
    };

    private final int errorCode;
    private final Throwable originalException;

    public StorageError(int errorCode) {
        this(errorCode, (String) null);
    }

    public StorageError(int errorCode, String detail) {
        super(MESSAGES[errorCode] + (detail == null ? "" : ": " + detail));
        this.errorCode = errorCode;
        this.originalException = null;
    }

    public StorageError(int errorCode, Throwable originalException) {
        super(MESSAGES[errorCode] + ": " + originalException, originalException);
        this.errorCode = errorCode;
        this.originalException = originalException;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The exception that caused this error, or null. */
    public Throwable getOriginalException() {
        return originalException;
    }
}
