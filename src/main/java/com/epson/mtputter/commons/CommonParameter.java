package com.epson.mtputter.commons;

/**
 * 共通項目.
 */
public final class CommonParameter {

    // ------------------------------------------------------------------------------------------
    // 汎用定数
    // ------------------------------------------------------------------------------------------
    /**
     * クラブメーカーID:None.
     */
    public static final int PUTTER_MAKER_ID_NONE = 0;
    /**
     * クラブメーカーID:ブリヂストンゴルフ.
     */
    public static final int PUTTER_MAKER_ID_BS = 3;
    /**
     * クラブメーカーID:クリーブランドゴルフ.
     */
    public static final int PUTTER_MAKER_ID_CLEVELAND = 6;
    /**
     * クラブメーカーID:ダンロップ.
     */
    public static final int PUTTER_MAKER_ID_DUNLOP = 11;
    /**
     * クラブメーカーID:本間ゴルフ.
     */
    public static final int PUTTER_MAKER_ID_HONMA = 14;
    /**
     * クラブメーカーID:KASCO.
     */
    public static final int PUTTER_MAKER_ID_KASCO = 16;
    /**
     * クラブメーカーID:Lynx.
     */
    public static final int PUTTER_MAKER_ID_LYNX = 19;
    /**
     * クラブメーカーID:MacGREGOR.
     */
    public static final int PUTTER_MAKER_ID_MACGREGOR = 20;
    /**
     * クラブメーカーID:まるまんGOLF.
     */
    public static final int PUTTER_MAKER_ID_MARUMAN = 23;
    /**
     * クラブメーカーID:ミズノ.
     */
    public static final int PUTTER_MAKER_ID_MIZUNO = 24;
    /**
     * クラブメーカーID:ナイキ.
     */
    public static final int PUTTER_MAKER_ID_NIKE = 26;
    /**
     * クラブメーカーID:PING.
     */
    public static final int PUTTER_MAKER_ID_PIN = 31;
    /**
     * クラブメーカーID:PRGR.
     */
    public static final int PUTTER_MAKER_ID_PRGR = 33;
    /**
     * クラブメーカーID:ロイヤルコレクション.
     */
    public static final int PUTTER_MAKER_ID_ROYALCOLLECTION = 35;
    /**
     * クラブメーカーID:テーラーメイド.
     */
    public static final int PUTTER_MAKER_ID_TAYLORMADE = 39;
    /**
     * クラブメーカーID:ウイルソン_スポルディング.
     */
    public static final int PUTTER_MAKER_ID_WILSON = 42;
    /**
     * クラブメーカーID:ヤマハ.
     */
    public static final int PUTTER_MAKER_ID_YAMAHA = 44;
    /**
     * クラブメーカーID:ヨネックス.
     */
    public static final int PUTTER_MAKER_ID_YONEX = 45;
    /**
     * クラブメーカーID:イオン.
     */
    public static final int PUTTER_MAKER_ID_EON = 51;
    /**
     * クラブメーカーID:フォーティーン.
     */
    public static final int PUTTER_MAKER_ID_FOURTEEN = 52;
    /**
     * クラブメーカーID:ルーツ.
     */
    public static final int PUTTER_MAKER_ID_ROOTS = 57;
    /**
     * クラブメーカーID:Odyssey.
     */
    public static final int PUTTER_MAKER_ID_ODYSSSEY = 92;
    /**
     * クラブメーカーID:Scotty Cameron.
     */
    public static final int PUTTER_MAKER_ID_SCOTTY_CAMERON = 93;
    /**
     * クラブメーカーID:YES.
     */
    public static final int PUTTER_MAKER_ID_YES = 94;
    /**
     * クラブメーカーID:BETTINARDI.
     */
    public static final int PUTTER_MAKER_ID_BETTINARDI = 95;
    /**
     * クラブメーカーID:PIRETTI.
     */
    public static final int PUTTER_MAKER_ID_PIRETTI = 96;
    /**
     * クラブメーカーID:TPMILLS.
     */
    public static final int PUTTER_MAKER_ID_TPMILLS = 97;
    /**
     * クラブメーカーID:BOBBYGRACE.
     */
    public static final int PUTTER_MAKER_ID_BOBBYGRACE = 98;
    /**
     * クラブメーカーID:SEEMORE.
     */
    public static final int PUTTER_MAKER_ID_SEEMORE = 99;
    /**
     * クラブメーカーID:ROMARO.
     */
    public static final int PUTTER_MAKER_ID_ROMARO = 100;
    /**
     * クラブメーカーID:NEVERCOMPROMISE.
     */
    public static final int PUTTER_MAKER_ID_NEVERCOMPROMISE = 101;
    /**
     * クラブメーカーID:GUERIN.
     */
    public static final int PUTTER_MAKER_ID_GUERIN = 102;
    /**
     * クラブメーカーID:KRONOS.
     */
    public static final int PUTTER_MAKER_ID_KRONOS = 103;
    /**
     * クラブメーカーID:SNAKEEYES.
     */
    public static final int PUTTER_MAKER_ID_SNAKEEYES = 104;
    /**
     * クラブメーカーID:ツアーエッジ.
     */
    public static final int PUTTER_MAKER_ID_TOUREDGE = 105;
    /**
     * クラブメーカーID:WHITLAM.
     */
    public static final int PUTTER_MAKER_ID_WHITLAM = 106;
    /**
     * クラブメーカーID:GAUGEDESIGNS.
     */
    public static final int PUTTER_MAKER_ID_GAUGEDESIGNS = 107;
    /**
     * クラブメーカーID:山田ゴルフ.
     */
    public static final int PUTTER_MAKER_ID_YAMADA = 108;
    /**
     * クラブメーカーID:BIGAPPLE.
     */
    public static final int PUTTER_MAKER_ID_BIGAPPLE = 109;
    /**
     * クラブメーカーID:MASDA.
     */
    public static final int PUTTER_MAKER_ID_MASDA = 110;
    /**
     * クラブメーカーID:HIROMATSUMOTO.
     */
    public static final int PUTTER_MAKER_ID_HIROMATSUMOTO = 111;
    /**
     * クラブメーカーID:FUSODREAM.
     */
    public static final int PUTTER_MAKER_ID_FUSODREAM = 112;
    /**
     * クラブメーカーID:Other.
     */
    public static final int PUTTER_MAKER_ID_OTHER = 999;
    /**
     * クラブメーカーID:Default値.
     */
    public static final int PUTTER_MAKER_ID_DEFAULT = 999;
    /**
     * パター登録最大個数.
     */
    public static final int PUTTER_REGISTER_PUTTER_MAX = 10;
    /**
     * データアクセスエラー種別:その他エラー.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_OTHER_ERROR = 0;
    /**
     * データアクセスエラー種別:トークン不正.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_TOKEN_INVALID = 1;
    /**
     * データアクセスエラー種別:サーバ内部エラー.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_SERVER_INTERNAL_ERROR = 2;
    /**
     * データアクセスエラー種別:メンテナンス.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_UNDER_MAINTENANCE = 3;
    /**
     * データアクセスエラー種別:インターネット接続エラー.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_NO_INTERNET_CONNECTION = 4;
    /**
     * データアクセスエラー種別:サーバ接続タイムアウトエラー.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_CONNECTION_TIMEOUT = 5;
    /**
     * データアクセスエラー種別:通信タイムアウトエラー.
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_COM_SCKET_TIMEOUT = 6;
    /**
     * データアクセスエラー種別:重複エラー(ID「101001」：すでに登録済)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_1_0_1_ALREADY_REGISTERED = 101001;
    /**
     * データアクセスエラー種別:重複エラー(ID「201001」：メールアドレス重複)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_1_ADDR_DUPLICATED = 201001;
    /**
     * データアクセスエラー種別:異常終了(ID「201002」：パスワード不正)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_1_INVALID_PASSSWORD = 201002;
    /**
     * データアクセスエラー種別:異常終了(ID「202001」：ユーザが見つからない)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_2_USER_NOT_FOUND = 202001;
    /**
     * データアクセスエラー種別:異常終了(ID「204001」：前提条件エラー)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_4_PRECONDITION_FAILED = 204001;
    /**
     * データアクセスエラー種別:異常終了(ID「204002」：ユーザ情報がない)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_4_USER_NOT_FOUND = 204002;
    /**
     * データアクセスエラー種別:異常終了(ID「205001」：前提条件エラー)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_5_PRECONDITION_FAILED = 205001;
    /**
     * データアクセスエラー種別:異常終了(ID「207001」：無効なメールアドレス)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_7_INVALID_ADDR = 207001;
    /**
     * データアクセスエラー種別:重複エラー(ID「209001」：メールアドレス重複)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_0_9_ADDR_DUPLICATED = 209001;
    /**
     * データアクセスエラー種別:異常終了(ID「212001」：認証に失敗)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_1_2_AUTH_FAILED = 212001;
    /**
     * データアクセスエラー種別:異常終了(ID「212002」：パスワード不正)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_1_2_INVALID_PASSWORD = 212002;
    /**
     * データアクセスエラー種別:異常終了(ID「213001」：無効なメールアドレス)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_1_3_INVALID_EMAIL_ADDR = 213001;
    /**
     * データアクセスエラー種別:異常終了(ID「213002」：すでに認証されたメールアドレス)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_2_1_3_ADDR_ALREADDY_VERIFIED = 213002;
    /**
     * データアクセスエラー種別:異常終了(ID「302001」：前提条件エラー)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_3_0_2_PRECONDITION_FAILED = 302001;
    /**
     * データアクセスエラー種別:異常終了(ID「1304001」：前提条件エラー)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_1_3_0_4_PRECONDITION_FAILED = 1304001;
    /**
     * データアクセスエラー種別:重複エラー(ID「1305001」：重複)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_1_3_0_5_RES_DUPLICATED = 1305001;
    /**
     * データアクセスエラー種別:異常終了(ID「1307001」：前提条件エラー)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_1_3_0_7_PRECONDITION_FAILED = 1307001;
    /**
     * データアクセスエラー種別:異常終了(ID「1312001」：前提条件エラー)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_1_3_1_2_PRECONDITION_FAILED = 1312001;
    /**
     * データアクセスエラー種別:異常終了(ID「1400001」：対象が見つからない)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_1_4_0_0_SUBJECT_NOT_FOUND = 1400001;
    /**
     * データアクセスエラー種別:異常終了(ID「401001」：ユーザが見つからない)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_4_0_1_USER_NOT_FOUND = 401001;
    /**
     * データアクセスエラー種別:異常終了(ID「401002」：アカウントロック)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_4_0_1_ACCOUNT_LOCKED = 401002;
    /**
     * データアクセスエラー種別:異常終了(ID「401003」：無効なグラント)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_4_0_1_INVALID_GRANT = 401003;
    /**
     * データアクセスエラー種別:異常終了(ID「401004」：認証コード無効)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_4_0_1_AUTH_CODE_INVALID = 401004;
    /**
     * データアクセスエラー種別:異常終了(ID「402001」：トークン無効)
     */
    public static final int DATA_ACC_ERR_TYPE_ID_SERVER_T_4_0_2_TOKEN_INVALID = 402001;
    /**
     * 評価ID：なし.
     */
    public static final int EVALUATION_RATING_ID_NONE = 0;
    /**
     * 評価ID：シングル.
     */
    public static final int EVALUATION_RATING_ID_SINGLE = 1;
    /**
     * 評価ID：ダブル.
     */
    public static final int EVALUATION_RATING_ID_DOUBLE = 2;
    /**
     * 評価ID：トリプル.
     */
    public static final int EVALUATION_RATING_ID_TRIPLE = 3;
    /**
     * グリーンスピードID：遅い.
     */
    public static final int EVALUATION_GREEN_SPEED_ID_SLOW = 10;
    /**
     * グリーンスピードID：普通.
     */
    public static final int EVALUATION_GREEN_SPEED_ID_NORMAL = 20;
    /**
     * グリーンスピードID：速い.
     */
    public static final int EVALUATION_GREEN_SPEED_ID_FAST = 30;
    /**
     * グリーンスピードID：Default.
     */
    public static final int EVALUATION_GREEN_SPEED_ID_DEFAULT = 20;

    /**
     * 評価プロパティコメント最大数.
     */
    public static final int EVALUATION_PROPERTY_COMMENT_MAX = 64;

    // ------------------------------------------------------------------------------------------
    // プロファイル
    // ------------------------------------------------------------------------------------------
    /**
     * 性別ID：男性.
     */
    public static final int PROFILE_SEX_ID_MALE = 1;
    /**
     * 性別ID：女性.
     */
    public static final int PROFILE_SEX_ID_FEMALE = 2;
    /**
     * 性別ID：その他.
     */
    public static final int PROFILE_SEX_ID_ETC = 9;

    /**
     * 性別ID：デフォルト.
     */
    public static final int PROFILE_SEX_ID_DEFAULT = 1;

    /**
     * 身長範囲（下限）センチメートル.
     */
    public static final int PROFILE_HEIGHT_RANGE_MIN_CM = 110;

    /**
     * 身長範囲（上限）センチメートル.
     */
    public static final int PROFILE_HEIGHT_RANGE_MAX_CM = 230;

    /**
     * 身長（デフォルト値）センチメートル.
     */
    public static final int PROFILE_HEIGHT_DEFAULT_CM = 170;

    /**
     * 生年月日範囲：下限（1900/01/01）.
     */
    public static final String PROFILE_BIRTH_YEAR_RANGE_MIN = "1900/01/01";

    /**
     * 生年月日デフォルト値：表示用「設定しない」.
     */
    public static final String PROFILE_BIRTH_YEAR_DSP_DEFAULT = "";

    /**
     * 生年月日デフォルト値：「1970/01/01」.
     */
    public static final String PROFILE_BIRTH_YEAR_DEFAULT = "1970/01/01";

    /**
     * 表示単位ID：メートル.
     */
    public static final int PROFILE_DISP_UNIT_ID_METER = 1;

    /**
     * 表示単位ID：ヤード.
     */
    public static final int PROFILE_DISP_UNIT_ID_YARD = 2;

    /**
     * ゴルフプレイヤータイプID：なし.
     */
    public static final int PROFILE_GOLF_PLAYER_TYPE_ID_NONE = 0;

    /**
     * ゴルフプレイヤータイプID：一般ユーザ.
     */
    public static final int PROFILE_GOLF_PLAYER_TYPE_ID_USER = 1;

    /**
     * ゴルフプレイヤータイプID：プロゴルファー.
     */
    public static final int PROFILE_GOLF_PLAYER_TYPE_ID_PRO = 2;

    /**
     * ゴルフプレイヤータイプID：エプソンアカウント.
     */
    public static final int PROFILE_GOLF_PLAYER_TYPE_ID_EPSON = 3;

    /**
     * ゴルフプレイヤータイプID：シェア.
     */
    public static final int PROFILE_GOLF_PLAYER_TYPE_ID_SHARE = 4;

    /**
     * スイングタイプ(利き手)ID：右.
     */
    public static final int PROFILE_SWING_TYPE_ID_RIGHT_HAND = 1;
    /**
     * スイングタイプ(利き手)ID：左.
     */
    public static final int PROFILE_SWING_TYPE_ID_LEFT_HAND = 2;
    /**
     * スイングタイプ(利き手):Default.
     */
    public static final int PROFILE_SWING_TYPE_ID_DEFAULT = 1;

    /**
     * プロファイルアベレージスコア範囲（下限）.
     */
    public static final int PROFILE_AVARAGE_SCORE_RANGE_MIN = 72;
    /**
     * プロファイルアベレージスコア範囲（上限）.
     */
    public static final int PROFILE_AVARAGE_SCORE_RANGE_MAX = 150;
    /**
     * アベレージスコアデフォルト値.
     */
    public static final int PROFILE_AVARAGE_SCORE_DEFAULT = 150;

    /**
     * アカウント数最大（ローカルアカウント）.
     */
    public static final int PROFILE_LOCAL_ACCOUNT_INFO_MAX = 5;

    // ------------------------------------------------------------------------------------------
    // 評価
    // ------------------------------------------------------------------------------------------
    /**
     * ターゲットラン設定可能値（メートル）
     */
    public static final float[] EVALUATION_TARGET_RUN_RANGE_M = {3f, 7f, 12f, 20f};
    /**
     * ターゲットランデフォルト値（メートル）.
     */
    public static final float EVALUATION_TARGET_RUN_DEFAULT_M = 3f;

    // ------------------------------------------------------------------------------------------
    // パター
    // ------------------------------------------------------------------------------------------
    /**
     * パターヘッド形状ID：ピン型.
     */
    public static final int PUTTER_HEAD_SHAPE_ID_PIN = 10;
    /**
     * パターヘッド形状ID：マレット型.
     */
    public static final int PUTTER_HEAD_SHAPE_ID_MALLET = 20;
    /**
     * パターヘッド形状ID：ネオマレット型.
     */
    public static final int PUTTER_HEAD_SHAPE_ID_NEO_MALLET = 30;
    /**
     * パターヘッド形状ID：ブレード型.
     */
    public static final int PUTTER_HEAD_SHAPE_ID_BLADE = 40;
    /**
     * パターヘッド形状ID：Default.
     */
    public static final int PUTTER_HEAD_SHAPE_ID_DEFAULT = 10;

    /**
     * パターマテリアル（素材）ID：スチール.
     */
    public static final int PUTTER_HEAD_MATERIAL_ID_STEEL = 10;
    /**
     * パターマテリアル（素材）ID：カーボン.
     */
    public static final int PUTTER_HEAD_MATERIAL_ID_CARBON = 20;
    /**
     * パターマテリアル（素材）ID：アルミニウム.
     */
    public static final int PUTTER_HEAD_MATERIAL_ID_ALUMINUM = 30;
    /**
     * パターマテリアル（素材）ID：Default.
     */
    public static final int PUTTER_HEAD_MATERIAL_ID_DEFAULT = 10;

    /**
     * シャフトタイプID：スチール.
     */
    public static final int PUTTER_SHAFT_TYPE_ID_STEEL = 10;

    /**
     * シャフトタイプID：カーボン.
     */
    public static final int PUTTER_SHAFT_TYPE_ID_CARBON = 20;
    /**
     * シャフトタイプID：Default.
     */
    public static final int PUTTER_SHAFT_TYPE_ID_DEFAULT = 10;

    /**
     * シャフト装着位置ID：スタンダード.
     */
    public static final int PUTTER_SHAFT_MOUNT_POSITION_ID_STANDARD = 10;
    /**
     * シャフト装着位置ID：センター.
     */
    public static final int PUTTER_SHAFT_MOUNT_POSITION_ID_CENTER = 20;
    /**
     * シャフト装着位置ID：L.
     */
    public static final int PUTTER_SHAFT_MOUNT_POSITION_ID_L = 30;
    /**
     * シャフト装着位置ID：Default.
     */
    public static final int PUTTER_SHAFT_MOUNT_POSITION_ID_DEFAULT = 10;

    /**
     * パターネックタイプID：クランク.
     */
    public static final int PUTTER_NECK_TYPE_ID_CRANK = 10;
    /**
     * パターネックタイプID：ベント.
     */
    public static final int PUTTER_NECK_TYPE_ID_BENT = 20;
    /**
     * パターネックタイプID：センター.
     */
    public static final int PUTTER_NECK_TYPE_ID_CENTER = 30;

    /**
     * パターネックタイプID：Default.
     */
    public static final int PUTTER_NECK_TYPE_ID_DEFAULT = 10;

    /**
     * パター長範囲（下限）インチ.
     */
    public static final float PUTTER_LENGTH_RANGE_MIN_INCH = 30.0f;

    /**
     * パター長範囲（上限）インチ.
     */
    public static final float PUTTER_LENGTH_RANGE_MAX_INCH = 50.0f;

    /**
     * パター長（デフォルト値）インチ.
     */
    public static final float PUTTER_LENGTH_DEFAULT_INCH = 34.0f;

    /**
     * パター長設定可能範囲（変更刻み）インチ.
     */
    public static final float PUTTER_LENGTH_INDENT_INCH = 0.25f;

    /**
     * パターグリップ長設定可能範囲（下限）センチメートル.
     */
    public static final float PUTTER_GRIP_LENGTH_RANGE_MIN_CM = 20.0f;

    /**
     * パターグリップ長設定可能範囲（変更刻み）センチメートル.
     */
    public static final float PUTTER_GRIP_LENGTH_INDENT_CM = 0.5f;

    /**
     * パターグリップ長設定可能範囲（上限）センチメートル.
     */
    public static final float PUTTER_GRIP_LENGTH_RANGE_MAX_CM = 50.0f;

    /**
     * パターグリップ長（デフォルト値）センチメートル.
     */
    public static final float PUTTER_GRIP_LENGTH_DEFAULT_CM = 26.0f;

    /**
     * パターグリップ長設定可能範囲（下限）インチ.
     */
    public static final float PUTTER_GRIP_LENGTH_RANGE_MIN_INCH = 8.0f;

    /**
     * パターグリップ長設定可能範囲（変更刻み）インチ.
     */
    public static final float PUTTER_GRIP_LENGTH_INDENT_INCH = 0.25f;

    /**
     * パターグリップ長設定可能範囲（上限）インチ.
     */
    public static final float PUTTER_GRIP_LENGTH_RANGE_MAX_INCH = 20.0f;

    /**
     * パターグリップ長（デフォルト値）インチ.
     */
    public static final float PUTTER_GRIP_LENGTH_DEFAULT_INCH = 10.25f;

    /**
     * パターロフト角設定可能範囲（下限）度.
     */
    public static final float PUTTER_LOFT_ANGLE_MIN_DEG = 0.0f;

    /**
     * パターロフト角設定可能範囲（上限）度.
     */
    public static final float PUTTER_LOFT_ANGLE_MAX_DEG = 10.0f;

    /**
     * パターロフト角設定可能範囲（変更刻み）度.
     */
    public static final float PUTTER_LOFT_ANGLE_INDENT_DEG = 0.25f;

    /**
     * パターロフト角（デフォルト値）度.
     */
    public static final float PUTTER_LOFT_ANGLE_DEFAULT_DEG = 4.0f;

    /**
     * パターライ角設定可能範囲（下限）度.
     */
    public static final float PUTTER_LIE_ANGLE_RANGE_MIN_DEG = 60.0f;

    /**
     * パターライ角設定可能範囲（上限）度.
     */
    public static final float PUTTER_LIE_ANGLE_RANGE_MAX_DEG = 80.0f;

    /**
     * パターライ角設定可能範囲（変更刻み）度.
     */
    public static final float PUTTER_LIE_ANGLE_INDENT_DEG = 0.25f;

    /**
     * パターライ角（デフォルト値）度.
     */
    public static final float PUTTER_LIE_ANGLE_DEFAULT_DEG = 70.0f;

    // ------------------------------------------------------------------------------------------
    // 振り分類IDの定数値
    // ------------------------------------------------------------------------------------------
    /**
     * ヒットポイント分類ID：heel（ヒール側）
     */
    public static final String SWING_CLASSIFICATION_ID_HITPOINT_HEEL = "heel";
    /**
     * ヒットポイント分類ID：center（センター）
     */
    public static final String SWING_CLASSIFICATION_ID_HITPOINT_CENTER = "center";
    /**
     * ヒットポイント分類ID：toe（トゥ側）
     */
    public static final String SWING_CLASSIFICATION_ID_HITPOINT_TOE = "toe";
    /**
     * 入射角分類ID：downward（ダウン入射）
     */
    public static final String SWING_CLASSIFICATION_ID_ATTACK_DOWNWARD = "downward";
    /**
     * 入射角分類ID：level（レベル）
     */
    public static final String SWING_CLASSIFICATION_ID_ATTACK_LEVEL = "level";
    /**
     * 入射角分類ID：upward（アップ入射）
     */
    public static final String SWING_CLASSIFICATION_ID_ATTACK_UPWARD = "upward";
    /**
     * フェイスアングル分類ID：closed（クローズド）
     */
    public static final String SWING_CLASSIFICATION_ID_FACE_ANGLE_CLOSED = "closed";
    /**
     * フェイスアングル分類ID：square（スクエア）
     */
    public static final String SWING_CLASSIFICATION_ID_FACE_ANGLE_SQUARE = "square";
    /**
     * フェイスアングル分類ID：opened（オープン）
     */
    public static final String SWING_CLASSIFICATION_ID_FACE_ANGLE_OPENED = "opened";
    /**
     * デルタロフト角分類ID：minus（マイナス）
     */
    public static final String SWING_CLASSIFICATION_ID_DELTA_LOFT_MINUS = "minus";
    /**
     * デルタロフト角分類ID：square（スクエア）
     */
    public static final String SWING_CLASSIFICATION_ID_DELTA_LOFT_SQUARE = "square";
    /**
     * デルタロフト角分類ID：plus（プラス）
     */
    public static final String SWING_CLASSIFICATION_ID_DELTA_LOFT_PLUS = "plus";

    // Private：newさせない.
    private CommonParameter() {

    }
}
