/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase). It hands every call
 * on to android.database.sqlite.SQLiteDatabase, without encryption, and turns its errors into
 * SQLCipher's exceptions.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class SQLiteDatabase {

    /** The factory type of SQLCipher's helper; the app passes null. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase mDb;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        mDb = db;
    }

    /** SQLCipher loads its native libraries here; nothing needs loading. */
    public static void loadLibs(Context context) {
    }

    public boolean isOpen() {
        return mDb.isOpen();
    }

    public void close() {
        mDb.close();
    }

    public void beginTransaction() {
        try {
            mDb.beginTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void setTransactionSuccessful() {
        mDb.setTransactionSuccessful();
    }

    public void endTransaction() {
        try {
            mDb.endTransaction();
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public net.sqlcipher.Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        try {
            return wrap(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public net.sqlcipher.Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            return wrap(mDb.rawQuery(sql, selectionArgs));
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /** Like SQLCipher, a failed insert is logged by the platform and answered with -1. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDb.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return mDb.update(table, values, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return mDb.delete(table, whereClause, whereArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql) {
        try {
            mDb.execSQL(sql);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    public void execSQL(String sql, Object[] bindArgs) {
        try {
            mDb.execSQL(sql, bindArgs);
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }

    /**
     * This stub keeps getVersion and setVersion package-private for its own SQLiteOpenHelper,
     * while SQLCipher's SQLiteDatabase makes both public, so app code outside this package cannot
     * call them here.
     */
    int getVersion() {
        return mDb.getVersion();
    }

    void setVersion(int version) {
        mDb.setVersion(version);
    }

    /** Cursor calls may run the query lazily, so their errors are mapped as well. */
    private static net.sqlcipher.Cursor wrap(final android.database.Cursor cursor) {
        return (net.sqlcipher.Cursor) Proxy.newProxyInstance(SQLiteDatabase.class.getClassLoader(),
                new Class<?>[] {net.sqlcipher.Cursor.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(cursor, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof android.database.sqlite.SQLiteException) {
                            throw SQLiteException.from((android.database.sqlite.SQLiteException) e.getCause());
                        }
                        throw e.getCause();
                    }
                });
    }
}
