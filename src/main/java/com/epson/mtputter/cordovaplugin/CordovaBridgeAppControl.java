/*
 * Routes Cordova actions called from JavaScript to handlers, and each handler replies through its
 * CallbackContext with a JSON object, usually carrying "status" and, on failure, "errorId". Some
 * handlers register their callback in the CordovaCallbackManager singleton and send a kept-alive
 * acknowledgement, so that the same JavaScript callback can receive further results later. Work
 * that touches the activity or views is posted to the activity's UI thread, so execute returns
 * before those replies are sent. Preferences are read and written through PreferenceAccessor,
 * selected by key1, with key2 and key3 naming entries of map-style settings. Static fields are
 * shared by every plugin instance: the progress indicator, a counter of recent indicator closes
 * and a flag that suppresses overlapping toasts.
 */
package com.epson.mtputter.cordovaplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.epson.mtputter.dao.PreferenceAccessor;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.util.ConvertMessage;
import com.epson.mtputter.util.IndicatorUtil;
import com.epson.mtputter.util.LogUtil;
import com.epson.mtputter.util.MessageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IndicatorUtil.ProgressInterface so that procIndicator can pass this plugin to
 * IndicatorUtil as the progress callback; doIndicatorExecute below only logs.
 */
public class CordovaBridgeAppControl extends CordovaPlugin implements IndicatorUtil.ProgressInterface {
    private static final String TAG = "CordovaBridgeAppControl";

    // 進捗状況ダイアログ
    private static IndicatorUtil indicator;
    /**
     * Goes up by one on each PROC_INDICATOR "OFF" request and back down 500 ms later through a
     * Handler, so a nonzero value means an indicator close was requested within the last half
     * second. Two OFF requests 200 ms apart give 1, then 2, then 1, then 0. It is public and
     * static, so code outside this class can read it.
     */
    public static int indicatorDelayDisableCount = 0;
    /**
     * Serialises the check and set of isShownToast in showToast's UI-thread runnable, so two
     * queued toast requests cannot both see the flag as false.
     */
    private Object mToastLock = new Object();
    /**
     * True from the moment a wrapped toast is shown until its view is detached from the window.
     * While it is true, SHOW_TOAST requests show nothing but still receive an OK reply.
     */
    private static boolean isShownToast;


    /**
     * Dispatches on the action name. A JSONException from a handler, or from args.getJSONObject(0)
     * when the first argument is missing or is not an object, becomes an error reply with errorId
     * "appGenericError" and a false return. Returning true means only that the handler did not
     * throw; the handler may itself have sent an error reply. A JSONException raised while
     * building an error reply propagates out of execute.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (action.equals("INIT_SYSTEM")) { // システム初期化
            try {
                // 処理を実行
                this.initCordova(callbackContext, null);
            } catch (JSONException e) {
                JSONObject response = new JSONObject();
                // Only the INIT_SYSTEM error reply carries "async": false, matching the
                // acknowledgement sent by notifyAsyncResult.
                response.put("async", false);
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                // Returning false tells Cordova the action was not handled. This happens after the
                // error has already been delivered to the callback.
                return false;
            }
        } else if (action.equals("START_APP")) { // アプリ初期化
            try {
                // 処理を実行
                this.initApplication(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("SET_SLEEP")) { // スリープ制御
            try {
                // 処理を実行
                this.setSleep(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("GET_APP_VERSION")) { // アプリバージョン取得
            try {
                // 処理を実行
                this.getAppVersion(callbackContext, null);
            } catch (JSONException e) {
                // エラーレスポンス
                LogUtil.d(TAG, "JSONException");
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.d(TAG, "NameNotFoundException");
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("GET_PREFERENCE")) { // プリファレンス取得
            try {
                // 処理を実行
                this.getPreference(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("SET_PREFERENCE")) { // プリファレンス更新
            try {
                // 処理を実行
                this.setPreference(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("PROC_INDICATOR")) { // 進捗ダイアログ表示
            try {
                // 処理を実行
                this.procIndicator(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("SHOW_TOAST")) { // Toast表示
            try {
                this.showToast(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("GET_MESSAGE")) { // メッセージ取得
            try {
                // 処理を実行
                this.getMessage(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("GET_DIALOG_MESSAGE")) { // ダイアログ用メッセージ取得
            try {
                // 処理を実行
                this.getDialogMessage(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("DRAW_ANALYSIS")) { // 分析画面表示
            try {
                // 処理を実行
                this.drawAnalysis(callbackContext, args.getJSONObject(0));
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("CHECK_CONNECTED")) { // ネットワーク接続チェック
            try {
                // 処理を実行
                this.checkConnected(callbackContext, null);
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("DEEP_LINK_SET_CALLBACK")) { // ディープリンクコールバック登録
            try {
                // 処理を実行
                this.setDeeplinkCallback(callbackContext);
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else if (action.equals("DEEP_LINK_CLEAR_CALLBACK")) { // ディープリンクコールバック解除
            try {
                // 処理を実行
                this.clearDeeplinkCallback(callbackContext);
            } catch (JSONException e) {
                // エラーレスポンス
                JSONObject response = new JSONObject();
                response.put("status", "ERRROR");
                response.put("errorId", "appGenericError");
                callbackContext.error(response);

                return false;
            }
        } else { // 呼び出し先でそのように定義されていない場合はエラーとする
            // An unknown action gets a plain string error instead of a JSON object, so JavaScript
            // error handlers can receive either shape.
            callbackContext.error("appGenericError");

            return false;
        }

        // Reached whenever the selected handler returned normally, including handlers whose real
        // result is still queued on the UI thread.
        return true;
    }

    /**
     * 非同期レスポンスによるJavaScript側への通知を行う（コールバックを維持）
     * @param callbackContext
     * @throws JSONException
     */
    private void notifyAsyncResult(CallbackContext callbackContext) throws JSONException {
        // Sends an OK result holding only "async": false and keeps the callback open. This is the
        // acknowledgement used by handlers that register their callback in CordovaCallbackManager.
        JSONObject response = new JSONObject();
        response.put("async", false);

        PluginResult result = new PluginResult(PluginResult.Status.OK, response);
        // Without keepCallback, Cordova would drop the JavaScript callback after this first
        // result, and no later result could reach it.
        result.setKeepCallback(true);
        callbackContext.sendPluginResult(result);
    }

    /*
     * Cordova初期化処理
     */
    private void initCordova(CallbackContext callbackContext, JSONObject args) throws JSONException {
        // Stores the callback under "INIT_SYSTEM" first and only then sends the kept-alive
        // acknowledgement, so the callback is already registered by the time JavaScript sees the
        // reply.
        LogUtil.d(TAG, "called initCordova()");

        // コールバックIDを登録
        CordovaCallbackManager.getInstance().putCallback("INIT_SYSTEM", callbackContext);

        // 正常時の戻り値を非同期で返却
        this.notifyAsyncResult(callbackContext);
    }

    /**
     * アプリ初期化処理
     * @param callbackContext アプリ処理結果をJavaScript側に通知するためのコンテキスト
     * @param jsonObject アプリ初期化に必要なパラメータ群
     */
    private void initApplication(final CallbackContext callbackContext, final JSONObject jsonObject) {
        // Unlike initCordova, sends no acknowledgement. The single final reply comes from the UI
        // thread after the activity's initApplication has run with the caller's parameters.
        LogUtil.d(TAG, "called initApplication()");
        final CordovaCallbackManager ccm = CordovaCallbackManager.getInstance(); // コールバック管理クラスのインスタンスを取得

        // コールバックIDを登録
        ccm.putCallback("START_APP", callbackContext);

        // The activity call and the reply both run on the UI thread, so execute has already
        // returned true by the time the outcome is known.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // 正常時の戻り値を設定
                JSONObject response = new JSONObject();

                try {
                    // A true result replies OK, and a false result replies with the generic error.
                    // Both DB exception types also reply with the generic error. A JSONException
                    // here is only logged, and no reply is sent.
                    if (ccm.getActivity().initApplication(jsonObject)) {
                        response.put("status", "OK");
                        callbackContext.success(response);
                    } else {
                        // エラーレスポンス
                        response.put("status", "ERRROR");
                        response.put("errorId", "appGenericError");
                        callbackContext.error(response);
                    }
                } catch (DBAccessException e) {
                    // 異常終了パターン
                    LogUtil.d(TAG, "DBAccessException in initApplication()");

                    // A new object is built for the error reply, and a JSONException while
                    // building it is logged instead of thrown, because the runnable cannot throw
                    // checked exceptions.
                    JSONObject response2 = new JSONObject();
                    try {
                        response2.put("status", "ERRROR");
                        response2.put("errorId", "appGenericError");
                        callbackContext.error(response2);
                    } catch (JSONException e1) {
                        LogUtil.d(TAG, "JSONException in initApplication()");
                    }
                } catch (DBAccessFatalException e) {
                    // 異常終了パターン
                    LogUtil.d(TAG, "DBAccessFatalException in initApplication()");

                    JSONObject response2 = new JSONObject();
                    try {
                        response2.put("status", "ERRROR");
                        response2.put("errorId", "appGenericError");
                        callbackContext.error(response2);
                    } catch (JSONException e1) {
                        LogUtil.d(TAG, "JSONException in initApplication()");
                    }
                } catch (JSONException e) {
                    // 異常終了パターン
                    LogUtil.d(TAG, "JSONException in initApplication()");
                }
            }
        });
    }

    /*
     * スリープ制御
     */
    private void setSleep(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "setSleep()");

        // "sleep" must be present as a string. Otherwise getString throws, and execute sends the
        // generic error before any UI work is posted.
        final String flag;

        // スリープ指定を取得
        flag = jsonObject.getString("sleep");

        final CordovaCallbackManager ccm = CordovaCallbackManager.getInstance(); // コールバック管理クラスのインスタンスを取得
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 正常時の戻り値を設定
                JSONObject response = new JSONObject();

                // "OFF" keeps the screen on. Any other value, such as "ON", clears the keep-screen
                // setting. Both cases reply OK on the UI thread.
                try {
                    // スリープOFFの場合は画面を点灯したままにする
                    if (flag.equals("OFF")) {
                        ccm.getActivity().setKeepScreen(true);
                        response.put("status", "OK");

                        callbackContext.success(response);
                    } else {
                        ccm.getActivity().setKeepScreen(false);
                        response.put("status", "OK");

                        callbackContext.success(response);
                    }
                } catch (JSONException e) {
                    // 異常終了パターン
                    LogUtil.d(TAG, "JSONException in setSleep()");
                }
            }
        });
    }

    /*
     * アプリバージョン取得処理
     */
    private void getAppVersion(CallbackContext callbackContext, JSONObject args) throws JSONException, PackageManager.NameNotFoundException {
        // Runs on the calling thread and replies at once. The reply carries the versionName of the
        // app's own package.
        LogUtil.d(TAG, "getAppVersion()");

        // 正常時の戻り値を設定
        JSONObject response = new JSONObject();

        // アプリバージョンを取得
        CordovaCallbackManager ccm = CordovaCallbackManager.getInstance(); // コールバック管理クラスのインスタンスを取得
        // NameNotFoundException from getPackageInfo is not caught here and reaches execute. If
        // versionName is null, org.json's put removes the "version" key instead of storing null.
        String ver = ccm.getActivity().getApplicationContext().getPackageManager().getPackageInfo(ccm.getActivity().getApplicationContext().getPackageName(), 0).versionName;

        // JavaScript側に返す値の設定
        response.put("status", "OK");
        response.put("version", ver);

        // コールバック処理を実行
        callbackContext.success(response);
    }

    /*
     * プリファレンス取得処理
     */
    @SuppressLint("SimpleDateFormat")
    private void getPreference(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "getPreference()");

        CordovaInterface cordova = this.cordova;

        // "key1" is required, and a missing key throws JSONException into execute. Each known key
        // reads one stored value and returns it under "value". Strings are returned as they are,
        // ints as decimal strings, booleans as "ON"/"OFF", floats as JSON numbers and dates as UTC
        // ISO-8601 text. An unknown key1 gets the generic error.
        String key1 = jsonObject.getString("key1");

        if (key1.equals("userId")) {
            // プリファレンスからユーザーIDを取得
            String result = PreferenceAccessor.getLoginUserId(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            // A null string from the accessor makes org.json's put remove "value", so the reply
            // then holds only "status".
            response.put("value", result);
            callbackContext.success(response);
        } else if (key1.equals("sensorDeviceName")) {
            // 前回接続時のセンサー名称を取得
            String result = PreferenceAccessor.getConSensorDeviceName(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", result);

            callbackContext.success(response);
        } else if (key1.equals("sensorModelName")) {
            // 前回接続時のセンサーモデル名を取得
            String result = PreferenceAccessor.getConSensorModelName(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", result);

            callbackContext.success(response);
        } else if (key1.equals("sensorFirmVersion")) {
            // 前回接続時のセンサーファームウェアバージョンを取得
            String result = PreferenceAccessor.getConSensorFirmVersion(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", result);

            callbackContext.success(response);
        } else if (key1.equals("sensorFirmMajorVersion")) {
            // 前回接続時のセンサーファームウェアメジャーバージョンを取得
            int result = PreferenceAccessor.getConSensorFirmMajorVersion(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            // Converted to a string so that every non-float value reaches JavaScript as text. A
            // stored major version of 3 is returned as "3".
            response.put("value", String.valueOf(result));

            callbackContext.success(response);
        } else if (key1.equals("sensorFirmMinorVersion")) {
            // 前回接続時のセンサーファームウェアマイナーバージョンを取得
            int result = PreferenceAccessor.getConSensorFirmMinorVersion(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", String.valueOf(result));

            callbackContext.success(response);
        } else if (key1.equals("sensorSerialNo")) {
            // 前回接続時のセンサーシリアル番号を取得
            String result = PreferenceAccessor.getConSensorSerialNo(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", result);

            callbackContext.success(response);
        } else if (key1.equals("sensorIMUName")) {
            // 前回接続時のセンサーIMU名称を取得
            String result = PreferenceAccessor.getConSensorImuName(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を作成
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", result);

            callbackContext.success(response);
        } else if (key1.equals("settingNotifySound")) {
            // 音声通知フラグ取得
            boolean flag = PreferenceAccessor.getSettingNotifySound(cordova.getActivity().getApplicationContext());

            // JavaScript側に返す値の設定
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            // Booleans are mapped to the same "ON"/"OFF" strings that setPreference accepts, so a
            // value read here can be written back unchanged.
            if (flag) {
                response.put("value", "ON");
            } else {
                response.put("value", "OFF");
            }

            callbackContext.success(response);
        } else if (key1.equals("librarySelectedUserId")) {
            // 選択ユーザーID
            String result = PreferenceAccessor.getLibrarySelectedUserId(cordova.getActivity().getApplicationContext());

            // 正常時の戻り値を設定
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", result);
            callbackContext.success(response);
        } else if (key1.equals("settingNoticeDisplayMap")) {
            // Map-style setting: both key2 and key3 are required and are passed to the accessor to
            // select one entry. A missing key throws JSONException into execute.
            String key2 = jsonObject.getString("key2");
            String key3 = jsonObject.getString("key3");

            boolean result = PreferenceAccessor.getSettingsNoticeFlag(cordova.getActivity().getApplicationContext(), key2, key3);

            // JavaScript側に返す値の設定
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            if (result) {
                response.put("value", "ON");
            } else {
                response.put("value", "OFF");
            }

            callbackContext.success(response);
        } else if (key1.equals("cpHalfwaybackZoom")) {
            // CPの途中振り返りのズーム率を取得
            float flag = PreferenceAccessor.getCPHalfwayBackZoom(cordova.getActivity().getApplicationContext());

            // JavaScript側に返す値の設定
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            // The float is widened to double by JSONObject.put. 1.5f arrives as 1.5, but 0.1f
            // arrives as 0.10000000149011612.
            response.put("value", flag);
            callbackContext.success(response);
        } else if (key1.equals("cpTopZoom")) {
            // CPのTOPのズーム率を取得
            float flag = PreferenceAccessor.getCPTopZoom(cordova.getActivity().getApplicationContext());

            // JavaScript側に返す値の設定
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            response.put("value", flag);
            callbackContext.success(response);
        } else if (key1.equals("newsPageLastModifyDateMap")) {
            String key3 = jsonObject.getString("key3");
            String key2 = jsonObject.getString("key2");

            // A null date, such as an entry that has never been stored, leaves "value" out of the
            // reply while the status stays "OK".
            Date rtnDate = PreferenceAccessor.getNewsPageLastModifyDate(cordova.getActivity().getApplicationContext(), key2, key3);

            // The pattern matches the one setPreference parses, and the formatter's zone is set to
            // UTC so that the literal 'Z' is accurate. A value written there therefore comes back
            // here with its milliseconds intact.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            JSONObject response = new JSONObject();
            response.put("status", "OK");
            if (rtnDate != null) {
                response.put("value", sdf.format(rtnDate));
            }

            callbackContext.success(response);
        } else if (key1.equals("agreementOfUse")) {
            // 利用許諾の確認済みフラグを取得
            boolean flag = PreferenceAccessor.getAgreementOfUseFlag(cordova.getActivity().getApplicationContext());

            // JavaScript側に返す値の設定
            JSONObject response = new JSONObject();
            response.put("status", "OK");

            if (flag) {
                response.put("value", "ON");
            } else {
                response.put("value", "OFF");
            }

            callbackContext.success(response);
        } else {
            // エラーレスポンス
            JSONObject response = new JSONObject();
            // Unknown key1 values, including ones that setPreference supports, end here.
            response.put("status", "ERRROR");
            response.put("errorId", "appGenericError");
            callbackContext.error(response);
        }
    }

    /*
     * プリファレンス更新処理
     */
    @SuppressLint("SimpleDateFormat")
    private void setPreference(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "setPreference()");

        CordovaInterface cordova = this.cordova;

        // Starts false and becomes true only when an accessor write succeeds. Each branch replies
        // OK itself on success, and the block at the end sends the single error reply for every
        // other path.
        boolean result = false;

        // A missing or JSON-null key1 skips all branches, leaving result false, so the caller gets
        // the generic error.
        if (jsonObject.has("key1") && !jsonObject.isNull("key1")) {
            String key1 = jsonObject.getString("key1");

            if (key1.equals("userId")) {
                // A JSON null value is forwarded as a Java null to the accessor, so userId can be
                // stored as null.
                if (jsonObject.isNull("value")) {
                    result = PreferenceAccessor.setLoginUserId(cordova.getActivity().getApplicationContext(), null);
                } else {
                    result = PreferenceAccessor.setLoginUserId(cordova.getActivity().getApplicationContext(), jsonObject.getString("value"));
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            } else if (key1.equals("settingNotifySound")) {
                // Null and any string other than "ON" are stored as false. Only the exact string
                // "ON" enables the sound.
                if (jsonObject.isNull("value")) {
                    result = PreferenceAccessor.setSettingNotifySound(cordova.getActivity().getApplicationContext(), false);
                } else {
                    if (jsonObject.getString("value").equals("ON")) {
                        result = PreferenceAccessor.setSettingNotifySound(cordova.getActivity().getApplicationContext(), true);
                    } else {
                        result = PreferenceAccessor.setSettingNotifySound(cordova.getActivity().getApplicationContext(), false);
                    }
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            } else if (key1.equals("librarySelectedUserId")) {
                // As with userId, a null value is passed through as null rather than rejected.
                if (jsonObject.isNull("value")) {
                    result = PreferenceAccessor.setLibrarySelectedUserId(cordova.getActivity().getApplicationContext(), null);
                } else {
                    result = PreferenceAccessor.setLibrarySelectedUserId(cordova.getActivity().getApplicationContext(), jsonObject.getString("value"));
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            } else if (key1.equals("settingNoticeDisplayMap")) {
                // key2, key3 and value are all read with getString, so any of them missing throws
                // JSONException into execute, which sends the error. Any value other than "ON" is
                // stored as false.
                String key2 = jsonObject.getString("key2");
                String key3 = jsonObject.getString("key3");

                if (jsonObject.getString("value").equals("ON")) {
                    result = PreferenceAccessor.setSettingsNoticeFlag(cordova.getActivity().getApplicationContext(), key2, key3, true);
                } else {
                    result = PreferenceAccessor.setSettingsNoticeFlag(cordova.getActivity().getApplicationContext(), key2, key3, false);
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            } else if (key1.equals("newsPageLastModifyDateMap")) {
                String key2 = jsonObject.getString("key2");
                String key3 = jsonObject.getString("key3");
                // "value" must use the UTC pattern below, with milliseconds and a trailing literal
                // Z. Text in any other form fails to parse.
                String value = jsonObject.getString("value");

                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                df1.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date targetDate;
                try {
                    targetDate = df1.parse(value);

                    result = PreferenceAccessor.setNewsPageLastModifyDate(cordova.getActivity().getApplicationContext(), key2, key3, targetDate);
                } catch (ParseException e) {
                    // A parse failure is only logged. Result stays false, so the error reply at
                    // the end of the method is sent and nothing is stored.
                    LogUtil.d(TAG, "ParseException");
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            } else if (key1.equals("agreementOfUse")) {
                // A null value is neither stored nor treated as false. Result stays false, and the
                // caller gets the error reply.
                if (!jsonObject.isNull("value")) {
                    if (jsonObject.getString("value").equals("ON")) {
                        result = PreferenceAccessor.setAgreementOfUseFlag(cordova.getActivity().getApplicationContext(), true);
                    } else {
                        result = PreferenceAccessor.setAgreementOfUseFlag(cordova.getActivity().getApplicationContext(), false);
                    }

                    if (result) {
                        // 正常時の戻り値を設定
                        JSONObject response = new JSONObject();
                        response.put("status", "OK");

                        callbackContext.success(response);
                    }
                }
            } else if (key1.equals("cpHalfwaybackZoom")) {
                if (!jsonObject.isNull("value")) {
                    // The double is narrowed to float before storage. 1.25 is kept exactly, while
                    // 0.1 is stored as the nearest float.
                    float value = (float)jsonObject.getDouble("value");

                    result = PreferenceAccessor.setCPHalfwayBackZoom(cordova.getActivity().getApplicationContext(), value);
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            } else if (key1.equals("cpTopZoom")) {
                if (!jsonObject.isNull("value")) {
                    float value = (float)jsonObject.getDouble("value");

                    result = PreferenceAccessor.setCPTopZoom(cordova.getActivity().getApplicationContext(), value);
                }

                if (result) {
                    // 正常時の戻り値を設定
                    JSONObject response = new JSONObject();
                    response.put("status", "OK");

                    callbackContext.success(response);
                }
            }
        }

        // Covers a missing or unknown key1, a failed accessor write, a date that fails to parse,
        // and null values for keys that reject null.
        if (result == false) {
            // エラーレスポンス
            JSONObject response = new JSONObject();
            response.put("status", "ERRROR");
            response.put("errorId", "appGenericError");
            callbackContext.error(response);
        }
    }


    /*
     * Toast表示
     */
    private void showToast(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "showToast()");

        // パラメータ取得
        final String message = jsonObject.getString("toastMessage");

        // The reply below is sent right after the runnable is posted, so OK means only that the
        // request was queued. It is sent even when the toast is suppressed.
        final CordovaCallbackManager ccm = CordovaCallbackManager.getInstance();
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (mToastLock) {
                    // While a wrapped toast is on screen, further requests are dropped instead of
                    // queued.
                    if (!isShownToast) {
                        final Toast toast = Toast.makeText(ccm.getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        // Toastのビューを包み、画面から外れた時点で表示中フラグを戻す
                        if (toast.getView() != null) {
                            // The flag is set only when the toast has a view to wrap. With no
                            // view, nothing can clear the flag, so in that case the flag stays
                            // false and toasts are not suppressed.
                            isShownToast = true;
                            // An anonymous FrameLayout whose initializer wraps the original toast
                            // view and installs itself as the toast's view. Its
                            // onDetachedFromWindow runs when the toast leaves the screen and
                            // resets the flag. The layout is reachable only through the toast.
                            new FrameLayout(ccm.getActivity()) {
                                {
                                    addView(toast.getView());
                                    toast.setView(this);
                                }

                                @Override
                                public void onDetachedFromWindow() {
                                    super.onDetachedFromWindow();
                                    isShownToast = false;
                                }
                            };
                        }
                        toast.show();
                    }
                }
            }
        });

        // 正常時の戻り値を設定
        JSONObject response = new JSONObject();
        response.put("status", "OK");
        callbackContext.success(response);
    }

    /*
     * メッセージ取得
     */
    private void getMessage(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "getMessage()");

        // メッセージ文字列を取得
        CordovaCallbackManager ccm = CordovaCallbackManager.getInstance();
        // Two steps: ConvertMessage maps the JavaScript messageId to a message key, and
        // MessageUtil then resolves that key against the activity. The reply holds only "message",
        // with no "status".
        String messageKey = ConvertMessage.getMessage(jsonObject.getString("messageId"));
        String message = MessageUtil.getMessage(ccm.getActivity(), messageKey);

        // 正常時の戻り値を設定
        JSONObject response = new JSONObject();
        response.put("message", message);

        // コールバック処理を実行
        callbackContext.success(response);
    }

    /**
     * Builds a dialog's title, body and button labels from JavaScript IDs. The optional
     * "messageEmbed" array supplies strings that are passed to ConvertMessage with the IDs. The
     * reply sends the labels as a JSON array under "buttons".
     */
    private void getDialogMessage(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "getDialogMessage()");

        // JavaScriptから渡された引数
        String titleId   = jsonObject.getString("titleId");
        String messageId = jsonObject.getString("messageId");
        String[] mesgEmbeds = null;
        // isNull is true both for a missing key and for JSON null, so in either case mesgEmbeds
        // stays null and no embed strings are passed.
        if(jsonObject.isNull("messageEmbed") == false) {

            JSONArray jsonArray = jsonObject.getJSONArray("messageEmbed");
            // Elements are copied with getString in order, so the embed at index i is
            // mesgEmbeds[i].
            mesgEmbeds = new String[jsonArray.length()];
            for(int i = 0; i < jsonArray.length(); i++)
            {
                mesgEmbeds[i] = jsonArray.getString(i);
            }
        }
        // The returned array is read as [0] title, [1] body, and [2] onward as button labels. It
        // must have at least two entries, since indexes 0 and 1 are read unconditionally. A
        // four-element result gives two buttons.
        String[] dialogMessage = ConvertMessage.getDialogMessage(CordovaCallbackManager.getInstance().getActivity(), titleId, messageId, mesgEmbeds);

        JSONObject response = new JSONObject();
        JSONArray    resparray = new JSONArray();

        // 返却値を設定
        response.put("status",  "ON");  // ステータス
        response.put("async",   true);  // 非同期

        response.put("title",   dialogMessage[0]);  // タイトルメッセージ文字列

        response.put("message", dialogMessage[1]);  // 本文メッセージ文字列

        for(int i = 2; i < dialogMessage.length; i++) {
            resparray.put(dialogMessage[i]);        // ボタンリストのメッセージ文字列
        }
        response.put("buttons", resparray);

        // コールバック処理を実行
        callbackContext.success(response);
    }

    /**
     * プログレスバーを表示する。非表示にするとプログレスバーを取り除く処理を実施する
     * @param callbackContext アプリ処理結果をJavaScript側に通知するためのコンテキスト
     * @param jsonObject 画面処理に必要なパラメータ
     */
    private void procIndicator(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "procIndicator():" + callbackContext.getCallbackId());

        final CordovaCallbackManager ccm = CordovaCallbackManager.getInstance();

        // "indicator" is required. Title and message are read only for "ON", and an empty message
        // is replaced by the "msg_progress" text. For "OFF", both stay empty and unused.
        final String indicatorFlag = jsonObject.getString("indicator");

        String indicatorTitle = "";
        String indicatorMessage = "";
        if (indicatorFlag.equals("ON")) {
            indicatorTitle = jsonObject.getString("indicatorTitle");
            indicatorMessage = jsonObject.getString("indicatorMessage");
            if (indicatorMessage.equals("")) {
                indicatorMessage = MessageUtil.getMessage(ccm.getActivity(), "msg_progress");
            }
        }

        // コールバックIDを登録
        ccm.putCallback("PROC_INDICATOR", callbackContext);

        // Called on the calling thread, before the UI-thread runnable is posted.
        ccm.notifyIndicatorEnd();

        final String finalIndicatorTitle = indicatorTitle;
        final String finalIndicatorMessage = indicatorMessage;
        // Passed to IndicatorUtil as its ProgressInterface when a new indicator is created.
        final CordovaBridgeAppControl plugin = this;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // プログレスバーを表示する
                if (indicator == null && indicatorFlag.equals("ON")) {
                    LogUtil.d(TAG, "procIndicator(new ON)");
                    indicator = new IndicatorUtil(ccm.getActivity(), finalIndicatorTitle, finalIndicatorMessage, plugin);
                }
                // プログレスバーに指定のメッセージのみ変更する
                else if (indicatorFlag.equals("ON")) {
                    LogUtil.d(TAG, "procIndicator(ON)");
                    indicator.doUpdateMessage(finalIndicatorTitle, finalIndicatorMessage);
                }
                // プログレスバーを非表示にする
                else if (indicatorFlag.equals("OFF")) {
                    LogUtil.d(TAG, "procIndicator(OFF)");
                    // Counted even when no indicator exists, so every OFF request starts its own
                    // 500 ms window.
                    indicatorDelayDisableCount++;
                    if (indicator != null) {
                        indicator.notifyExitProgressDialog();
                    }
                    // Clearing the static field means the next "ON" creates a fresh indicator
                    // instead of updating the closed one.
                    indicator = null;

                    // The Handler is created inside the UI-thread runnable, so it binds to the
                    // main looper, and the decrement also runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            indicatorDelayDisableCount--;
                        }
                    }, 500);
                }
            } });
    }

    /**
     * 分析画面からの戻りの場合、遷移元別に分析画面を描画する。
     * @param callbackContext アプリ処理結果をJavaScript側に通知するためのコンテキスト
     * @param jsonObject 描画元やイベントを含むパラメータ
     */
    private void drawAnalysis(CallbackContext callbackContext, final JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "drawAnalysis()");

        final CordovaCallbackManager ccm = CordovaCallbackManager.getInstance();

        // Registers the callback and sends the kept-alive acknowledgement before reading any
        // parameters. If "source" or a needed "event" is missing, the JSONException reaches
        // execute after the acknowledgement, and the error is sent to the same callback.
        ccm.putCallback("DRAW_ANALYSIS", callbackContext);
        this.notifyAsyncResult(callbackContext);

        String dispId = jsonObject.getString("source");
        boolean autoEvent = false;
        int swing = 0;
        // For LOGIN, only event "AUTO" sets autoEvent. For LIBRARY, "SELECT" reads the required
        // int swingId and clears autoEvent, and any other event sets autoEvent with swingId 0. For
        // any other source, "event" is not read and the values stay false and 0.
        if (dispId.equals("LOGIN") == true) {
            if (jsonObject.getString("event").equals("AUTO")) {
                autoEvent = true;
            } else {
                autoEvent = false;
            }
        } else if (dispId.equals("LIBRARY") == true) {
            if (jsonObject.getString("event").equals("SELECT")) {
                swing = jsonObject.getInt("swingId");
                autoEvent = false;
            }
            else {
                autoEvent = true;
            }
        }
        final String source = dispId;
        final boolean event = autoEvent;
        final int swingId = swing;

        final CordovaBridgeAppControl plugin = this;
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity draws on the UI thread and receives this plugin along with the
                // source, event flag and swing ID.
                ccm.getActivity().drawAnalysis(plugin, source, event, swingId);
            }
        });
    }

    /**
     * ネットワーク接続状況を取得する。
     *
     */
    private void checkConnected(CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
        LogUtil.d(TAG, "checkConnected()");

        CordovaCallbackManager ccm = CordovaCallbackManager.getInstance();
        // getActiveNetworkInfo returns null when there is no active network. isConnect is true
        // whenever a NetworkInfo object is returned, without consulting its connection state. Both
        // outcomes are sent as success replies.
        ConnectivityManager cm = (ConnectivityManager)ccm.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();

        JSONObject ret = new JSONObject();
        if (nwInfo != null) {
            ret.put("isConnect", true);
            callbackContext.success(ret);
        } else {
            ret.put("isConnect", false);
            callbackContext.success(ret);
        }
    }

    /**
     * ディープリンク受信時のコールバックを設定する。
     */
    private void setDeeplinkCallback(CallbackContext callbackContext) throws JSONException {
        // Stores the callback under "DEEP_LINK_SET_CALLBACK" and keeps it open, so it can receive
        // more results later.
        LogUtil.d(TAG, "setDeeplinkCallback()");

        // コールバックIDを登録
        CordovaCallbackManager.getInstance().putCallback("DEEP_LINK_SET_CALLBACK", callbackContext);

        // 正常時の戻り値を非同期で返却
        this.notifyAsyncResult(callbackContext);
    }

    /**
     * ディープリンク受信時のコールバックを解除する。
     */
    private void clearDeeplinkCallback(CallbackContext callbackContext) throws JSONException {
        LogUtil.d(TAG, "clearDeeplinkCallback()");

        // Clears the stored deep-link callback under the same key used by setDeeplinkCallback. The
        // OK reply goes to this call's own callback, not to the stored one.
        CordovaCallbackManager.getInstance().clearCallback("DEEP_LINK_SET_CALLBACK");

        // 正常時の戻り値を返却
        JSONObject response = new JSONObject();
        response.put("status", "OK");
        callbackContext.success(response);
    }

    /**
     * ProgressInterface hook that IndicatorUtil can call. Here it only logs.
     */
    @Override
    public void doIndicatorExecute() {
        LogUtil.d(TAG, "doIndicatorExecute()");
    }

    /**
     * ActivityResult発生時処理
     * @param requestCode 起動リクエスト時に使っていたID
     * @param resultCode アプリケーションがセットした結果コード
     * @param intent 結果通知している際に渡ってきている戻り値
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only logs. No activity result is forwarded to any stored callback.
        LogUtil.d(TAG, "onActivityResult()");

    }
}
