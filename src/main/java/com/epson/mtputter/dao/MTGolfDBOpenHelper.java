/*
 * Opens the encrypted mtgolf.db with a key hashed from the caller's password. When the helper
 * creates the file, it replaces it with a bundled asset copy, and it applies per-version SQL patch
 * files when the stored version is older than 4. onCreate only raises a flag, which
 * getWritableDatabase sees after the open that caused creation; it then closes, copies and
 * reopens. Each handle it returns has foreign key enforcement on.
 */
package com.epson.mtputter.dao;

import android.annotation.SuppressLint;
import android.content.Context;

import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.LogUtil;
import com.epson.mtputter.util.SqlReaderUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * M-Tracer DB定義
 */
@SuppressLint("DefaultLocale")
public class MTGolfDBOpenHelper extends SQLiteOpenHelper {
/** DB名 */
    private static final String MTGOLF_DB_NAME = "mtgolf.db";
/** DBバージョン */
    private static final int    MTGOLF_DB_VERSION = 4;
    /**
     * Filled with the target version, so version 3 reads upgrade_patch_3.sql from data/PATCH/.
     */
    private static final String UPGRADE_PATCH_NAME = "upgrade_patch_%d.sql";

    private static final int BUFFER_SIZE = 4096;

/** コンテキスト */
    private Context mContext;

/** DBアップデートフラグ */
    private boolean mCopySampleDatabase = false;

    /**
     * コンストラクタです。
     * @param context データベースのインスタンス生成するためのcontext。
     */
    public MTGolfDBOpenHelper(Context context) {
        super(context, MTGOLF_DB_NAME, null, MTGOLF_DB_VERSION);
        mContext= context;
    }



    /**
     * テーブルを新規に作成します。
     * @param sqLiteDatabase
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    /** DBアップデートフラグを立てる */
        mCopySampleDatabase = true;
    }

    /**
     * バージョンアップをします。
     * @param db
     * @param oldVersion From ver.
     * @param newVersion to Ver.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        /** パッチファイル構文実行 */
        try{
            // Versions after the stored one up to the new one run in order inside one transaction;
            // upgrading from 2 to 4 runs patch 3 then patch 4.
            for(int i=oldVersion+1;i <= newVersion;i++){
                pathingDatabase(db, i);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // Reached when a patch file is missing or unreadable; the transaction stays unmarked,
            // so endTransaction rolls back every patch already run in this upgrade.
            LogUtil.e("M-Tracer",e.getMessage());
        }finally{
            db.endTransaction();
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        // The hash of the password is the cipher key, and the same key is reused for the reopen
        // below.
        String key = FormatterUtil.convertStr2Hash(password);
        SQLiteDatabase database = super.getWritableDatabase(key);

        if (database == null) {
            return database;
        }
    /** DBアップデートフラグが立っていれば */
        if(mCopySampleDatabase){
            // The flag is set by onCreate during the open above, so the copy follows the first
            // creation, and the file is closed before it is overwritten.
            try {
                /** データベースを一度クローズ */
                database.close();
                /** サンプルDBコピー */
        	    copyDatabaseBuffered();
                // Cleared only once the copy finishes, so if it throws, the next call on this
                // helper tries the copy again.
                mCopySampleDatabase = false;
                /** DB再読み込み */
                database = super.getWritableDatabase(key);
            } catch (IOException e) {
                database = null;
            }
        }
        /** 外部キー制約をONする */
        if (database != null) {
            database.execSQL("PRAGMA foreign_keys=ON");
        }

        return database;
    }

    /**
     * サンプルデータベースをコピーします。
     * @throws IOException
     */
	private void copyDatabaseBuffered() throws IOException {
		InputStream assetDbStream = null;
        OutputStream outputStream = null;
		try {
			/** AssetDB */
            assetDbStream = mContext.getAssets().open("data/DB/"+MTGOLF_DB_NAME);
            /** 実DB */
			outputStream = new BufferedOutputStream(new FileOutputStream(mContext.getDatabasePath(MTGOLF_DB_NAME)));

			byte[] buf = new byte[BUFFER_SIZE];
			// Copies in chunks of up to BUFFER_SIZE bytes, writing only the count actually read,
			// until read returns -1.
			while(true) {
				int numRead = assetDbStream.read(buf);
				if(numRead == -1) {
					break;
				}
				outputStream.write(buf, 0, numRead);
			}
		} finally {
			if(assetDbStream != null){
			    assetDbStream.close();
			}
			if(outputStream != null){
			    outputStream.close();
			}
		}
	}

    private void pathingDatabase(SQLiteDatabase db, int currentVersion) throws IOException{

        String patchFile = String.format(UPGRADE_PATCH_NAME, currentVersion);

        BufferedReader fr = null;
        try{

            fr = new BufferedReader(new InputStreamReader(mContext.getAssets().open("data/PATCH/"+patchFile)));

            String line = null;
            while ((line = fr.readLine()) != null) {

                // Each qualifying line is executed on its own, so a statement in a patch file must
                // fit on one line.
                if (!SqlReaderUtil.isTargetLine(line)) {
                    continue;
                }
                //バージョン毎のパッチファイルのSQL構文実行
                db.execSQL(line);
            }

        }finally{

            if(fr != null){
                fr.close();
            }
        }
    }
}
