/*
 * Keeps one process-wide registry of Cordova CallbackContext objects, keyed by action name, and
 * pushes native events back to JavaScript through them. A context is stored with putCallback. The
 * notify methods later look it up under a fixed action key, build a JSON object from the
 * AppControlParameter and CordovaParameter keys, and send it as a PluginResult. Pause and resume
 * results keep the callback open, so a single registration can receive many events, while the
 * analysis-screen result closes it. The same singleton also holds the main activity and DAO
 * references so other code can fetch them.
 */
package com.epson.mtputter.cordovaplugin;

import com.epson.mtputter.activities.MTPutterMainActivity;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public final class CordovaCallbackManager {
    private static final String TAG = "CordovaCallbackManager";
    /**
     * Created once when the class loads; other code can reach it only through getInstance.
     */
    private static final CordovaCallbackManager CORDOVACALLBACK = new CordovaCallbackManager();
    /**
     * Created lazily in getInstance. Outside code can get the instance only through getInstance,
     * so every instance method runs after the map exists. It holds at most one context per key.
     */
    private static Map<String, CallbackContext> callbackContexts = null;

    /**
     * Stays null until setActivity is called; this class only stores the reference and never uses
     * it.
     */
    private MTPutterMainActivity mMainActivity = null;
    private MTGolfDao mDao = null;

    private CordovaCallbackManager() {
        // nop
    }

    /**
     * Synchronized, so concurrent first calls create the map only once.
     */
    public static synchronized CordovaCallbackManager getInstance() {
        if (callbackContexts == null) {
            callbackContexts = new HashMap<String, CallbackContext>();
        }
        return CORDOVACALLBACK;
    }

    /**
     * A later registration under the same key replaces the earlier one, and the old context is
     * dropped without being sent a result. Removing and then putting has the same effect as a
     * plain put.
     */
    public void putCallback(final String key, final CallbackContext callbackContext) {
        CallbackContext callback = callbackContexts.get(key);
        if (callback == null) {
            callbackContexts.put(key, callbackContext);
        } else {
            callbackContexts.remove(key);
            callbackContexts.put(key, callbackContext);
        }
    }

    /**
     * Returns null when nothing was registered under the key or after clearCallback removed it.
     */
    public CallbackContext getCallback(final String key) {
        return callbackContexts.get(key);
    }

    /**
     * Removing a key that is not present does nothing.
     */
    public void clearCallback(final String key) {
        callbackContexts.remove(key);
    }

    public void setActivity(final MTPutterMainActivity activity) {
        mMainActivity = activity;
    }

    public MTPutterMainActivity getActivity() {
        return mMainActivity;
    }

    public void setDao(final MTGolfDao dao) {
        mDao = dao;
    }

    public MTGolfDao getDao() {
        return mDao;
    }

    /**
     * アプリに一時停止を通知
     */
    public void notifyPauseApp() {
        // With nothing stored under INIT_SYSTEM the pause event is skipped without any message.
        CallbackContext callbackContext = CordovaCallbackManager.getInstance().getCallback(AppControlParameter.KEY_ACT_INIT_CORDOVA);
        if (callbackContext == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // The resulting payload is {"async":true,"callbackType":"onPause"}.
            json.put(CordovaParameter.KEY_ASYNC, CordovaParameter.KEY_TRUE);
            json.put(AppControlParameter.KEY_CALLBACKTYPE, AppControlParameter.KEY_ONPAUSE);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            // Keeping the callback lets the same JavaScript callback receive every later pause and
            // resume result.
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.error(AppControlParameter.GENERIC_ERROR);
        }
    }

    /**
     * アプリに再開を通知
     */
    public void notifyResumeApp() {
        // Uses the same INIT_SYSTEM context as notifyPauseApp; JavaScript tells the two apart only
        // by the callbackType value onResume.
        CallbackContext callbackContext = CordovaCallbackManager.getInstance().getCallback(AppControlParameter.KEY_ACT_INIT_CORDOVA);
        if (callbackContext == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(CordovaParameter.KEY_ASYNC, CordovaParameter.KEY_TRUE);
            json.put(AppControlParameter.KEY_CALLBACKTYPE, AppControlParameter.KEY_ONRESUME);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.error(AppControlParameter.GENERIC_ERROR);
        }
    }

    /**
     * インジケータ終了通知
     */
    public void notifyIndicatorEnd() {
        // Sends {"status":"OK"} through success(), which delivers an OK result without keeping the
        // callback. Here a JSONException is only logged, unlike the other notify methods.
        CallbackContext callbackContext = CordovaCallbackManager.getInstance().getCallback(AppControlParameter.KEY_ACT_PROC_INDICATOR);
        LogUtil.d(TAG, "called notifyIndicatorEnd():" + callbackContext.getCallbackId());
        JSONObject json = new JSONObject();
        try {
            json.put(CordovaParameter.KEY_STATUS, CordovaParameter.KEY_OK);
            callbackContext.success(json);
        } catch (JSONException e) {
            LogUtil.d(TAG, "JSONException");
        }
    }

    /**
     * 解析画面遷移通知
     * @param event
     */
    public void notifyViewResult(int event, int swingId) {
        // For event 3 with swingId 42 the payload is
        // {"async":true,"event":"PUTTINFO","swingId":42}. Event 1 gives LOGIN with no swingId, and
        // any number outside 1 to 5 sends only {"async":true}.
        CallbackContext callbackContext = CordovaCallbackManager.getInstance().getCallback(AppControlParameter.KEY_ACT_DRAW_ANALYSIS);
        JSONObject json1 = new JSONObject();
        try {
            json1.put(CordovaParameter.KEY_ASYNC, CordovaParameter.KEY_TRUE);
            if (event == 1) {
                json1.put(AppControlParameter.KEY_EVENT, AppControlParameter.KEY_DIST_LOGIN);
            } else if (event == 2) {
                json1.put(AppControlParameter.KEY_EVENT, AppControlParameter.KEY_DIST_MENU);
            } else if (event == 3) {
                json1.put(AppControlParameter.KEY_EVENT, AppControlParameter.KEY_DIST_PATINFO);
                json1.put(AppControlParameter.KEY_PARAM_SWINGID, swingId);
            } else if (event == 4) {
                json1.put(AppControlParameter.KEY_EVENT, AppControlParameter.KEY_DIST_LIBRARY);
                json1.put(AppControlParameter.KEY_PARAM_SWINGID, swingId);
            } else if (event == 5) {
                json1.put(AppControlParameter.KEY_EVENT, AppControlParameter.KEY_DIST_ADDPUTTER);
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, json1);
            // False marks this as the last result delivered through this context.
            pluginResult.setKeepCallback(false);
            callbackContext.sendPluginResult(pluginResult);
        } catch (JSONException e) {
            callbackContext.error(AppControlParameter.GENERIC_ERROR);
        }
    }

    /**
     * Reports the outcome of a login deep link to the callback stored under
     * DEEP_LINK_SET_CALLBACK, and a null errorId is treated as success. If no callback is stored,
     * the event is logged and dropped.
     */
    public void notifyDeepLinkLogin(final String authCode, final String authState, final String errorId) {
        CallbackContext callbackContext = this.getCallback(AppControlParameter.KEY_ACT_DEEP_LINK_SET_CALLBACK);
        if (callbackContext == null) {
            // ignore
            LogUtil.d(TAG, "notifyDeepLinkLogin() : ignore");
            return;
        }
        PluginResult pluginResult = null;
        JSONObject json = new JSONObject();
        try {
            // On success the reply is
            // {"async":true,"status":"OK","code":authCode,"state":authState}, sent with Cordova OK
            // status. On failure the status is CordovaParameter.KEY_ERROR and errorId is added,
            // sent with ERROR status so the JavaScript error callback runs. JSONObject.put with a
            // null value leaves the key out, so a null authCode or authState means no such key.
            if (errorId == null) {
                json.put(CordovaParameter.KEY_ASYNC, CordovaParameter.KEY_TRUE);
                json.put(CordovaParameter.KEY_STATUS, CordovaParameter.KEY_OK);
                json.put(AppControlParameter.KEY_AUTHORIZATION_CODE, authCode); // 認可コード
                json.put(AppControlParameter.KEY_STATE, authState); // state
                pluginResult = new PluginResult(PluginResult.Status.OK, json);
            } else {
                json.put(CordovaParameter.KEY_ASYNC, CordovaParameter.KEY_TRUE);
                json.put(CordovaParameter.KEY_STATUS, CordovaParameter.KEY_ERROR);
                json.put(CordovaParameter.KEY_ERRORID, errorId); // エラーID
                json.put(AppControlParameter.KEY_STATE, authState); // state
                pluginResult = new PluginResult(PluginResult.Status.ERROR, json);
            }
            // keepCallback is not set, so Cordova treats this as the final result for that
            // JavaScript callback.
            callbackContext.sendPluginResult(pluginResult);
        } catch (final JSONException e) {
            callbackContext.error(AppControlParameter.GENERIC_ERROR);
        }
    }
}
