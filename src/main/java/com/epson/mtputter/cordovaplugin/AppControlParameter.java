/*
 * Holds the string constants shared by the Cordova JavaScript layer and the native app for
 * app-control traffic: action names, JSON key names and the fixed values placed under those keys.
 * CordovaCallbackManager uses some action names as keys for stored callbacks, and uses the key and
 * value strings to build the JSON it sends back. The class is final and its constructor is
 * private, so it only serves as a namespace of constants. Each value is a wire string, so editing
 * one changes the JSON text the other side receives.
 */
package com.epson.mtputter.cordovaplugin;

public final class AppControlParameter {
    private AppControlParameter() {
        // nop
    }

    /**
     * Notifications sent through the callback stored under the INIT_SYSTEM action carry this key,
     * with KEY_ONRESUME or KEY_ONPAUSE as its value, so one callback can serve both events.
     */
    public static final String KEY_CALLBACKTYPE = "callbackType";
    public static final String KEY_ONRESUME = "onResume";
    public static final String KEY_ONPAUSE = "onPause";

    /**
     * In notifyViewResult the value under this key is one of the KEY_DIST_* strings below.
     */
    public static final String KEY_EVENT = "event";
    public static final String KEY_LOGIN_EVENT_AUTO = "AUTO";
    public static final String KEY_LOGIN_EVENT_NORMAL = "NORMAL";
    public static final String KEY_LIBRARY_EVENT_CANCEL = "CANCEL";
    public static final String KEY_LIBRARY_EVENT_SELECT = "SELECT";
    public static final String KEY_INDICATOR = "indicator";
    public static final String KEY_INDICATOR_TITLE = "indicatorTitle";
    public static final String KEY_INDICATOR_MESSAGE = "indicatorMessage";

    public static final String KEY_LOGIN_USERID = "userId";
    public static final String KEY_FIRST = "key1";
    public static final String KEY_SECOND = "key2";
    public static final String KEY_THIRD = "key3";
    public static final String KEY_ISCONNECT = "isConnect";

    /**
     * Sent through CallbackContext.error when building a JSON reply throws JSONException.
     */
    public static final String GENERIC_ERROR = "appGenericError";

    // cordovaからAPリ呼び出しのAction名
    public static final String KEY_ACT_INIT_CORDOVA = "INIT_SYSTEM";
    public static final String KEY_ACT_APP_START = "STARTUP_GOLF_SWING";
    public static final String KEY_ACT_GET_APP_VERSION = "GET_APP_VERSION";
    public static final String KEY_ACT_GET_MESSAGE = "GET_MESSAGE";
    public static final String KEY_ACT_GET_DIALOG_MESSAGE = "GET_DIALOG_MESSAGE";
    public static final String KEY_ACT_SHOW_TOAST = "SHOW_TOAST";
    /**
     * The callback stored under this action name receives the analysis-screen transition result
     * from notifyViewResult.
     */
    public static final String KEY_ACT_DRAW_ANALYSIS = "DRAW_ANALYSIS";
    public static final String KEY_ACT_INIT_APP = "START_APP";
    public static final String KEY_ACT_CHECK_CONNECTED = "CHECK_CONNECTED";
    /**
     * The callback stored under this action name receives the indicator-end result from
     * notifyIndicatorEnd.
     */
    public static final String KEY_ACT_PROC_INDICATOR = "PROC_INDICATOR";
    public static final String KEY_ACT_SET_SLEEP = "SET_SLEEP";
    /**
     * The callback stored under this action name receives the login deep-link result from
     * notifyDeepLinkLogin.
     */
    public static final String KEY_ACT_DEEP_LINK_SET_CALLBACK = "DEEP_LINK_SET_CALLBACK";
    public static final String KEY_ACT_DEEP_LINK_CLEAR_CALLBACK = "DEEP_LINK_CLEAR_CALLBACK";
    public static final String KEY_ACT_SET_PREFERENCE = "SET_PREFERENCE";
    public static final String KEY_ACT_GET_PREFERENCE = "GET_PREFERENCE";

    //key
    public static final String KEY_DISPID = "source";
    public static final String KEY_BUTTON = "buttons";
    /**
     * notifyViewResult maps its event number to these values: 1 gives LOGIN, 2 MENU, 3 PUTTINFO, 4
     * LIBRARY and 5 PUTTERADD.
     */
    public static final String KEY_DIST_LOGIN = "LOGIN";
    public static final String KEY_DIST_MENU = "MENU";
    public static final String KEY_DIST_PLAYERREGIST = "PLAYERREGIST";
    /**
     * The constant name and its value are spelled differently, and the JSON carries the value
     * "PUTTINFO".
     */
    public static final String KEY_DIST_PATINFO = "PUTTINFO";
    public static final String KEY_DIST_LIBRARY = "LIBRARY";
    public static final String KEY_DIST_ADDPUTTER = "PUTTERADD";
    public static final String KEY_DIST_OTHER = "OTHER";

    public static final String KEY_SET_SLEEP = "sleep";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TITLE_ID = "titleId";
    public static final String KEY_TOAST_MESSAGE = "toastMessage";
    public static final String KEY_VERSION = "version";
    public static final String KEY_MESSAGE_EMBED = "messageEmbed";
    public static final String KEY_LAST_SYNC_TIME = "lastSyncTime";
    public static final String KEY_LAST_FW_UPDATE_MESSAGE_DATE = "lastFWUpdateMessageDate";
    public static final String KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP = "newsPageLastModifyDateMap";
    public static final String KEY_SETTING_NOTIFY_SOUND = "settingNotifySound";
    public static final String KEY_SETTING_NOTICE_DISPLAY_MAP = "settingNoticeDisplayMap";

    /**
     * notifyViewResult adds this key only for events 3 and 4, the PUTTINFO and LIBRARY
     * transitions.
     */
    public static final String KEY_PARAM_SWINGID = "swingId";
    public static final String KEY_LIBRARY_SELECTED_USER_ID = "librarySelectedUserId";
    public static final String KEY_INDICATOR_PROGRESS = "msg_progress";

    public static final String KEY_VALUE = "value";
    /**
     * notifyDeepLinkLogin sends the auth state under this key in both success and error replies,
     * next to the "code" key used for the authorization code.
     */
    public static final String KEY_STATE = "state";

    public static final String KEY_CON_SENSOR_MODEL_NAME = "sensorModelName";
    public static final String KEY_CON_SENSOR_SERIAL_NO = "sensorSerialNo";
    public static final String KEY_CON_SENSOR_DEVICE_NAME = "sensorDeviceName";
    public static final String KEY_CON_SENSOR_FIRM_VERSION = "sensorFirmVersion";
    public static final String KEY_CON_SENSOR_IMU_NAME = "sensorIMUName";
    public static final String KEY_CON_SENSOR_FIRM_MAJOR_VERSION = "sensorFirmMajorVersion";
    public static final String KEY_CON_SENSOR_FIRM_MINOR_VERSION = "sensorFirmMinorVersion";

    public static final String KEY_CP_TOP_ZOOM = "cpTopZoom";
    public static final String KEY_CP_HALFWAYBACK_ZOOM = "cpHalfwaybackZoom";

    // 認証用
    public static final String KEY_AUTHORIZATION_CODE = "code";
    public static final String KEY_AGREEMENT_OF_USE = "agreementOfUse";
}
