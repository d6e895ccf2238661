/*
 * Stand-in for SQLCipher for Android (net.sqlcipher), whose encrypted SQLite needs Android-only
 * native code. Only the members the app calls; the work is handed on to android.database.sqlite.
 */
package net.sqlcipher;

/**
 * A query result; SQLCipher's cursor is an android.database.Cursor.
 */
public interface Cursor extends android.database.Cursor {
}
