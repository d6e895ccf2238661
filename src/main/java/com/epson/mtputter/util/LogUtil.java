package com.epson.mtputter.util;

import android.util.Log;

/**
 * ログ出力ユーティリティ
 *
 * A null message is logged as "null", since android.util.Log rejects null and callers pass
 * getLocalizedMessage() values that may be null.
 */
public final class LogUtil {

	/**
	 * コンストラクタ
	 */
	private LogUtil() {
	}

	/**
	 * デバッグログ出力
	 */
	public static void d(String tag, String msg) {
		// Only the message is converted; the tag goes to Log as given.
		Log.d(tag, String.valueOf(msg));
	}

	/**
	 * デバッグログ出力（例外付き）
	 */
	public static void d(String tag, String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	/**
	 * エラーログ出力
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * エラーログ出力（例外付き）
	 */
	public static void e(String tag, String msg, Throwable tr) {
		// The throwable is passed on unchanged, and Log prints its stack trace after the message.
		Log.e(tag, String.valueOf(msg), tr);
	}
}
