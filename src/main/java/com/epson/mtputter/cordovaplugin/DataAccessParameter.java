/*
 * Collects the constants for data-access traffic between the JavaScript layer and native code:
 * action names for account, putting, putter and service operations, JSON key names for the objects
 * exchanged, small integer codes, and printf-style patterns for numeric fields. Everything is
 * static and final, and the private constructor prevents instances. The strings are the exact
 * action names and keys on the wire. Several constants share one value, so renaming a wire key
 * means updating every constant that holds it.
 */
package com.epson.mtputter.cordovaplugin;

public final class DataAccessParameter {
    private DataAccessParameter() {
        // nop
    }

    // 汎用名
    public static final String KEY_SWINGID = "swingId";
    /**
     * The value "service" differs from the constant name, and only the value appears in the JSON.
     */
    public static final String KEY_ENTRY = "service";
    public static final String KEY_ACT_REGISTER_PUTTER_INFO = "REGISTER_PUTTER_INFO";

    public static final String KEY_DIRECTION = "direction";
    /**
     * Same string as KEY_PROFILE_DISP_UNIT.
     */
    public static final String KEY_DISP_UNIT = "dispUnit";
    public static final String KEY_PUTTER_INFO = "putterInfo";
    public static final String KEY_PUTTER_FILTER_INFO = "puttFilterInfo";
    public static final String KEY_URL = "url";
    public static final String KEY_ACCESS_TOKEN = "accessToken";
    public static final String KEY_REFRESH_TOKEN = "refreshToken";
    public static final String KEY_ID_TOKEN_ISS = "idTokenIss"; // ID Tokenの「iss」 
    public static final String KEY_ID_TOKEN_AUD = "idTokenAud"; // ID Tokenの「aud」 
    public static final String KEY_ID_TOKEN_EXP = "idTokenExp"; // ID Tokenの「exp」 
    public static final String KEY_ID_TOKEN_USER_ID = "idTokenUserId"; // ID TokenのuserID 
    public static final String KEY_REGISTRATION_COMPLETED = "registrationCompleted"; // ユーザ新規登録受付終了フラグ

    /**
     * These codes reuse the values 1 and 2 of the direction constants, so only the context where
     * an int is read tells which group it belongs to.
     */
    public static final int KEY_DBEXCEPTION = 1;
    public static final int KEY_DBACCESSFATAL = 2;

    /**
     * APIの呼び出し方向
     */
    public static final int KEY_DIRECTION_TOCLIENT = 1;
    public static final int KEY_DIRECTION_TOSERVER = 2;
    /**
     * The only negative code in this class, so it cannot collide with the 1 and 2 codes.
     */
    public static final int KEY_NULLPOINTER = -1;
    // 設定名
    public static final String KEY_SENSING_ID_ENABLED = "sensingId";
    public static final String KEY_TARGET_RUN = "targetRun";
    /**
     * Same string as KEY_PUTTER_HEADSHAPE, used in the putterSetInfo object.
     */
    public static final String KEY_HEAD_SHAPE = "headShape";
    public static final String KEY_GREENSPPED = "greenSpeed";

    // サーバアカウント系
    public static final String KEY_ACT_IS_SHOW_SAMPLE_USER = "IS_SHOW_SAMPLE_USER";
    public static final String KEY_ACT_GET_SAMPLE_USER_ID_LIST = "GET_SAMPLE_USER_ID_LIST";
    public static final String KEY_ACT_GET_ACCOUNT_INFO_FROM_SERVER = "GET_ACCOUNT_INFO_FROM_SERVER";
    public static final String KEY_ACT_GET_ACCOUNT_INFO_FROM_SERVER_BY_USING_DB_TOKEN = "GET_ACCOUNT_INFO_FROM_SERVER_BY_USING_DB_TOKEN";
    public static final String KEY_ACT_GET_ACCOUNT_INFO = "GET_ACCOUNT_INFO";
    public static final String KEY_ACT_UPDATE_ACCOUNT_INFO = "UPDATE_ACCOUNT_INFO";
    public static final String KEY_ACT_LOGIN_ONETIME_KEY = "LOGIN_ONETIME_KEY";
    public static final String KEY_ACT_LOGIN_USER = "LOGIN_USER";
    public static final String KEY_ACT_SYNC_ACCOUNT = "SYNC_ACCOUNT";
    public static final String KEY_ACT_SYNC_PROFILE = "SYNC_PROFILE";
    public static final String KEY_ACT_DELETE_ACCOUNT = "DELETE_ACCOUNT";
    public static final String KEY_ACT_GET_LOCAL_ACCOUNT_INFO_LIST = "GET_LOCAL_ACCOUNT_INFO_LIST";
    public static final String KEY_ACT_DELETE_LOCAL_ACCOUNT_INFO = "DELETE_LOCAL_ACCOUNT_INFO";

    // サーバデータ系
    public static final String KEY_ACT_GET_UNSYNC_PUTTING_COUNT = "GET_UNSYNC_PUTTING_COUNT";
    public static final String KEY_ACT_SYNC_PUTTING_INFO = "SYNC_PUTTING_INFO";
    public static final String KEY_ACT_CANCEL_SYNC_PUTTING_INFO = "CANCEL_SYNC_PUTTING_INFO";
    /**
     * The constant names say PUTT while the values spell PUTTING, so search by value when matching
     * the JavaScript side.
     */
    public static final String KEY_ACT_GET_PUTT_INFO_LIST = "GET_PUTTING_INFO_LIST";
    public static final String KEY_ACT_GET_PUTT_INFO = "GET_PUTTING_INFO";
    public static final String KEY_ACT_GET_REGISTERED_PUTTING_COUNT = "GET_REGISTERED_PUTTING_COUNT";
    public static final String KEY_ACT_LOGICAL_DELETE_PUTT_INFO = "LOGICAL_DELETE_PUTTING_INFO";
    public static final String KEY_ACT_GET_PUTTER_SET_INFO = "GET_PUTTER_SET_INFO";
    public static final String KEY_ACT_GET_PROFILE_INFO = "GET_PROFILE_INFO";
    public static final String KEY_ACT_UPDATE_PROFILE_INFO = "UPDATE_PROFILE_INFO";

    public static final String KEY_ACT_SET_PUTT_FILTER = "SET_PUTT_FILTER";
    public static final String KEY_ACT_GET_PUTT_FILTER = "GET_PUTT_FILTER";
    public static final String KEY_ACT_UPDATE_EVALUATION_INFO_BY_PUTTING_INFO = "UPDATE_EVALUATION_INFO_BY_PUTTING_INFO";
    public static final String KEY_ACT_CHECK_MODIFIED_PAGE = "CHECK_MODIFIED_PAGE";
    public static final String KEY_ACT_SYNC_PUTTER_SET = "SYNC_PUTTER_SET";

    public static final String KEY_ACT_GET_SYNC_MESSAGE_SHOW_DATE = "GET_SYNC_MESSAGE_SHOW_DATE";
    public static final String KEY_ACT_SET_SYNC_MESSAGE_SHOW_DATE = "SET_SYNC_MESSAGE_SHOW_DATE";
    public static final String KEY_ACT_DELETE_PUTTER_INFO = "DELETE_PUTTER_INFO";
    public static final String KEY_ACT_UPDATE_PUTTER_INFO = "UPDATE_PUTTER_INFO";
    public static final String KEY_ACT_REGISTER_SERVICE = "REGISTER_SERVICE";
    public static final String KEY_ACT_REGISTER_SERVICE_AFTER_PROCESS = "REGISTER_SERVICE_AFTER_PROCESS";

    public static final String KEY_LAST_MODIFIED_DATE = "lastModifiedDate";
    public static final String KEY_SYNC_MESSAGE_SHOW_DATE = "syncMessageShowDate";


    public static final String KEY_COUNTRY = "country";
    /**
     * The generic key "name" holds the profile name inside profileInfo.
     */
    public static final String KEY_PROFILE_NAME = "name";
    public static final String KEY_DATEOFBIRTH = "dateOfBirth";
    public static final String KEY_SEX = "sex";
    public static final String KEY_PROFILE_HEIGHT = "height";

    public static final String KEY_PROFILE_PLAYER_TYPE = "golfPlayerType";
    public static final String KEY_PROFILE_SWING_TYPE = "golfSwingType";
    public static final String KEY_PROFILE_AVERAGE_SCORE = "golfAverageScore";
    /**
     * Duplicates KEY_DISP_UNIT, so both constants read and write the same JSON field.
     */
    public static final String KEY_PROFILE_DISP_UNIT = "dispUnit";
    public static final String KEY_PROFILE_INFO = "profileInfo";
    public static final String KEY_MODIFY_ACCOUNT_INFO = "modifyAccountInfo";

    // 変更項目(putterInfo)
    public static final String KEY_PUTTER_NAME = "putterName";
    public static final String KEY_PUTTER_MAKER_ID = "makerId";
    public static final String KEY_PUTTER_NUMBER = "putterNumber";
    public static final String KEY_PUTTER_LOFTANGLE = "loftAngle";
    public static final String KEY_PUTTER_LIEANGLE = "lieAngle";

    // 変更項目(putterSetInfo)
    public static final String KEY_PUTTER_SETINFO = "putterSetInfo";
    public static final String KEY_PUTTER_HEADSHAPE = "headShape";
    public static final String KEY_PUTTER_HEADMATERIAL = "headMaterial";
    public static final String KEY_PUTTER_SHAFTMATERIAL = "shaftMaterial";
    public static final String KEY_PUTTER_LENGTH = "putterLength";
    public static final String KEY_PUTTER_GRIP_LENGTH = "gripLength";
    public static final String KEY_PUTTER_HORIZONTAL_HITPOINT = "horizontalHitPoint";
    
    // 変更項目(putt系 puttFilterInfo)
    public static final String KEY_PUTTER_PUTTLIBRARYVIEWLIST = "puttLibraryViewList";
    /**
     * Same string as AppControlParameter.KEY_LOGIN_USERID.
     */
    public static final String KEY_USERID = "userId";
    public static final String KEY_FROM_MEASUREDAT = "fromMeasuredAt";
    public static final String KEY_TO_MEASUREDAT = "toMeasuredAt";
    public static final String KEY_BOOKMARK_FLAG = "bookmarkFlag";
    public static final String KEY_PUTTER_TYPELIST = "putterTypeList";
    // 変更項目(putterInfoList)
    public static final String KEY_PUTTER_INFO_LIST = "putterInfoList";
    /**
     * Same value as KEY_PUTTER_SHAFT_MOUNT_POSITION below, so both read and write one JSON field.
     */
    public static final String KEY_SHAFT_MOUNT_POSITION = "shaftMountPosition";
    public static final String KEY_PUTTER_TOTALPERFORMANCESCORE = "totalPerformanceScore";
    public static final String KEY_PUTTER_DELTA_LOFTANGLE = "deltaLoftAngle";
    public static final String KEY_PUTTER_IMPACT_FACEANGLE = "impactFaceAngle";
    public static final String KEY_PUTTER_IMPACT_HEADSPEED = "impactHeadSpeed";
    public static final String KEY_PUTTER_SHAFT_TYPE = "shaftType";
    public static final String KEY_PUTTER_SHAFT_MOUNT_POSITION = "shaftMountPosition";
    public static final String KEY_PUTTER_UPDATEAT = "updatedAt";
    public static final String KEY_PUTTER_MEASUREDAT = "measuredAt";
    public static final String KEY_PUTTER_PUTTLIST_ITEM = "puttListItem";
    public static final String KEY_PUTT_TRAINING_INFO = "puttTrainingInfo";
    
    
    //HTTP系キー
    public static final String KEY_AUTH_CODE = "code";

    public static final String KEY_AUTH_MODE = "authMode";
    public static final String KEY_AUTH_MODE_WITH_CODE = "code";
    public static final String KEY_DB = "DB";
    public static final String KEY_SERVER = "SERVER";
    public static final String KEY_EMAIL_ADDRESS = "emailAddress";
    public static final String KEY_EMAIL_ADDRESS_VERIFIED = "emailAddressVerified";
    // 認証系
    public static final String KEY_ACT_AUTH_TKEN = "AUTH_TOKEN";

    public static final String KEY_ERROR_KIND = "errorKind";
    public static final String KEY_ERROR_TYPE = "errorType";

    public static final String KEY_ACCOUNT_INFO = "accountInfo";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_SAMPLE_USERID = "sampleUserId";
    public static final String KEY_SAMPLE_USERID_LIST = "sampleUserIdList";

    public static final String KEY_TOTAL_COUNT = "totalCount";
    public static final String KEY_EVALUATION_INFO = "evaluationInfo";
    /**
     * The plain key "comment" is meant to sit inside the evaluationInfo object.
     */
    public static final String KEY_EVALUATION_COMMENT = "comment";
    public static final String KEY_RATING = "rating";
    /**
     * This key and the one-time login key use snake_case, unlike the camelCase keys around them,
     * and must be sent exactly as written.
     */
    public static final String KEY_SUBJECT_ID = "subject_id";
    public static final String KEY_LOGIN_KEY = "login_onetime_key";

    public static final String KEY_RESULT = "result";
    /**
     * The generic key "count" sits beside "result".
     */
    public static final String KEY_RESULT_COUNT = "count";

    public static final String KEY_ACCOUNT_SEND_DATA_INFO = "accountSendDataInfo";
    public static final String KEY_ACCOUNT_INFO_LIST = "accountInfoList";

    // 小数点桁数
    public static final int KEY_DECIMAL_PLACES_IMPACT_HEADSPEED = 4;
    public static final int KEY_DECIMAL_PLACES_IMPACT_FACEANGLE = 4;
    public static final int KEY_DECIMAL_PLACES_DELTA_LOFTANGLE = 4;
    public static final int KEY_DECIMAL_PLACES_HORIZONTAL_HITPOINT = 4;
    public static final int KEY_DECIMAL_PLACES_GRIP_LENGTH = 6;

    // フォーマット
    public static final String KEY_FORMAT_IMPACT_HEADSPEED = "%." + KEY_DECIMAL_PLACES_IMPACT_HEADSPEED + "f";
    public static final String KEY_FORMAT_IMPACT_FACEANGLE = "%." + KEY_DECIMAL_PLACES_IMPACT_FACEANGLE + "f";
    public static final String KEY_FORMAT_DELTA_LOFTANGLE = "%." + KEY_DECIMAL_PLACES_DELTA_LOFTANGLE + "f";
    public static final String KEY_FORMAT_HORIZONTAL_HITPOINT = "%." + KEY_DECIMAL_PLACES_HORIZONTAL_HITPOINT + "f";
    /**
     * Becomes "%.6f", so a grip length of 0.25 is written as "0.250000".
     */
    public static final String KEY_FORMAT_GRIP_LENGTH = "%." + KEY_DECIMAL_PLACES_GRIP_LENGTH + "f";

}
