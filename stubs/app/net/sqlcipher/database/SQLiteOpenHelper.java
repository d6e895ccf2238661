/*
 * Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper). It opens the file
 * with android.database.sqlite and follows the platform helper: a new file gets onCreate, an older
 * user_version gets onUpgrade, then onOpen. The password is accepted and not used.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {

    private final Context mContext;
    private final String mName;
    private final int mNewVersion;
    private SQLiteDatabase mDatabase;

    /**
     * The factory argument is ignored here and never reaches the database, whereas SQLCipher's
     * helper passes it on when it opens the database.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        mContext = context;
        mName = name;
        mNewVersion = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (mDatabase != null && mDatabase.isOpen()) {
            return mDatabase;
        }
        try {
            File path = mContext.getDatabasePath(mName);
            path.getParentFile().mkdirs();
            SQLiteDatabase db = new SQLiteDatabase(
                    android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
            int version = db.getVersion();
            if (version != mNewVersion) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            onOpen(db);
            mDatabase = db;
            return db;
        } catch (android.database.sqlite.SQLiteException e) {
            throw SQLiteException.from(e);
        }
    }
}
