/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): the SQLite error the DAO catches.
 */
package net.sqlcipher.database;

public class SQLiteException extends RuntimeException {

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Maps an error of android.database.sqlite to SQLCipher's class of the same kind.
     */
    static SQLiteException from(android.database.sqlite.SQLiteException e) {
        if (e instanceof android.database.sqlite.SQLiteDiskIOException) {
            return new SQLiteDiskIOException(e.getMessage(), e);
        }
        if (e instanceof android.database.sqlite.SQLiteFullException) {
            return new SQLiteFullException(e.getMessage(), e);
        }
        // Other kinds, such as constraint errors, lose their subclass here, unlike SQLCipher.
        return new SQLiteException(e.getMessage(), e);
    }
}
