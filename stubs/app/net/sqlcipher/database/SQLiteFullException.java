/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): the disk is full.
 */
package net.sqlcipher.database;

public class SQLiteFullException extends SQLiteException {

    public SQLiteFullException(String message, Throwable cause) {
        super(message, cause);
    }
}
