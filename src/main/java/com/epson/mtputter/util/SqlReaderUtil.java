/*
 * Loads SQL text from an asset folder. read lists every file in the folder named sqlName and reads
 * each one as UTF-8. Only lines that are non-empty and do not start with a comment marker are
 * kept, and they are joined with no separator.
 */
package com.epson.mtputter.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class SqlReaderUtil {

	/** デフォルト文字コード */
	private static final String DEFAULT_ENCODE_TYPE = "UTF-8";

	/**
	 * コンストラクタ
	 */
	private SqlReaderUtil() {
	}

	/**
	 * SQL読み込み処理
	 *
	 * @param context
	 * @return 文字列
	 */
	public static String read(Context context, String sqlName) {

		// 実行
		return readSqlFile(context, DEFAULT_ENCODE_TYPE, sqlName);
	}

	/**
	 * 実SQL読み込み
	 *
	 * @param context
	 * @param encode
	 * @return 結合文字列
	 */
	private static String readSqlFile(Context context, String encode, String sqlName) {

		String str = null;

		AssetManager am = context.getResources().getAssets();
		try {
			String [] filename = am.list(sqlName);

			// Each pass overwrites str, so only the last listed file's text is returned; an empty
			// folder returns null.
			for (String f : filename) {
				// InputStreamを取得してファイル読み込み処理
				str = readFile(am.open(sqlName + "/" + f), encode);
			}
		} catch (IOException e) {
			// After an IOException, the method returns whatever str already held: null, or the
			// text of an earlier file.
			LogUtil.e("M-Tracer", e.getMessage(), e);
		}

		return str;
	}

	/**
	 * SQLファイル読み込み
	 * コメントや空行などは読み込まない
	 *
	 * @param stream
	 * @param encode
	 * @return SQL文字列
	 * @throws IOException
	 */
	public static String readFile(InputStream stream, String encode) throws IOException {

		// 戻り値文字列
		StringBuilder builder = new StringBuilder();

		BufferedReader reader = null;

		// ファイル読み込み
		try {

			reader = new BufferedReader(new InputStreamReader(stream, encode));

			String line;
			// Kept lines are appended with no newline or space, so "SELECT a" followed by "FROM t"
			// becomes "SELECT aFROM t". Each line must end with its own separating space.
			while ((line = reader.readLine()) != null) {

				// コメントなどの文字列は読み込まない
				if (isTargetLine(line)) {

					// 文字列追加
					builder.append(line);
				}

			}
		} finally {
			if (reader != null) {
				// Closing the BufferedReader also closes the wrapped InputStreamReader and the
				// asset stream, even when reading fails.
				reader.close();
			}
		}

		return builder.toString();
	}


	/**
	 * SQL読み込み時の対象データ行かどうかを判定
	 * コメントや空行などは対象外
	 *
	 * @param line
	 * @return true:処理対象
	 */
	public static boolean isTargetLine(String line) {
		// Tests the raw line without trimming, so an indented "  -- x" or a line of only spaces is
		// still kept.
		final boolean returnValue;

		// 空行を除外
		boolean boolEmpty =  line.length() != 0;

		// コメント行を除外
		boolean boolComment = (
				line.startsWith("/*")
				|| line.startsWith("--"));

		// 処理対象はコメントじゃなく、かつ空行でない
		returnValue = boolEmpty && ! boolComment;

		return returnValue;
	}
}
