/*
 * Holds shared analysis constants in one final class that cannot be instantiated: the log tag,
 * unit-system keys, numeric service-type codes for server requests, intent action strings for
 * screen transitions, swing and measurement data-type codes, unit conversion factors, firmware
 * checks, test-user values and the DBHandle enum of get, update and delete. The primitive and
 * String fields are compile-time constants, so callers get the values inlined and must be rebuilt
 * when one changes. EXPIRES_IN_MARGIN is 60 * 1000 = 60000 milliseconds. FEET_IN_METER and
 * METER_IN_FEET are rounded inverses: 10 ft becomes 3.048 m and then about 9.9999 ft.
 */
package com.epson.mtputter.commons;

/**
 * 分析で利用する共通項目
 */
public final class AnalysisCommonParameter {

    // ------------------------------------------------------------------------------------------
    // デバッグ系
    // ------------------------------------------------------------------------------------------

    /**
     * DB作成デバッグモードか.
     */
    public static final boolean DEBUG_CREATE_DB = true;

    // ------------------------------------------------------------------------------------------
    // 定数
    // ------------------------------------------------------------------------------------------

    /**
     * ログタグ.
     */
    public static final String LOG_TAG = "M-Tracer";

    /**
     * 単位系：メートル系単位.
     */
    public static final String UNIT_SYSTEM_METRIC_SYSTEM = "metric_system";

    /**
     * 単位系：ヤード・ポンド系単位.
     */
    public static final String UNIT_SYSTEM_IMPERIAL_UNITS = "imperial_units";
    /**
     * 測定データタイプ：ADDRESS.
     */
    public static final int MEASUREMENT_DATA_TYPE_S751_ADDRESS = 1;
    /**
     * 有効期限マージン:1分.
     */
    public static final int EXPIRES_IN_MARGIN = 60 * 1000;
    /**
     * サービスタイプ：ワンタイムキーログイン.
     */
    public static final int STYPE_LOGIN_ONETIME_KEY = 1400;
    /**
     * サービスタイプ：認証トークン.
     */
    public static final int STYPE_AUTH_TOKEN = 401;
    /**
     * サービスタイプ：リフレッシュトークン.
     */
    public static final int STYPE_REFRESH_TOKEN = 402;
    /**
     * サービスタイプ：アカウント取得.
     */
    public static final int STYPE_GET_ACCOUNT = 202;
    /**
     * サービスタイプ：サービス登録.
     */
    public static final int STYPE_REGISTER_SERVICE = 101;
    /**
     * サービスタイプ：サービス取得.
     */
    public static final int STYPE_GET_SERVICE = 102;
    /**
     * サービスタイプ：アカウント登録.
     */
    public static final int STYPE_REGISTER_ACCOUNT = 201;
    /**
     * サービスタイプ：アカウント更新.
     */
    public static final int STYPE_UPDATE_ACCOUNT = 204;
    /**
     * サービスタイプ：アカウント削除.
     */
    public static final int STYPE_DELETE_ACCOUNT = 205;
    /**
     * サービスタイプ：プロファイル取得.
     */
    public static final int STYPE_GET_PROFILE = 301;
    /**
     * サービスタイプ：プロファイル設定.
     */
    public static final int STYPE_SET_PROFILE = 302;
    /**
     * サービスタイプ：パターセット取得.
     */
    public static final int STYPE_GET_PUTTERSET = 1303;
    /**
     * サービスタイプ：パターセット設定.
     */
    public static final int STYPE_SET_PUTTERSET = 1304;
    /**
     * サービスタイプ：パッティング登録.
     */
    public static final int STYPE_REGISTER_PUTTING = 1305;
    /**
     * サービスタイプ：パッティング取得.
     */
    public static final int STYPE_GET_PUTTING = 1306;
    /**
     * サービスタイプ：パッティング削除.
     */
    public static final int STYPE_DELETE_PUTTING = 1307;
    /**
     * サービスタイプ：パッティング更新.
     */
    public static final int STYPE_UPDATE_PUTTING = 1312;
    /**
     * サービスタイプ：パッティング一覧取得.
     */
    public static final int STYPE_GET_PUTTING_LIST = 1313;
    /**
     * サービスタイプ：パッティングデータ取得.
     */
    public static final int STYPE_GET_PUTTING_DATA = 1314;
    /**
     * ディープリンクのリダイレクトURI.
     */
    public static final String DEEPLINK_REDIRECT_URI = "epsonmtracerputter://login";
    /**
     * アクション：ログイン.
     */
    public static final String ACTION_LOGIN = "com.epson.mtputter.intent.action.LOGIN";
    /**
     * 画面遷移：メイン画面.
     */
    public static final String ACTION_ANALYSIS_MAIN = "com.epson.mtputter.intent.action.ANALYSIS_MAIN";
    /**
     * 画面遷移：ライブラリ画面.
     */
    public static final String ACTION_LIBRARY = "com.epson.mtputter.intent.action.LIBRARY";
    /**
     * 画面遷移：メニュー画面.
     */
    public static final String ACTION_MENU = "com.epson.mtputter.intent.action.MENU";
    /**
     * 画面遷移：測定メイン.
     */
    public static final String ACTION_MEASUREMENT_MAIN = "com.epson.mtputter.intent.action.MEASUREMENT_MAIN";
    /**
     * 画面遷移：詳細画面.
     */
    public static final String ACTION_ANALYSIS_DETAIL = "com.epson.mtputter.intent.action.ANALYSIS_DETAIL";
    /**
     * 画面遷移：パター追加画面.
     */
    public static final String ACTION_ADD_PUTTER = "com.epson.mtputter.intent.action.ADD_PUTTER";
    /**
     * 画面遷移：測定パター.
     */
    public static final String ACTION_MEASUREMENT_PUTTER = "com.epson.mtputter.intent.action.MEASUREMENT_PUTTER";
    /**
     * 画面遷移：パッティング情報.
     */
    public static final String ACTION_PATTING_INFO = "com.epson.mtputter.intent.action.PATTING_INFO";
    /**
     * 画面遷移：購入画面.
     */
    public static final String ACTION_PURCHASE = "com.epson.mtputter.intent.action.PURCHASE";

    /**
     * アプリ終了アクション.
     */
    public static final String ACTION_APP_FINISH = "com.epson.mtputter.intent.action.APP_FINISH";

    /**
     * PASSWORD:Database暗号化鍵.
     */
    public static final String PASSWORD_DATABASE_ENCRYPTION = "password";

    /**
     * 振りデータタイプ : S751_ADDRESS.
     */
    public static final int SWING_DATA_TYPE_S751_ADDRESS = 1;

    /**
     * 振りデータタイプ : S751_250HZ.
     */
    public static final int SWING_DATA_TYPE_S751_250HZ = 2;

    /**
     * 振りデータタイプ : S751_1000HZ.
     */
    public static final int SWING_DATA_TYPE_S751_1000HZ = 3;

    // ------------------------------------------------------------------------------------------
    // 変換
    // ------------------------------------------------------------------------------------------

    /**
     * フィート→メーター変換.
     */
    public static final float FEET_IN_METER = 0.3048f;

    /**
     * メーター→フィート変換.
     */
    public static final float METER_IN_FEET = 3.2808f;

    /**
     * ヤード→メーター変換.
     */
    public static final float YARD_IN_METER = 0.9144f;

    /**
     * インチ→メーター変換.
     */
    public static final float INCHI_IN_METER = 0.0254f;
    /**
     * センチメートル→インチ変換.
     */
    public static final float CENTIMETER_IN_INCH = 0.3937f;

    /**
     * Firmwareバージョン：有効メジャーバージョン
     */
    public static final int VALID_FIRMWARE_MAJOR_VERSION = 1;

    /**
     * Firmwareバージョン：Firmware．有効バージョンパターン
     */
    public static final String VALID_FIRMWARE_VERSION_PATTERN_STRING = "C$";

    // ------------------------------------------------------------------------------------------
    // テストユーザー
    // ------------------------------------------------------------------------------------------
    /**
     * テストユーザID.
     */
    public static final String TEST_USER_ID = "test_user_id";
    /**
     * テストユーザーパスワード.
     */
    public static final String TEST_USER_PASSWORD = "testpassword";
    /**
     * ユーザーネーム.
     */
    public static final String TEST_USER_NAME = "エプソン太郎";
    /**
     * ユーザーメールアドレス.
     */
    public static final String TEST_USER_EMAIL_ADDRESS = "test.user@test.example";
    /**
     * クラブメーカーID.
     */
    public static final int TEST_USER_CLUB_MAKER_ID = 1;

    /**
     * Private and empty, so together with the final modifier no other class can create or extend
     * this one; every member is reached statically, as IOUtil does with
     * AnalysisCommonParameter.LOG_TAG. The nested DBHandle enum below is implicitly static and is
     * used as AnalysisCommonParameter.DBHandle.GET without an instance.
     * MEASUREMENT_DATA_TYPE_S751_ADDRESS and SWING_DATA_TYPE_S751_ADDRESS share the value 1, so a
     * stored 1 alone cannot tell which of the two was meant.
     */
    private AnalysisCommonParameter() {

    }

    // ------------------------------------------------------------------------------------------
    // 定列挙体
    // ------------------------------------------------------------------------------------------

    /**
     * データベース取得更新.
     */
    public enum DBHandle {
        /**
         * 取得.
         */
        GET,
        /**
         * 更新.
         */
        UPDATE,
        /**
         * 削除.
         */
        DELETE
    }

}
