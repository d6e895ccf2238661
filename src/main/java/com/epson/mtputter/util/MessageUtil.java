/*
 * Builds dialog text from Android string resources. A static table maps each dialog key to an
 * array whose first element is the body's resource name and whose remaining elements are the
 * button resource names. getDialogMessage looks up that entry and resolves the title, the body and
 * each button through getMessage. getMessage turns a resource name into an id with getIdentifier
 * and reads the string, optionally formatting it with one or two parameters. The map is filled
 * once in the static initializer and is only read afterwards.
 */
package com.epson.mtputter.util;

import android.app.Activity;

import java.util.HashMap;

public final class MessageUtil {

	/** ログ出力TAG */
	private static final String TAG = "MessageUtil";

	/** 単一メッセージ時のインデックス */
	private static final int MESSAGE_IDX = 0;

	/** ボタン押下時のインデックス */
	private static final int BUTTON_IDX = 1;

	/** タイトルのインデックス */
	public static final int IDX_TITLE = 0;

	/** メッセージのインデックス */
	public static final int IDX_MESSAGE = 1;

	/** ボタンのインデックス */
	public static final int IDX_BUTTON = 2;

	/** MapのKeyのインデックス */
	private static final int KEY_IDX = 0;

	/** ダイアログ表示メッセージの保持 */
	private static HashMap<String, Object> mDialogMap = null;

	static {

		/** ダイアログ表示メッセージIDリストの作成 */
		final String[][] dialogArray = {

			{"messageA", "buttonA", "buttonB"},

			{"NetworkError_SocketConnectionFailed", "OK"},

			{"LogoutConfimation", "OK", "Cancel"},

			{"settings_pre_withdraw_explanation", "general_cancel", "settings_pre_withdraw_agree"},

			{"msg_body_app_exit", "general_no", "general_yes"},

			{"dialog_title_data_reading_failed","general_ok"},

			{"startup_esid_signup_db_err_title","general_ok"},

			{"dialog_msg_signup_failed","general_ok"},

			{"error_massage_confirm_strage_state","general_ok"},

			{"startup_reset_password_dlg_msg","general_ok"},

			{"startup_reset_password_err_internal_server_err","general_ok"},

			{"startup_reset_password_err_internet_communication_err","general_ok"},

			{"startup_reset_password_err_internet_timeout","general_ok"},

			{"startup_reset_password_err_under_maintenance","general_ok"},

			{"dialog_msg_email_address_length_violation","general_ok"},

			{"dialog_msg_email_address_format_violation","general_ok"},

			{"startup_esid_signup_err_duplicated","general_ok"},

			{"dialog_msg_password_character_outofrange","general_ok"},

			{"startup_esid_signup_dlg_msg","general_ok"},

			{"dialog_msg_verified_emall_adress","dialog_negative_btn_message_verified_emall_adress","dialog_positive_btn_verified_emall_adress"},

			{"dialog_msg_send_verified_emall","general_ok"},

			{"startup_delete_account_dlg_txt","general_no","general_yes"},

			{"dialog_msg_password_format_violation","general_ok"},

			{"dialog_msg_password_difference","general_ok"},

			{"dialog_msg_invalid_password","general_ok"},

			{"startup_esid_signup_err_invalid_password","general_ok"},

			{"error_message_account_problem","general_ok"},

			{"preference_message_move_to_sign_in_screen","general_ok"},

			{"error_message_no_free_storage_and_ask_login","general_ok"},

			{"error_message_storage_access_error_and_ask_login","general_ok"},

			{"dialog_msg_account_locked","general_ok"},

			{"error_massage_confirm_strage_free_space","general_ok"},

			{"dialog_msg_player_characters_outog_range","general_ok"},

			{"dialog_msg_invalid_password","general_ok"},

			{"error_message_account_problem","general_ok"},

			{"invalid_new_email_address","general_ok"},

			{"dialog_login_interim_registration_error","general_ok"},

			{"error_massage_data_deleting_failed","general_ok"},

			{"preference_message_transmitt_change_mail_address_procedure","general_ok"},

			{"error_message_mail_address_different","general_ok"},

			{"confirm_sync_start","general_cancel","btn_sync"},

			{"promote_sync_swings","general_cancel","btn_sync"},

			{"msg_body_putter_name_please_enter","general_ok"},

			{"msg_body_unexpected_error","general_ok"},

			{"error_message_confirm_storage_free_space","general_ok"},

			{"error_message_confirm_storage_state","general_ok"},

			{"dialog_msg_confirm_network_connection","general_ok"},

			{"dialog_msg_authetication_failed","general_ok"},

			{"dialog_msg_user_not_found","general_ok"},

			{"dialog_msg_email_address_already_verified","general_ok"},

			{"startup_main_dlg_txt","general_cancel","startup_delete_account_btn"},

			{"login_message_you_can_use_this_app","general_ok"},

			{"msg_body_none","general_ok"},

			{"dialog_msg_send_verified_emall_analysis_main","general_ok"},

			{"MsgBodyEnterBirthDay","general_ok"},

			{"MsgBodyAccountMigration","MsgBtnAccountMigration","general_cancel"},

			{"settings_ua_pre_withdraw_explanation","general_cancel","settings_pre_withdraw_agree"},

			{"MsgBodyUnexpectedServerError","general_ok"},

			{"error_message_under_maintenance","general_ok"},

			{"error_message_internal_server_error","general_ok"},

			{"error_message_internet_timeout","general_ok"}

			};

		/** インスタンス */
		mDialogMap = new HashMap<String, Object>();

		/** 初期値設定 */
		for (int i = 0; i < dialogArray.length; i++) {
			// The key is the first element, which is also the body's resource name. A repeated key
			// replaces the earlier entry, and each repeated row here has identical contents.
			mDialogMap.put(dialogArray[i][KEY_IDX], dialogArray[i]);
		}

	}

	/**
	 * コンストラクタ
	 */
	private MessageUtil() {

	}

	/**
	 * 指定されたメッセージIDからメッセージ値を取得
	 * @param activity
	 * @param msgId メッセージID
	 * @return 該当のメッセージ
	 */
	public static String getMessage(Activity activity, String msgId) {

		// The debug log records each resource name as it is resolved.
		LogUtil.d(TAG, "getMessage(" + msgId + ")");

		// 指定メッセージのResources Id取得
		int id = activity.getResources().getIdentifier(msgId,
				"string",
				activity.getPackageName());

		// getIdentifier returns 0 when no string with that name exists, and getString(0) then
		// throws Resources.NotFoundException. Every name passed in must therefore exist as a
		// string resource.
		return activity.getResources().getString(id);
	}

	/**
	 * 指定されたメッセージIDからメッセージ値を取得
	 * @param activity
	 * @param msgId メッセージID
	 * @param param1 パラメータ
	 * @return 該当のメッセージ
	 */
	private static String getMessage(Activity activity, String msgId, String param1) {

		LogUtil.d(TAG, "getMessage(" + msgId + "," + param1 + ")");

		// 指定メッセージのResources Id取得
		int id = activity.getResources().getIdentifier(msgId,
				"string",
				activity.getPackageName());

		// The resource's format specifiers (such as %1$s) are filled with param1.
		return activity.getResources().getString(id, param1);
	}

	/**
	 * 指定されたメッセージIDからメッセージ値を取得
	 * @param activity
	 * @param msgId メッセージID
	 * @param param1 パラメータ
	 * @param param2 パラメータ
	 * @return 該当のメッセージ
	 */
	private static String getMessage(Activity activity, String msgId, String param1, String param2) {

		LogUtil.d(TAG, "getMessage(" + msgId + "," + param1 + "," +  param2 + ")");

		// 指定メッセージのResources Id取得
		int id = activity.getResources().getIdentifier(msgId,
				"string",
				activity.getPackageName());

		// Both parameters are substituted in order into the resource's first and second format
		// specifiers.
		return activity.getResources().getString(id, param1, param2);
	}

    /**
     * ダイアログ表示メッセージの取得
     *
     * @param activity
     * @param titleId タイトルのメッセージID
     * @param dialogId ダイアログ定義のKey
     * @param params メッセージのパラメータ
     * @return タイトル、メッセージ、ボタン文言の配列
     */
	public static String[] getDialogMessage(Activity activity, String titleId, String dialogId, String[] params){
		String[] msg = null;
		String temp = null;

		// dialogId must be a key in mDialogMap; otherwise arrays is null and reading arrays.length
		// below throws NullPointerException.
		String[] arrays = (String[]) mDialogMap.get(dialogId);

		int rtnAryCnt = 0;
		// Counts the buttons, which equal arrays.length - 1. For
		// {"msg_body_app_exit","general_no","general_yes"} the count is 2, and the result has 4
		// slots: title, body and two buttons.
		for(int i = 1; i < arrays.length; i++){
			rtnAryCnt += 1;
		}

		// 戻り値格納用の配列の作成
		msg = new String[2 + (rtnAryCnt)];

		// The title comes from titleId, which is separate from the table entry, so any string
		// resource can serve as the title.
		temp = getMessage(activity, titleId);
		msg[IDX_TITLE] = temp;

		// With no parameters the body string is returned unformatted.
		if(params == null || params.length == 0){
			temp = getMessage(activity, arrays[MESSAGE_IDX]);
			msg[IDX_MESSAGE] = temp;
		}else{
			// Only one or two parameters are handled; three or more leave msg[IDX_MESSAGE] null.
			if(params.length == 1){
				temp = getMessage(activity, arrays[MESSAGE_IDX], params[0]);
				msg[IDX_MESSAGE] = temp;
			}else if(params.length == 2){
				temp = getMessage(activity, arrays[MESSAGE_IDX], params[0], params[1]);
				msg[IDX_MESSAGE] = temp;
			}
		}

		// ボタン数分繰り返し
		for (int i = 0; i < rtnAryCnt; i++) {
			// Button i is read from arrays[1 + i] and stored at msg[2 + i], that is IDX_BUTTON +
			// i. The buttons keep the table's order, so "general_no" lands at index 2 and
			// "general_yes" at index 3.
			temp = getMessage(activity, arrays[BUTTON_IDX + i]);
			msg[BUTTON_IDX + 1 + i] = temp;
		}

		return msg;
	}

}
