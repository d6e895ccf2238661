/*
 * Maps message key names to other strings through a table that is built once, when the class
 * loads, and uses it to fetch dialog title and body text. The static block loads each two-element
 * row into a HashMap. getMessage logs the key and returns its mapped string. getDialogMessage maps
 * a title key and a body key this way, then passes both to MessageUtil.getDialogMessage with the
 * button strings unchanged. The map is only read after loading, so all callers share one table.
 */
package com.epson.mtputter.util;

import android.app.Activity;

import java.util.HashMap;

final public class ConvertMessage {
    /**
     * Tag that getMessage passes to LogUtil.d on each lookup.
     */
    private static final String TAG="ConvertMessage";
    /**
     * Filled only by the static block below; every later access only reads it.
     */
    private static HashMap<String, String> mMessageMap;
    
    static {
        // In each row, element 0 is the lookup key and element 1 is the string returned for it.
        // Some values equal their own key, such as "MsgBodyEnterBirthDay" and
        // "MsgBodyAccountMigration". Some keys appear in more than one row, such as
        // "MsgTitleDataWritingFailed", "MsgBodyConfirmStorageFreeSpace" and
        // "MsgBodyUnexpectedServerError".
        String [][]keyMessages = { 
            { "titleB", "titleA" },
            { "messageB", "messageA" },
            { "MsgTitleAppExit", "msg_title_app_exit" },
            { "MsgTitleNone", "msg_title_none" },
            { "MsgTitleVerifiedEmallAdress", "dialog_login_verified_emall_adress" },
            { "MsgTitleSendVerifiedEmail", "dialog_send_verified_emall" },
            { "MsgTitleCannotLogin", "msg_title_cannot_login" },
            { "MsgTitleCannotSignup", "msg_title_cannot_signup" },
            { "MsgTitleSignInFailed", "dialog_msg_signin_failed" },
            { "MsgBodyCompleteEditScreenTap", "msg_complete_edit_screen_tap" },
            { "MsgBodyAppExit", "msg_body_app_exit" },
            { "MsgTitleDataReadingFailed", "dialog_title_data_reading_failed" },
            { "MsgTitleDataWritingFailed", "startup_esid_signup_db_err_title" },
            { "MsgBodyCheckStorageState", "error_massage_confirm_strage_state" },
            { "MsgBodySuccessPasswordReset", "startup_reset_password_dlg_msg" },
            { "MsgTitleErrorPasswordReset", "startup_reset_password_reissue_password_failed" },
            { "MsgBodyServerInternalError", "startup_reset_password_err_internal_server_err" },
            { "MsgBodyConnectionError", "startup_reset_password_err_internet_communication_err" },
            { "MsgBodyServerNonResponseError", "startup_reset_password_err_internet_timeout" },
            { "MsgBodyServerMaintenance", "startup_reset_password_err_under_maintenance" },
            { "MsgBodyIncorrectLengthMailaddress", "dialog_msg_email_address_length_violation" },
            { "MsgBodyIncorrectMailaddressFormat", "dialog_msg_email_address_format_violation" },
            { "MsgBodyMailAddressDuplicated", "startup_esid_signup_err_duplicated" },
            { "MsgBodyPasswordCharactersOutOfRange", "dialog_msg_password_character_outofrange" },
            { "MsgBodyEncouragePlayerRegistration", "startup_esid_signup_dlg_msg" },
            { "MsgBodyVerifiedEmallAdressDetail", "dialog_msg_verified_emall_adress" },
            { "MsgBodySendVerifiedEmailDetail", "dialog_msg_send_verified_emall" },
            { "MsgBodySendVerifiedRegisteringEmallDetail", "dialog_msg_send_verified_emall_analysis_main" },
            { "MsgBodyConfirmDeleteAccount", "startup_main_dlg_txt" },
            { "MsgBodyDeleteAccountRecord", "startup_delete_account_dlg_txt" },
            { "DeleteAccountRecord", "login_delete_account_record" },  
            { "MsgBodyPasswordFormatViolation", "dialog_msg_password_format_violation" },
            { "MsgBodyPasswordDifferent", "dialog_msg_password_difference" },
            { "MsgBodyIncorrectPassword", "dialog_msg_invalid_password" },
            { "MsgBodyInvalidPassword", "startup_esid_signup_err_invalid_password" },
            { "MsgBodyAccountProblem", "error_message_account_problem" },
            { "MsgTitleInputError", "error_message_input_error" },
            { "MsgTitleChangePasswordFailed", "error_message_change_password_failed" },
            { "MsgTitleChangePassword", "settings_password_title" },
            { "MsgBodyMoveToSignInScreen", "preference_message_move_to_sign_in_screen" },
            { "MsgTitleDataUpdatingFailed", "error_message_data_updating_failed" },
            { "MsgBodyNoFreeStorageAndAskLogin", "error_message_no_free_storage_and_ask_login" },
            { "MsgBodyStorageAccessErrorAndAskLogin", "error_message_storage_access_error_and_ask_login" },
            { "MsgTitleCurrentPassword", "settings_password_current_password" },
            { "MsgTitleNewPassword", "settings_password_new_password" },
            { "MsgTitleDeleteAccountConfirmation", "confirm" },
            { "MsgBodyAlertWithdraw", "settings_pre_withdraw_explanation" },
            { "MsgBodyAlertUAWithdraw", "settings_ua_pre_withdraw_explanation" },
            { "MsgTitleAccountDeletingFailed", "dialog_msg_account_deleting_failed" },
            { "MsgTitleAccountDeregistrationFailed", "dialog_msg_account_deregistration_failed" },
            { "MsgTitleDataSyncFailed", "error_message_data_sync_failed" },
            { "MsgBodyAccountLocked", "dialog_msg_account_locked" },
            { "MsgBodyConfirmStorageFreeSpace", "error_massage_confirm_strage_free_space" },
            { "MsgBodyPlayerCharactersOutOfRange", "dialog_msg_player_characters_outog_range" },
            { "MsgTitleSignUpFailed", "dialog_msg_signup_failed" },
            { "MsgBodyInvalidNewEmailAddress", "invalid_new_email_address" },
            { "MsgBodyTransmittChangeMailAddressProcedure", "preference_message_transmitt_change_mail_address_procedure" },
            { "MsgBodyMailAddressDifferent", "error_message_mail_address_different" },
            { "MsgTitleChangeMailAddressFailed", "error_message_change_mail_address_failed" },
            { "MsgBodyLoginInterimRegistrationError", "dialog_login_interim_registration_error" },
            { "MsgTitleDataDeletingFailed", "error_massage_data_deleting_failed" },
            
            
            { "MsgTitleSync", "title_sync" },
            { "MsgBodyConfirmSyncStart", "confirm_sync_start" },
            { "MsgBodyPromoteSyncSwings", "promote_sync_swings" },
            { "MsgTitlePromoteSyncSwings", "promote_sync_swings" },
            { "MsgBodyPutterNamePleaseEnter", "msg_body_putter_name_please_enter" },
            { "MsgBodySyncPreparingData", "sync_preparing_data"},
            { "MsgBodySyncSendingData","sending_data"},
            { "MsgBodySyncRecievingData","recieving_data"},

            { "MsgTitleError", "msg_title_error" },
            { "MsgBodyUnexpectedError", "msg_body_unexpected_error" },
            { "MsgTitleDataWritingFailed", "error_message_data_writing_failed" },
            { "MsgBodyConfirmStorageFreeSpace", "error_message_confirm_storage_free_space" },
            { "MsgTitleDBAccessError", "msg_title_db_access_error" },

            { "MsgBodyConfirmNetworkConnection", "dialog_msg_confirm_network_connection" },
            { "MsgTitleNotSendVerifiedEmall", "dialog_not_send_verified_emall" },
            { "MsgBodyAutheticationFailed", "dialog_msg_authetication_failed" },
            { "MsgBodyUserNotFound", "dialog_msg_user_not_found" },
            { "MsgBodyEmailAddressAlreadyVerified", "dialog_msg_email_address_already_verified" },
            
            { "MsgTitleVersion", "settings_about_app_version" },
            { "MsgBodyNone", "msg_body_none" },
            { "MsgBodyYouCanUseThisApp", "login_message_you_can_use_this_app" },
            { "MsgTitleAddPlayerFailed", "error_message_add_player_failed" },
            { "MsgBodyEnterBirthDay", "MsgBodyEnterBirthDay" },
            { "MsgBodyAccountMigration", "MsgBodyAccountMigration" },
            
            
            { "MsgBodyUnexpectedServerError", "error_message_under_maintenance" },
            { "MsgBodyServerResponseTimeout", "error_message_internet_timeout" },
            { "MsgBodyInternalServerError", "error_message_internal_server_error" },
            { "MsgBodyUnexpectedServerError", "MsgBodyUnexpectedServerError" },
            { "MsgTitleServerError", "msg_title_error" },
        };
        
        mMessageMap = new HashMap<String, String>();
        // Rows are put in table order, and HashMap.put replaces an existing value, so a repeated
        // key keeps its last row. "MsgTitleDataWritingFailed" ends up mapped to
        // "error_message_data_writing_failed", not "startup_esid_signup_db_err_title".
        // "MsgBodyUnexpectedServerError" ends up mapped to "MsgBodyUnexpectedServerError", not
        // "error_message_under_maintenance".
        for (int index = 0; index < keyMessages.length; index ++) {
            // Every row must have at least two elements; a shorter row would throw here and fail
            // class initialization. Different keys may share a value: "MsgBodyPromoteSyncSwings"
            // and "MsgTitlePromoteSyncSwings" both give "promote_sync_swings".
            mMessageMap.put(keyMessages[index][0], keyMessages[index][1]);
        }
    }

    /**
     * No instances are made; all access goes through the static methods.
     */
    private ConvertMessage() {}
    
    /**
     * Returns null for a key that is not in the table, and also for a null Src, because a HashMap
     * accepts a null key and none is stored. The key is logged first through string concatenation,
     * so a null key logs as "getMessage(null)".
     */
    public static  String getMessage(final String Src) {
        LogUtil.d(TAG, "getMessage(" + Src + ")");
        return mMessageMap.get(Src);
    }
   
    /**
     * Only the title and body go through getMessage, so an unknown key reaches
     * MessageUtil.getDialogMessage as null; what happens then is decided in that method. buttonSrc
     * is not looked up in the table.
     */
    public static String[] getDialogMessage(Activity activity, final String titleMessage, 
            final String bodyMessage, final String [] buttonSrc) {
        return MessageUtil.getDialogMessage(activity, getMessage(titleMessage), 
                getMessage(bodyMessage),
                buttonSrc);
    }
}
