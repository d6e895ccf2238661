/*
 * Bridges JavaScript calls from a Cordova web view to the putting-data layer: execute matches the
 * action name, reads the first JSON argument, and hands it to a handler that turns JSON into DTOs
 * for MTGolfDao and DTO results back into JSON replies. Synchronous handlers reply at once, while
 * server-backed ones pass anonymous listeners whose callbacks reply later through the captured
 * CallbackContext. Every error reply carries status, errorKind ("DB" or "SERVER") and errorType,
 * where DB type 1 means DBAccessException and 2 means DBAccessFatalException. A static access
 * token set by getAuthToken is read by later account, service and login calls. Putting sync and
 * its cancel share two ApplicationData flags and callbacks stored in CordovaCallbackManager under
 * action names, using keepCallback so one JavaScript call can receive several results.
 */
package com.epson.mtputter.cordovaplugin;

import android.annotation.SuppressLint;

import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dao.MTGolfDao.AuthTokenTaskListener;
import com.epson.mtputter.dao.MTGolfDao.CheckModifiedPageTaskListener;
import com.epson.mtputter.dao.MTGolfDao.DeleteAccountTaskListener;
import com.epson.mtputter.dao.MTGolfDao.GetAccountInfoByUsingDbTokenTaskListener;
import com.epson.mtputter.dao.MTGolfDao.GetAccountInfoTaskListener;
import com.epson.mtputter.dao.MTGolfDao.GetLoginOneTimeKeyTaskListener;
import com.epson.mtputter.dao.MTGolfDao.LoginUserTaskListener;
import com.epson.mtputter.dao.MTGolfDao.RegisterServiceAfterProcessTaskListener;
import com.epson.mtputter.dao.MTGolfDao.RegisterServiceTaskListener;
import com.epson.mtputter.dao.MTGolfDao.SyncAccountTaskListener;
import com.epson.mtputter.dao.MTGolfDao.SyncProfileTaskListener;
import com.epson.mtputter.dao.MTGolfDao.SyncPutterSetTaskListener;
import com.epson.mtputter.dao.MTGolfDao.SyncPuttingTaskListener;
import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.ApplicationData;
import com.epson.mtputter.dto.AuthTokenInfo;
import com.epson.mtputter.dto.AuthorizationPayloadInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.dto.PutterTypeInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingFilterInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingLibraryViewInfo;
import com.epson.mtputter.dto.PuttingListItem;
import com.epson.mtputter.dto.ServiceInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.MTGolfFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.LogUtil;
import com.epson.mtputter.util.UnitConverterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * データアクセスのCordovaプラグイン
 *
 */
@SuppressLint("SimpleDateFormat")
public class CordovaBridgeDataAccess extends CordovaPlugin {

	/**
	 * Log tag passed to every LogUtil.d call in this class, so all bridge traces can be filtered
	 * under one name.
	 */
	private static final String TAG = "CordovaBridgeDataAccess";
	
	/**
	 * Static, so it is shared by every instance of this plugin for the life of the process. It is
	 * only assigned in getAuthToken's success listener, so until AUTH_TOKEN succeeds,
	 * deleteAccount, getAccountInfoFromServer, registerService, registerServiceAfterProcess and
	 * loginUser hand the DAO a null token. A later successful AUTH_TOKEN replaces it.
	 */
	private static AccessTokenInfo mAccessTokenInfo;
	
	/**
	 * Cordovaフレームワークからのコールバック処理
	 * 
	 * @param action	JavaScript上のアクション
	 * @param args		引数（JSONArray）
	 * @param callbackContext	コールバック情報
	 * 
	 * @return		JavaScript上で本メソッドが有効かどうか
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// One branch per action name. Every branch except LOGIN_USER, GET_SAMPLE_USER_ID_LIST,
		// GET_LOCAL_ACCOUNT_INFO_LIST and CANCEL_SYNC_PUTTING_INFO reads args[0] as a JSONObject.
		// If that argument or a required key inside it is missing, the JSONException lands in the
		// last catch below. Handlers that use listeners return before the DAO answers, so their
		// reply arrives later on whatever thread the listener runs on.
		try {
			if(action.equals("DELETE_ACCOUNT")) {
				deleteAccount(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_ACCOUNT_INFO")) {
				getAccountInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_ACCOUNT_INFO_FROM_SERVER")) {
				getAccountInfoFromServer(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_ACCOUNT_INFO_FROM_SERVER_BY_USING_DB_TOKEN")) {
				getAccountInfoFromServerByUsingDbToken(callbackContext, args.getJSONObject(0));
			} else if(action.equals("UPDATE_ACCOUNT_INFO")) {
				updateAccountInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("SYNC_ACCOUNT")) {
				syncAccount(callbackContext, args.getJSONObject(0));
			} else if(action.equals("CHECK_MODIFIED_PAGE")) {
				checkModifiedPage(callbackContext, args.getJSONObject(0));
			} else if(action.equals("REGISTER_SERVICE")) {
				registerService(callbackContext, args.getJSONObject(0));
			} else if(action.equals("REGISTER_SERVICE_AFTER_PROCESS")) { 
				registerServiceAfterProcess(callbackContext, args.getJSONObject(0));
			} else if(action.equals("AUTH_TOKEN")) {
				getAuthToken(callbackContext, args.getJSONObject(0));
			} else if(action.equals("LOGIN_USER")) {
				loginUser(callbackContext);
			} else if(action.equals("GET_SAMPLE_USER_ID_LIST")) {
				getSampleUserIdList(callbackContext, null);
			} else if(action.equals("IS_SHOW_SAMPLE_USER")) {
				isShowSampleUser(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_LOCAL_ACCOUNT_INFO_LIST")) {
				getLocalAccountInfoList(callbackContext, null);
			} else if(action.equals("DELETE_LOCAL_ACCOUNT_INFO")) {
				deleteLocalAccountInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_PROFILE_INFO")) {
				getProfileInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("UPDATE_PROFILE_INFO")) {
				updateProfileInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("SYNC_PROFILE")) {
				syncProfile(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_PUTT_FILTER")) {
				getPuttFilter(callbackContext, args.getJSONObject(0));
			} else if(action.equals("SET_PUTT_FILTER")) {
				setPuttFilter(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_SYNC_MESSAGE_SHOW_DATE")) {
				getSyncMessageShowDate(callbackContext, args.getJSONObject(0));
			} else if(action.equals("SET_SYNC_MESSAGE_SHOW_DATE")) {
				setSyncMessageShowDate(callbackContext, args.getJSONObject(0));
			} else if(action.equals("REGISTER_PUTTER_INFO")) {
				registerPutterInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("UPDATE_PUTTER_INFO")) {
				updatePutterInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("DELETE_PUTTER_INFO")) {
				deletePutterInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_PUTTER_SET_INFO")) {
				getPutterSetInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("SYNC_PUTTER_SET")) {
				syncPutterSet(callbackContext, args.getJSONObject(0));
			} else if(action.equals("UPDATE_EVALUATION_INFO_BY_PUTTING_INFO")) {
				updateEvaluationInfoByPuttInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("LOGICAL_DELETE_PUTTING_INFO")) {
				logicalDeletePuttingInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_PUTTING_INFO_LIST")) {
				getPuttingInfoList(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_PUTTING_INFO")) {
				getPuttingInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_UNSYNC_PUTTING_COUNT")) {
				getUnsyncPuttingCount(callbackContext, args.getJSONObject(0));
			} else if(action.equals("GET_REGISTERED_PUTTING_COUNT")) {
				getRegisteredPuttingCount(callbackContext, args.getJSONObject(0));
			} else if(action.equals("SYNC_PUTTING_INFO")) {
				syncPuttingInfo(callbackContext, args.getJSONObject(0));
			} else if(action.equals("CANCEL_SYNC_PUTTING_INFO")) {
				cancelSyncPuttingInfo(callbackContext, null);
			} else if(action.equals("LOGIN_ONETIME_KEY")) {
				getLoginOneTimeKey(callbackContext, args.getJSONObject(0));
			} else {
				// Returning false is reserved for names not matched above, and Cordova reports
				// such a call to JavaScript as an invalid action.
				return false;
			}
			
		} catch(DBAccessException ex) {
			// Reached when a synchronous handler's DAO call throws. The reply has the same shape
			// as notifyDBException(callbackContext, 1), so JavaScript sees one error format
			// whether the failure was thrown here or reported by a listener.
			JSONObject response = new JSONObject();
			response.put("status", "ERRROR");
			response.put("errorKind", "DB");
			response.put("errorType", 1);
			callbackContext.error(response);
		} catch(DBAccessFatalException ex) {
			// The fatal counterpart of the catch above, reported as errorType 2, the same value
			// that listeners pass to notifyDBException for DBAccessFatalException.
			JSONObject response = new JSONObject();
			response.put("status", "ERRROR");
			response.put("errorKind", "DB");
			response.put("errorType", 2);
			callbackContext.error(response);
		} catch(JSONException ex) {
			// Covers missing or mistyped argument keys. It only logs, so no result is sent for
			// this call even though execute then returns true.
			LogUtil.d(TAG, "JSONException");
		}
		
		// True tells Cordova that the action was recognised, including when an error reply was
		// sent from one of the catches above.
		return true;
	}
	
	/**
	 * 正常コールバック
	 * 
	 * @param callbackContext	コールバック情報
	 */
	private void notifyOnSuccess(final CallbackContext callbackContext) {
		// Shared success reply for handlers with no payload to return; JavaScript receives exactly
		// {"status":"OK"}.
		JSONObject response = new JSONObject();
		try {
			response.put("status", "OK");
		} catch (JSONException e) {
			LogUtil.d(TAG, "JSONException");
		}
	    callbackContext.success(response);
	}
	
	/**
	 * サーバアクセスエラー
	 * 
	 * @param callbackContext	コールバック情報
	 * @param ex	サーバアクセスのエラー情報
	 */
	private void notifyServerExceeption(final CallbackContext callbackContext, final ServerAccessException ex) {
		// The server error code is passed through unchanged as errorType, so its meaning is
		// defined by ServerAccessException and its producer, not by this class.
		int errorType = ex.getErrorType();
		JSONObject response = new JSONObject();
		try {
			response.put("status", "ERRROR");
			response.put("errorKind", "SERVER");
			response.put("errorType", errorType);
			callbackContext.error(response);
		} catch (JSONException e) {
			LogUtil.d(TAG, "JSONException");
		}
	}
	
	/**
	 * DBアクセスエラー
	 * 
	 * @param callbackContext	コールバック情報
	 * @param errorType		エラー内容
	 */
	private void notifyDBException(final CallbackContext callbackContext, int errorType) {
		// Listener-side counterpart of execute's DB catches. Callers pass 1 for DBAccessException
		// and 2 for DBAccessFatalException, so both paths produce the same JSON for the same
		// failure.
		JSONObject response = new JSONObject();
		try {
			response.put("status", "ERRROR");
			response.put("errorKind", "DB");
			response.put("errorType", errorType);
			callbackContext.error(response);
		} catch (JSONException e) {
			LogUtil.d(TAG, "JSONException");
		}
	}
	
	/**
	 * アカウント削除
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void deleteAccount(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Asynchronous: the DAO is handed the static token and the user id, and exactly one of the
		// listener methods below is expected to send the reply. Server errors keep their own
		// errorType, and DB errors map to 1 or 2.
		LogUtil.d(TAG, "deleteAccount()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		// The DAO instance comes from the CordovaCallbackManager singleton, so every handler
		// except checkModifiedPage shares the same instance and its state.
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		// アカウント削除
		dao.deleteAccount(mAccessTokenInfo, userId, new DeleteAccountTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "DeleteAccountTaskListener:onSuccess()");
				// No data comes back from a successful delete, only {"status":"OK"}.
				notifyOnSuccess(callbackContext);
			}
			
			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "DeleteAccountTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}

			/**
			 * DBアクセスエラー時のコールバック
			 */
			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "DeleteAccountTaskListener:notifyDBAccessException()");
				// Local DB failures during the delete are reported with the same errorType 1 that
				// execute uses for thrown DBAccessException.
				notifyDBException(callbackContext, 1);
			}
			
			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "DeleteAccountTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}
		});
	}
	
	/**
	 * アカウント取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getAccountInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Reads the locally stored account synchronously, so DB exceptions thrown by
		// getAccountInfo propagate to execute's catches instead of going through a listener.
		LogUtil.d(TAG, "getAccountInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		// アカウント情報取得
		AccountInfo ai = dao.getAccountInfo(userId);
		JSONObject response = new JSONObject();
		// 正常時のコールバック
		response.put("status", "OK");
		// 結果の戻り値作成
		JSONObject accountInfo = new JSONObject();
		// When no account exists for the id, the reply is still status OK but has no accountInfo
		// key, so JavaScript has to test for that key rather than rely on the status.
		if(ai != null) {
			accountInfo.put("emailAddress", ai.getEmailAddress());
			// The stored password is part of this local read. It is absent from the server-side
			// reads below, which use AccountSendDataInfo.
			accountInfo.put("password", ai.getPassword());
			accountInfo.put("sex", ai.getSex());
			accountInfo.put("dateOfBirth", ai.getDateOfBirth());
			accountInfo.put("registrationCompleted", ai.isRegistrationCompleted());
			// The DTO flag isSensingIdEnable is exposed to JavaScript under the shorter key
			// sensingId. updateAccountInfo reads the same key back.
			accountInfo.put("sensingId", ai.isSensingIdEnable());
			response.put("accountInfo", accountInfo);
		}
	    callbackContext.success(response);
	}
	
	/**
	 * サーバアクセスからのアカウント情報取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getAccountInfoFromServer(final CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
		// Sends the static token to the server through the DAO. This listener only overrides
		// success and server-error callbacks, so no DB error codes are produced for this action.
		LogUtil.d(TAG, "getAccountInfoFromServer()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		dao.getAccountInfoFromServer(userId, mAccessTokenInfo, new GetAccountInfoTaskListener() {
			
			@Override
			public void onSuccess(AccountSendDataInfo accountSendDataInfo) {
				LogUtil.d(TAG, "GetAccountInfoTaskListener:onSuccess()");
				JSONObject response = new JSONObject();
				JSONObject accountSendDataInfoResult = null;
				// The result object is created only after status is set. If any put fails, the
				// reply becomes the plain string "appGenericError" instead of a status object.
				try {
					response.put("status", "OK");
					accountSendDataInfoResult = new JSONObject();
					// A null result from the DAO still yields status OK but without the
					// accountSendDataInfo key.
					if(accountSendDataInfo != null) {
						accountSendDataInfoResult.put("sex", accountSendDataInfo.getSex());
						accountSendDataInfoResult.put("dateOfBirth", accountSendDataInfo.getDateOfBirth());
						accountSendDataInfoResult.put("registrationCompleted", accountSendDataInfo.isRegistrationCompleted());
						accountSendDataInfoResult.put("emailAddress", accountSendDataInfo.getEmailAddress());
						accountSendDataInfoResult.put("sensingId", accountSendDataInfo.isSensingIdEnable());
						response.put("accountSendDataInfo", accountSendDataInfoResult);
					}
					callbackContext.success(response);
				} catch (JSONException e) {
					// This error reply is a bare string, unlike the JSON error objects used
					// elsewhere, so JavaScript error handlers must accept both forms.
					callbackContext.error("appGenericError");
				}
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "GetAccountInfoTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
			
		});
	}
	
	/**
	 * サーバアクセスからのアカウント情報取得（DBから取得したTokenを利用してサーバアクセス）
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getAccountInfoFromServerByUsingDbToken(final CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
		// Same reply shape as getAccountInfoFromServer, but no token is passed in. The DAO is
		// given only the user id, and this listener also handles DB errors, which can arise while
		// the stored token is read.
		LogUtil.d(TAG, "getAccountInfoFromServerByUsingDbToken()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		dao.getAccountInfoFromServerByUsingDbToken(userId, new GetAccountInfoByUsingDbTokenTaskListener() {
			
			@Override
			public void onSuccess(AccountSendDataInfo accountSendDataInfo) {
				LogUtil.d(TAG, "GetAccountInfoByUsingDbTokenTaskListener:onSuccess()");
				JSONObject response = new JSONObject();
				JSONObject accountSendDataInfoResult = null;
				try {
					response.put("status", "OK");
					accountSendDataInfoResult = new JSONObject();
					// Fields are copied only when the DAO returned an object. Otherwise the reply
					// carries status OK alone.
					if(accountSendDataInfo != null) {
						accountSendDataInfoResult.put("sex", accountSendDataInfo.getSex());
						accountSendDataInfoResult.put("dateOfBirth", accountSendDataInfo.getDateOfBirth());
						accountSendDataInfoResult.put("registrationCompleted", accountSendDataInfo.isRegistrationCompleted());
						accountSendDataInfoResult.put("emailAddress", accountSendDataInfo.getEmailAddress());
						accountSendDataInfoResult.put("sensingId", accountSendDataInfo.isSensingIdEnable());
						response.put("accountSendDataInfo", accountSendDataInfoResult);
					}
					callbackContext.success(response);
				} catch (JSONException e) {
					callbackContext.error("appGenericError");
				}
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "GetAccountInfoByUsingDbTokenTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}

			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "SyncAccountTaskListener:notifyDBAccessException()");
				// Reported as errorType 1 through the shared helper, matching the other listeners.
				notifyDBException(callbackContext, 1);
			}

			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "DeleteAccountTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}
			
		});
	}
	
	/**
	 * アカウント情報の更新
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void updateAccountInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Read-modify-write: loads the stored AccountInfo, overwrites only the keys present in the
		// nested accountInfo object, and saves the whole record. For example,
		// {"userId":"u","accountInfo":{"sex":2}} changes only sex and keeps email, birth date and
		// flags as stored.
		LogUtil.d(TAG, "updateAccountInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		// アカウント情報の取得
		AccountInfo accountInfo = dao.getAccountInfo(userId);
		// The nested accountInfo object is required; without it getJSONObject throws and execute
		// only logs the error.
		JSONObject temp = jsonObject.getJSONObject("accountInfo");
		if(temp.has("emailAddress")) {
			accountInfo.setEmailAddress(temp.getString("emailAddress"));
		}
		if(temp.has("sex")) {
			accountInfo.setSex(temp.getInt("sex"));
		}
		if(temp.has("dateOfBirth")) {
			accountInfo.setDateOfBirth(temp.getString("dateOfBirth"));
		}
		if(temp.has("registrationCompleted")) {
			accountInfo.setRegistrationCompleted(temp.getBoolean("registrationCompleted"));
		}
		if(temp.has("sensingId")) {
			accountInfo.setSensingIdEnable(temp.getBoolean("sensingId"));
		}
		// The update runs synchronously before the reply, so a DB exception skips notifyOnSuccess
		// and becomes an error reply through execute.
		dao.updateAccountInfo(accountInfo);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * アカウント同期
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void syncAccount(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Unlike deleteAccount or registerService, no token is passed; the DAO receives only the
		// user id and the listener.
		LogUtil.d(TAG, "syncAccount()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		// アカウント同期
		dao.syncAccount(userId, new SyncAccountTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "SyncAccountTaskListener:onSuccess()");
				notifyOnSuccess(callbackContext);
			}
			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "SyncAccountTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}

			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "SyncAccountTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}
			
			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "DeleteAccountTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}
		});
	}
	
	/**
	 * ページ更新チェック
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void checkModifiedPage(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Builds a fresh MTGolfDao from the application context instead of using the shared one
		// from CordovaCallbackManager, so any state held by the shared DAO is not used for this
		// check.
		LogUtil.d(TAG, "checkModifiedPage()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = new MTGolfDao(callbackManager.getActivity().getApplicationContext());
		// 引数：URLの取得
		String url = jsonObject.getString("url");
		// Stays null when lastModifiedDate is absent, and also when the string does not match the
		// format expected by convertString2Date, because that method returns null instead of
		// throwing.
		Date lastModified = null;
		if (jsonObject.has("lastModifiedDate")) {
			// 最終更新日時取得
			lastModified = convertString2Date(jsonObject.getString("lastModifiedDate"));
		}
		dao.checkModifiedPage(url, lastModified, new CheckModifiedPageTaskListener() {
			@Override
			public void onCheckFinish(Date lastModifiedDate) {
				// A non-null date is sent back as a UTC ISO string. A null date gives status OK
				// with no lastModifiedDate key, and JavaScript tells the two cases apart by that
				// key.
				if(lastModifiedDate != null) {
					String lastModifiedDateString = convertDate2String(lastModifiedDate);
					JSONObject response = new JSONObject();
					try {
						response.put("status", "OK");
						response.put("lastModifiedDate", lastModifiedDateString);
						callbackContext.success(response);
					} catch (JSONException e) {
						LogUtil.d(TAG, "JSONException");
					}
				} else {
					JSONObject response = new JSONObject();
					try {
						response.put("status", "OK");
						callbackContext.success(response);
					} catch (JSONException e) {
						LogUtil.d(TAG, "JSONException");
					}
				}
			}
		});
	}
	
	/**
	 * サービス登録
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void registerService(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Builds a full profile from the request and registers the service with the static token.
		// Every profile key read below is required: any missing one throws JSONException before
		// the DAO is called, and execute only logs it.
		LogUtil.d(TAG, "registerService()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		
		// A new ProfileInfo is filled field by field rather than loading a stored profile, so
		// nothing stored is merged in at this step.
		ProfileInfo profileInfo = new ProfileInfo();
		// プロファイル情報の設定
		JSONObject temp = jsonObject.getJSONObject("profileInfo");
		profileInfo.setName(		temp.getString("name"));
		profileInfo.setHeight(		temp.getInt("height"));
		profileInfo.setGolfSwingType(temp.getInt("golfSwingType"));
		profileInfo.setGolfAverageScore(temp.getInt("golfAverageScore"));
		profileInfo.setGolfPlayerType(temp.getInt("golfPlayerType"));
		profileInfo.setCountry(		temp.getString("country"));
		profileInfo.setDispUnit(	temp.getInt("dispUnit"));
		// サービス用DTOにプロファイルをセット
		ServiceInfo serviceInfo = new ServiceInfo();
		// Only the profile is set on ServiceInfo; any other ServiceInfo fields keep whatever
		// values the DTO's constructor gives them.
		serviceInfo.setProfile(profileInfo);
		dao.registerService(userId, mAccessTokenInfo, serviceInfo, new RegisterServiceTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "RegisterServiceTaskListener:onSuccess()");
				notifyOnSuccess(callbackContext);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "RegisterServiceTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
			
			/**
			 * DBアクセスエラー時のコールバック
			 */
			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "RegisterServiceTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}
			
			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "RegisterServiceTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}

		});
	}
	
	/**
	 * サービス登録後の後処理
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void registerServiceAfterProcess(final CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
		// Completes registration using the static token. Each account field is copied only if
		// present, and modifyAccountInfo is passed to the DAO as raw JSON. This listener adds a
		// fourth error path for MTGolfFatalException, so all error handling happens in listeners,
		// as the throws clause shows.
		LogUtil.d(TAG, "registerServiceAfterProcess()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		
		// Starts from an empty AccountSendDataInfo, so omitted keys keep the DTO's own defaults
		// instead of stored values.
		AccountSendDataInfo accountSendDataInfo = new AccountSendDataInfo();
		// アカウント情報の設定
		JSONObject temp = jsonObject.getJSONObject("accountSendDataInfo");
		if(temp.has("emailAddress")) {
			accountSendDataInfo.setEmailAddress(temp.getString("emailAddress"));
		}
		if(temp.has("sex")) {
			accountSendDataInfo.setSex(temp.getInt("sex"));
		}
		if(temp.has("dateOfBirth")) {
			accountSendDataInfo.setDateOfBirth(temp.getString("dateOfBirth"));
		}
		if(temp.has("registrationCompleted")) {
			accountSendDataInfo.setRegistrationCompleted(temp.getBoolean("registrationCompleted"));
		}
		if(temp.has("sensingId")) {
			accountSendDataInfo.setSensingIdEnable(temp.getBoolean("sensingId"));
		}
		
		// Required key. It is not converted to a DTO here; its structure is interpreted by the
		// DAO.
		JSONObject modifyAccountInfo = jsonObject.getJSONObject("modifyAccountInfo");
		
		dao.registerServiceAfterProcess(userId, mAccessTokenInfo, accountSendDataInfo, modifyAccountInfo, new RegisterServiceAfterProcessTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "RegisterServiceAfterProcessTaskListener:onSuccess()");
				notifyOnSuccess(callbackContext);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "RegisterServiceAfterProcessTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
			
			/**
			 * DBアクセスエラー時のコールバック
			 */
			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "RegisterServiceAfterProcessTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}
			
			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "RegisterServiceAfterProcessTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}

			@Override
			public void notifyMTGolfFatalException(MTGolfFatalException ex) {
				LogUtil.d(TAG, "RegisterServiceAfterProcessTaskListener:notifyMTGolfFatalException()");
				// MTGolfFatalException gets no errorKind or errorType, just the bare string
				// "appGenericError".
				callbackContext.error("appGenericError");
			}

		});
	}
	
	/**
	 * AuthTokenの取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getAuthToken(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Requests an auth token. In "code" mode the DAO receives {"code", code}; in any other
		// mode it receives {"password", emailAddress, password}, so the element order in the
		// Object array is what the DAO relies on. For example, authMode "password" with
		// emailAddress e and password p gives {"password", e, p}.
		LogUtil.d(TAG, "getAuthToken()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// 認証モードの取得
		final String authMode = jsonObject.getString("authMode");

		// 認証情報の構築
		String grantType = "password";
		Object[] param = null;
		// String.equals is case-sensitive, so "Code" takes the password branch.
		if(authMode.equals("code")) {
			grantType = "code";
			String code = jsonObject.getString("code");
			param = new Object[]{grantType, code};
		} else {
			String userName = jsonObject.getString("emailAddress");
			String password = jsonObject.getString("password");
			param = new Object[]{grantType, userName, password};
		}
		dao.getAuthToken(param, new AuthTokenTaskListener() {
			
			@Override
			public void onSuccess(boolean service, AuthTokenInfo accessTokenInfo) {
				LogUtil.d(TAG, "AuthTokenTaskListener:onSuccess()");
				// The token is stored in the static field before the reply is built, so JavaScript
				// calls made after this reply already use it.
				mAccessTokenInfo = accessTokenInfo;
				JSONObject response = new JSONObject();
				try {
					response.put("status", "OK");
					// Only code mode adds the id-token payload fields and the service flag. In
					// password mode the reply is just {"status":"OK"}.
					if(authMode.equals("code")) {
						// In code mode the payload is read without a null check, so the DAO must
						// supply it whenever the code grant succeeds.
						AuthorizationPayloadInfo payload = accessTokenInfo.getPayload();
						response.put("idTokenUserId", payload.getUserId());
						response.put("idTokenIss", payload.getISS());
						response.put("idTokenAud", payload.getAud());
						response.put("idTokenExp", payload.getExp());
						// The service flag passed to the listener is echoed as a boolean.
						if(service) {
							response.put("service", true);
						} else {
							response.put("service", false);
						}
					}
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
			    callbackContext.success(response);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "AuthTokenTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
		});
	}
	
	/**
	 * ユーザログイン
	 * 
	 * @param callbackContext	コールバック情報
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void loginUser(final CallbackContext callbackContext) throws DBAccessException, DBAccessFatalException, JSONException {
		// Takes no JavaScript argument and relies entirely on the static token from a prior
		// AUTH_TOKEN. On success the DAO supplies the user id, which is returned to JavaScript.
		LogUtil.d(TAG, "loginUser()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		dao.loginUser(mAccessTokenInfo, new LoginUserTaskListener() {
			@Override
			public void onSuccess(String userId) {
				LogUtil.d(TAG, "LoginUserTaskListener:onSuccess()");
				JSONObject response = new JSONObject();
				try {
					response.put("status", "OK");
					response.put("userId", userId);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
			    callbackContext.success(response);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "RegisterServiceTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
			
			/**
			 * DBアクセスエラー時のコールバック
			 */
			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "RegisterServiceTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}
			
			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "RegisterServiceTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}

		});
	}
	
	/**
	 * サンプルユーザ一覧の取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getSampleUserIdList(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Called from execute with null because it needs no argument. Both branches reply status
		// OK with a sampleUserIdList array, so a null or empty DAO result reaches JavaScript as
		// [].
		LogUtil.d(TAG, "getSampleUserIdList()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		List<String> sampleUserIdList = dao.getSampleUserIdList();
		// The null check guards against a DAO that returns null instead of an empty list. The loop
		// copies the ids in list order.
		if (sampleUserIdList != null && !sampleUserIdList.isEmpty()) {
			JSONObject response = new JSONObject();
			JSONArray temp = new JSONArray();
			for (String sampleUserId : sampleUserIdList) {
				temp.put(sampleUserId);
			}
			response.put("status", "OK");
			response.put("sampleUserIdList", temp);
			callbackContext.success(response);
		} else {
			JSONObject response = new JSONObject();
			JSONArray temp = new JSONArray();
			response.put("status", "OK");
			response.put("sampleUserIdList", temp);
			callbackContext.success(response);
		}
	}
	
	/**
	 * サンプルユーザ表示判定
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void isShowSampleUser(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Both ids are required. The DAO's boolean decision is returned unchanged under result.
		LogUtil.d(TAG, "isShowSampleUser()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		// サンプルユーザID取得
		String sampleUserId = jsonObject.getString("sampleUserId");
		boolean result = dao.isShowSampleUser(userId, sampleUserId);
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("result", result);
		callbackContext.success(response);
	}
	
	/**
	 * ローカルのアカウント情報一覧の取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getLocalAccountInfoList(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Lists every locally stored account. Each entry carries userId in addition to the fields
		// of getAccountInfo, because the list is not keyed by user. A null or empty list becomes
		// an empty array with status OK.
		LogUtil.d(TAG, "getLocalAccountInfoList()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		List<AccountInfo> accountInfoList = dao.getLocalAccountInfoList();
		if (accountInfoList != null && !accountInfoList.isEmpty()) {
			JSONObject response = new JSONObject();
			JSONArray temp = new JSONArray();
			for (AccountInfo accountInfo : accountInfoList) {
				JSONObject accountInfoObject = new JSONObject();
				accountInfoObject.put("userId", accountInfo.getUserId());
				accountInfoObject.put("emailAddress", accountInfo.getEmailAddress());
				accountInfoObject.put("password", accountInfo.getPassword());
				accountInfoObject.put("sex", accountInfo.getSex());
				accountInfoObject.put("dateOfBirth", accountInfo.getDateOfBirth());
				accountInfoObject.put("registrationCompleted", accountInfo.isRegistrationCompleted());
				accountInfoObject.put("sensingId", accountInfo.isSensingIdEnable());
				temp.put(accountInfoObject);
			}
			response.put("status", "OK");
			response.put("accountInfoList", temp);
			callbackContext.success(response);
		} else {
			JSONObject response = new JSONObject();
			JSONArray temp = new JSONArray();
			response.put("status", "OK");
			response.put("accountInfoList", temp);
			callbackContext.success(response);
		}
	}
	
	/**
	 * ローカルのアカウント情報の削除
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void deleteLocalAccountInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Removes only the local record, synchronously. Unlike deleteAccount, no token is passed
		// and no listener is used.
		LogUtil.d(TAG, "deleteLocalAccountInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		String userId = jsonObject.getString("userId");
		dao.deleteLocalAccountInfo(userId);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * プロフィール情報の取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getProfileInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// A missing profile still gives status OK, only without the profileInfo key.
		LogUtil.d(TAG, "getProfileInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		ProfileInfo pi = dao.getProfileInfo(userId);
		// プロファイル情報の設定
		JSONObject profileInfo = new JSONObject();
		JSONObject response = new JSONObject();
		if (pi!=null) {
			profileInfo.put("name", pi.getName());
			profileInfo.put("height", pi.getHeight());
			profileInfo.put("golfSwingType", pi.getGolfSwingType());
			profileInfo.put("golfAverageScore", pi.getGolfAverageScore());
			profileInfo.put("golfPlayerType", pi.getGolfPlayerType());
			profileInfo.put("country", pi.getCountry());
			profileInfo.put("dispUnit", pi.getDispUnit());
			response.put("profileInfo", profileInfo);
		}
		response.put("status", "OK");
		callbackContext.success(response);
	}
	
	/**
	 * プロフィール情報の更新
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void updateProfileInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Same read-modify-write pattern as updateAccountInfo: the stored profile is loaded, only
		// keys present in profileInfo are overwritten, and the whole profile is saved. For
		// example, {"height":175} changes height and keeps name, country, dispUnit and the golf
		// fields.
		LogUtil.d(TAG, "updateProfileInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		// ユーザIDの取得
		String userId = jsonObject.getString("userId");
		// 更新用のプロファイル情報の取得
		JSONObject temp = jsonObject.getJSONObject("profileInfo");
		MTGolfDao dao = callbackManager.getDao();
		// The setters below are called on the loaded profile without a null check, so a stored
		// profile for userId is expected to exist.
		ProfileInfo profileInfo = dao.getProfileInfo(userId);
		if(temp.has("name")) {
			profileInfo.setName(temp.getString("name"));
		}
		if(temp.has("height")) {
			profileInfo.setHeight(temp.getInt("height"));
		}
		if(temp.has("golfSwingType")) {
			profileInfo.setGolfSwingType(temp.getInt("golfSwingType"));
		}
		if(temp.has("golfAverageScore")) {
			profileInfo.setGolfAverageScore(temp.getInt("golfAverageScore"));
		}
		if(temp.has("golfPlayerType")) {
			profileInfo.setGolfPlayerType(temp.getInt("golfPlayerType"));
		}
		if(temp.has("country")) {
			profileInfo.setCountry(temp.getString("country"));
		}
		if(temp.has("dispUnit")) {
			profileInfo.setDispUnit(temp.getInt("dispUnit"));
		}
		// Saved before the success reply, so a DB exception here turns into execute's error reply
		// instead of OK.
		dao.updateProfileInfo(userId, profileInfo);
		// コールバック
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * 同期プロファイル
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void syncProfile(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Asynchronous sync of the profile for one user; the reply comes from whichever listener
		// the DAO calls.
		LogUtil.d(TAG, "syncProfile()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		dao.syncProfile(userId, new SyncProfileTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "SyncProfileTaskListener:onSuccess()");
				notifyOnSuccess(callbackContext);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "SyncProfileTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}

			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "SyncProfileTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}

			@Override
			public void notifyDBAccessFatalException(
					DBAccessFatalException ex) {
				LogUtil.d(TAG, "SyncProfileTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}

		});
	}
	
	/**
	 * 共有フィルター項目設定の取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getPuttFilter(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Converts the stored filter to JSON and drops fields that are not set. Negative rating,
		// targetRun or greenSpeed means "no filter" and the key is omitted; zero counts as set and
		// is sent. If no filter is stored, the reply holds an empty puttFilterInfo object.
		LogUtil.d(TAG, "getPuttFilter()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		PuttingFilterInfo pfi = dao.getPuttingFilter(userId);
		JSONObject puttFilterInfo = new JSONObject();
		if (pfi != null) {
			// ブックマークフラグの設定
			puttFilterInfo.put("bookmarkFlag", pfi.isBookmarkFlag());
			// 評価の設定
			int rating = pfi.getRating();
			// For example, a stored rating of -1 leaves out the rating key, while 0 is sent as
			// "rating":0. getPuttingInfoList uses the same -1 default for an absent key.
			if(rating >=0) {
				puttFilterInfo.put("rating", rating);
			}
			// パタータイプ一覧設定
			List<PutterTypeInfo> putterTypeList = pfi.getPutterTypeInfo();
			if(putterTypeList != null) {
				JSONArray jsonPutterTypeList = new JSONArray();
				for(int i = 0; i < putterTypeList.size(); i++) {
					PutterTypeInfo item = putterTypeList.get(i);
					JSONObject putterType = new JSONObject();
					putterType.put("headShape", item.getHeadShape());
					putterType.put("shaftMountPosition", item.getShaftMountPosition());
					jsonPutterTypeList.put(putterType);
				}
				// A non-null but empty type list is treated like a null one, and the key is left
				// out instead of sending [].
				if (putterTypeList.size() > 0) {
					puttFilterInfo.put("putterTypeList", jsonPutterTypeList);
				}
			}
			// ターゲットランの設定
			float targetRun = pfi.getTargetRun();
			// dispUnit is sent only together with targetRun, because the unit qualifies the run
			// distance. With no target run the unit is omitted even if stored.
			if(targetRun >= 0){
				puttFilterInfo.put("targetRun", targetRun);
				puttFilterInfo.put("dispUnit", pfi.getDispUnit());
			}
			// グリーンスピードの設定
			int greenSpeed = pfi.getGreenSpeed();
			if(greenSpeed >= 0){
				puttFilterInfo.put("greenSpeed", greenSpeed);
			}
			// 開始日時の設定
			Date fromMeasuredAt = pfi.getFromMeasuredAt();
			if (fromMeasuredAt != null) {
				puttFilterInfo.put("fromMeasuredAt", convertDate2String(fromMeasuredAt));
			}
			// 終了日時の設定
			Date toMeasuredAt = pfi.getToMeasuredAt();
			if (toMeasuredAt != null) {
				puttFilterInfo.put("toMeasuredAt", convertDate2String(toMeasuredAt));
			}
		}
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("puttFilterInfo", puttFilterInfo);
		callbackContext.success(response);
	}
	
	/**
	 * 共有フィルター項目設定の更新
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void setPuttFilter(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Builds a new filter from the request and saves it in place of the stored one. Stored
		// values are not merged in, so the request must carry every field that should stay set.
		// The putter types and both dates are set to null explicitly when their keys are absent,
		// which clears them.
		LogUtil.d(TAG, "setPuttFilter()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		// 共有フィルター項目設定
		PuttingFilterInfo pfi = new PuttingFilterInfo();
		JSONObject puttFilterInfo = jsonObject.getJSONObject("puttFilterInfo");
		// ブックマークフラグ
		if (puttFilterInfo.has("bookmarkFlag")) {
			pfi.setBookmarkFlag(puttFilterInfo.getBoolean("bookmarkFlag"));
		}
		// 評価
		if (puttFilterInfo.has("rating")) {
			pfi.setRating(puttFilterInfo.getInt("rating"));
		}
		// ターゲットラン
		if (puttFilterInfo.has("targetRun")) {
			// JSON numbers are read as double and narrowed to float, so very precise values lose
			// digits before storage.
			pfi.setTargetRun((float)puttFilterInfo.getDouble("targetRun"));
		}
		// 単位
		if (puttFilterInfo.has("dispUnit")) {
			pfi.setDispUnit((puttFilterInfo.getInt("dispUnit")));
		}
		// グリーンスピード
		if (puttFilterInfo.has("greenSpeed")) {
			pfi.setGreenSpeed((puttFilterInfo.getInt("greenSpeed")));
		}
		// パタータイプ一覧
		List<PutterTypeInfo> putterTypeList = null;
		// Unlike getPuttingInfoList, there is no isNull check, so an explicit null for
		// putterTypeList makes getJSONArray throw and the save is skipped.
		if (puttFilterInfo.has("putterTypeList")) {
			putterTypeList = new ArrayList<PutterTypeInfo>();
			JSONArray jsonPutterTypeList = puttFilterInfo.getJSONArray("putterTypeList");
			for(int i = 0; i < jsonPutterTypeList.length(); i++) {
				JSONObject jsonPutterType = jsonPutterTypeList.getJSONObject(i);
				PutterTypeInfo putterType = new PutterTypeInfo();
				putterType.setHeadShape(jsonPutterType.getInt("headShape"));
				putterType.setShaftMountPosition(jsonPutterType.getInt("shaftMountPosition"));
				putterTypeList.add(putterType);
			}
		}
		pfi.setPutterTypeInfo(putterTypeList);
		// 開始日時
		Date fromMeasuredAt = null;
		if (puttFilterInfo.has("fromMeasuredAt")) {
			// An unparsable date string becomes null through convertString2Date, which clears that
			// bound instead of failing the request.
			fromMeasuredAt = convertString2Date(puttFilterInfo.getString("fromMeasuredAt"));
		}
		pfi.setFromMeasuredAt(fromMeasuredAt);
		// 終了日時
		Date toMeasuredAt = null;
		if (puttFilterInfo.has("toMeasuredAt")) {
			toMeasuredAt = convertString2Date(puttFilterInfo.getString("toMeasuredAt"));
		}
		pfi.setToMeasuredAt(toMeasuredAt);
		// DB更新
		dao.setPuttingFilter(userId, pfi);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * Returns the stored date as a UTC string with result true, or result false with no date key
	 * when nothing is stored. Both cases reply with status OK, so JavaScript must check result.
	 */
	private void getSyncMessageShowDate(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		LogUtil.d(TAG, "getSyncMessageShowDate()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		Date syncMessageShowDate = dao.getSyncMessageShowDate(userId);
		if(syncMessageShowDate != null) {
			String syncMessageShowDateString = convertDate2String(syncMessageShowDate);
			JSONObject response = new JSONObject();
			response.put("status", "OK");
			response.put("result", true);
			response.put("syncMessageShowDate", syncMessageShowDateString);
			callbackContext.success(response);
		} else {
			JSONObject response = new JSONObject();
			response.put("status", "OK");
			response.put("result", false);
			callbackContext.success(response);
		}
	}
	
	/**
	 * Saves the given date, or null when the key is absent or its string does not parse. Passing
	 * null to the DAO is how this action clears the stored date.
	 */
	private void setSyncMessageShowDate(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		LogUtil.d(TAG, "setSyncMessageShowDate()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		Date syncMessageShowDate = null;
		if (jsonObject.has("syncMessageShowDate")) {
			syncMessageShowDate = convertString2Date(jsonObject.getString("syncMessageShowDate"));
		}
		dao.setSyncMessageShowDate(userId, syncMessageShowDate);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * パター情報の登録
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void registerPutterInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Every putter key is required; a missing one throws JSONException and nothing is
		// registered. The JSON key shaftMaterial is stored through setShaftType, and
		// getPutterSetInfo maps it back under the same key.
		LogUtil.d(TAG, "registerPutterInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		JSONObject putterInfo = jsonObject.getJSONObject("putterInfo");
		PutterInfo pi = new PutterInfo();
		pi.setPutterName(		putterInfo.getString("putterName"));
		pi.setHeadShape(		putterInfo.getInt("headShape"));
		pi.setShaftMountPosition(putterInfo.getInt("shaftMountPosition"));
		// The length and angle fields arrive as JSON numbers and are narrowed from double to
		// float.
		pi.setGripLength(       (float) putterInfo.getDouble("gripLength"));
		pi.setPutterLength(     (float) putterInfo.getDouble("putterLength"));
		pi.setLoftAngle(        (float) putterInfo.getDouble("loftAngle"));
		pi.setLieAngle(         (float) putterInfo.getDouble("lieAngle"));
		pi.setHeadMaterial(		putterInfo.getInt("headMaterial"));
		pi.setShaftType(		putterInfo.getInt("shaftMaterial"));
		pi.setMakerId(			putterInfo.getInt("makerId"));
		long registResult = dao.registerPutterInfo(userId, pi);
		// A positive long from registerPutterInfo counts as success. Zero or a negative value gets
		// a DB error reply with errorType 10, a code used only for this case.
		if(registResult > 0) {
			JSONObject response = new JSONObject();
			response.put("status", "OK");
			callbackContext.success(response);
		} else {
			JSONObject response = new JSONObject();
			response.put("status", "ERRROR");
			response.put("errorKind", "DB");
			response.put("errorType", 10);
			callbackContext.error(response);
		}
	}
	
	/**
	 * パター情報の更新
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void updatePutterInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Partial update of one putter: loads the user's putter set, finds the entry whose
		// putterNumber matches, copies its current values, then overrides those present in the
		// request. For example, {"putterNumber":3,"loftAngle":2.5} rewrites putter 3 with a new
		// loft angle and everything else unchanged.
		LogUtil.d(TAG, "updatePutterInfo()");
        // Cordovaのコンテキスト取得
        CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
        // ユーザID取得
        String userId = jsonObject.getString("userId");
        // パターID取得
        JSONObject putterInfo = jsonObject.getJSONObject("putterInfo");
        PutterInfo pimContext = new PutterInfo();
        // putterNumber sits inside putterInfo and is required. It selects the stored putter but is
        // never changed.
        int putterNumber = putterInfo.getInt("putterNumber");
        MTGolfDao dao = callbackManager.getDao();
        PutterSetInfo psi = dao.getPutterSetInfo(userId);
        // The loop keeps scanning after a match. If putter numbers were duplicated, the last
        // matching entry would decide the values sent.
        for(int i = 0; i< psi.getPutterset().size(); i++) {
        	PutterInfo currentPutter = psi.getPutterset().get(i);
        	if(currentPutter.getPutterNumber() ==putterNumber) {
        		pimContext.setPutterNumber(putterNumber);
                // パターーの設定情報は一部の項目だけを更新できるので整合性をとる
                pimContext.setPutterName(currentPutter.getPutterName());
                if(putterInfo.has("putterName")) {
                	pimContext.setPutterName(putterInfo.getString("putterName"));
                }
                pimContext.setHeadShape(currentPutter.getHeadShape());
                if(putterInfo.has("headShape")) {
                	pimContext.setHeadShape(putterInfo.getInt("headShape"));
                }
                pimContext.setShaftMountPosition(currentPutter.getShaftMountPosition());
                if(putterInfo.has("shaftMountPosition")) {
                	pimContext.setShaftMountPosition(putterInfo.getInt("shaftMountPosition"));
                }
                pimContext.setGripLength(currentPutter.getGripLength());
                if(putterInfo.has("gripLength")) {
                	pimContext.setGripLength((float)putterInfo.getDouble("gripLength"));
                }
                pimContext.setPutterLength(currentPutter.getPutterLength());
                if(putterInfo.has("putterLength")) {
                	pimContext.setPutterLength((float)putterInfo.getDouble("putterLength"));
                }
                pimContext.setLoftAngle(currentPutter.getLoftAngle());
                if(putterInfo.has("loftAngle")) {
                	pimContext.setLoftAngle((float)putterInfo.getDouble("loftAngle"));
                }
                pimContext.setLieAngle(currentPutter.getLieAngle());
                if(putterInfo.has("lieAngle")) {
                	pimContext.setLieAngle((float)putterInfo.getDouble("lieAngle"));
                }
                pimContext.setHeadMaterial(currentPutter.getHeadMaterial());
                if(putterInfo.has("headMaterial")) {
                	pimContext.setHeadMaterial(putterInfo.getInt("headMaterial"));
                }
                pimContext.setShaftType(currentPutter.getShaftType());
                // The request key shaftMaterial maps to the DTO's shaftType, as in
                // registerPutterInfo.
                if(putterInfo.has("shaftMaterial")) {
                	pimContext.setShaftType(putterInfo.getInt("shaftMaterial"));
                }
                pimContext.setMakerId(currentPutter.getMakerId());
                if(putterInfo.has("makerId")) {
                	pimContext.setMakerId(putterInfo.getInt("makerId"));
                }
        	}
        }
        // The merged record is saved synchronously before the reply, so DB exceptions become
        // execute's error replies.
        dao.updatePutterInfo(userId, pimContext);
        notifyOnSuccess(callbackContext);
	}
	
	/**
	 * パター情報の削除
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void deletePutterInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Here putterNumber is a top-level key, unlike updatePutterInfo where it sits inside
		// putterInfo.
		LogUtil.d(TAG, "deletePutterInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		int putterNumber = jsonObject.getInt("putterNumber");
		dao.deletePutterInfo(userId, putterNumber);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * パター情報の取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getPutterSetInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Serialises the whole putter set with its updatedAt time. A null set gives status OK with
		// an empty putterSetInfo object, so JavaScript sees the same key either way.
		LogUtil.d(TAG, "getPutterSetInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		PutterSetInfo putterSetInfo = dao.getPutterSetInfo(userId);
		if(putterSetInfo != null) {
			List<PutterInfo> putterList = putterSetInfo.getPutterset();
			JSONObject response = new JSONObject();
			JSONArray putterInfoList = new JSONArray();
			for(int i = 0; i < putterList.size(); i++) {
				// パター情報の設定
				PutterInfo pi = putterList.get(i);
				JSONObject pim = new JSONObject();
				pim.put("putterNumber", pi.getPutterNumber());
				pim.put("putterName", pi.getPutterName());
				pim.put("headShape", pi.getHeadShape());
				pim.put("shaftMountPosition", pi.getShaftMountPosition());
				// Only gripLength is sent as a string. It is rounded by
				// UnitConverterUtil.roundDown to 6 places and formatted with six decimals.
				// Locale.US keeps '.' as the decimal separator whatever the device language, so
				// JavaScript can parse it. The other lengths and angles are sent as plain numbers.
				pim.put("gripLength", String.format(Locale.US, "%.6f", UnitConverterUtil.roundDown(pi.getGripLength(), 6)));
				pim.put("putterLength", pi.getPutterLength());
				pim.put("loftAngle", pi.getLoftAngle());
				pim.put("lieAngle", pi.getLieAngle());
				pim.put("headMaterial", pi.getHeadMaterial());
				// The DTO's shaftType is sent under shaftMaterial, the same key that register and
				// update read.
				pim.put("shaftMaterial", pi.getShaftType());
				pim.put("makerId", pi.getMakerId());
				putterInfoList.put(pim);
			}
			response.put("status", "OK");
			JSONObject putterSetInfoObject = new JSONObject();
			// updatedAt is converted without a null check, so a putter set returned by the DAO is
			// expected to carry this time.
			putterSetInfoObject.put("updatedAt", convertDate2String(putterSetInfo.getUpdatedAt()));
			putterSetInfoObject.put("putterInfoList", putterInfoList);
			response.put("putterSetInfo", putterSetInfoObject);
			callbackContext.success(response);
		} else {
			JSONObject response = new JSONObject();
			JSONObject empty = new JSONObject();
			response.put("status", "OK");
			response.put("putterSetInfo", empty);
			callbackContext.success(response);
		}
	}

	/**
	 * パターセットの同期
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void syncPutterSet(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Asynchronous sync of the user's putter set with the same four-callback pattern as
		// syncProfile.
		LogUtil.d(TAG, "syncPutterSet()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		dao.syncPutterSet(userId, new SyncPutterSetTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "SyncClubSetTaskListener:onSuccess()");
				notifyOnSuccess(callbackContext);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "SyncClubSetTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
			
			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "SyncClubSetTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}

			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "SyncClubSetTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}

		});
	}
	
	/**
	 * ショット情報の更新。
	 *
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void updateEvaluationInfoByPuttInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Merges new evaluation values into one stored shot identified by swingId. Each of the
		// five fields keeps its stored value unless puttTrainingInfo supplies it, and the complete
		// evaluation is then written back. For example,
		// {"swingId":7,"puttTrainingInfo":{"rating":4}} sets rating to 4 and leaves bookmark,
		// target run, green speed and comment unchanged.
		LogUtil.d(TAG, "updateEvaluationInfoByPuttInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		// 識別ID取得
		int swingId = jsonObject.getInt("swingId");
		// 引数：ヒッティング評価情報の取得
		JSONObject puttTrainingInfo = null;
		// puttTrainingInfo is optional. Without it every target value equals the current one, and
		// the record is rewritten with its existing evaluation.
		if(jsonObject.has("puttTrainingInfo")) {
			puttTrainingInfo  = jsonObject.getJSONObject("puttTrainingInfo");
		}
		MTGolfDao dao = callbackManager.getDao();
		// 指定されたショットの情報を取得
		PuttingInfo swingInfo = dao.getPuttingInfo(swingId);
		// An unknown swingId ends the call early with a DB error of errorType -1, a code that only
		// this case produces.
		if(swingInfo == null) {
			JSONObject response = new JSONObject();
			response.put("status", "ERRROR");
			response.put("errorKind", "DB");
			response.put("errorType", -1);
			callbackContext.error(response);
			return;
		}

		// ブックマークフラグ
		boolean currentBookmarkFlag = swingInfo.getEvaluation().isBookmarkFlag();
		boolean targetBookmarkFlag = currentBookmarkFlag;
		if(puttTrainingInfo != null) {
			if(puttTrainingInfo.has("bookmarkFlag")) {
				targetBookmarkFlag = puttTrainingInfo.getBoolean("bookmarkFlag");
			}
		}
		// 評価数
		int currentRating = swingInfo.getEvaluation().getRating();
		int targetRating = currentRating;
		if(puttTrainingInfo != null) {
			if(puttTrainingInfo.has("rating")) {
				targetRating = puttTrainingInfo.getInt("rating");
			}
		}
		// ターゲットラン
		float currentTargetRun = swingInfo.getEvaluation().getTargetRun();
		float targetTargetRun = currentTargetRun;
		if(puttTrainingInfo != null) {
			if(puttTrainingInfo.has("targetRun")) {
				targetTargetRun = (float)puttTrainingInfo.getDouble("targetRun");
			}
		}
		// グリーンスピード
		int currentGreenSpeed = swingInfo.getEvaluation().getGreenSpeed();
		int targetGreenSpeed = currentGreenSpeed;
		if(puttTrainingInfo != null) {
			if(puttTrainingInfo.has("greenSpeed")) {
				targetGreenSpeed = puttTrainingInfo.getInt("greenSpeed");
			}
		}
		// コメント
		String currentComment = swingInfo.getEvaluation().getComment();
		String targetComment = currentComment;
		if(puttTrainingInfo != null) {
			if(puttTrainingInfo.has("comment")) {
				targetComment = puttTrainingInfo.getString("comment");
			}
		}
		// A new evaluation object is built with all five fields, so the DAO always receives the
		// full evaluation, not just the fields that changed.
		PuttingEvaluationInfo evaluation = new PuttingEvaluationInfo();
		evaluation.setBookmarkFlag(targetBookmarkFlag);
		evaluation.setRating(targetRating);
		evaluation.setTargetRun(targetTargetRun);
		evaluation.setGreenSpeed(targetGreenSpeed);
		evaluation.setComment(targetComment);
		
		dao.updateEvaluationInfoByPuttingInfo(swingId, evaluation);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * ショット情報の削除。
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void logicalDeletePuttingInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Synchronous. It only needs swingId, and the DAO decides how the shot is marked as
		// deleted.
		LogUtil.d(TAG, "logicalDeletePuttingInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// 識別IDの設定
		int swingId = jsonObject.getInt("swingId");
		dao.logicalDeletePuttingInfo(swingId);
		notifyOnSuccess(callbackContext);
	}
	
	/**
	 * ショット情報一覧の取得
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getPuttingInfoList(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Turns the request filter into a PuttingFilterInfo, queries shots, and flattens the
		// results. Absent keys get defaults that mean "no restriction": bookmark false, rating,
		// targetRun and greenSpeed -1, dispUnit 1, and no putter types or dates. These match the
		// negative "not set" values that getPuttFilter leaves out.
		LogUtil.d(TAG, "getPuttingInfoList()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		// 共有フィルター項目設定
		JSONObject puttFilterInfo = jsonObject.getJSONObject("puttFilterInfo");
		boolean bookmarkFlag = false;
		if (puttFilterInfo.has("bookmarkFlag")) {
			bookmarkFlag = puttFilterInfo.getBoolean("bookmarkFlag");
		}
		int rating = -1;
		if (puttFilterInfo.has("rating")) {
			rating = puttFilterInfo.getInt("rating");
		}
		float targetRun = -1;
		if (puttFilterInfo.has("targetRun")) {
			targetRun =(float)(puttFilterInfo.getDouble("targetRun"));
		}
		int dispUnit = 1;
		if (puttFilterInfo.has("dispUnit")) {
			dispUnit =(puttFilterInfo.getInt("dispUnit"));
		}
		int greenSpeed = -1;
		if (puttFilterInfo.has("greenSpeed")) {
			greenSpeed =(puttFilterInfo.getInt("greenSpeed"));
		}
		List<PutterTypeInfo> putterTypeList = null;
		// An explicit JSON null for putterTypeList is treated like an absent key here, so the
		// filter gets a null list instead of throwing.
		if (puttFilterInfo.has("putterTypeList") && !puttFilterInfo.isNull("putterTypeList")) {
			putterTypeList = new ArrayList<PutterTypeInfo>();
			JSONArray jsonPutterTypeList = puttFilterInfo.getJSONArray("putterTypeList");
			for(int i = 0; i < jsonPutterTypeList.length(); i++) {
				JSONObject jsonPutterType= jsonPutterTypeList.getJSONObject(i);
				PutterTypeInfo putterType = new PutterTypeInfo();
				putterType.setHeadShape(jsonPutterType.getInt("headShape"));
				putterType.setShaftMountPosition(jsonPutterType.getInt("shaftMountPosition"));
				putterTypeList.add(putterType);
			}
		}
		Date fromMeasuredAt = null;
		if (puttFilterInfo.has("fromMeasuredAt")) {
			fromMeasuredAt = convertString2Date(puttFilterInfo.getString("fromMeasuredAt"));
		}
		Date toMeasuredAt = null;
		if (puttFilterInfo.has("toMeasuredAt")) {
			toMeasuredAt = convertString2Date(puttFilterInfo.getString("toMeasuredAt"));
		}
		// ショット一覧取得
		PuttingFilterInfo filter = new PuttingFilterInfo();
		filter.setBookmarkFlag(bookmarkFlag);
		filter.setRating(rating);
		filter.setTargetRun(targetRun);
		filter.setDispUnit(dispUnit);
		filter.setGreenSpeed(greenSpeed);
		filter.setPutterTypeInfo(putterTypeList);
		filter.setFromMeasuredAt(fromMeasuredAt);
		filter.setToMeasuredAt(toMeasuredAt);
		// The DAO returns the results grouped into views. The loops below merge all groups into
		// one array, so the grouping does not reach JavaScript.
		List<PuttingLibraryViewInfo> sliList = dao.getPuttingInfoList(userId, filter);
		JSONObject response = new JSONObject();
		// 戻り値作成
		int amount = sliList.size();
		JSONObject puttLibraryViewObject = new JSONObject();
		JSONArray puttListItemArray = new JSONArray();
		for(int i = 0; i < amount; i++) {
			PuttingLibraryViewInfo pliInfo = sliList.get(i);
			List<PuttingListItem> puttListItemList = pliInfo.getPuttingList();
			for(int j = 0; j < puttListItemList.size(); j++) {
				JSONObject puttListItemObject = new JSONObject();
				PuttingListItem puttListItemInfo = puttListItemList.get(j);
				// 設定
				puttListItemObject.put("impactHeadSpeed", String.format(Locale.US, "%.4f", UnitConverterUtil.roundDown(puttListItemInfo.getImpactHeadSpeed(), 4)));
				puttListItemObject.put("comment", puttListItemInfo.getComment());
				puttListItemObject.put("deltaLoftAngle", String.format(Locale.US, "%.4f", UnitConverterUtil.roundDown(puttListItemInfo.getDeltaLoftAngle(), 4)));
				puttListItemObject.put("horizontalHitPoint", String.format(Locale.US, "%.4f", UnitConverterUtil.roundDown(puttListItemInfo.getHorizontalHitPoint(), 4)));
				puttListItemObject.put("impactFaceAngle", String.format(Locale.US, "%.4f", UnitConverterUtil.roundDown(puttListItemInfo.getImpactFaceAngle(), 4)));
				// measuredAt is converted without a null check, so every list item is expected to
				// carry a measurement time.
				puttListItemObject.put("measuredAt", convertDate2String(puttListItemInfo.getMeasuredAt()));
				puttListItemObject.put("rating", puttListItemInfo.getRating());
				puttListItemObject.put("swingId", puttListItemInfo.getSwingId());
				puttListItemObject.put("bookmarkFlag", puttListItemInfo.isBookmarkFlag());
				puttListItemObject.put("totalPerformanceScore", puttListItemInfo.getTotalPerformanceScore());
				puttListItemArray.put(puttListItemObject);
			}
		}
		puttLibraryViewObject.put("puttListItem", puttListItemArray);
	
		response.put("status", "OK");
		// The reply nests the flat item array as puttLibraryViewList.puttListItem, a single object
		// and not a list of views.
		response.put("puttLibraryViewList", puttLibraryViewObject);
	    callbackContext.success(response);
	}
	
	/**
	 * ショット情報の取得。
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getPuttingInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		// Returns the putter used for one shot and that shot's evaluation. An unknown swingId
		// still gives status OK, with empty putterInfo and evaluationInfo objects.
		LogUtil.d(TAG, "getPuuttInfo()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// 識別ID取得
		int swingId = jsonObject.getInt("swingId");
		PuttingInfo puuttInfo = dao.getPuttingInfo(swingId);
		JSONObject shotInfoObject = new JSONObject();
		JSONObject putterInfoObject = new JSONObject();
		if (puuttInfo != null) {
			putterInfoObject.put("putterName", puuttInfo.getPutter().getPutterName());
			putterInfoObject.put("headShape", puuttInfo.getPutter().getHeadShape());
			putterInfoObject.put("shaftMountPosition", puuttInfo.getPutter().getShaftMountPosition());
			// gripLength gets the same six-decimal, US-locale string formatting as in
			// getPutterSetInfo, so both replies present it identically.
			putterInfoObject.put("gripLength", String.format(Locale.US, "%.6f", UnitConverterUtil.roundDown(puuttInfo.getPutter().getGripLength(), 6)));
			putterInfoObject.put("headMaterial", puuttInfo.getPutter().getHeadMaterial());
			putterInfoObject.put("lieAngle", puuttInfo.getPutter().getLieAngle());
			putterInfoObject.put("loftAngle", puuttInfo.getPutter().getLoftAngle());
			putterInfoObject.put("makerId", puuttInfo.getPutter().getMakerId());
			putterInfoObject.put("putterLength", puuttInfo.getPutter().getPutterLength());
			// This reply uses the key shaftType, while getPutterSetInfo sends the same DTO value
			// as shaftMaterial, so JavaScript must read a different key per action.
			putterInfoObject.put("shaftType", puuttInfo.getPutter().getShaftType());
			shotInfoObject.put("targetRun", puuttInfo.getEvaluation().getTargetRun());
			shotInfoObject.put("greenSpeed", puuttInfo.getEvaluation().getGreenSpeed());
			shotInfoObject.put("bookmarkFlag", puuttInfo.getEvaluation().isBookmarkFlag());
			shotInfoObject.put("rating", puuttInfo.getEvaluation().getRating());
			// comment is added only when non-null, so JavaScript sees no comment key instead of a
			// null value.
			if(puuttInfo.getEvaluation().getComment() != null) {
				shotInfoObject.put("comment", puuttInfo.getEvaluation().getComment());
			}
		}
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("putterInfo", putterInfoObject);
		response.put("evaluationInfo", shotInfoObject);
		callbackContext.success(response);
	}
	
	/**
	 * 未同期のショット情報件数の取得。
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getUnsyncPuttingCount(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		LogUtil.d(TAG, "getUnsyncPuttingCount()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		// A synchronous count for one user, returned unchanged under count.
		int count = dao.getUnSyncPuttingCount(userId);
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("count", count);
		callbackContext.success(response);
	}

	/**
	 * 登録済みショット情報件数の取得。
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws DBAccessException		DBアクセスエラー
	 * @throws DBAccessFatalException	致命的なDBアクセスエラー
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void getRegisteredPuttingCount(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		LogUtil.d(TAG, "getRegisteredPuttingCount()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		MTGolfDao dao = callbackManager.getDao();
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		// Same shape as getUnsyncPuttingCount, but counts registered shots.
		int count = dao.getRegisteredPuttingCount(userId);
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("count", count);
		callbackContext.success(response);
	}
	
	/**
	 * ショットデータの同期。
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void syncPuttingInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
		// Long-running sync. The call replies immediately with async:false and keeps the callback
		// open. Progress then arrives as async:true results that keep it open, and a final
		// async:true result closes it. Listeners look the callback up again by the key
		// "SYNC_PUTTING_INFO" instead of using the captured context. The finish flag is cleared
		// here and set again by every terminal listener.
		LogUtil.d(TAG, "syncPuttingInfo()");
		// Cordovaのコンテキスト取得
		final CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		// Stored before the DAO starts, because the listeners fetch the callback by this key. A
		// new SYNC_PUTTING_INFO call replaces the stored one.
		callbackManager.putCallback("SYNC_PUTTING_INFO", callbackContext);

		// SyncPuttingInfoフラグを初期化
		ApplicationData.getInstance().setPuttingSyncFinishFlag(false);
		// ユーザID取得
		String userId = jsonObject.getString("userId");
		final MTGolfDao dao = callbackManager.getDao();
		
		// コールバックを保持したままステータスOKを返却
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("async", false);
		PluginResult result = new PluginResult(Status.OK, response);
		// keepCallback true keeps the JavaScript success callback registered, so later progress
		// and completion results reach the same call.
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
		LogUtil.d(TAG, "syncPuttingInfo:" + callbackContext.getCallbackId());

		// Callbacks come in two groups: the progress methods keep the callback open, while
		// onSuccess, the three error methods and onCancel end the sync and set the finish flag.
		dao.syncPutting(userId, new SyncPuttingTaskListener() {
			@Override
			public void onSuccess() {
				LogUtil.d(TAG, "SyncPuttingTaskListener:onSuccess()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("SYNC_PUTTING_INFO");

				JSONObject response = null;
				try {
					response = new JSONObject();
					response.put("status", "OK");
					response.put("async", true);
					PluginResult result = new PluginResult(Status.OK, response);
					// false here releases the JavaScript callback; this is the last result for the
					// sync call.
					result.setKeepCallback(false);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
				LogUtil.d(TAG, "onSuccess:" + temp.getCallbackId());
					
				// SyncPuttingInfoフラグを設定
				ApplicationData.getInstance().setPuttingSyncFinishFlag(true);

				// A cancel can be requested while the sync is completing. In that case the stored
				// cancel callback is answered as well and the cancel flag is cleared, so both
				// JavaScript calls get a final result.
				if (ApplicationData.getInstance().getPuttingSyncCancelFlag()) {
					LogUtil.d(TAG, "SyncPuttingTaskListener:same onCancel()");
					CallbackContext temp2 = callbackManager.getCallback("CANCEL_SYNC_PUTTING_INFO");
					// コールバック復帰
					LogUtil.d(TAG, "same onCancel:" + temp2.getCallbackId());
					try {
						response = new JSONObject();
						response.put("status", "OK");
						response.put("async", true);
						PluginResult result = new PluginResult(Status.OK, response);
						result.setKeepCallback(false);
						temp2.sendPluginResult(result);
					} catch (JSONException e) {
						LogUtil.d(TAG, "JSONException");
					}
					// SyncPuttingCancelフラグを解除
					ApplicationData.getInstance().setPuttingSyncCancelFlag(false);
					
					// SyncPuttingInfoフラグを設定
					ApplicationData.getInstance().setPuttingSyncFinishFlag(true);

				}
			}

			@Override
			public void onCancel() {
				LogUtil.d(TAG, "SyncPuttingTaskListener:onCancel()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("CANCEL_SYNC_PUTTING_INFO");
				LogUtil.d(TAG, "onCancel:" + temp.getCallbackId());
				try {
					JSONObject response = new JSONObject();
					response.put("status", "OK");
					response.put("async", true);
					PluginResult result = new PluginResult(Status.OK, response);
					result.setKeepCallback(false);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}

				// SyncPuttingCancelフラグを解除
				ApplicationData.getInstance().setPuttingSyncCancelFlag(false);
				// SyncPuttingInfoフラグを設定
				ApplicationData.getInstance().setPuttingSyncFinishFlag(true);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "SyncPuttingTaskListener:notifyServerAccessExceeption()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("SYNC_PUTTING_INFO");
				// コールバック復帰
				int errorType = ex.getErrorType();
				
				try {
					JSONObject response = new JSONObject();
					response.put("status", "ERRROR");
					response.put("async", true);
					response.put("errorKind", "SERVER");
					response.put("errorType", errorType);
					PluginResult result = new PluginResult(Status.ERROR, response);
					result.setKeepCallback(false);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}

				// Here the cancel flag is cleared after this block unconditionally, unlike
				// onSuccess, where it is cleared only inside the pending-cancel branch.
				if (ApplicationData.getInstance().getPuttingSyncCancelFlag()) {
					LogUtil.d(TAG, "notifyServerAccessExceeption:same onCancel()");
					CallbackContext temp2 = callbackManager.getCallback("CANCEL_SYNC_PUTTING_INFO");
					// コールバック復帰
					LogUtil.d(TAG, "same onCancel:" + temp2.getCallbackId());
					try {
						JSONObject response = new JSONObject();
						response.put("status", "OK");
						response.put("async", true);
						PluginResult result = new PluginResult(Status.OK, response);
						result.setKeepCallback(false);
						temp2.sendPluginResult(result);
					} catch (JSONException e) {
						LogUtil.d(TAG, "JSONException");
					}
				}

				// SyncPuttingCancelフラグを解除
				ApplicationData.getInstance().setPuttingSyncCancelFlag(false);
				// SyncPuttingInfoフラグを設定
				ApplicationData.getInstance().setPuttingSyncFinishFlag(true);
			}

			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "SyncPuttingTaskListener:notifyDBAccessException()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("SYNC_PUTTING_INFO");
				// コールバック復帰
				try {
					JSONObject response = new JSONObject();
					response.put("status", "ERRROR");
					response.put("async", true);
					response.put("errorKind", "DB");
					response.put("errorType", 1);
					PluginResult result = new PluginResult(Status.ERROR, response);
					result.setKeepCallback(false);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
				
				if (ApplicationData.getInstance().getPuttingSyncCancelFlag()) {
					LogUtil.d(TAG, "notifyDBAccessException:same onCancel()");
					CallbackContext temp2 = callbackManager.getCallback("CANCEL_SYNC_PUTTING_INFO");
					// コールバック復帰
					LogUtil.d(TAG, "same onCancel:" + temp2.getCallbackId());
					try {
						JSONObject response = new JSONObject();
						response.put("status", "OK");
						response.put("async", true);
						PluginResult result = new PluginResult(Status.OK, response);
						result.setKeepCallback(false);
						temp2.sendPluginResult(result);
					} catch (JSONException e) {
						LogUtil.d(TAG, "JSONException");
					}
				}

				// SyncPuttingCancelフラグを解除
				ApplicationData.getInstance().setPuttingSyncCancelFlag(false);
				// SyncPuttingInfoフラグを設定
				ApplicationData.getInstance().setPuttingSyncFinishFlag(true);
			}

			@Override
			public void notifyDBAccessFatalException(
					DBAccessFatalException ex) {
				LogUtil.d(TAG, "SyncPuttingTaskListener:notifyDBAccessFatalException()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("SYNC_PUTTING_INFO");
				// コールバック復帰
				try {
					JSONObject response = new JSONObject();
					response.put("status", "ERRROR");
					response.put("async", true);
					response.put("errorKind", "DB");
					response.put("errorType", 2);
					PluginResult result = new PluginResult(Status.ERROR, response);
					result.setKeepCallback(false);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}

				if (ApplicationData.getInstance().getPuttingSyncCancelFlag()) {
					LogUtil.d(TAG, "notifyDBAccessFatalException:same onCancel()");
					CallbackContext temp2 = callbackManager.getCallback("CANCEL_SYNC_PUTTING_INFO");
					// コールバック復帰
					LogUtil.d(TAG, "same onCancel:" + temp2.getCallbackId());
					try {
						JSONObject response = new JSONObject();
						response.put("status", "OK");
						response.put("async", true);
						PluginResult result = new PluginResult(Status.OK, response);
						result.setKeepCallback(false);
						temp2.sendPluginResult(result);
					} catch (JSONException e) {
						LogUtil.d(TAG, "JSONException");
					}
				}

				// SyncPuttingCancelフラグを解除
				ApplicationData.getInstance().setPuttingSyncCancelFlag(false);
				// SyncPuttingInfoフラグを設定
				ApplicationData.getInstance().setPuttingSyncFinishFlag(true);
			}

			@Override
			public void notifyLocalToServerUpdateProgress(int processedCount, int totalCount) {
				LogUtil.d(TAG, "SyncPuttingTaskListener:notifyLocalToServerUpdateProgress()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("SYNC_PUTTING_INFO");
				// コールバック復帰
				try {
					JSONObject response = new JSONObject();
					response.put("status", "OK");
					response.put("async", true);
					response.put("count", processedCount);
					response.put("totalCount", totalCount);
					response.put("direction", 2);
					PluginResult result = new PluginResult(Status.OK, response);
					result.setKeepCallback(true);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
			}

			@Override
			public void notifyServerToLocalUpdateProgress(int processedCount, int totalCount) {
				LogUtil.d(TAG, "SyncPuttingTaskListener:notifyServerToLocalUpdateProgress()");
				// コールバック復帰
				CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
				CallbackContext temp = callbackManager.getCallback("SYNC_PUTTING_INFO");
				// コールバック復帰
				try {
					JSONObject response = new JSONObject();
					response.put("status", "OK");
					response.put("async", true);
					response.put("count", processedCount);
					response.put("totalCount", totalCount);
					response.put("direction", 1);
					PluginResult result = new PluginResult(Status.OK, response);
					result.setKeepCallback(true);
					temp.sendPluginResult(result);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
			}
		});
	}

	/**
	 * ショットデータの同期キャンセル。同期完了状態ではすぐに結果を返却し、同期完了状態でなければ同期キャンセル処理を行う。
	 * 
	 * @param callbackContext	コールバック情報
	 * @param jsonObject	JavaScriptからの引数（JSONObject）
	 * 
	 * @throws JSONException			JSONExceptionエラー
	 */
	private void cancelSyncPuttingInfo(final CallbackContext callbackContext, JSONObject jsonObject) throws JSONException {
		// Cancel has the same two-phase reply as the sync: an immediate async:false OK that keeps
		// the callback, then a final async:true OK. If the finish flag is already set, the final
		// reply is sent right away. Otherwise the DAO is asked to cancel, and the final reply
		// comes from syncPuttingInfo's onCancel, onSuccess or error listeners through the stored
		// callback.
		LogUtil.d(TAG, "cancelSyncPuttingInfo()");
		// Cordovaのコンテキスト取得
		final CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		// Stored before the cancel flag is set and before the DAO is called, because the sync
		// listeners fetch the callback by this key when they see the flag.
		callbackManager.putCallback("CANCEL_SYNC_PUTTING_INFO", callbackContext);

		// SyncPuttingCancelフラグを設定
		ApplicationData.getInstance().setPuttingSyncCancelFlag(true);
		
		final MTGolfDao dao = callbackManager.getDao();

		// コールバックを保持したままステータスOKを返却
		JSONObject response = new JSONObject();
		response.put("status", "OK");
		response.put("async", false);
		PluginResult result = new PluginResult(Status.OK, response);
		result.setKeepCallback(true);
		callbackContext.sendPluginResult(result);
		LogUtil.d(TAG, "cancelSyncPuttingInfo:" + callbackContext.getCallbackId());
		
		// 同期完了か判定
		if (ApplicationData.getInstance().getPuttingSyncFinishFlag()) {
			LogUtil.d(TAG, "cancelSyncPuttingInfo:same onCancel()");
			// コールバック復帰
			try {
				response = new JSONObject();
				response.put("status", "OK");
				response.put("async", true);
				result = new PluginResult(Status.OK, response);
				result.setKeepCallback(false);
				callbackContext.sendPluginResult(result);
			} catch (JSONException e) {
				LogUtil.d(TAG, "JSONException");
			}
					
			// SyncPuttingCancelフラグを解除
			ApplicationData.getInstance().setPuttingSyncCancelFlag(false);

		} else {
			// Cancelling happens asynchronously in the DAO; this method sends no final result on
			// this path.
			dao.cancelSyncPuttingInfo();
		}
	}
	
	/**
	 * Requests a one-time login key from the DAO. Its keys use snake_case: subject_id in the
	 * request and login_onetime_key in the reply, unlike the camelCase keys of the other actions.
	 * Errors follow the standard SERVER and DB mapping.
	 */
	private void getLoginOneTimeKey(final CallbackContext callbackContext, JSONObject jsonObject) throws DBAccessException, DBAccessFatalException, JSONException {
		LogUtil.d(TAG, "getLoginOneTimeKey()");
		// Cordovaのコンテキスト取得
		CordovaCallbackManager callbackManager = CordovaCallbackManager.getInstance();
		// 引数：SUBJECT_IDの設定
		String subjectId = jsonObject.getString("subject_id");
		
		MTGolfDao dao = callbackManager.getDao();
		dao.getLoginOneTimeKey(subjectId, new GetLoginOneTimeKeyTaskListener() {
			@Override
			public void onSuccess(String loginOneTimeKey) {
				LogUtil.d(TAG, "GetLoginOneTimeKeyTaskListener:onSuccess()");
				JSONObject response = new JSONObject();
				try {
					response.put("status", "OK");
					response.put("login_onetime_key", loginOneTimeKey);
				} catch (JSONException e) {
					LogUtil.d(TAG, "JSONException");
				}
			    callbackContext.success(response);
			}

			@Override
			public void notifyServerAccessExceeption(ServerAccessException ex) {
				LogUtil.d(TAG, "GetLoginOneTimeKeyTaskListener:notifyServerAccessExceeption()");
				notifyServerExceeption(callbackContext, ex);
			}
			
			/**
			 * DBアクセスエラー時のコールバック
			 */
			@Override
			public void notifyDBAccessException(DBAccessException ex) {
				LogUtil.d(TAG, "GetLoginOneTimeKeyTaskListener:notifyDBAccessException()");
				notifyDBException(callbackContext, 1);
			}
			
			@Override
			public void notifyDBAccessFatalException(DBAccessFatalException ex) {
				LogUtil.d(TAG, "GetLoginOneTimeKeyTaskListener:notifyDBAccessFatalException()");
				notifyDBException(callbackContext, 2);
			}
		});
	}

	/**
	 * Parses the bridge's date format, UTC with milliseconds and a literal T and Z, for example a
	 * string shaped yyyy-MM-ddTHH:mm:ss.SSSZ. It returns null instead of throwing when the text
	 * does not match, including strings without milliseconds. A null argument makes parse throw
	 * NullPointerException, which is also caught and gives null.
	 */
	private Date convertString2Date(String tempString) {
		Date ret = null;
		try{
			SimpleDateFormat	sdf;
			// Z is quoted, so it is matched as a literal character and not read as an offset.
			// Offsets such as +09:00 therefore do not parse, and the fixed UTC zone below supplies
			// the time zone.
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			// Without this line the text would be read in the device's default zone, shifting each
			// date by the local offset.
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				ret = sdf.parse(tempString);
			} catch (ParseException e) {
				LogUtil.d(TAG, "ParseException");
			}
		}catch(NullPointerException ex){
			LogUtil.d(TAG, "NullPointerException");
		}catch(IllegalArgumentException ex){
			LogUtil.d(TAG, "IllegalArgumentException");
		}
		return ret;
	}
	
	/**
	 * Inverse of convertString2Date: writes the instant in UTC in the same pattern, so a value
	 * sent out can be parsed back unchanged to the millisecond. A new SimpleDateFormat is built
	 * per call, so no instance of that non-thread-safe class is shared between the listener
	 * threads that call this.
	 */
	private String convertDate2String(Date tempDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(tempDate);
	}
}
