/*
 * Launches the login screen for a result through an intent action and finishes as soon as any
 * result returns; when started only to bring the task to the front, it finishes at once without
 * launching anything.
 */
package com.epson.mtputter.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 処理上のルートとなるActivityクラス
 *
 * LoginActivityをstartActivityForResultで起動し、
 * 結果が返ったら finish() する
 *
 * {@link Intent#FLAG_ACTIVITY_BROUGHT_TO_FRONT} を付けて起動された場合は
 * 即時に finish() する
 *
 */
public class RootActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// 前面に戻されただけの場合は何もせず終了する
			finish();
		} else {
			// 最初にLoginActivityを起動する
			final Intent i = new Intent();
			i.setAction("com.epson.mtputter.intent.action.LOGIN");
			startActivityForResult(i, 0);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code or result code, including a cancel, ends this activity.
		finish();
	}
}
