package com.epson.mtputter.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.commons.AnalysisCommonParameter;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dto.ErrorMessage;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.widget.AlertDialogOnShowListener;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * アプリの基盤となるActivityクラス(コアクラス)
 *
 */
abstract public class MTGolfPutterBaseActivity extends Activity {
	/** 表示メッセージ管理 */
	public static final ErrorMessage[] ERROR_MESSAGE_LIST = {
		new ErrorMessage(3, R.string.error_message_under_maintenance),
		new ErrorMessage(1, R.string.dialog_msg_user_not_found),
		new ErrorMessage(5, R.string.error_message_internet_timeout),
		new ErrorMessage(6, R.string.error_message_internet_timeout),
		new ErrorMessage(2, R.string.error_message_internal_server_error),
		new ErrorMessage(4, R.string.error_message_confirm_network_connection),
		new ErrorMessage(213001, R.string.dialog_msg_invalid_email_address),
		new ErrorMessage(213002, R.string.dialog_msg_email_address_already_verified)
	};

	private TextView mTxtTitle;

	/** クリックのダブル処理防止のためのフラグ */
	private boolean mClickable;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The opening call stays before any window work so the platform Activity state is ready.
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		//Activity生成時に自動でEditTextにフォーカスされた時の自動的な
		//キーボードの表示を抑止する
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	
	/* (非 Javadoc)
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

		// The custom title layout can only be applied after super.setContentView, and the title
		// TextView below exists only after this call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, getCustomTitleLayout());

		// mTxtTitle stays null until setContentView runs, so both setCustomTitle overloads throw
		// if called earlier.
		mTxtTitle = (TextView) findViewById(R.id.application_title_textview);

		// The abstract getCustomTitle is called during setContentView, so a subclass must be able
		// to answer it before its own onCreate finishes.
		setCustomTitle(getCustomTitle());
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Clicks are re-enabled on every resume, so a screen left while a double-click timer was
		// pending does not come back blocked.
		setClickable(true);
	}

	/**
	 * タイトルに表示する文字列を取得する
	 * @return タイトルに表示する文字列
	 */
	abstract protected int getCustomTitle();

	/**
	 * カスタムタイトルのレイアウトを取得する
	 * @return カスタムタイトルのレイアウト
	 */
	protected int getCustomTitleLayout() {
		return R.layout.title_base_application;
	}
	
	/**
	 * クリック（ボタン押下）のダブル処理防止のための処理
	 * @param clickable クリック有効無効フラグ
	 */
	protected void setClickable(boolean clickable) {
		mClickable = clickable;
	}
	
	/**
	 * クリック（ボタン押下）が有効かを取得する<br>
	 * <b>Activity内ではこのメソッドでクリック処理の有効化を判断する</b>
	 * @return クリック有効無効フラグ
	 */
	protected boolean isClickable() {
		return mClickable;
	}
	
	/**
	 * クリック（ボタン押下）の有効無効制御を開始する<br>
	 * <b>ボタン押下のハンドラ内（できればボタン押下処理の先頭付近）でこのメソッドを呼び出す</b><br>
	 */
	protected void startPreventDoubleClickTimer() {
		// Callers check isClickable before doing work; this turns it off until the timer fires 900
		// ms later.
		setClickable(false);
		// Each call starts a new Timer, and its task sets the flag from that timer's thread, not
		// the UI thread.
		new Timer().schedule(new TimerTask() {
			public void run() {
				setClickable(true);
			}
		}, 900L);
	}

	/**
	 * タイトルを設定する
	 * @param titleResId タイトルのリソースID
	 */
	protected void setCustomTitle(int titleResId) {
		mTxtTitle.setText(titleResId);
	}
	
	/**
	 * タイトルを設定する
	 * @param title タイトル文字列
	 */
	protected void setCustomTitle(String title) {
		mTxtTitle.setText(title);
	}

	/**
	 * メッセージ（のみ）をダイアログに表示する。
	 * @param msgResId メッセージのリソースID
	 * @param positiveListener OKボタン押下時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(int msgResId, DialogInterface.OnClickListener positiveListener) {
		// Here -1 as the positive button means the default OK text, and Integer.MIN_VALUE as the
		// negative button means no Cancel button. Passing -1 as the title means the dialog has no
		// title.
		return showSimpleDialog(-1, msgResId, -1, positiveListener, Integer.MIN_VALUE, null, null);
	}

	/**
	 * メッセージ（のみ）をダイアログに表示する。
	 * @param message メッセージ
	 * @param positiveListener OKボタン押下時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(String message, DialogInterface.OnClickListener positiveListener) {
		// The String overloads always add an OK button with the general_ok text.
		return showSimpleDialog(null, message, getString(R.string.general_ok), positiveListener, null, null, null);
	}

	/**
	 * タイトル、メッセージを表示したダイアログのみを表示する。
	 * @param titleResId タイトルのリソースID
	 * @param msgResId メッセージのリソースID
	 * @param positiveListener OKボタン押下時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener) {
		return showSimpleDialog(titleResId, msgResId, -1, positiveListener, Integer.MIN_VALUE, null, null);
	}
	/**
	 * タイトル、メッセージを表示したダイアログのみを表示する。
	 * @param titleResId タイトルのリソースID
	 * @param msgResId メッセージのリソースID
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param errorNumber エラーコード
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialogWithErrorNumber(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener, String errorNumber) {
		// The error number is added to the message text only. If msgResId is 0 or less, the
		// message and the error number are both left out.
		return showSimpleDialog(titleResId, msgResId, -1, positiveListener, Integer.MIN_VALUE, null, null ,errorNumber);
	}	

	/**
	 * タイトル、メッセージを表示したダイアログのみを表示する。
	 * @param title タイトル
	 * @param message メッセージ
	 * @param positiveListener OKボタン押下時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(String title, String message, DialogInterface.OnClickListener positiveListener) {
		return showSimpleDialog(title, message, getString(R.string.general_ok), positiveListener, null, null, null);
	}

	/**
	 * タイトル、メッセージを表示したダイアログのみを表示する。
	 * @param titleResId タイトルのリソースID
	 * @param msgResId メッセージのリソースID
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener
			, DialogInterface.OnDismissListener dismissListener) {
		return showSimpleDialog(titleResId, msgResId, -1, positiveListener, Integer.MIN_VALUE, null, dismissListener);
	}

	/**
	 * タイトル、メッセージを表示したダイアログのみを表示する。
	 * @param title タイトル
	 * @param message メッセージ
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(String title, String message, DialogInterface.OnClickListener positiveListener
			, DialogInterface.OnDismissListener dismissListener) {
		return showSimpleDialog(title, message, getString(R.string.general_ok), positiveListener, null, null, dismissListener);
	}

	/**
	 * タイトル、メッセージを表示したダイアログを表示する。<br>
	 * OK・Cancelボタンが有効
	 * @param titleResId タイトルのリソースID
	 * @param msgResId メッセージのリソースID
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param negativeListener Cancelボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(int titleResId, int msgResId, DialogInterface.OnClickListener positiveListener
			, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		// Passing -1 for both buttons gives the default OK and Cancel texts.
		return showSimpleDialog(titleResId, msgResId, -1, positiveListener, -1, negativeListener, dismissListener);
	}

	/**
	 * タイトル、メッセージを表示したダイアログを表示する。<br>
	 * OK・Cancelボタンが有効
	 * @param title タイトル
	 * @param message メッセージ
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param negativeListener Cancelボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(String title, String message, DialogInterface.OnClickListener positiveListener
			, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		return showSimpleDialog(title, message
				, getString(R.string.general_ok), positiveListener, getString(R.string.general_cancel), negativeListener
				, dismissListener);
	}

	/**
	 * タイトル、メッセージを表示し、指定ボタンを有効にしたダイアログを表示する。
	 * @param titleResId タイトルのリソースID (0以下は表示しない)
	 * @param msgResId メッセージのリソースID (0以下は表示しない)
	 * @param positiveBtn OKボタンに表示する文字列のリソースID (-1は{@link R.string#general_ok}を適用、それ以外の0以下は表示しない)
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param negativeBtn Cancelボタンに表示する文字列のリソースID (-1は{@link R.string#general_cancel}を適用、それ以外の0以下は表示しない)
	 * @param negativeListener Cancelボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(int titleResId, int msgResId, int positiveBtn, DialogInterface.OnClickListener positiveListener
			, int negativeBtn, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {

		// Resource IDs of 0 or less become null, and a null title or message is then left off the
		// dialog.
		String title = (titleResId > 0) ? getString(titleResId) : null;
		String message = (msgResId > 0) ? getString(msgResId) : null;
		// Only -1 maps to the default text. Any other value of 0 or less, such as
		// Integer.MIN_VALUE, removes the button.
		if(positiveBtn == -1) {
			positiveBtn = R.string.general_ok;
		}
		String positiveButton = (positiveBtn > 0) ? getString(positiveBtn) : null;
		if(negativeBtn == -1) {
			negativeBtn = R.string.general_cancel;
		}
		String negativeButton = (negativeBtn > 0) ? getString(negativeBtn) : null;
		return showSimpleDialog(title, message, positiveButton, positiveListener, negativeButton, negativeListener
				, dismissListener);
	}

	/**
	 * タイトル、メッセージを表示し、指定ボタンを有効にしたダイアログを表示する。
	 * @param titleResId タイトルのリソースID (0以下は表示しない)
	 * @param msgResId メッセージのリソースID (0以下は表示しない)
	 * @param positiveBtn OKボタンに表示する文字列のリソースID (-1は{@link R.string#general_ok}を適用、それ以外の0以下は表示しない)
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param negativeBtn Cancelボタンに表示する文字列のリソースID (-1は{@link R.string#general_cancel}を適用、それ以外の0以下は表示しない)
	 * @param negativeListener Cancelボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @param errorNumber エラーコード	
	 * @return 作成したダイアログ
	 */
	protected AlertDialog showSimpleDialog(int titleResId, int msgResId, int positiveBtn, DialogInterface.OnClickListener positiveListener
			, int negativeBtn, DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener , String errorNumber) {

		String title = (titleResId > 0) ? getString(titleResId) : null;
		// For example, with errorNumber "42" the message becomes "<msg>\n\n<error number label> :
		// 42".
		String message = (msgResId > 0) ? getString(msgResId)+"\n\n"+getString(R.string.purchase_main_error_number)+" : "+errorNumber : null;
		if(positiveBtn == -1) {
			positiveBtn = R.string.general_ok;
		}
		String positiveButton = (positiveBtn > 0) ? getString(positiveBtn) : null;
		if(negativeBtn == -1) {
			negativeBtn = R.string.general_cancel;
		}
		String negativeButton = (negativeBtn > 0) ? getString(negativeBtn) : null;
		return showSimpleDialog(title, message, positiveButton, positiveListener, negativeButton, negativeListener
				, dismissListener);
	}
	
	/**
	 * タイトル、メッセージを表示し、指定ボタンを有効にしたダイアログを表示する。<br>
	 * 各ボタンのリスナは1回だけ呼び出される。ダイアログはキャンセル不可。
	 * @param title タイトル (nullは非表示として適用)
	 * @param message メッセージ (nullは非表示として適用)
	 * @param positiveButtonText OKボタンに表示する文字列 (nullは非表示として適用)
	 * @param positiveListener OKボタン押下時のリスナ
	 * @param negativeButtonText Cancelボタンに表示する文字列 (nullは非表示として適用)
	 * @param negativeListener Cancelボタン押下時のリスナ
	 * @param dismissListener ダイアログを閉じる時のリスナ
	 * @return 作成したダイアログ
	 *
	 */
	protected AlertDialog showSimpleDialog(String title, String message
			, String positiveButtonText, final DialogInterface.OnClickListener positiveListener
			, String negativeButtonText, final DialogInterface.OnClickListener negativeListener
			, DialogInterface.OnDismissListener dismissListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(title != null) {
			builder.setTitle(title);
		}
		if(message != null) {
			builder.setMessage(message);
		}
		if(positiveButtonText != null) {
			builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
				
				// Each button keeps its own flag, so its listener runs at most once for the life
				// of this dialog, even after repeated taps.
				private boolean mClicked = false;
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//AlertDialogのOKボタンは2回目以降は押下できない
					if(!mClicked) {
						if(positiveListener != null) {
							positiveListener.onClick(dialog, which);
						}
					}
					// The flag is set even when the listener is null, so later taps still do
					// nothing.
					mClicked = true;
				}
				
			});
		}

		if(negativeButtonText != null) {
			builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

				private boolean mClicked = false;
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//AlertDialogのCancelボタンは2回目以降は押下できない
					if(!mClicked) {
						if(negativeListener != null) {
							negativeListener.onClick(dialog, which);
						}
					}
					mClicked = true;
				}

			});
		}

		AlertDialog alertDialog = builder.create();
		// The dialog cannot be cancelled, so it can only be closed with a button, never by back or
		// an outside tap. A dialog built with no buttons therefore cannot be closed by the user.
		alertDialog.setCancelable(false);
		
		alertDialog.setOnShowListener(new AlertDialogOnShowListener());
		// dismissListener may be null; all the overloads above pass null when no listener is
		// given.
		alertDialog.setOnDismissListener(dismissListener);

		alertDialog.show();
		return alertDialog;
	}

	/**
	 * {@link DBAccessException} のハンドリングをする。<br>
	 * デフォルトのメッセージ文を表示する。
	 * @param exception {@link DBAccessException}
	 * @param handle どの操作を行った時のException かを識別するための対象処理
	 * @return 表示したダイアログ
	 */
	protected AlertDialog handleDBAccessException(DBAccessException exception, AnalysisCommonParameter.DBHandle handle) {
		// The default message asks the user to check free storage space, and the title follows the
		// kind of operation.
		return handleDBAccessException(exception, handle, R.string.error_massage_confirm_strage_free_space, null);
	}
	
	/**
	 * {@link DBAccessFatalException} のハンドリングをする。<br>
	 * デフォルトのメッセージ文を表示する。
	 * @param exception {@link DBAccessFatalException}
	 * @param handle どの操作を行った時のException かを識別するための対象処理
	 * @return 表示したダイアログ
	 */
	protected AlertDialog handleDBAccessFatalException(DBAccessFatalException exception, AnalysisCommonParameter.DBHandle handle) {
		// For fatal errors the default message asks the user to check the storage state, not free
		// space.
		return handleDBAccessFatalException(exception, handle, R.string.error_message_confirm_storage_state, null);
	}
	
	/**
	 * {@link DBAccessException} のハンドリングをする。<br>
	 * @param exception {@link DBAccessException}
	 * @param handle どの操作を行った時のException かを識別するための対象処理
	 * @param systemErrorMessageResId ダイアログに表示するメッセージのリソースID
	 * @param listener ダイアログのリスナ
	 * @return 表示したダイアログ
	 */
	protected AlertDialog handleDBAccessException(DBAccessException exception, AnalysisCommonParameter.DBHandle handle, int systemErrorMessageResId, DialogInterface.OnClickListener listener) {
		
		int titleMessageResId;
		// Where default sits in the switch does not change the result. GET and DELETE have their
		// own titles, and every other handle gets the writing-failed title.
		switch(handle) {
		case GET:
			titleMessageResId = R.string.error_message_data_reading_failed;
			break;
		default:
			titleMessageResId = R.string.error_message_data_writing_failed;
			break;
		case DELETE:
			titleMessageResId = R.string.error_massage_data_deleting_failed;
			break;
		}
		
		return showSimpleDialog(titleMessageResId, systemErrorMessageResId, listener);
	}
	
	/**
	 * {@link DBAccessException} のハンドリングをする。<br>
	 * デフォルトのメッセージ文を表示する。
	 * @param exception {@link DBAccessException}
	 * @param handle どの操作を行った時のException かを識別するための対象処理
	 * @param listener リスナ
	 * @return 表示したダイアログ
	 */
	protected AlertDialog handleDBAccessException(DBAccessException exception, AnalysisCommonParameter.DBHandle handle, DialogInterface.OnClickListener listener) {
		return handleDBAccessException(exception, handle, R.string.error_massage_confirm_strage_free_space, listener);
	}
	
	/**
	 * {@link DBAccessFatalException} のハンドリングをする。
	 * @param exception {@link DBAccessFatalException}
	 * @param handle どの操作を行った時のException かを識別するための対象処理
	 * @param systemErrorMessageResId ダイアログに表示するメッセージのリソースID
	 * @param listener リスナ
	 * @return 表示したダイアログ
	 */
	protected AlertDialog handleDBAccessFatalException(DBAccessFatalException exception, AnalysisCommonParameter.DBHandle handle, int systemErrorMessageResId, DialogInterface.OnClickListener listener) {
		
		int titleMessageResId;
		switch(handle) {
		case GET:
			titleMessageResId = R.string.error_message_data_reading_failed;
			break;
		default:
			titleMessageResId = R.string.error_message_data_writing_failed;
			break;
		case DELETE:
			titleMessageResId = R.string.error_massage_data_deleting_failed;
			break;
		}
		
		return showSimpleDialog(titleMessageResId, systemErrorMessageResId, listener);
	}
	
	/**
	 * {@link DBAccessFatalException} のハンドリングをする。
	 * @param exception {@link DBAccessFatalException}
	 * @param handle どの操作を行った時のException かを識別するための対象処理
	 * @param listener リスナ
	 * @return 表示したダイアログ
	 */
	protected AlertDialog handleDBAccessFatalException(DBAccessFatalException exception, AnalysisCommonParameter.DBHandle handle, DialogInterface.OnClickListener listener) {
		return handleDBAccessFatalException(exception, handle, R.string.error_message_confirm_storage_state, listener);
	}
	
	/**
	 * 対象パタークラブを取得する<br>
	 * <i>引数</i>で指定されたパターセットで、かつ<i>引数</i>で指定されたパター番号のパタークラブがあればそのパタークラブ
	 * のデータを返す。<br>
	 * なければ、当該パターセットの最初のパタークラブのデータを返す。<br>
	 * <i>引数</i>のパターセットが見つからない場合は、{@link DBAccessFatalException}を投げる。
	 * @param dao			DBアクセス関連のObject
	 * @param putterSetID	パターセットID
	 * @param putterID		パター番号
	 * @return PutterInfo    取得したパタークラブを返す。
	 */
	protected PutterInfo getPutterInfo (
										MTGolfDao dao,
										String putterSetID,
										int putterID) throws DBAccessFatalException {

		PutterSetInfo setInfo = null;
		PutterInfo result = null;
		boolean findFlag = false;
		try{
			// If the set is not found, the dao result is null and this is raised as a fatal DB
			// error.
			setInfo = dao.getPutterSetInfo(putterSetID);
			if(setInfo == null){
				throw new DBAccessFatalException(null);
			}
			List<PutterInfo> putterList = setInfo.getPutterset();
			// The first putter whose number equals putterID wins.
			for(PutterInfo info : putterList){
				if(info.getPutterNumber() == putterID){
						result = info;
						findFlag = true;
						break;
				}
			}
			// If nothing matches, the first putter of the set is used. An empty putter list makes
			// get(0) throw IndexOutOfBoundsException.
			if(!findFlag){
					// 対象パタークラブがなければ当該パターセットの最初のパタークラブを返す
					result = putterList.get(0);
			}
		} catch(DBAccessFatalException dafe) {
			result = null;
			throw dafe;
		} 
		return(result);
	}

	/**
	 * サーバへのアクセス中にエラーが発生した場合のメッセージIDを取得する
	 *
	 * @param errorType サーバへのアクセス中に発生したエラー種別
	 * @return メッセージID
	 */
	protected int getServerAccessErrorMessageId(int errorType){
		int result = -1;

		// This is a linear search where the first entry with a matching type wins. Types 5 and 6
		// share one message.
		for(int i=0; i<ERROR_MESSAGE_LIST.length; i++) {
			if(errorType == ERROR_MESSAGE_LIST[i].getErrorType()) {
				result = ERROR_MESSAGE_LIST[i].getMessageId();
				break;
			}
		}

		// -1 is a marker for no match. Any type not in the list, such as 7, gets the general
		// communication error message.
		if (result == -1){
			result = R.string.error_message_internet_communication_error;
		}

		return result;
	}
}
