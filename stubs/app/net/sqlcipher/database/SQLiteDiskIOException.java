/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): a disk I/O error.
 */
package net.sqlcipher.database;

public class SQLiteDiskIOException extends SQLiteException {

    public SQLiteDiskIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
