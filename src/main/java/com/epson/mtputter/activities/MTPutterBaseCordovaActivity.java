/*
 * Hosts the Cordova web app: it loads the bundled index page, tells the plugin callback manager
 * when the app resumes or pauses, and filters input with three flags. Every lockout sets a flag
 * and posts a delayed Runnable to clear it. After resume all input is blocked for 500 ms. A touch
 * release blocks touches and keys for 300 ms. A back-key press blocks further presses and all
 * touches for 500 ms. Handlers made here bind to the main thread's looper, which is also where the
 * dispatch methods run.
 */
package com.epson.mtputter.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.epson.mtputter.cordovaplugin.CordovaBridgeAppControl;
import com.epson.mtputter.cordovaplugin.CordovaCallbackManager;
import com.epson.mtputter.util.LogUtil;

import org.apache.cordova.CordovaActivity;

/**
 * パターハイブリットアプリ 基盤アクティビティ
 *
 */
@TargetApi(19)
public class MTPutterBaseCordovaActivity extends CordovaActivity {

	/** タッチ判定 */
	private boolean mTouched = false;

	/** バックキーダウン判定 */
	private boolean mKeyDownExclude = false;
	/** バックキーアップ判定 */
	private boolean mKeyUpExclude = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init() builds the Cordova web view, so it must run after super.onCreate and before
		// loadUrl.
		super.init();

		//WebViewのコンテンツのデバッグを無効化する。
		if (Build.VERSION.SDK_INT >= 19) {
			// Web contents debugging is only available from API 19, hence the version guard.
			WebView.setWebContentsDebuggingEnabled(false);
		}

		//インデックスページを読み込み
		loadUrl("file:///android_asset/www/default/index.html");
	}

	@Override
	public void onResume(){
		super.onResume();
		//イベントの受付開始
		this.eventDelayEnable();
		//アプリのresumeをcordovaPluginへ通知する
		CordovaCallbackManager.getInstance().notifyResumeApp();
	}

	@Override
	public void onPause(){
		super.onPause();

		//アプリのpauseをcordovaPluginへ通知する
		CordovaCallbackManager.getInstance().notifyPauseApp();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		//アプリのプロセスをkillする
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * イベント受付可能状態に戻す
	 */
	protected void eventDelayEnable() {
		//タッチ操作を無効化する
		this.mTouched = true;
		//keyイベントを無効化する
		this.mKeyDownExclude = true;
		this.mKeyUpExclude = true;

		// The Runnable clears all three flags together, which ends the resume lockout of both
		// touch and key input.
		Handler handler = new Handler();
		//ダブルクリック禁止処理（ダウンタイムの作成）
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				MTPutterBaseCordovaActivity.this.mTouched = false;
				MTPutterBaseCordovaActivity.this.mKeyDownExclude = false;
				MTPutterBaseCordovaActivity.this.mKeyUpExclude = false;
			}
		}, 500);
	}

	protected void setHybridActivity() {
		LogUtil.d("MTPutterBaseCordovaActivity", "call setHybridActivity()");
	}

	/***
	 * アプリのスクリーンの自動タイムアウトモードをオフにするかを指定する。
	 *
	 * false を指定すると、デバイス毎の自動タイムアウト機能に従って、スクリーンオフ状態になる。
	 * true を指定すると、自動タイムアウト機能を無効とし、スクリーンオンの状態を保持する。
	 *
	 * @param keepScreen  [入力]  スクリーンオンの状態を保持するかの指定(true or false)
	 */
	public void setKeepScreen(boolean keepScreen) {
		if (keepScreen == true) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * タッチイベントをフックする
	 * ダブルクリック回避のダウンタイムとするためTUPイベント発生後、300mSec受け付けない。
	 * @param event タッチイベント検出
	 */
	@Override   
	public boolean dispatchTouchEvent(MotionEvent event){
		//バックキーイベントのダウンタイムチェック
		if (this.mKeyDownExclude){
			LogUtil.d(TAG, "KeyDownによりタッチを無視");
			// Returning true consumes the touch, so the web view never receives it.
			return true;
		}

		// タッチイベントのダウンタイムチェック
		if (this.mTouched){
			LogUtil.d(TAG, "Touchによりタッチを無視");
			return true;
		}

		// For example, a release at t=0 sets mTouched, so touches and keys arriving before t=300
		// ms are dropped by the checks above.
		if (event.getAction() ==  MotionEvent.ACTION_UP) {
			if(!this.mTouched) {
				this.mTouched = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MTPutterBaseCordovaActivity.this.mTouched = false;
					}
				}, 300);
			}
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * キーイベントをフックする
	 * タッチのダウンタイム中はキーイベントを受け付けない。
	 * アプリ終了のためのバックキーが短時間に何度も入力がないか監視し、バックキーイベント発生後、500mSec受け付けない。
	 * @param event キーイベント通知
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();

		if(action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) {
			// タッチイベントのダウンタイムチェック
			if (this.mTouched){
				LogUtil.d(TAG, "Touchによりキーを無視");
				return true;
			}

			if(keyCode == KeyEvent.KEYCODE_BACK){
				// 処理中インジケーター非表示直後はバックキーイベントを無効化する
				if(CordovaBridgeAppControl.indicatorDelayDisableCount != 0) {
					LogUtil.d(TAG, "処理中インジケーター非表示直後によりキーを無視");
					return true;
				}
			}
		}

		if(action == KeyEvent.ACTION_DOWN) {
			// KeyDownイベントの受付チェック
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (this.mKeyDownExclude){
					LogUtil.d(TAG, "BackキーDownを無視");
					return true;
				}
				// For example, a back press at t=0 is passed on, and another press before t=500 ms
				// is dropped. Touches in that window are dropped too, because dispatchTouchEvent
				// checks this flag.
				this.mKeyDownExclude = true;
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MTPutterBaseCordovaActivity.this.mKeyDownExclude = false;
						MTPutterBaseCordovaActivity.this.mKeyUpExclude = false;
					}
				}, 500);
			}
		}else if (action == KeyEvent.ACTION_UP) {
			// KeyUpイベントの受付チェック
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				// DOWNイベントでDOWNイベントを受け付けたか？KEYDOWNを受け付けたのであればUPも同じタイミングで受け付ける
				if (this.mKeyDownExclude){
					// 上記イベントが処理済みであればKEYUPイベント受付
					if (this.mKeyUpExclude) {
						LogUtil.d(TAG, "BackキーUpを無視");
						return true;
					}
					// This release matches a press that was accepted, so it is passed on once, and
					// later releases are dropped until the 500 ms press timer clears this flag.
					this.mKeyUpExclude = true;
				}else{
					//キーDOWNイベントを取りこぼした場合にKEYUPイベント受付可とする
					// ダブルクリック対策のアップタイム挿入
					this.mKeyUpExclude = true;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							MTPutterBaseCordovaActivity.this.mKeyUpExclude = false;
						}
					}, 500);
				}
			}
		}

		// Events that pass every check above reach the normal key dispatch.
		return super.dispatchKeyEvent(event);
	}


	/**
	 * Plugin が startActivityForResult()を行い、その Activity を終了した際に呼び出される。
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//バイパスだけ
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
