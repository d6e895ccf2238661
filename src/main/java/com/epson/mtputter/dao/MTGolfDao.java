/*
 * Stores a user's putting data in an encrypted SQLCipher database and keeps that data in step with
 * a server. Synchronous public methods read and write account, profile, putter, filter and putting
 * rows. AsyncTask inner classes make the server round trips and report back through listener
 * interfaces on the UI thread. All instances share one static database handle, opened by
 * initializeDB, which must run first because every other method uses mDB directly. They also share
 * one static ServerSettingsInfo that is handed to each ServerAccesser. Dirty flags on each row (0
 * synced, 1 new, 2 changed, 3 deleted, -1 transient) decide what the sync tasks upload, download,
 * overwrite or delete.
 */
package com.epson.mtputter.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.dto.AuthTokenInfo;
import com.epson.mtputter.dto.DeviceInfo;
import com.epson.mtputter.dto.LoginOneTimeKey;
import com.epson.mtputter.dto.MeasurementConditionInfo;
import com.epson.mtputter.dto.MeasurementDataInfo;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.ProfileByPuttingInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.dto.PutterTypeInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingFilterInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingInfoList;
import com.epson.mtputter.dto.PuttingInfoParam;
import com.epson.mtputter.dto.PuttingInfoParamFilter;
import com.epson.mtputter.dto.PuttingLibraryViewInfo;
import com.epson.mtputter.dto.PuttingListItem;
import com.epson.mtputter.dto.PuttingSendDataInfo;
import com.epson.mtputter.dto.SensorInfo;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.dto.ServiceInfo;
import com.epson.mtputter.dto.UserInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.MTGolfFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.DeviceInfoUtil;
import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.LocaleUtil;
import com.epson.mtputter.util.LogUtil;
import com.epson.mtputter.util.UnitConverterUtil;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDiskIOException;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteFullException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single data-access entry point. Public write methods open a transaction and call private exec*
 * helpers, which open none of their own and only convert SQLite errors. Any new exec* helper
 * should therefore be called from inside a caller's beginTransaction/endTransaction pair.
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

	/**
	 * Table names are kept here as constants, but the queries in this class spell the same names
	 * out as string literals. Renaming a table means changing both this list and every literal.
	 */
	private static final String TABLE_NAME_ACCOUNT = "USER_ACCOUNT_TABLE";
	private static final String TABLE_NAME_PROFILE = "USER_PROFILE_TABLE";
	private static final String TABLE_NAME_ACCESS_TOKEN = "ACCESS_TOKEN_TABLE";
	private static final String TABLE_NAME_PUTTER = "PUTTER_TABLE";
	private static final String TABLE_NAME_PUTTER_SET = "PUTTER_SET_TABLE";
	private static final String TABLE_NAME_PUTTING = "PUTTING_TABLE";
	private static final String TABLE_NAME_PUTTING_MEASUREMENT = "PUTTING_MEASUREMENT_TABLE";
	private static final String TABLE_NAME_PUTTING_RAW = "PUTTING_RAW_DATA_TABLE";
	private static final String TABLE_NAME_PURCHASE_INFO = "PURCHASE_INFO_TABLE";
	private static final String TABLE_NAME_LOCALIZE_NAME = "LOCALIZE_NAME_TABLE";
	private static final String TABLE_NAME_SAMPLE_SHOW_CONTROL = "SAMPLE_SHOW_CONTROL_TABLE";
	/**
	 * Number of days of measurement history to keep. execDeletePuttingMeasurementInfo subtracts
	 * the same count as a literal, so changing the retention period means editing both places.
	 */
	private static final int PUTTING_MEASUREMENT_RETENTION_DAY = 7;

	/**
	 * Most non-deleted puttings kept per user. getPuttingInfoCountExceedUpperLimit and the
	 * per-pass processing cap in execSyncServerToLocal both use the literal 300 rather than this
	 * constant.
	 */
	private static final int UPPER_LIMIT_PUTTINGINFO_ON_LOCAL = 300;
	/**
	 * Server list page size. execSyncServerToLocal declares its own local limit of 100, which is
	 * the value actually sent as the page limit and offset step.
	 */
	private static final int UPPER_LIMIT_PUTTINGINFO_GET_FROM_SERVER = 100;
	
	/**
	 * Dirty-flag states used on account, profile, putter-set and putting rows. 0 is synced with
	 * the server, 1 is created locally and not yet uploaded, 2 is changed locally, and 3 is
	 * deleted locally. -1 is a transient mark that execSyncServerToLocal puts on every putting row
	 * of a user, then clears for rows the server still lists. Most code below writes these as bare
	 * numbers.
	 */
	private static final int UPDATE_TYPE_PROCESSING	= -1;
	private static final int UPDATE_TYPE_ALREADY	=  0;
	private static final int UPDATE_TYPE_REGISTER	=  1;
	private static final int UPDATE_TYPE_UPDATE		=  2;
	private static final int UPDATE_TYPE_DELETE		=  3;

	/**
	 * Lists accounts whose profile has the player type bound to the only placeholder, plus
	 * accounts that have no profile row at all. getLocalAccountInfoList binds 1, so accounts whose
	 * profiles carry any other player type are excluded.
	 */
	private static final String SQL_GET_LOCAL_ACCOUNT =
		"SELECT    ACC.USER_ID USER_ID,    ACC.EMAIL_ADDRESS EMAIL_ADDRESS,    ACC.PASSWORD PASSWORD,    ACC.SEX SEX,    ACC.BIRTH_DAY BIRTH_DAY,    ACC.REGISTRATION_COMPLETED REGISTRATION_COMPLETED ,    ACC.ACCOUNT_ETAG ACCOUNT_ETAG,    ACC.ACCOUNT_DIRTY_FLAG ACCOUNT_DIRTY_FLAG,    ACC.SENSING_ID_ENABLE SENSING_ID_ENABLE   FROM USER_ACCOUNT_TABLE ACC WHERE EXISTS(        SELECT * FROM USER_PROFILE_TABLE PRF         WHERE               ACC.USER_ID = PRF.USER_ID           AND PRF.GOLF_PLAYER_TYPE = ?        )     OR NOT EXISTS(        SELECT * FROM USER_PROFILE_TABLE PRF         WHERE               ACC.USER_ID = PRF.USER_ID        ) ";

	/**
	 * Highest putter number stored for one user. getRegisterPutterNumber builds an equivalent
	 * query inline and adds one to the result.
	 */
	private static final String SQL_GET_MAX_PUTTER_NUMBER =
		"SELECT MAX(PUT.PUTTER_NUMBER) MAX_PUTTER_NUMBER " +
		' ' +
		"FROM PUTTER_TABLE PUT WHERE PUT.USER_ID = ?";

	/**
	 * Raw-data rows link to a putting only through SWING_ID, so this reaches them through
	 * PUTTING_TABLE filtered by user. execDeleteAllInfo issues the same statement inline.
	 */
	private static final String SQL_DELETE_PUTTING_RAW_DATA =
		"DELETE FROM PUTTING_RAW_DATA_TABLE  WHERE SWING_ID IN(        SELECT PUT.SWING_ID          FROM PUTTING_TABLE PUT, PUTTING_RAW_DATA_TABLE RDT         WHERE PUT.SWING_ID = RDT.SWING_ID           AND PUT.USER_ID = ?       )";

	/**
	 * Static, so every instance of this class and every background task talks to the same
	 * connection. initializeDB opens it once, and nothing in this class closes it.
	 */
	private static SQLiteDatabase mDB;

	/**
	 * Most recent task started by syncPutting. It is kept only so cancelSyncPuttingInfo has
	 * something to cancel; each new sync overwrites the reference.
	 */
	private AsyncTask<?, ?, ?> mSyncPuttingInfoTask;
	
	/**
	 * Used to load the SQLCipher native libraries, build the open helper, read the device language
	 * for localized names, and construct every ServerAccesser.
	 */
	private Context mContext;
	/**
	 * Static, so a call to setServerSettings on any instance changes the settings for every
	 * ServerAccesser created afterwards, including those in tasks already queued.
	 */
	private static ServerSettingsInfo mServerSettingsInfo;


	/**
	 * Only stores the context. No database work happens here, so initializeDB must be called
	 * before any method that touches mDB.
	 */
	public MTGolfDao(Context context) {
		this.mContext = context;
	}
	
	/**
	 * loadLibs must run before any SQLCipher object is used. The database is opened only when the
	 * static handle is missing or closed, so later calls from other instances reuse the existing
	 * connection and skip the purge below.
	 */
	public void initializeDB() throws DBAccessException, DBAccessFatalException {
		try {
			SQLiteDatabase.loadLibs(mContext);
			MTGolfDBOpenHelper dbHelper = new MTGolfDBOpenHelper(mContext);
			if (mDB == null || !mDB.isOpen()) {
				// The argument is the passphrase for the encrypted file; a different value would
				// not open a file created with this one.
				mDB = dbHelper.getWritableDatabase("password");
				// 古いパッティング計測用データの削除
				beginTransaction();
				// Measurement rows older than seven days are purged once per open. Closing with
				// endTransactionForDelete turns any failure to finish the delete into a fatal
				// error instead of a retryable one.
				try {
					execDeletePuttingMeasurementInfo();
					setTransactionSuccessful();
				} finally {
					endTransactionForDelete();
				}
			}
		} catch (SQLiteException e) {
			// errorHandlingAndThrow never returns normally; it rethrows the error as the
			// recoverable or the fatal access exception.
			errorHandlingAndThrow(e);
		}
	}
	
	/**
	 * Writes the static field, so it affects every instance and every server call made after this
	 * point.
	 */
	public void setServerSettings( ServerSettingsInfo serverSettingsInfo ){
		mServerSettingsInfo = serverSettingsInfo;
	}

	/**
	 * Always throws. A disk I/O error or a full disk becomes DBAccessException, which callers may
	 * retry once space or the storage recovers. Every other SQLiteException becomes
	 * DBAccessFatalException. Callers invoke this as the last statement of a catch block and rely
	 * on it never falling through.
	 */
	private void errorHandlingAndThrow(SQLiteException e) throws DBAccessException, DBAccessFatalException {
		// Anything other than a disk I/O error or a full disk is fatal.
		if(
			(e instanceof SQLiteDiskIOException  == false) &&
			(e instanceof SQLiteFullException == false)) {
						
			// Fatal
			throw new DBAccessFatalException(e);
		} else {
			// It seems to be recoverable, 
			// so suggest that the caller retry the process.
			// (e.g. when the I/O fails, there is a possibility that the disk recovers)
			throw new DBAccessException(e);
		}
	}

	/**
	 * Inserts a new purchase row in its own transaction. The three arguments fill the id,
	 * account-name and putter-function columns in that order. setPutterFunctionPurchaseInfo only
	 * updates rows, so this insert has to happen first.
	 */
	public void registerPutterFunctionPurchaseInfo(String userId, String orderId, int purchaseStatus) throws DBAccessFatalException, DBAccessException{
		beginTransaction();
		try {
			execRegisterPutterFunctionPurchaseInfo( userId, orderId, purchaseStatus);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * Runs DeleteAccountTask on a worker thread. The task first refreshes the account from the
	 * server, then asks the server to delete it, and wipes local rows only if the server step
	 * raised no ServerAccessException.
	 */
	public void deleteAccount(AccessTokenInfo accessTokenInfo, String userId,
			DeleteAccountTaskListener listener) {
		DeleteAccountTask task = new DeleteAccountTask();
		task.setListener(listener);
		task.execute(userId, accessTokenInfo);
	}


	/**
	 * Starts RegisterServiceTask, which only calls the server with the given token; no local table
	 * is read or written.
	 */
	public void registerService(String userId, AccessTokenInfo accessTokenInfo,	ServiceInfo serviceInfo, RegisterServiceTaskListener listener) {

		RegisterServiceTask serviceTask = new RegisterServiceTask();
		serviceTask.setListener(listener);
		serviceTask.execute(userId, accessTokenInfo, serviceInfo);
	
	}
	
	/**
	 * Starts RegisterServiceAfterProcessTask, which wipes and rebuilds this user's local account,
	 * token, profile and putter set. Of the JSON object, only the sex and dateOfBirth keys are
	 * used.
	 */
	public void registerServiceAfterProcess(String userId, AccessTokenInfo accessTokenInfo, AccountSendDataInfo accountSendDataInfo, JSONObject jsonObject, RegisterServiceAfterProcessTaskListener listener) {

		RegisterServiceAfterProcessTask serviceTask = new RegisterServiceAfterProcessTask();
		serviceTask.setListener(listener);
		serviceTask.execute(userId, accessTokenInfo, accountSendDataInfo, jsonObject);
	
	}	
	
	// NOTE:コールバック用インタフェース
	public interface DeleteAccountTaskListener {
		/**
		 * Callbacks for DeleteAccountTask. At most one is invoked per run, from onPostExecute on
		 * the UI thread: onSuccess when the local wipe committed, otherwise the first recorded
		 * error in the order server, recoverable DB, fatal DB.
		 */
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	// NOTE:コールバック用インタフェース
	public interface RegisterServiceTaskListener {
		/**
		 * Callbacks for RegisterServiceTask. The two DB methods are declared, but that task only
		 * ever reports success or a server error.
		 */
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}
	// NOTE:コールバック用インタフェース
	public interface RegisterServiceAfterProcessTaskListener {
		/**
		 * Callbacks for RegisterServiceAfterProcessTask. notifyMTGolfFatalException is used when
		 * the error JSON cannot be read, and it is checked last among the failure callbacks.
		 */
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyMTGolfFatalException(MTGolfFatalException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	/**
	 * The array is passed unchanged to AuthTokenTask. The first element "code" followed by an
	 * authorisation code selects the code flow; any other first element must be followed by an id
	 * and a password.
	 */
	public void getAuthToken(Object[] objects, AuthTokenTaskListener listener) {
		AuthTokenTask authTokenTask = new AuthTokenTask();
		authTokenTask.setListener(listener);
		authTokenTask.execute(objects);
	}

	public interface AuthTokenTaskListener {
		/**
		 * The boolean comes from the server's service record in the code flow. In the password
		 * flow it stays false.
		 */
		void onSuccess(boolean check, AuthTokenInfo info);
		void notifyServerAccessExceeption(ServerAccessException e);
	}
	
	/**
	 * Starts LoginUserTask. The user id used throughout the login is the token's subject id, which
	 * onSuccess hands back.
	 */
	public void loginUser(AccessTokenInfo accessTokenInfo, LoginUserTaskListener listener) {
		
		LoginUserTask cloudLoginUser = new LoginUserTask();
		cloudLoginUser.setListener(listener);
		cloudLoginUser.execute(accessTokenInfo);
	
	}
		
	/**
	 * Reads the account row for the id, or returns null when none exists. The result never carries
	 * the stored etag, because execSelectAccountInfo clears it.
	 */
	public AccountInfo getAccountInfo(String userId) throws DBAccessFatalException {
		return execSelectAccountInfo("USER_ID = ?", new String[]{userId});
	}
	
	/**
	 * Fetches account data from the server with the caller's token. No local table is read or
	 * written, and the token is not refreshed or stored.
	 */
	public void getAccountInfoFromServer(String userId, AccessTokenInfo accessTokenInfo, GetAccountInfoTaskListener listener) {
		GetAccountInfoTask task = new GetAccountInfoTask();
		task.setListener(listener);
		task.execute(userId, accessTokenInfo);
	}	

	/**
	 * Returns null when the user has no profile row. For profiles whose player type is not 1, the
	 * name may be replaced by a localized one from LOCALIZE_NAME_TABLE.
	 */
	public ProfileInfo getProfileInfo(String userId) throws DBAccessFatalException {
		return execSelectProfileInfo("USER_ID = ?", new String[]{userId});
	}
	
	/**
	 * Inserts the profile and a default putter set (dirty 2, no etag) in one transaction, so
	 * either both rows are committed or neither is. The default set is uploaded by the next
	 * syncPutterSet.
	 */
	public void registerProfileInfo(String userId, ProfileInfo updateData) throws DBAccessFatalException, DBAccessException {
		beginTransaction();
		try{
			execRegisterProfileInfo( userId, updateData );
			execRegisterDefaultPutterSetInfo( userId );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	public void updateAccountInfo( AccountInfo updateData ) throws DBAccessException, DBAccessFatalException {
		beginTransaction();
		try{
			// Flag 2 makes the next syncAccount push this local account to the server instead of
			// pulling the server's copy over it.
			updateData.setDirtyFlag( UPDATE_TYPE_UPDATE );
			execUpdateAccountInfo( updateData );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	/**
	 * Writes all profile columns and sets flag 2, so syncProfile pushes the change. Country and
	 * display unit survive the push because the sync restores them from the local row.
	 */
	public void updateProfileInfo( String userId, ProfileInfo updateData ) throws DBAccessException, DBAccessFatalException {
		beginTransaction();
		try{
			updateData.setDirtyFlag( UPDATE_TYPE_UPDATE );
			execUpdateProfileInfo( userId, updateData );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}
	
	/**
	 * Starts SyncAccountTask. The token is read from the table and refreshed if expired, so the
	 * user must already have a stored token.
	 */
	public void syncAccount(String userId, SyncAccountTaskListener listener) {
		SyncAccountTask syncAccountTask = new SyncAccountTask();
		syncAccountTask.setListener(listener);
		syncAccountTask.execute(userId);
	}
	
	/**
	 * Starts SyncProfileTask. If the user has no stored token, the sync returns without contacting
	 * the server and still reports success.
	 */
	public void syncProfile(String userId, SyncProfileTaskListener listener) {
		SyncProfileTask task = new SyncProfileTask();
		task.setListener(listener);
		task.execute(userId);
	}
	
	/**
	 * Walks every row that SQL_GET_LOCAL_ACCOUNT returns and builds an AccountInfo from each. No
	 * rows give an empty list, never null. Unlike execSelectAccountInfo, this keeps the etag on
	 * each result.
	 */
	public List<AccountInfo> getLocalAccountInfoList() throws DBAccessFatalException {
		List<AccountInfo> resultDataList = new ArrayList<AccountInfo>();
		Cursor cursor = null;
		try {
			// Binds player type 1 into the query's profile condition.
			String[] selectArgs = { Integer.toString(1) };
			cursor = mDB.rawQuery(SQL_GET_LOCAL_ACCOUNT, selectArgs);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				AccountInfo accountData = new AccountInfo();
				accountData.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
				accountData.setEmailAddress(cursor.getString(cursor.getColumnIndex("EMAIL_ADDRESS")));
				accountData.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
				accountData.setSex(cursor.getInt(cursor.getColumnIndex("SEX")));
				accountData.setDateOfBirth(cursor.getString(cursor.getColumnIndex("BIRTH_DAY")));
				accountData.setRegistrationCompleted(FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("REGISTRATION_COMPLETED"))));
				accountData.setEtag(cursor.getString(cursor.getColumnIndex("ACCOUNT_ETAG")));
				accountData.setDirtyFlag(cursor.getInt(cursor.getColumnIndex("ACCOUNT_DIRTY_FLAG")));
				accountData.setSensingIdEnable(FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("SENSING_ID_ENABLE"))));
				
				resultDataList.add(accountData);
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			// Any SQLite failure while reading is treated as fatal; readers in this class never
			// produce the retryable DBAccessException.
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return resultDataList;
	}
		
	/**
	 * Deletes everything execDeleteAllInfo covers for the user in one transaction.
	 * endTransactionForDelete makes a failed commit fatal rather than retryable.
	 */
	public void deleteLocalAccountInfo( String userId ) throws DBAccessFatalException, DBAccessException {
		beginTransaction();
		try {
			execDeleteAllInfo( userId );
			setTransactionSuccessful();
		} finally {
			endTransactionForDelete();
		}		
	}	

	/**
	 * Decides whether a sample player's data is shown to the user. A sample profile of player type
	 * 4 whose id ends with the user's id is always shown. Otherwise the answer depends on
	 * SAMPLE_SHOW_CONTROL_TABLE holding a row for the sample id and a country code.
	 */
	@SuppressLint("DefaultLocale")
	public boolean isShowSampleUser(String userId, String sampleUserId) throws DBAccessFatalException {
		
		// STEP:自身篇の場合には常に表示
		if(4 == getProfileInfo(sampleUserId).getGolfPlayerType() && sampleUserId.endsWith(userId)){
			// The type-4 check uses endsWith, so it tests only the suffix of the sample id, not
			// full equality.
			return true;
		}

		ProfileInfo updateData = getProfileInfo(userId);
		// The lookup country is the lowercase country code of Locale.JAPAN, whatever the profile
		// stores. The profile object is changed only in memory and is not written back.
		updateData.setCountry(Locale.JAPAN.getCountry().toLowerCase());
		boolean result = true;
		Cursor cursor = null;
		try {
			String[] columns = { "USER_ID" };
			String[] selectionArgs = { sampleUserId, updateData.getCountry() };
			cursor = mDB.query(TABLE_NAME_SAMPLE_SHOW_CONTROL, columns, "USER_ID = ? AND COUNTRY = ?", selectionArgs, null, null, null);
			// Only the existence of a row matters: zero rows give false, and one or more rows give
			// true.
			if(cursor.getCount() == 0){
				result = false;
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		return result;
	}
	
	/**
	 * Collects the user ids of every profile whose player type is not 1, in SORT_NUMBER order.
	 * Type-1 profiles are the ones getLocalAccountInfoList treats as local accounts.
	 */
	public List<String> getSampleUserIdList() throws DBAccessFatalException {

		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String[] columns = { "USER_ID" };
			String[] selectionArgs = { Integer.toString(1) };
			// The != condition keeps all other player types, including the type 4 that
			// isShowSampleUser checks.
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "GOLF_PLAYER_TYPE != ?", selectionArgs, null, null, "SORT_NUMBER");
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				String userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
				list.add(userId);
				cursor.moveToNext();
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return list;
	}

	/**
	 * Reads the target run used for measuring. It returns 0 when the user has no profile row, and
	 * the default 3.0 when the row exists but stores 0, so 0 in the table means unset.
	 */
	public float getMeaTargetRun( String userId ) throws DBAccessFatalException {
		float meaTargetRun = 0;
		Cursor cursor = null;
		try {
			String[] columns = { "MEA_TARGET_RUN" };
			String[] selectionArgs = { userId };
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "USER_ID = ?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				meaTargetRun = cursor.getFloat(cursor.getColumnIndex("MEA_TARGET_RUN"));
				// A stored 0 is replaced only in the returned value; the table keeps 0 until
				// setMeaTargetRun writes something else.
				if( meaTargetRun == 0 ) {
					// Default target run
					meaTargetRun = 3.0f;
				}
				// The loop reads only the first row, so it acts as an if on the cursor having any
				// row.
				break;
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return meaTargetRun;
	}
	
	/**
	 * Writes MEA_TARGET_RUN in its own transaction. Storing 0 makes getMeaTargetRun report 3.0
	 * again.
	 */
	public void setMeaTargetRun( String userId, float meaTargetRun )throws DBAccessFatalException, DBAccessException {
		try{
			beginTransaction();
			execUpdateMeaTargetRun( userId, meaTargetRun );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}

	/**
	 * Same pattern as getMeaTargetRun: 0 when there is no profile row, and 20 when the stored
	 * green speed is 0.
	 */
	public int getMeaGreenSpeed( String userId ) throws DBAccessFatalException {
		int greenSpeed = 0;
		Cursor cursor = null;
		try {
			String[] columns = { "MEA_GREEN_SPEED" };
			String[] selectionArgs = { userId };
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "USER_ID = ?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				greenSpeed = cursor.getInt(cursor.getColumnIndex("MEA_GREEN_SPEED"));
				// A stored 0 means unset; the fallback of 20 is not saved back.
				if( greenSpeed == 0 ) {
					// Default green speed
					greenSpeed = 20;
				}
				break;
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return greenSpeed;
	}
	
	/**
	 * Writes MEA_GREEN_SPEED in its own transaction; storing 0 restores the default of 20 on the
	 * next read.
	 */
	public void setMeaGreenSpeed( String userId, int greenSpeed )throws DBAccessFatalException, DBAccessException {
		try{
			beginTransaction();
			execUpdateMeaGreenSpeed( userId, greenSpeed );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}

	/**
	 * Returns the putter number chosen for measuring. No profile row gives 0. A stored -1 means no
	 * explicit choice and is resolved to the lowest-numbered putter; when the user has no putters,
	 * -1 comes back unchanged.
	 */
	public int getMeaPutterNumber( String userId ) throws DBAccessFatalException {
		int meaPutterNumber = 0;
		Cursor cursor = null;
		try {
			String[] columns = { "MEA_PUTTER_NUMBER" };
			String[] selectionArgs = { userId };
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "USER_ID = ?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				meaPutterNumber = cursor.getInt(cursor.getColumnIndex("MEA_PUTTER_NUMBER"));
				if( meaPutterNumber == -1 ) {
					// getPutterInfoList orders by PUTTER_NUMBER, so element 0 is the lowest
					// number. This runs a second query while the first cursor is still open.
					List<PutterInfo> putterList = getPutterInfoList(userId);
					// The resolved number is only returned, not stored, so the table keeps -1 and
					// later putter additions can change the answer.
					if(putterList.size() != 0 ){
						// Use the first putter in the list.
						meaPutterNumber = putterList.get(0).getPutterNumber();
					}
				}
				break;
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return meaPutterNumber;
	}
	
	/**
	 * Accepts any number, including -1 for "first putter". Nothing checks that a putter with this
	 * number exists.
	 */
	public void setMeaPutterNumber( String userId, int number )throws DBAccessFatalException, DBAccessException {
		try{
			beginTransaction();
			execUpdateMeaPutterNumber( userId, number );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}
	
	/**
	 * Returns the display unit for measuring. A stored 0 falls back to the profile's DISP_UNIT
	 * through a second query, and no profile row gives 0.
	 */
	public int getMeaDispUnit( String userId ) throws DBAccessFatalException {
		int dispUnit = 0;
		Cursor cursor = null;
		try {
			String[] columns = { "MEA_DISP_UNIT" };
			String[] selectionArgs = { userId };
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "USER_ID = ?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				dispUnit = cursor.getInt(cursor.getColumnIndex("MEA_DISP_UNIT"));
				// Both the first query and getProfileInfo filter on the same user id, so the
				// profile fallback reads the same row's DISP_UNIT column.
				if( dispUnit == 0 ) {
					ProfileInfo profileInfo = getProfileInfo(userId);
					dispUnit = profileInfo.getDispUnit();
				}
				break;
			}
		} catch (SQLiteException e) {
			throw new DBAccessFatalException(e);
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (SQLiteException e) {
				throw new DBAccessFatalException(e);
			}
		}
		
		return dispUnit;
	}

	public static interface SyncAccountTaskListener {
		/**
		 * Callbacks for SyncAccountTask, invoked on the UI thread. A server error of type 1 or
		 * 402001 has already cleared the stored token and credentials before
		 * notifyServerAccessExceeption runs.
		 */
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}
	
	public static interface GetAccountInfoTaskListener {
		/**
		 * Callbacks for GetAccountInfoTask. Only server errors can occur there, since that task
		 * touches no local table.
		 */
		void onSuccess(AccountSendDataInfo accountSendDataInfo);
		void notifyServerAccessExceeption(ServerAccessException e);
	}
	
	public static interface LoginUserTaskListener {
		/**
		 * Callbacks for LoginUserTask. onSuccess receives the token's subject id, which becomes
		 * the local user id for every table written during login.
		 */
		void onSuccess(String userId);
		void notifyDBAccessException(DBAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
		void notifyServerAccessExceeption(ServerAccessException e);
	}

	public static interface SyncProfileTaskListener {
		/**
		 * Callbacks for SyncProfileTask, with the same error order as the other sync listeners.
		 */
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}

    /**
     * @brief 		パター購入情報を取得するメソッド
     * @return		パター購入情報
     */
    public int getPutterFunctionPurchaseInfo(String googleId) throws DBAccessFatalException {
        Cursor cursor = null;
        // -1 is returned when no purchase row exists for the id. Only the first matching row is
        // read.
        int result    = -1;

        try {
            String columns[]      = {"PUTTER_FUNCTION"};
            String args[]         = {googleId};
            String selection      = "GOOGLE_ID = ?";
            cursor                = mDB.query("PURCHASE_INFO_TABLE",
                                              columns,
                                              selection,
                                              args,
                                              null,
                                              null,
                                              null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(cursor.getColumnIndex("PUTTER_FUNCTION"));
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * @brief 		測定単位を設定するメソッド
     */
    public void setMeaDispUnit(String googleId,
                               int dispUnit) throws DBAccessFatalException, DBAccessException {
        try {
            beginTransaction();

            // Storing 0 makes getMeaDispUnit fall back to the profile's DISP_UNIT. Other values
            // are used as given.
            execUpdateMeaDispUnit(googleId,
                                  dispUnit);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * @brief 		パター購入情報を更新するメソッド
     */
    public void setPutterFunctionPurchaseInfo(String googleId,
                                              String googleMailId,
                                              int putterFunction) throws
                                                                   DBAccessFatalException,
                                                                   DBAccessException {
        try {
            beginTransaction();

            // Updates an existing purchase row only. When no row exists for the id, zero rows
            // change and no error is raised, so registerPutterFunctionPurchaseInfo must have
            // inserted the row first.
            execUpdatePutterFunctionPurchaseInfo(googleId,
                                                 googleMailId,
                                                 putterFunction);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * @brief 		検索フィルターを取得するメソッド
     * @return		検索フィルター
     */
    public PuttingFilterInfo getPuttingFilter(String googleId) throws DBAccessFatalException {
        // Without a profile row, the result is a fresh PuttingFilterInfo with its constructor
        // defaults rather than null.
        PuttingFilterInfo ret = new PuttingFilterInfo();
        Cursor cursor         = null;

        try {
            String columns[] = {
                "PUT_BOOKMARK_FLAG", "PUT_RATING", "PUT_PUTTER_TYPE",
                "PUT_TARGET_RUN", "PUT_GREEN_SPEED", "PUT_FROM_MEASURED_AT",
                "PUT_TO_MEASURED_AT", "PUT_DISP_UNIT"
            };

            String args[]    = {googleId};
            String selection = "USER_ID = ?";
            cursor           = mDB.query("USER_PROFILE_TABLE",
                                         columns,
                                         selection,
                                         args,
                                         null,
                                         null,
                                         null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                ret.setBookmarkFlag(FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("PUT_BOOKMARK_FLAG"))));
                ret.setRating(cursor.getInt(cursor.getColumnIndex("PUT_RATING")));
                String tmpStr = cursor.getString(cursor.getColumnIndex("PUT_PUTTER_TYPE"));
                // PUT_PUTTER_TYPE holds head-shaft pairs, each followed by a comma, as
                // execUpdatePuttingFilterInfo writes them. For "2-1,3-0," split drops the empty
                // tail and yields two entries, (2,1) and (3,0). An empty or null column leaves the
                // filter's type list as the constructor set it.
                if (tmpStr != null && !"".equals(tmpStr)) {
                    String[] strPutterTypes       = tmpStr.split(",");
                    List<PutterTypeInfo> pTypeArr = new ArrayList<PutterTypeInfo>();
                    for (int i = 0; i < strPutterTypes.length; i++) {
                        PutterTypeInfo tmpInfo = new PutterTypeInfo();
                        String[] strPutterType = strPutterTypes[i].split("-");
                        // Each pair must hold two integers separated by one hyphen. The first
                        // integer becomes the head shape and the second the shaft mount position.
                        tmpInfo.setHeadShape(Integer.valueOf(strPutterType[0]));
                        tmpInfo.setShaftMountPosition(Integer.valueOf(strPutterType[1]));
                        pTypeArr.add(tmpInfo);
                    }
                    ret.setPutterTypeInfo(pTypeArr);
                }
                ret.setTargetRun(cursor.getFloat(cursor.getColumnIndex("PUT_TARGET_RUN")));
                ret.setGreenSpeed(cursor.getInt(cursor.getColumnIndex("PUT_GREEN_SPEED")));
                ret.setFromMeasuredAt(FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("PUT_FROM_MEASURED_AT"))));
                ret.setToMeasuredAt(FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("PUT_TO_MEASURED_AT"))));
                ret.setDispUnit(cursor.getInt(cursor.getColumnIndex("PUT_DISP_UNIT")));
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * @brief 		検索フィルターを設定するメソッド
     */
    public void setPuttingFilter(String googleId,
                                 PuttingFilterInfo puttingFilterInfo) throws DBAccessFatalException, DBAccessException {
        try {
            beginTransaction();

            // Overwrites every PUT_* column of the profile. Fields left at their defaults in the
            // argument therefore replace the saved filter values rather than keeping them.
            execUpdatePuttingFilterInfo(googleId,
                                        puttingFilterInfo);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * 同期完了メッセージ表示日の日付を取得
     *
     * @param googleId
     * @return
     * @throws DBAccessFatalException
     */
    public Date getSyncMessageShowDate(final String googleId) throws DBAccessFatalException {
        // Returns null when the user has no profile row. Otherwise it returns whatever
        // FormatterUtil.convertDBStr2Date makes of the stored text.
        net.sqlcipher.Cursor cursor = null;
        Date targetDate             = null;

        try {
            String[] columns  = {"SYNC_MESSAGE_SHOW_DATE"};
            String[] args     = {googleId};
            String where      = "USER_ID = ?";
            cursor            = mDB.query("USER_PROFILE_TABLE",
                                          columns,
                                          where,
                                          args,
                                          null,
                                          null,
                                          null);

            cursor.moveToFirst();
            // Only the first matching profile row is consulted.
            if(!cursor.isAfterLast()) {
                targetDate = FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("SYNC_MESSAGE_SHOW_DATE")));
            }
        } catch(SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return targetDate;
    }

    /**
     * 同期完了メッセージ表示日の日付を設定
     *
     * @param googleId
     * @param date
     * @throws DBAccessFatalException
     * @throws DBAccessException
     */
    public void setSyncMessageShowDate(final String googleId,
                                       final Date date) throws DBAccessFatalException, DBAccessException {
        // Updates one column on the profile row, so a user with no profile row is left unchanged
        // and no error is raised.
        try {
            beginTransaction();

            // 同期完了メッセージ表示日の日付更新
            execUpdateSyncMessageShowDate(googleId, date);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * ストラップ紛失防止メッセージ表示日の日付を取得
     *
     * @param googleId
     * @return
     * @throws DBAccessFatalException
     */
    public Date getStrapMessageShowDate(final String googleId) throws DBAccessFatalException {
        // Same read pattern as getSyncMessageShowDate, but for the strap-message column of the
        // profile.
        net.sqlcipher.Cursor cursor = null;
        Date targetDate             = null;

        try {
            String[] columns  = {"STRAP_MESSAGE_SHOW_DATE"};
            String[] args     = {googleId};
            String where      = "USER_ID = ?";
            cursor            = mDB.query("USER_PROFILE_TABLE",
                                          columns,
                                          where,
                                          args,
                                          null,
                                          null,
                                          null);

            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                targetDate = FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("STRAP_MESSAGE_SHOW_DATE")));
            }
        } catch(SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return targetDate;
    }

    /**
     * ストラップ紛失防止メッセージ表示日の日付を設定
     *
     * @param googleId
     * @param date
     * @throws DBAccessFatalException
     * @throws DBAccessException
     */
    public void setStrapMessageShowDate(final String googleId,
                                        final Date date) throws DBAccessFatalException, DBAccessException {
        // Updates one column on the profile row; no profile row means nothing changes.
        try {
            beginTransaction();

            // ストラップ紛失防止メッセージ表示日の日付更新
            execUpdateStrapMessageShowDate(googleId, date);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * パターの登録
     *
     * @param googleId
     * @param putterInfo
     * @return
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public int registerPutterInfo(String googleId,
                                  PutterInfo putterInfo) throws DBAccessException, DBAccessFatalException {
        // -1 stays as the result only if the insert step throws, in which case the exception
        // propagates and nothing is returned.
        int ret = -1;

        this.beginTransaction();
        try {
            // execRegisterPutterInfo assigns the putter number as one more than the current
            // maximum for the user, so the value in putterInfo is ignored.
            ret = execRegisterPutterInfo(googleId, putterInfo);

            // パターセットのコンテンツのdirtyは2
            execUpdatePutterSetInfo(googleId,
                                              null,
                                              new Date(),
                                              2);

            // The putter set row was stamped dirty 2 with the current time in the same
            // transaction. The next syncPutterSet uploads the set unless the server holds a copy
            // updated later.
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
        }

        return ret;
    }

    /**
     * パターの更新
     *
     * @param googleId
     * @param putterInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void updatePutterInfo(String googleId,
                                 PutterInfo putterInfo) throws DBAccessException, DBAccessFatalException {
        // The update is keyed on user id and PUTTER_NUMBER. If no putter has that number, no row
        // changes, but the putter set is still stamped dirty 2 and the transaction commits.
        this.beginTransaction();

        try{
            ContentValues values = new ContentValues();

            values.put("USER_ID",                   googleId);
            values.put("HEAD_SHAPE",                putterInfo.getHeadShape());
            values.put("SHAFT_MOUNT_POSITION",      putterInfo.getShaftMountPosition());
            values.put("PUTTER_NAME",               putterInfo.getPutterName());
            values.put("PUTTER_LENGTH",             putterInfo.getPutterLength());
            values.put("GRIP_LENGTH",               putterInfo.getGripLength());
            values.put("LOFT_ANGLE",                putterInfo.getLoftAngle());
            values.put("LIE_ANGLE",                 putterInfo.getLieAngle());
            values.put("SHAFT_TYPE",                putterInfo.getShaftType());
            values.put("HEAD_MATERIAL",             putterInfo.getHeadMaterial());
            values.put("MAKER_ID",                  putterInfo.getMakerId());

            // PUTTER_NUMBER is only the key here; renumbering happens only in deletePutterInfo.
            String whereArgs[]  = {googleId, String.valueOf(putterInfo.getPutterNumber())};
            mDB.update("PUTTER_TABLE", values, "USER_ID = ? AND PUTTER_NUMBER = ?", whereArgs);

            // パターセットのコンテンツのdirtyは2
            execUpdatePutterSetInfo(googleId,
                                              null,
                                              new Date(),
                                              2);

            this.setTransactionSuccessful();
        } catch (SQLiteException e) {
            this.errorHandlingAndThrow(e);
        } finally {
            this.endTransaction();
        }
    }

    /**
     * パターの削除
     *
     * @param googleId
     * @param putterNumber
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void deletePutterInfo(String googleId,
                                 int putterNumber) throws DBAccessException, DBAccessFatalException {
        // Deletes one putter, closes the gap in numbering and fixes the measuring putter, all in
        // one transaction. For example, with putters 1 to 4, deleting 2 moves 3 to 2 and 4 to 3. A
        // stored measuring number of 2 then becomes the first remaining putter, 4 becomes 3, and 1
        // stays 1.
        this.beginTransaction();

        try{
            // 指定パターの削除
            String args[] = {
                googleId,
                String.valueOf(putterNumber)
            };
            // The putter set is stamped changed right after the delete, so the removal reaches the
            // server on the next syncPutterSet.
            mDB.delete("PUTTER_TABLE",
                       "USER_ID = ? AND PUTTER_NUMBER = ?",
                       args);

            // パターセットのコンテンツのdirtyは2
            execUpdatePutterSetInfo(googleId,
                                    null,
                                    new Date(),
                                    2);

            // 指定パターより大きいパター番号を取得
            Cursor cursor          = null;
            // The numbers above the deleted one are read into a list in ascending order, and the
            // cursor is closed before any update runs.
            List<Integer> aftPuttNo = new ArrayList<Integer>();

            try{
                String columns[]    = {"PUTTER_NUMBER"};
                String whereArgs[]  = {googleId, String.valueOf(putterNumber)};
                cursor              = mDB.query("PUTTER_TABLE",
                                                columns,
                                                "USER_ID = ? AND PUTTER_NUMBER > ?",
                                                whereArgs,
                                                null,
                                                null,
                                                "PUTTER_NUMBER");

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int preNo = cursor.getInt(cursor.getColumnIndex("PUTTER_NUMBER"));
                    aftPuttNo.add(Integer.valueOf(preNo));
                    cursor.moveToNext();
                }
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            // 取得したパター番号を1引く
            for (int aftNo : aftPuttNo) {
                ContentValues values = new ContentValues();

                // Ascending order guarantees that each target number is already free. With 3 and 4
                // shifting down, 3 takes the gap at 2 before 4 takes 3, so no two rows ever share
                // a number.
                values.put("PUTTER_NUMBER", aftNo - 1);
                String whereArgs[]   = {googleId, String.valueOf(aftNo)};
                mDB.update("PUTTER_TABLE",
                           values,
                           "USER_ID = ? AND PUTTER_NUMBER = ?",
                           whereArgs);
            }

            // 対象のgoogleIdで測定時に使用するパター番号を取得して、
            // 削除したパター番号が測定用パター番号より小さい場合は測定用パター番号から1を引く
            if(putterNumber == this.getMeaPutterNumber(googleId)) {
                // 残っているパターの先頭のパター番号を測定用にする
                List<PutterInfo> putterArr = this.getPutterInfoList(googleId);
                // The measuring number equalled the deleted one, so the lowest remaining putter is
                // chosen after renumbering, or -1 when none remain.
                int newPuttNo              = (putterArr.size() == 0) ? -1 : putterArr.get(0).getPutterNumber();
                execUpdateMeaPutterNumber(googleId,
                                          newPuttNo);
            } else if(putterNumber < this.getMeaPutterNumber(googleId)){
                // The measuring putter sat above the deleted one and moved down by one during
                // renumbering, so its stored number is decremented to follow it.
                int newPuttNo = this.getMeaPutterNumber(googleId) - 1;
                execUpdateMeaPutterNumber(googleId,
                                          newPuttNo);
            }

            this.setTransactionSuccessful();
        } catch (SQLiteException e) {
            this.errorHandlingAndThrow(e);
        } finally {
            this.endTransaction();
        }
    }

    /**
     * パターセット情報を取得する
     *
     * @param googleId
     * @return
     * @throws DBAccessFatalException
     */
    public PutterSetInfo getPutterSetInfo(String googleId) throws DBAccessFatalException {
        // Null is returned when the user has no putter-set row; execSyncPutterSet relies on that
        // null to detect a missing local set.
        PutterSetInfo putterSetInfo = null;
        Cursor cursor               = null;

        try {
            String columns[]      = {
                "ETAG", "DIRTY_FLAG", "UPDATED_AT"
            };
            String args[]         = {googleId};
            String selection      = "USER_ID = ?";
            cursor                = mDB.query("PUTTER_SET_TABLE",
                                              columns,
                                              selection,
                                              args,
                                              null,
                                              null,
                                              null);

            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                putterSetInfo = new PutterSetInfo();
                // 格納処理
                putterSetInfo.setEtag(cursor.getString(cursor.getColumnIndex("ETAG")));
                putterSetInfo.setDirtyFlag(cursor.getInt(cursor.getColumnIndex("DIRTY_FLAG")));
                putterSetInfo.setUpdatedAt(FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("UPDATED_AT"))));

                // The putters are attached in PUTTER_NUMBER order. The etag is left exactly as
                // stored, which execSyncPutterSet needs for comparing against the server.
                List<PutterInfo> putterArr = this.getPutterInfoList(googleId);
                putterSetInfo.setPutterset(putterArr);
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return putterSetInfo;
    }

    /**
     * 利用可能なパターの設定数を取得する
     *
     * @return
     * @throws DBAccessFatalException
     */
    public int getRegisteredPutterCount(String googleId) throws DBAccessFatalException {
        Cursor cursor = null;
        int ret = -1;

        try {
            String columns[]      = {"PUTTER_NUMBER"};
            String args[]         = {googleId};
            String selection      = "USER_ID = ?";
            cursor                = mDB.query("PUTTER_TABLE",
                                              columns,
                                              selection,
                                              args,
                                              null,
                                              null,
                                              null);
            // The count is the cursor size. -1 is never returned, because a query failure throws
            // instead.
            ret                   = cursor.getCount();
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * パターセットを同期するメソッド
     * @param googleId
     * @param putterSetTaskListener
     */
    public void syncPutterSet(final String googleId,
                              final SyncPutterSetTaskListener putterSetTaskListener) {
        // Starts SyncPutterSetTask. The sync reads the stored token and returns without server
        // contact when the user has none.
        final SyncPutterSetTask putterSetTask = new SyncPutterSetTask();
        putterSetTask.setListener(putterSetTaskListener);
        putterSetTask.execute(googleId);
    }

    public interface SyncPutterSetTaskListener {
        /**
         * Callbacks for SyncPutterSetTask, delivered on the UI thread from onPostExecute.
         */
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * 対象の母集合の測定情報の件数を取得する
     *
     * @param googleId
     * @param putterDto
     * @return
     * @throws DBAccessFatalException
     */
    public int getMeasurementPuttingCount(final String googleId,
                                          final float targetRun,
                                          final int greenSpeed,
                                          final PutterInfo putterDto,
                                          final int dispUnit,
                                          final Date measuredAtFrom,
                                          final Date measuredAtTo) throws DBAccessFatalException {
        // Counts rows in the short-lived PUTTING_MEASUREMENT_TABLE whose measuring conditions
        // match exactly. initializeDB purges rows older than seven days, so the count covers at
        // most that window.
        Cursor cursor = null;
        int ret       = -1;

        try {
            String[] columns         = {"ID"};
            StringBuilder sbWhere    = new StringBuilder();
            List <String> argsList   = new ArrayList <String>();

            // Thirteen fixed conditions. The argsList entries below must follow the same order as
            // these placeholders, or the values bind to the wrong columns.
            sbWhere.append("USER_ID = ? AND MEA_TARGET_RUN = ? AND MEA_GREEN_SPEED = ? AND MEA_PUTTER_HEAD_SHAPE = ? AND MEA_PUTTER_SHAFT_MOUNT_POSITION = ?" +
                           " AND MEA_PUTTER_LENGTH = ? AND MEA_PUTTER_GRIP_LENGTH = ? AND MEA_PUTTER_LOFT_ANGLE = ? AND MEA_PUTTER_LIE_ANGLE = ?" +
                           " AND MEA_PUTTER_SHAFT_TYPE = ? AND MEA_PUTTER_HEAD_MATERIAL = ? AND MEA_PUTTER_MAKER_ID = ? AND MEA_DISP_UNIT = ?");

            argsList.add(googleId);
            // Values are compared as text, built with the same String.valueOf/Float.toString forms
            // that execRegisterPuttingMeasurementInfo stores. A target run of 3.0f therefore
            // becomes "3.0" on both sides and matches.
            argsList.add(String.valueOf(targetRun));
            argsList.add(String.valueOf(greenSpeed));
            argsList.add(String.valueOf(putterDto.getHeadShape()));
            argsList.add(String.valueOf(putterDto.getShaftMountPosition()));
            argsList.add(String.valueOf(putterDto.getPutterLength()));
            argsList.add(String.valueOf(putterDto.getGripLength()));
            argsList.add(String.valueOf(putterDto.getLoftAngle()));
            argsList.add(String.valueOf(putterDto.getLieAngle()));
            argsList.add(String.valueOf(putterDto.getShaftType()));
            argsList.add(String.valueOf(putterDto.getHeadMaterial()));
            argsList.add(String.valueOf(putterDto.getMakerId()));
            argsList.add(String.valueOf(dispUnit));
            // A null putter name adds no condition, so putters that differ only by name are then
            // counted together.
            if(putterDto.getPutterName() != null) {
                sbWhere.append(" AND MEA_PUTTER_NAME = ?");
                argsList.add(putterDto.getPutterName());
            }

            // The date bounds are inclusive at both ends, and each one is added only when it is
            // non-null.
            if(measuredAtFrom != null) {
                sbWhere.append(" AND MEASURED_AT >= ?");
                argsList.add(FormatterUtil.convertDate2DBStr(measuredAtFrom));
            }
            if(measuredAtTo != null) {
                sbWhere.append(" AND MEASURED_AT <= ?");
                argsList.add(FormatterUtil.convertDate2DBStr(measuredAtTo));
            }

            String where = sbWhere.toString();
            String args[] = (String[])argsList.toArray(new String[0]);

            cursor  = mDB.query("PUTTING_MEASUREMENT_TABLE",
                                columns,
                                where,
                                args,
                                null,
                                null,
                                null);

            ret = cursor.getCount();
        } catch(SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * PuttingInfoを登録する
     */
    public int registerPuttingInfo(String googleId,
                                   PuttingInfo puttingInfo) throws DBAccessException, DBAccessFatalException {
        int ret = -1;

        // The dirty flag is forced to 1 so that the next syncPutting uploads this putting in full
        // with its raw data. The measurement row is added in the same transaction, which keeps the
        // two tables consistent.
        this.beginTransaction();
        try {
            // dirtyは1に無理やりする
            puttingInfo.setDirtyFlag(1);

            // PuttingInfo登録
            ret = execRegisterPuttingInfo(googleId, puttingInfo);

            // 測定対象の可視化のために登録処理
            execRegisterPuttingMeasurementInfo(googleId,
                                               puttingInfo.getEvaluation().getTargetRun(),
                                               puttingInfo.getEvaluation().getGreenSpeed(),
                                               puttingInfo.getPutter(),
                                               puttingInfo.getEvaluation().getDispUnit(),
                                               puttingInfo.getMeasuredAt());

            // The returned value is the SWING_ID produced by the insert. The insert may also have
            // trimmed the oldest puttings beyond 300 inside this transaction.
            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
        }
        return ret;
    }

    /**
     * 評価情報を変更するメソッド
     *
     * @param swingId
     * @param puttingEvaluationInfo
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void updateEvaluationInfoByPuttingInfo(int swingId,
                                                  PuttingEvaluationInfo puttingEvaluationInfo) throws DBAccessException, DBAccessFatalException {
        // Updates the evaluation columns and then adjusts the dirty flag.
        // getPuttingInfoOfAllTarget reads the row whatever its flag, so evaluations of logically
        // deleted rows can still be edited.
        this.beginTransaction();
        try {
            // 評価情報の格納
            execUpdateEvaluationInfoByPuttingInfo(swingId,
                                                  puttingEvaluationInfo);

            // 新規登録(dirty=1)以外はdirtyを2にする
            PuttingInfo puttingInfo = this.getPuttingInfoOfAllTarget(swingId);
            // A new row (1) keeps its flag so that it is still uploaded in full. Any other state
            // becomes 2, so the next sync sends the edit.
            if(puttingInfo.getDirtyFlag() != 1) {
                String whereClause = "SWING_ID = ?";
                String whereArgs[] = {String.valueOf(swingId)};
                execUpdatePuttingInfo(whereClause,
                                      whereArgs,
                                      null,
                                      2);
            }

            this.setTransactionSuccessful();
        } finally {
            this.endTransaction();
        }
    }

    /**
     * PuttingInfoを物理削除する
     * @param swingId
     * @throws DBAccessException
     * @throws DBAccessFatalException
     */
    public void deletePuttingInfo(int swingId) throws DBAccessFatalException, DBAccessException {
        // Physical delete of the putting row and its raw data, with no dirty-flag step, so the
        // server is not told about it.
        this.beginTransaction();
        try {
            String whereClause = "SWING_ID = ?";
            String whereArgs[] = {String.valueOf(swingId)};

            // The private overload collects the matching swing ids first and then deletes raw data
            // and row for each.
            this.deletePuttingInfo(whereClause, whereArgs);

            this.setTransactionSuccessful();
        }catch(SQLiteException e) {
            this.errorHandlingAndThrow(e);
        } finally {
            this.endTransaction();
        }
    }

    /**
     * Raw data is always dropped first. After that, a never-uploaded row is removed completely,
     * and any other row is kept but marked deleted.
     */
    public void logicalDeletePuttingInfo(int swingId) throws DBAccessFatalException, DBAccessException {
        this.beginTransaction();
        try {
            // 生データのみ削除
            this.execDeletePuttingRawData(swingId);

            // 現在のdirtyを取得
            String whereArgs[] = {String.valueOf(swingId)};

            // The lookup ignores dirty flags, so a row already marked 3 takes the else branch and
            // is simply marked 3 again.
            PuttingInfo puttingInfo = this.getPuttingInfoOfAllTarget(swingId);
            // A row still at 1 has no server copy, so deleting it locally loses nothing.
            if(puttingInfo.getDirtyFlag() == 1) {
                String whereClause = "SWING_ID = ?";

                this.deletePuttingInfo(whereClause, whereArgs);
            } else {
                String whereClause = "SWING_ID = ?";

                // Flag 3 hides the row from getPuttingInfo, getPuttingInfoList and
                // getRegisteredPuttingCount. execSyncServerToLocal keeps it at 3 while the server
                // still lists its ID.
                ContentValues cv     = new ContentValues();
                cv.put("DIRTY_FLAG", 3);

                mDB.update("PUTTING_TABLE",
                           cv,
                           whereClause,
                           whereArgs);
            }

            this.setTransactionSuccessful();
        }catch(SQLiteException e) {
            this.errorHandlingAndThrow(e);
        } finally {
            this.endTransaction();
        }
    }

	/**
	 * Builds the library list: non-deleted puttings that match the filter, newest first, grouped
	 * into one PuttingLibraryViewInfo per calendar day. Rating, target run and green speed use -1
	 * for "all"; bookmark applies only when true; dates apply only when set.
	 */
	public List<PuttingLibraryViewInfo> getPuttingInfoList(String userId, PuttingFilterInfo puttingFilterInfo) throws DBAccessFatalException {

			List<PuttingLibraryViewInfo> puttingLibraryViewInfoList = new ArrayList<PuttingLibraryViewInfo>();

			Cursor cursor = null;

			try {

				// Only the fields shown in the library list are fetched; full records come from
				// getPuttingInfo.
				String[] colums = {
					"SWING_ID",
					"MEASURED_AT",
					"IMPACT_FACE_ANGLE",
					"HORIZONTAL_HIT_POINT",
					"IMPACT_HEAD_SPEED",
					"DELTA_LOFT_ANGLE",
					"BOOKMARK_FLAG",
					"TOTAL_PERFORMANCE_SCORE",
					"RATING",
					"USER_COMMENT"
				};

				// The WHERE clause and its arguments grow together, and each condition appended
				// below adds its arguments in placeholder order.
				StringBuilder selectionStringBuilder = new StringBuilder();
				List<String> selectionArgs = new ArrayList<String>();

				selectionStringBuilder.append("USER_ID = ?");
				// Flag 3 marks logically deleted rows, which the library never shows.
				selectionStringBuilder.append(" AND DIRTY_FLAG != ?");
				selectionArgs.add(userId);
				selectionArgs.add(Integer.toString(3));

				// ブックマークはONの場合のみ追加
				if(puttingFilterInfo.isBookmarkFlag()) {
					// A false bookmark flag adds no condition, so it means "any" rather than
					// "unbookmarked only".
					selectionStringBuilder.append(" AND BOOKMARK_FLAG = ?");
					selectionArgs.add(Integer.toString(FormatterUtil.convertBool2Int(puttingFilterInfo.isBookmarkFlag())));
				}

				// 評価は「全て」以外の場合は追加
				if(puttingFilterInfo.getRating() != -1) {
					selectionStringBuilder.append(" AND RATING = ?");
					selectionArgs.add(Integer.toString(puttingFilterInfo.getRating()));
				}

				// パターの種類選択
				if(puttingFilterInfo.getPutterTypeInfo() != null && puttingFilterInfo.getPutterTypeInfo().size() > 0) {
					// Putter types are ORed inside one parenthesised group. For the types (2,1)
					// and (3,0), this appends AND ( (HEAD_SHAPE = 2 AND SHAFT_MOUNT_POSITION = 1)
					// OR (HEAD_SHAPE = 3 AND SHAFT_MOUNT_POSITION = 0) ).
					selectionStringBuilder.append(" AND ( ");
					Iterator<PutterTypeInfo> puttTypeInfoIterator = puttingFilterInfo.getPutterTypeInfo().iterator();
					for(;;) {
						// The size check above guarantees that the first next() succeeds. Each
						// later pass runs only after hasNext returned true.
						PutterTypeInfo putterTypeInfo = puttTypeInfoIterator.next();
						selectionStringBuilder.append(" ( HEAD_SHAPE = ? AND SHAFT_MOUNT_POSITION = ? ) ");
						selectionArgs.add(Integer.toString(putterTypeInfo.getHeadShape()));
						selectionArgs.add(Integer.toString(putterTypeInfo.getShaftMountPosition()));
						if(puttTypeInfoIterator.hasNext()) {
							selectionStringBuilder.append(" OR ");
							continue;
						}
						else {
							break;
						}
					}
					selectionStringBuilder.append(" ) ");
				}

				// 着地目安は「全て」以外の場合は追加
				if(puttingFilterInfo.getTargetRun() != -1) {
					// Target run is matched together with the filter's display unit, so a stored
					// value counts only when it was recorded in that unit.
					selectionStringBuilder.append(" AND TARGET_RUN = ?");
					selectionStringBuilder.append(" AND DISP_UNIT = ?");
					selectionArgs.add(Float.toString(puttingFilterInfo.getTargetRun()));
					selectionArgs.add(Integer.toString(puttingFilterInfo.getDispUnit()));
				}

				// グリーンの速さは「全て」以外の場合は追加
				if(puttingFilterInfo.getGreenSpeed() != -1) {
					selectionStringBuilder.append(" AND GREEN_SPEED = ?");
					selectionArgs.add(Integer.toString(puttingFilterInfo.getGreenSpeed()));
				}

				// 測定日時（From）は設定されている場合のみ追加
				if(puttingFilterInfo.getFromMeasuredAt() != null) {
					// Both date bounds are inclusive and compared on the stored text form produced
					// by convertDate2DBStr.
					selectionStringBuilder.append(" AND MEASURED_AT >= ?");
					selectionArgs.add(FormatterUtil.convertDate2DBStr(puttingFilterInfo.getFromMeasuredAt()));
				}

				// 測定日時（To）は設定されている場合のみ追加
				if(puttingFilterInfo.getToMeasuredAt() != null) {
					selectionStringBuilder.append(" AND MEASURED_AT <= ?");
					selectionArgs.add(FormatterUtil.convertDate2DBStr(puttingFilterInfo.getToMeasuredAt()));
				}

				String selectionString = selectionStringBuilder.toString();

				// MEASURED_AT DESC ordering is what makes the day grouping below work: all rows of
				// one day arrive next to each other.
				cursor = mDB.query(
					"PUTTING_TABLE",
					colums,
					selectionString,
					selectionArgs.toArray(new String[] {}),
					null,
					null,
					"MEASURED_AT DESC"
				);
				cursor.moveToFirst();

				List<PuttingListItem> puttingList = new ArrayList<PuttingListItem>();
				PuttingLibraryViewInfo puttingLibraryViewInfo = null;
				// Formatting to yyyyMMdd and parsing back drops the time of day, which leaves
				// local midnight as the grouping key for each row.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

				while(!cursor.isAfterLast()) {

					PuttingListItem puttingListItem = new PuttingListItem();
					puttingListItem.setSwingId(cursor.getInt(cursor.getColumnIndex("SWING_ID")));
					puttingListItem.setImpactFaceAngle(cursor.getFloat(cursor.getColumnIndex("IMPACT_FACE_ANGLE")));
					puttingListItem.setHorizontalHitPoint(cursor.getFloat(cursor.getColumnIndex("HORIZONTAL_HIT_POINT")));
					puttingListItem.setImpactHeadSpeed(cursor.getFloat(cursor.getColumnIndex("IMPACT_HEAD_SPEED")));
					puttingListItem.setDeltaLoftAngle(cursor.getFloat(cursor.getColumnIndex("DELTA_LOFT_ANGLE")));
					puttingListItem.setBookmarkFlag(
							FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("BOOKMARK_FLAG"))));
					puttingListItem.setTotalPerformanceScore(cursor.getInt(cursor.getColumnIndex("TOTAL_PERFORMANCE_SCORE")));
					puttingListItem.setRating(cursor.getInt(cursor.getColumnIndex("RATING")));
					puttingListItem.setComment(cursor.getString(cursor.getColumnIndex("USER_COMMENT")));

					Date measuredAt = FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("MEASURED_AT")));
					puttingListItem.setMeasuredAt(measuredAt);

					// Parsing a string this same formatter just produced cannot fail, so the
					// ParseException branch is left empty.
					String dateStr = sdf.format(measuredAt);
					Date targetDate = null;
					try {
						targetDate = sdf.parse(dateStr);
					}
					catch (ParseException e) {
						// ここにはこない
					}

					// A key that differs from the current group's date closes that group and opens
					// a new one. For example, two swings on day A followed by one on day B give
					// the groups [A: 2 items] and [B: 1 item].
					if(puttingLibraryViewInfo != null) {
						if(puttingLibraryViewInfo.getMeasuredAt().compareTo(targetDate) != 0) {
							puttingLibraryViewInfo.setMeasuredAt(puttingLibraryViewInfo.getMeasuredAt());
							puttingLibraryViewInfo.setPuttingList(puttingList);
							puttingLibraryViewInfoList.add(puttingLibraryViewInfo);

							puttingList = new ArrayList<PuttingListItem>();
							puttingLibraryViewInfo = new PuttingLibraryViewInfo();
							puttingLibraryViewInfo.setMeasuredAt(targetDate);
						}
					}
					else {
						// The first row starts the first group; puttingList is still the empty
						// list created before the loop.
						puttingLibraryViewInfo = new PuttingLibraryViewInfo();
						puttingLibraryViewInfo.setMeasuredAt(targetDate);
					}

					puttingList.add(puttingListItem);

					cursor.moveToNext();
				}

				// ループ内で、次のSwingDateが一致しないときに作成するマネージャーを、
				// 末尾は一致しないため、ここで作成する
				if(puttingLibraryViewInfo == null) {
					// The last group is added after the loop. With no matching rows at all, one
					// group with no date and an empty list is still returned, so the result list
					// is never empty.
					puttingLibraryViewInfo = new PuttingLibraryViewInfo();
				}
				puttingLibraryViewInfo.setMeasuredAt(puttingLibraryViewInfo.getMeasuredAt());
				puttingLibraryViewInfo.setPuttingList(puttingList);
				puttingLibraryViewInfoList.add(puttingLibraryViewInfo);
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
			finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				}
				catch (SQLiteException exception) {
					throw new DBAccessFatalException(exception);
				}
			}

		return puttingLibraryViewInfoList;
	}

	/**
	 * Full record by local swing id, or null when the row is missing or logically deleted (3).
	 */
	public PuttingInfo getPuttingInfo(int swingId) throws DBAccessFatalException {
		return execGetPuttingInfo(
			"SWING_ID = ? AND DIRTY_FLAG != ?",
			new String[] { Integer.toString(swingId), Integer.toString(3) }
		);
	}

	/**
	 * Does not filter on the dirty flag, so logically deleted rows still resolve to their owner.
	 * Returns null when there is no row.
	 */
	public String getUserIdFromSwingId(int swingId) throws DBAccessFatalException {
		String userId = null;
		Cursor cursor = null;
		try {
			String[] columns = {
				"USER_ID"
			};
			
			// Only the first matching row is read; SWING_ID is the local key, so at most one is
			// expected.
			cursor = mDB.query(
				"PUTTING_TABLE",
				columns,
				"SWING_ID = ?",
				new String[] { Integer.toString(swingId) },
				null,
				null,
				null
			);
			cursor.moveToFirst();

			if(!cursor.isAfterLast()) {
				userId = cursor.getString(cursor.getColumnIndex("USER_ID"));
			}
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}
		
		return userId;
	}
	
	/**
	 * Matches on the exact stored measured-at text, so the Date must convert to the identical
	 * string the row was saved with.
	 */
	public PuttingInfo getPuttingInfo(String userId, Date measuredAt) throws DBAccessFatalException {
		return execGetPuttingInfo(
			"USER_ID = ? AND MEASURED_AT = ? AND DIRTY_FLAG != ?",
			new String[] { userId, FormatterUtil.convertDate2DBStr(measuredAt), Integer.toString(3) }
		);
	}

	/**
	 * Counts rows waiting for upload: new (1) or changed (2). Logically deleted rows (3) are not
	 * included.
	 */
	public int getUnSyncPuttingCount(String userId) throws DBAccessFatalException {
		Cursor cursor = null;
		try {
			String[] columns = {
				"SWING_ID"
			};

			String[] selectionArgs = {
				userId,
				Integer.toString(1),
				Integer.toString(2)
			};
			
			// The == in the selection is SQLite's equality operator, equivalent to = in this
			// clause.
			cursor = mDB.query(
				"PUTTING_TABLE",
				columns,
				"USER_ID = ? AND (DIRTY_FLAG == ? OR DIRTY_FLAG == ?)",
				selectionArgs,
				null,
				null,
				null
			);
			
			return cursor.getCount();
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}
	}

	/**
	 * Counts every row not marked deleted, including rows not yet uploaded. This is the count that
	 * the 300-row cap in execRegisterPuttingInfo applies to.
	 */
	public int getRegisteredPuttingCount(String userId) throws DBAccessFatalException {
		Cursor cursor = null;
		try {
			String[] columns = {
				"SWING_ID"
			};

			String[] selectionArgs = {
				userId,
				Integer.toString(3),
			};
			
			// The count is taken from the cursor size, so every matching row is fetched once.
			cursor = mDB.query(
				"PUTTING_TABLE",
				columns,
				"USER_ID = ? AND DIRTY_FLAG != ?",
				selectionArgs,
				null,
				null,
				null
			);
			
			return cursor.getCount();
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}
	}


	public int registerPuttingRawData(
		int swingId,
		MeasurementInfo measurementInfo,
		byte[] rawData
	) throws DBAccessException, DBAccessFatalException {

		// Stores one raw sensor block in its own transaction. The swing id is written as a link,
		// but nothing checks that the PUTTING_TABLE row exists.
		beginTransaction();

		try {
			int insertCount = execRegisterPuttingRawData(swingId, measurementInfo, rawData);
			setTransactionSuccessful();
			return insertCount;
		}

		finally {
			endTransaction();
		}
	}

	/**
	 * Returns metadata for each raw block of the swing, without loading the blobs. The bytes come
	 * from getPuttingRawData by DATA_ID. No rows give an empty list.
	 */
	public List<MeasurementInfo> getPuttingRawDataInfoList(int swingId) throws DBAccessFatalException {
		List<MeasurementInfo> measurementInfoList = new ArrayList<MeasurementInfo>();

		Cursor cursor = null;

		try {
			String[] columns = {
				"DATA_ID",
				"SWING_DATA_TYPE",
				"DATA_TYPE",
				"GYRO_BIAS_X",
				"GYRO_BIAS_Y",
				"GYRO_BIAS_Z",
				"MODEL_NAME",
				"FIRMWARE_VERSION",
				"SERIAL_NO",
				"IMU_NAME"
			};

			String[] selectionArgs = {
				Integer.toString(swingId)
			};

			// RAW_DATA is deliberately left out of the column list, so listing blocks never loads
			// their binary content.
			cursor = mDB.query(
				"PUTTING_RAW_DATA_TABLE",
				columns,
				"SWING_ID = ?",
				selectionArgs,
				null,
				null,
				null
			);

			cursor.moveToFirst();

			while(!cursor.isAfterLast()) {

				MeasurementInfo measurementInfo = new MeasurementInfo();
				measurementInfo.setSwingDataType(cursor.getInt(cursor.getColumnIndex("SWING_DATA_TYPE")));
				
				MeasurementDataInfo measurementDataInfo = new MeasurementDataInfo();
				measurementDataInfo.setDataId(cursor.getString(cursor.getColumnIndex("DATA_ID")));
				measurementDataInfo.setDataType(cursor.getInt(cursor.getColumnIndex("DATA_TYPE")));
				measurementInfo.setMeasurementData(measurementDataInfo);

				MeasurementConditionInfo measurementConditionInfo = new MeasurementConditionInfo();
				measurementConditionInfo.setGyroBiasX(cursor.getFloat(cursor.getColumnIndex("GYRO_BIAS_X")));
				measurementConditionInfo.setGyroBiasY(cursor.getFloat(cursor.getColumnIndex("GYRO_BIAS_Y")));
				measurementConditionInfo.setGyroBiasZ(cursor.getFloat(cursor.getColumnIndex("GYRO_BIAS_Z")));
				measurementInfo.setMeasurementCondition(measurementConditionInfo);

				SensorInfo sensorInfo = new SensorInfo();
				sensorInfo.setModelName(cursor.getString(cursor.getColumnIndex("MODEL_NAME")));
				sensorInfo.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("FIRMWARE_VERSION")));
				sensorInfo.setSerialNo(cursor.getString(cursor.getColumnIndex("SERIAL_NO")));
				sensorInfo.setImuName(cursor.getString(cursor.getColumnIndex("IMU_NAME")));
				measurementInfo.setSensor(sensorInfo);

				measurementInfoList.add(measurementInfo);

				cursor.moveToNext();
			}
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}

		return measurementInfoList;
	}

	/**
	 * Loads one raw block's bytes by DATA_ID, or returns null when no row matches.
	 */
	public byte[] getPuttingRawData(String dataId) throws DBAccessFatalException {
		byte[] rawData = null;
		net.sqlcipher.Cursor cursor = null;

		try {
			String[] columns = {
				"RAW_DATA"
			};

			String[] selectionArgs = {
				dataId
			};
			cursor = mDB.query(
				"PUTTING_RAW_DATA_TABLE",
				columns,
				"DATA_ID = ?",
				selectionArgs,
				null,
				null,
				null
			);

			cursor.moveToFirst();

			if(!cursor.isAfterLast()) {
				// Only the first matching row is read.
				rawData = cursor.getBlob(cursor.getColumnIndex("RAW_DATA"));
			}
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}

		return rawData;
	}


	/**
	 * The string is passed to SyncPuttingTask as the user id. The sync first uploads local
	 * changes, then pulls server changes.
	 */
	public void syncPutting(String tokenId, SyncPuttingTaskListener listener) {
		SyncPuttingTask task = new SyncPuttingTask();
		task.setListener(listener);
		task.execute(tokenId);
		// Starting a second sync replaces this reference without cancelling the earlier task, so
		// cancelSyncPuttingInfo then reaches only the latest one.
		mSyncPuttingInfoTask = task;
	}

	/**
	 * cancel(true) may interrupt the worker. The task checks isCancelled between items, so an item
	 * already under way either completes or rolls back, and the listener receives onCancel instead
	 * of onSuccess.
	 */
	public void cancelSyncPuttingInfo() {
		if(mSyncPuttingInfoTask != null) {
			// Clearing the field after the call makes a second cancel a no-op.
			mSyncPuttingInfoTask.cancel(true);
			mSyncPuttingInfoTask = null;
		}
	}


	/**
	 * Starts CheckModifiedPageTask. An empty url gives a null date without any network call.
	 */
	public void checkModifiedPage(
			String url,
			Date lastModifiedDate,
			CheckModifiedPageTaskListener listener
	) {
		CheckModifiedPageTask task = new CheckModifiedPageTask();
		task.setListener(listener);
		task.execute(url, lastModifiedDate);
	}

	/**
	 * Read from USER_ACCOUNT_TABLE, unlike the sync and strap message dates, which live on the
	 * profile row. Returns null when the account row is missing.
	 */
	public Date getMigrationMessageShowDate(String userId) throws DBAccessFatalException {
		Date migrationMessageShowDate = null;
		net.sqlcipher.Cursor cursor = null;

		try {
			String[] columns = {
				"MIGRATION_MESSAGE_SHOW_DATE"
			};

			String[] selectionArgs = {
				userId
			};

			cursor = mDB.query(
				"USER_ACCOUNT_TABLE",
				columns,
				"USER_ID = ?",
				selectionArgs,
				null,
				null,
				null
			);

			cursor.moveToFirst();

			if (!cursor.isAfterLast()) {
				migrationMessageShowDate = FormatterUtil.convertDBStr2Date(
					cursor.getString(cursor.getColumnIndex("MIGRATION_MESSAGE_SHOW_DATE")));
			}
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}

		return migrationMessageShowDate;
	}

	/**
	 * Updates the account row in its own transaction. A user with no account row is left
	 * unchanged.
	 */
	public void setMigrationMessageShowDate(
		String userId,
		Date migrationMessageShowDate
	) throws DBAccessFatalException, DBAccessException {

		try {
			beginTransaction();
			execUpdateMigrationMessageShowDate(userId, migrationMessageShowDate);
			setTransactionSuccessful();
		}
		finally {
			endTransaction();
		}
	}
	/**
	 * Writes the date in the text form that getMigrationMessageShowDate parses back.
	 */
	private void execUpdateMigrationMessageShowDate(
			String userId,
			Date migrationMessageShowDate
	) throws DBAccessException, DBAccessFatalException {

		try {
			ContentValues userAccountValue = new ContentValues();

			String[] selectionArgs = {
				userId
			};

			userAccountValue.put(
				"MIGRATION_MESSAGE_SHOW_DATE",
				FormatterUtil.convertDate2DBStr(migrationMessageShowDate)
			);

			// update matches by user id only. Zero matching rows raise no error.
			mDB.update(
				"USER_ACCOUNT_TABLE",
				userAccountValue,
				"USER_ID = ?",
				selectionArgs
			);
		}
		catch (SQLiteException exception) {
			errorHandlingAndThrow(exception);
		}
	}

	/**
	 * Returns local SWING_IDs for the user. A dirtyFlag of -1 adds no flag condition and returns
	 * every row, so -1 cannot be used here to select rows actually marked -1.
	 */
	private List<Integer> getSwingIdList(String userId, int dirtyFlag) throws DBAccessFatalException {
		List<Integer> swingIdList = new ArrayList<Integer>();

		Cursor cursor = null;

		String[] columns = {
			"SWING_ID"
		};

		StringBuilder selectionBuilder = new StringBuilder();

		selectionBuilder.append("USER_ID = ? ");

		List<String> selectionArgsList = new ArrayList<String>();
		selectionArgsList.add(userId);

		// Only this condition depends on the argument; USER_ID is always filtered.
		if(dirtyFlag != -1) {
			selectionBuilder.append(" AND DIRTY_FLAG = ?");
			selectionArgsList.add(Integer.toString(dirtyFlag));
		}

		String selection = selectionBuilder.toString();
		String[] selectionArgs = selectionArgsList.toArray(new String[] {});

		try {
			cursor = mDB.query("PUTTING_TABLE", columns, selection, selectionArgs, null, null, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				swingIdList.add(cursor.getInt(cursor.getColumnIndex("SWING_ID")));
				cursor.moveToNext();
			}
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}

		return swingIdList;
	}

	/**
	 * Same filter rules as getSwingIdList, but returns the server-side ID column, which
	 * execSyncServerToLocal compares with ids from the server list.
	 */
	private List<String> getServerSwingIdList(String userId, int dirtyFlag) throws DBAccessFatalException {
		List<String> swingIdList = new ArrayList<String>();

		Cursor cursor = null;

		String[] columns = {
			"ID"
		};

		StringBuilder selectionBuilder = new StringBuilder();

		selectionBuilder.append("USER_ID = ? ");

		List<String> selectionArgsList = new ArrayList<String>();
		selectionArgsList.add(userId);

		// -1 again means "no flag condition"; execSyncServerToLocal passes 3 to collect logically
		// deleted rows.
		if(dirtyFlag != -1) {
			selectionBuilder.append(" AND DIRTY_FLAG = ?");
			selectionArgsList.add(Integer.toString(dirtyFlag));
		}

		String selection = selectionBuilder.toString();
		String[] selectionArgs = selectionArgsList.toArray(new String[] {});

		try {
			cursor = mDB.query("PUTTING_TABLE", columns, selection, selectionArgs, null, null, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				swingIdList.add(cursor.getString(cursor.getColumnIndex("ID")));
				cursor.moveToNext();
			}
		}
		catch (SQLiteException exception) {
			throw new DBAccessFatalException(exception);
		}
		finally {
			try {
				if(cursor != null) {
					cursor.close();
				}
			}
			catch (SQLiteException exception) {
				throw new DBAccessFatalException(exception);
			}
		}

		return swingIdList;
	}


	/**
	 * Inserts a profile row and then saves a default library filter that carries only the
	 * profile's display unit. It opens no transaction, so callers wrap it together with the
	 * default putter set.
	 */
	private void execRegisterProfileInfo(
			String userId, 
			ProfileInfo profileInfo
	) throws DBAccessException, DBAccessFatalException {

		try {
			ContentValues userProfileValue = new ContentValues();

			userProfileValue.put(
					"USER_ID",
					userId
			);

			userProfileValue.put(
					"NAME",
					profileInfo.getName()
			);

			userProfileValue.put(
					"HEIGHT",
					profileInfo.getHeight()
			);

			userProfileValue.put(
					"GOLF_SWING_TYPE",
					profileInfo.getGolfSwingType()
			);

			userProfileValue.put(
					"GOLF_AVARAGE_SCORE",
					profileInfo.getGolfAverageScore()
			);

			userProfileValue.put(
					"GOLF_PLAYER_TYPE",
					profileInfo.getGolfPlayerType()
			);

			userProfileValue.put(
					"COUNTRY",
					profileInfo.getCountry()
			);

			userProfileValue.put(
					"DISP_UNIT",
					profileInfo.getDispUnit()
			);

			userProfileValue.put(
				"PLAYER_ETAG",
				profileInfo.getEtag()
			);

			userProfileValue.put(
				"PLAYER_DIRTY_FLAG",
				profileInfo.getDirtyFlag()
			);

			// -1 means no measuring putter has been chosen yet; getMeaPutterNumber resolves it to
			// the first putter when read.
			userProfileValue.put(
					"MEA_PUTTER_NUMBER",
					-1
			);
			// The insert must come before the filter write, because execUpdatePuttingFilterInfo is
			// an update on this row and would match nothing without it.
			mDB.insert(
					"USER_PROFILE_TABLE",
					null,
					userProfileValue
			);

			// Every filter field except the display unit keeps the PuttingFilterInfo constructor
			// default.
			PuttingFilterInfo puttingFilterInfo = new PuttingFilterInfo();
			puttingFilterInfo.setDispUnit(profileInfo.getDispUnit());
			execUpdatePuttingFilterInfo(userId, puttingFilterInfo);
		}
		catch (SQLiteException exception) {
			errorHandlingAndThrow(exception);
		}
	}

	/**
	 * Checks on a worker thread when a page was last modified. Whatever ServerAccesser returns,
	 * possibly null, is passed to onCheckFinish on the UI thread. No exceptions are caught here.
	 */
	@SuppressWarnings("unused")
	private class CheckModifiedPageTask extends AsyncTask<Object, Integer, Date> {
		private CheckModifiedPageTaskListener mListener;

		private void setListener(CheckModifiedPageTaskListener listener) {
			mListener = listener;
		}

		@Override
		protected Date doInBackground(Object... params) {
			String url = (String) params[0];
			Date lastModifiedDate = (Date) params[1];
			
			Date modifiedDate = null;

			// An empty url skips the server call entirely and reports null.
			if(url.length() != 0) {
				ServerAccesser serverAccesser = new ServerAccesser(mContext);
				serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
				modifiedDate = serverAccesser.checkModifiedPage(url, lastModifiedDate);
			}
			return modifiedDate;
		}

		@Override
		protected void onPostExecute(Date modifiedDate) {
			// Runs on the UI thread after doInBackground returns.
			mListener.onCheckFinish(modifiedDate);
		}

	}

	public interface CheckModifiedPageTaskListener {

		/**
		 * Receives the modification date from the server check, or null when the url was empty or
		 * the check produced none.
		 */
		void onCheckFinish(Date modifiedDate);
	}

	public interface SyncPuttingTaskListener {
		/**
		 * Progress methods are called directly from the worker thread with items done so far and
		 * the total for that pass. The other callbacks come from onPostExecute or onCancelled on
		 * the UI thread.
		 */
		void notifyLocalToServerUpdateProgress(int progress, int max);
		void notifyServerToLocalUpdateProgress(int progress, int max);
		void onSuccess();
		void onCancel();
		void notifyServerAccessExceeption(ServerAccessException exception);
		void notifyDBAccessException(DBAccessException exception);
		void notifyDBAccessFatalException(DBAccessFatalException exception);
	}
    
    //UserInfo
    private UserInfo getUserInfoByUserId(String userId) throws DBAccessFatalException {
        // Combines the account and profile rows. Either part may be null, but the UserInfo itself
        // is always created. The account part arrives with its etag cleared.
        UserInfo userInfo = null;
        
        String[] selectionArgs = {userId};
        
        AccountInfo accInfo = execSelectAccountInfo("USER_ID = ?", selectionArgs);
        ProfileInfo profInfo = execSelectProfileInfo("USER_ID = ?", selectionArgs);
        
        userInfo = new UserInfo();
        userInfo.setAccountInfo(accInfo);
        userInfo.setProfileInfo(profInfo);
        
        return userInfo;
    }

    //AccountInfo
    private AccountInfo execSelectAccountInfo(String selection, String[] selectionArgs) throws DBAccessFatalException {
        // Reads the first row matching a caller-supplied selection, which is SQL text with ?
        // placeholders and its arguments. Returns null when nothing matches.
        AccountInfo acc = null;
        Cursor cursor = null;
        
        try {
            String table = "USER_ACCOUNT_TABLE";
            String[] columns = {
                "USER_ID", 
                "EMAIL_ADDRESS", 
                "PASSWORD", 
                "SEX", 
                "BIRTH_DAY", 
                "EMAIL_ADDRESS_VERIFIED", 
                "REGISTRATION_COMPLETED", 
                "ACCOUNT_ETAG", 
                "ACCOUNT_DIRTY_FLAG", 
                "SENSING_ID_ENABLE"
            };
            
            // The selection can be any column condition. execSyncAccountInfo also searches by
            // EMAIL_ADDRESS through this method.
            cursor = mDB.query(table, columns, selection, selectionArgs, null, null, null);
            
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                acc = new AccountInfo();
                acc.setUserId(cursor.getString(cursor.getColumnIndex("USER_ID")));
                acc.setEmailAddress(cursor.getString(cursor.getColumnIndex("EMAIL_ADDRESS")));
                acc.setPassword(cursor.getString(cursor.getColumnIndex("PASSWORD")));
                acc.setSex(cursor.getInt(cursor.getColumnIndex("SEX")));
                acc.setDateOfBirth(cursor.getString(cursor.getColumnIndex("BIRTH_DAY")));
                acc.setRegistrationCompleted(FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("REGISTRATION_COMPLETED"))));
                acc.setEtag(cursor.getString(cursor.getColumnIndex("ACCOUNT_ETAG")));
                acc.setDirtyFlag(cursor.getInt(cursor.getColumnIndex("ACCOUNT_DIRTY_FLAG")));
                acc.setSensingIdEnable(FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("SENSING_ID_ENABLE"))));
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e) {
                throw new DBAccessFatalException(e);
            }
        }
        
        // The etag is read and then cleared before returning, so no caller of this method ever
        // sees ACCOUNT_ETAG; getLocalAccountInfoList is the only reader here that keeps it.
        if(acc != null){
            // e-tagは返さない
            acc.setEtag(null);
        }
        
        return acc;
    }

    //ProfileInfo
    private ProfileInfo execSelectProfileInfo(String selection, String[] selectionArgs) throws DBAccessFatalException {
        // Reads the first matching profile or returns null. For profiles whose player type is not
        // 1, the name is swapped for a localized one when such a name exists.
        ProfileInfo prof = null;
        Cursor cursor = null;
        try {
            String table = "USER_PROFILE_TABLE";
            String[] columns = {
                "USER_ID", 
                "NAME", 
                "GOLF_PLAYER_TYPE", 
                "GOLF_SWING_TYPE", 
                "HEIGHT", 
                "GOLF_AVARAGE_SCORE",
                "COUNTRY",
                "DISP_UNIT",
                "PLAYER_ETAG",
                "PLAYER_DIRTY_FLAG"
            };
            
            cursor = mDB.query(table, columns, selection, selectionArgs, null, null, null);
            
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                prof = new ProfileInfo();
                // The row's own user id keys the localized-name lookup, since the selection passed
                // in need not be by user id.
                String playerUserId = cursor.getString(cursor.getColumnIndex("USER_ID"));
                prof.setName(cursor.getString(cursor.getColumnIndex("NAME")));
                prof.setHeight(cursor.getInt(cursor.getColumnIndex("HEIGHT")));
                prof.setGolfSwingType(cursor.getInt(cursor.getColumnIndex("GOLF_SWING_TYPE")));
                prof.setGolfAverageScore(cursor.getInt(cursor.getColumnIndex("GOLF_AVARAGE_SCORE")));
                prof.setGolfPlayerType(cursor.getInt(cursor.getColumnIndex("GOLF_PLAYER_TYPE")));
                prof.setCountry(cursor.getString(cursor.getColumnIndex("COUNTRY")));
                prof.setDispUnit(cursor.getInt(cursor.getColumnIndex("DISP_UNIT")));
                prof.setEtag(cursor.getString(cursor.getColumnIndex("PLAYER_ETAG")));
                prof.setDirtyFlag(cursor.getInt(cursor.getColumnIndex("PLAYER_DIRTY_FLAG")));
                
                // アカウント(プレイヤー)名は端末の設定言語のアカウント名に置き換える
                if (prof.getGolfPlayerType() != 1) {
                    // 端末の言語を取得
                    String lang = mContext.getResources().getConfiguration().locale.getLanguage();

                    // 端末の設定言語と同じ言語のプレイヤー名称を取得
                    String playerName = null;
                    // The device's current locale language is tried first.
                    if (lang != null) {
                        playerName = getLocalizePlayerName(playerUserId, lang);
                    }

                    // 見つからない場合は日本語のプレイヤー名称を使う
                    if (playerName == null) {
                        // Japanese is the fallback language when the device language has no entry
                        // in LOCALIZE_NAME_TABLE.
                        playerName = getLocalizePlayerName(playerUserId, Locale.JAPAN.getLanguage());
                    }

                    // If neither language has a row, the stored NAME is kept.
                    if (playerName != null) {
                        prof.setName(playerName);
                    }
                }
            }
        } catch (SQLiteException e){
            throw new DBAccessFatalException(e);
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e){
                throw new DBAccessFatalException(e);
            }
        }
        
        return prof;
    }

    //AccessTokenInfo
    private AccessTokenInfo getAccessTokenInfo(String userId) throws ServerAccessException, DBAccessFatalException, DBAccessException {
        // Returns the stored token for the user, refreshing it first when it has expired, or null
        // when none is stored. A refresh contacts the server on the calling thread, so only
        // background tasks call this.
        AccessTokenInfo token = null;
        Cursor cursor = null;
        
        try {
            String table = "ACCESS_TOKEN_TABLE";
            String[] columns = {
                "ACCESS_TOKEN", 
                "TOKEN_TYPE", 
                "EXPIES_IN", 
                "TOKEN_ISSUE_DATE",
                "REFRESH_TOKEN",
                "SUBJECT_TYPE", 
                "SUBJECT_ID"
            };
            String where = "USER_ID = ?";
            String[] selectionArgs = {userId};
            
            // At most one token row per user exists, because execSetAccessTokenInfo deletes before
            // it inserts.
            cursor = mDB.query(table, columns, where, selectionArgs, null, null, null);
            
            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                token = new AccessTokenInfo();
                token.setAccessToken(cursor.getString(cursor.getColumnIndex("ACCESS_TOKEN")));
                token.setTokenType(cursor.getString(cursor.getColumnIndex("TOKEN_TYPE")));
                token.setExpiresIn(cursor.getInt(cursor.getColumnIndex("EXPIES_IN")));
                token.setTokenIssueDate(FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("TOKEN_ISSUE_DATE"))));
                token.setRefreshToken(cursor.getString(cursor.getColumnIndex("REFRESH_TOKEN")));
                token.setSubjectType(cursor.getString(cursor.getColumnIndex("SUBJECT_TYPE")));
                token.setSubjectId(cursor.getString(cursor.getColumnIndex("SUBJECT_ID")));
            }
        } catch (SQLiteException e){
            throw new DBAccessFatalException(e);
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e){
                throw new DBAccessFatalException(e);
            }
        }
        
        // アクセストークンの有効期限切れの場合、更新する。
        if (token != null) {
            // The token's lifetime is converted to milliseconds for comparison with
            // System.currentTimeMillis.
            long milSec = (long) UnitConverterUtil.sec2MilliSec(token.getExpiresIn());
            // The token is treated as expired one minute after issue time plus its lifetime. With
            // a lifetime of L ms, a refresh happens once the clock passes issue + L + 60,000 ms.
            if (System.currentTimeMillis() > token.getTokenIssueDate().getTime() + milSec + 1000L * 60 ) {
                ServerAccesser serverAccesser = new ServerAccesser(mContext);
                serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
                // The refresh token from the stored row obtains a new token. The new token is then
                // saved in its own transaction, and an open outer transaction would nest it.
                token = serverAccesser.refreshToken(token.getRefreshToken()); // refresh tokenでトークンを再取得
                setAccessTokenInfo(userId, token);
            }
        }

        return token;
    }

    /**
     * Replaces the user's token row in its own transaction; execSetAccessTokenInfo does the delete
     * and insert.
     */
    private void setAccessTokenInfo(String userId, AccessTokenInfo token) throws DBAccessException, DBAccessFatalException {
        beginTransaction();
        try {
            execSetAccessTokenInfo(userId, token);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    //PutterInfo
    private List<PutterInfo> getPutterInfoList(String userId) throws DBAccessFatalException {
        // Returns all of the user's putters in ascending PUTTER_NUMBER. Several callers treat
        // element 0 as the default measuring putter.
        List<PutterInfo> putterList = new ArrayList<PutterInfo>();
        Cursor cursor = null;
        
        try {
            String table = "PUTTER_TABLE";
            String[] columns = {
                "PUTTER_NUMBER", 
                "HEAD_SHAPE", 
                "SHAFT_MOUNT_POSITION", 
                "PUTTER_NAME", 
                "PUTTER_LENGTH", 
                "GRIP_LENGTH",
                "LOFT_ANGLE",
                "LIE_ANGLE",
                "SHAFT_TYPE",
                "HEAD_MATERIAL",
                "MAKER_ID"
            };
            String where = "USER_ID = ?";
            String[] selectionArgs = {userId};
            // The ordering is required by those callers, not only for display.
            String orderBy = "PUTTER_NUMBER";

            cursor = mDB.query(table, columns, where, selectionArgs, null, null, orderBy);

            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                PutterInfo putter = new PutterInfo();
                putter.setPutterNumber(cursor.getInt(cursor.getColumnIndex("PUTTER_NUMBER")));
                putter.setHeadShape(cursor.getInt(cursor.getColumnIndex("HEAD_SHAPE")));
                putter.setShaftMountPosition(cursor.getInt(cursor.getColumnIndex("SHAFT_MOUNT_POSITION")));
                putter.setPutterName(cursor.getString(cursor.getColumnIndex("PUTTER_NAME")));
                putter.setPutterLength(cursor.getFloat(cursor.getColumnIndex("PUTTER_LENGTH")));
                putter.setGripLength(cursor.getFloat(cursor.getColumnIndex("GRIP_LENGTH")));
                putter.setLoftAngle(cursor.getFloat(cursor.getColumnIndex("LOFT_ANGLE")));
                putter.setLieAngle(cursor.getFloat(cursor.getColumnIndex("LIE_ANGLE")));
                putter.setShaftType(cursor.getInt(cursor.getColumnIndex("SHAFT_TYPE")));
                putter.setHeadMaterial(cursor.getInt(cursor.getColumnIndex("HEAD_MATERIAL")));
                putter.setMakerId(cursor.getInt(cursor.getColumnIndex("MAKER_ID")));
                putterList.add(putter);
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {
            throw new DBAccessFatalException(e);
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e) {
                throw new DBAccessFatalException(e);
            }
        }

        return putterList;
    }
    
    //PutterSetInfo
    private void execUpdatePutterSetInfo(String userId, String eTag, Date updatedAt, int dirtyFlag) throws DBAccessException, DBAccessFatalException {
        // Updates only the set row. The dirty flag and update time are always written, and the
        // etag only when non-null, so null keeps the last server etag. Putter rows are not
        // touched.
        try {
            String table = "PUTTER_SET_TABLE";
            ContentValues values = new ContentValues();
            values.put("DIRTY_FLAG", dirtyFlag);
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(updatedAt));
            // A null etag means "keep what is stored", not "clear it".
            if (eTag != null) {
                values.put("ETAG", eTag);
            }
            String whereClause = "USER_ID = ?";
            String[] whereArgs = {userId};
            mDB.update(table, values, whereClause, whereArgs);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }
    
    //putterSetInfo同期
    private void execSyncPutterSet(String userId) throws ServerAccessException, DBAccessException, DBAccessFatalException {
        // The local set is read before any change in this method. A default set created below is
        // therefore not seen by the later branches in this run, and it waits with dirty 2 for the
        // next sync.
        PutterSetInfo localPutterSet = getPutterSetInfo(userId);
        
        ServerAccesser serverAccesser = new ServerAccesser(mContext);
        serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
        
        AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
        // With no stored token the sync ends quietly and SyncPutterSetTask still reports success.
        if(tokenInfo == null){
            return;
        }

        serverAccesser.setAccessTokenInfo(tokenInfo);
        
        // A server response without an etag is taken to mean that the server holds no set for this
        // user.
        PutterSetInfo serverPutterSet = serverAccesser.getPutterSetInfo(userId);

        // Neither side has a set. A default set is created only when a profile exists, matching
        // the pairing that registerProfileInfo makes.
        if (serverPutterSet.getEtag() == null && localPutterSet == null){
            // サーバにないかつ、ローカルにもデータがないかつ、プロファイル情報がない場合は何もしない。
            ProfileInfo profileInfo = getProfileInfo(userId);
            if(profileInfo == null){
                return;
            }
            
            //サーバから取得できずかつ、ローカルにもデータがない場合、デフォルトを作成
            beginTransaction();
            // The default set is committed in its own transaction before the main one opens.
            try {
                execRegisterDefaultPutterSetInfo(userId);
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
        
        beginTransaction();
        try {
            // Local edits are pending (dirty 2). The local set wins when the server has no set or
            // when the local update time is later; otherwise the server copy replaces the local
            // set.
            if (localPutterSet != null && localPutterSet.getDirtyFlag() == 2) {
                Date clientUpdatedAt = localPutterSet.getUpdatedAt();
                Date serverUpdatedAt = serverPutterSet.getUpdatedAt();
                // Example: local updated after the server copy means the local set is uploaded;
                // the same or an earlier time means the local set is overwritten from the server.
                if (serverPutterSet.getEtag() == null || clientUpdatedAt.after(serverUpdatedAt)) {
                    // サーバにデータがない場合、またはクライアントの更新年月日がサーバの更新年月日より新しい場合は
                    // ローカルの情報を優先してサーバへ登録・更新する。
                    localPutterSet.setEtag(null); // Etag無しでsetすることで強制的に上書き
                    // The etag is cleared before sending, so the server overwrites its copy with
                    // the local one.
                    PutterSetInfo res = serverAccesser.setPutterSetInfo(userId, localPutterSet);
                    // Only the set row changes here: it gets the server's new etag and update time
                    // and is marked synced. The local putters stay as they were uploaded.
                    execUpdatePutterSetInfo(userId, res.getEtag(), res.getUpdatedAt(), 0);
                } else {
                    // それ以外はサーバの情報をローカルに登録する
                    execUpdatePutterSetInfo(userId,serverPutterSet);
                    // The server copy replaced every local putter and renumbered them from 1, so
                    // the measuring putter is reset to the first one, or -1 when the set is empty.
                    List<PutterInfo> putterList = getPutterInfoList(userId);
                    int putterId = putterList.size() != 0 ? (putterList.get(0)).getPutterNumber() :-1;
                    execUpdateMeaPutterNumber(userId, putterId);
                }
            } else {
                // No local edits are pending. The server copy is pulled when the server has one
                // and the local set is missing or carries a different etag; equal etags mean
                // nothing to do.
                if (serverPutterSet.getEtag() != null) {
                    // Serverにデータありの場合
                    if (localPutterSet == null || !serverPutterSet.getEtag().equals(localPutterSet.getEtag()) ) {
                        // クライアントにデータがない、またはEtagが異なる場合はクライアントを更新
                        execUpdatePutterSetInfo(userId,serverPutterSet);
                        // After a pull, the measuring putter is reset in the same way as in the
                        // server-wins branch above.
                        List<PutterInfo> putterList = getPutterInfoList(userId);
                        
                        int putterId = putterList.size() != 0 ? (putterList.get(0)).getPutterNumber() :-1;
                        execUpdateMeaPutterNumber(userId, putterId);
                    }
                }
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }
    
    //accountInfo同期
    private void execSyncAccountInfo(String userId, AccessTokenInfo accessTokenInfo) throws ServerAccessException, DBAccessException, DBAccessFatalException {
        // Pushes pending local account edits, or otherwise pulls the server account. The local row
        // is read before the transaction, and its etag arrives already cleared.
        AccountInfo localAccount = execSelectAccountInfo("USER_ID = ?", new String[]{userId});
        
        ServerAccesser serverAccesser = new ServerAccesser(mContext);
        serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

        serverAccesser.setAccessTokenInfo(accessTokenInfo);
        
        // The server read happens inside the transaction, so a failure there leaves nothing
        // committed.
        beginTransaction();
        try {
            AccountInfo serverAccount = serverAccesser.getAccountInfo(userId);
            // ローカルに未送信の変更がある場合、ローカルのデータを元にサーバを更新する。
            if (localAccount != null && localAccount.getDirtyFlag() != 0) {
                // Etag無しで強制的に上書き
                localAccount.setEtag(null);
                // Any non-zero dirty flag triggers a push, with the etag null so the local data
                // overwrites the server's.
                AccountInfo resAccountInfo = serverAccesser.updateAccountInfo(localAccount, serverAccount);
                // A null reply leaves the local row untouched, so it stays dirty and is pushed
                // again on the next sync.
                if(resAccountInfo != null) {
                    // 登録完了フラグはローカルレコードの内容を引き継ぐ
                    resAccountInfo.setRegistrationCompleted(localAccount.isRegistrationCompleted());
                    
                    execUpdateAccountInfo(resAccountInfo);
                }
            } else {
                // Nothing is pulled when the server returns no account.
                if (serverAccount != null) {
                    // If a different local user id holds the same email address, all of that
                    // user's data is wiped first, so at most one local account keeps that address.
                    AccountInfo localAccountByEmailAddress = execSelectAccountInfo("EMAIL_ADDRESS = ?", new String[]{serverAccount.getEmailAddress()});
                    if (localAccountByEmailAddress != null && !localAccountByEmailAddress.getUserId().equals(serverAccount.getUserId())) {
                        // メールアドレスが同一でユーザIDが異なる場合、ローカルの情報を削除
                        execDeleteAllInfo(localAccountByEmailAddress.getUserId());
                    }

                    // A missing local row is inserted; an existing one is overwritten by the
                    // server copy, including its etag and dirty flag.
                    if (localAccount == null) {
                        // サーバからユーザ情報を取得、ローカル情報がない場合に新規登録
                        execRegisterAccountInfo(serverAccount);
                    } else {
                        // サーバからユーザ情報を取得、ローカル情報がある場合に更新
                        execUpdateAccountInfo(serverAccount);
                    }
                }
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    //profileInfo同期
    private void execSyncProfileInfo(String userId) throws ServerAccessException, DBAccessException, DBAccessFatalException {
        // Reconciles the profile in the same push-or-pull way as the account, using the stored
        // token. With no token it returns quietly and the task still reports success.
        ProfileInfo localProfile = execSelectProfileInfo("USER_ID = ?", new String[]{userId});
        
        ServerAccesser serverAccesser = new ServerAccesser(mContext);
        serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

        AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
        if(tokenInfo == null){
            return;
        }
        serverAccesser.setAccessTokenInfo(tokenInfo);
        
        beginTransaction();
        try {
            // Any non-zero flag pushes the local profile with its etag cleared, so the server copy
            // is overwritten.
            if (localProfile != null && localProfile.getDirtyFlag() != 0) {
                localProfile.setEtag(null);
                ProfileInfo resProfileInfo = serverAccesser.setProfileInfo(userId, localProfile);
                if(resProfileInfo != null) {
                    // Country and display unit in the local profile take precedence over the
                    // server reply when the reply is saved.
                    resProfileInfo.setCountry(localProfile.getCountry());
                    resProfileInfo.setDispUnit(localProfile.getDispUnit());
                    execUpdateProfileInfo(userId, resProfileInfo);
                }
            } else {
                // On pull, the server copy is used only when it has an etag; otherwise the server
                // is treated as having no profile and nothing changes.
                ProfileInfo serverProfile = serverAccesser.getProfileInfo(userId);

                if (serverProfile.getEtag() != null) {
                    // A new local row is filled from locale defaults: a null country becomes the
                    // default country, and a 0 unit becomes that country's default unit.
                    if(localProfile == null){
                        if(serverProfile.getCountry() == null){
                            serverProfile.setCountry(LocaleUtil.getDefualtCountry());
                        }
                        if(serverProfile.getDispUnit() == 0){
                            serverProfile.setDispUnit(UnitConverterUtil.getDefualtDispUnit(serverProfile.getCountry()));
                        }
                        execRegisterProfileInfo(userId, serverProfile);
                    } else if (!serverProfile.getEtag().equals(localProfile.getEtag())) {
                        // When updating, a missing country or a 0 unit on the server side is taken
                        // from the existing local row instead. Equal etags skip the write
                        // entirely.
                        if(serverProfile.getCountry() == null){
                            serverProfile.setCountry(localProfile.getCountry());
                        }
                        if(serverProfile.getDispUnit() == 0){
                            serverProfile.setDispUnit(localProfile.getDispUnit());
                        }
                        
                        execUpdateProfileInfo(userId, serverProfile);
                    }
                }
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    //PutterInfo
    private int execRegisterPutterInfo(String userId, PutterInfo putter) throws DBAccessException, DBAccessFatalException {
        // Inserts one putter under the next free number. It runs inside the caller's transaction,
        // and each call sees rows added by earlier calls, so a list of three is numbered 1, 2 and
        // 3 in list order.
        int putterNumber = -1;
        try {
            String table = "PUTTER_TABLE";
            ContentValues values = new ContentValues();

            // 登録するパター番号を算出
            putterNumber = getRegisterPutterNumber(userId);

            // The number from the argument is ignored; only the computed number is written.
            values.put("PUTTER_NUMBER", putterNumber);
            values.put("USER_ID", userId);
            values.put("HEAD_SHAPE", putter.getHeadShape());
            values.put("SHAFT_MOUNT_POSITION", putter.getShaftMountPosition());
            values.put("PUTTER_NAME", putter.getPutterName());
            values.put("PUTTER_LENGTH", putter.getPutterLength());
            values.put("GRIP_LENGTH", putter.getGripLength());
            values.put("LOFT_ANGLE", putter.getLoftAngle());
            values.put("LIE_ANGLE", putter.getLieAngle());
            values.put("SHAFT_TYPE", putter.getShaftType());
            values.put("HEAD_MATERIAL", putter.getHeadMaterial());
            values.put("MAKER_ID", putter.getMakerId());
            // The value held after this line is whatever insert returned, and that is what the
            // method returns.
            putterNumber = (int)mDB.insert(table, null, values);
        } catch (SQLiteException e){
            errorHandlingAndThrow(e);
        }

        return putterNumber;
    }

    /**
     * ユーザが次に登録可能なパター番号を返す。
     * @param userId ユーザID
     * @return 次に登録可能なパター番号
     * @throws DBAccessFatalException
     */
    private int getRegisterPutterNumber(String userId) throws DBAccessFatalException {
        // MAX over no rows still yields one row holding NULL, which getInt reads as 0, so the
        // first putter gets number 1. With putters 1 to 3 the next number is 4.
        Cursor cursor = null;
        // 1 is the starting number; the aggregate query always returns a row, so in practice this
        // value is replaced.
        int result = 1;

        try {
            String sql = "SELECT MAX(PUT.PUTTER_NUMBER) MAX_PUTTER_NUMBER "
                       + " FROM PUTTER_TABLE PUT"
                       + " WHERE PUT.USER_ID = ?";
            String [] selectionArgs = new String[1];
            selectionArgs[0] = userId;
            cursor = mDB.rawQuery(sql,selectionArgs);

            cursor.moveToFirst();
            if(!cursor.isAfterLast()) {
                result = cursor.getInt(cursor.getColumnIndex("MAX_PUTTER_NUMBER")) + 1;
            }

        } catch (SQLiteException e){
            throw new DBAccessFatalException(e);
        } finally {
            try {
                if(cursor != null) {
                    cursor.close();
                }
            } catch (SQLiteException e){
                throw new DBAccessFatalException(e);
            }
        }
        return result;
    }

    //putterSetInfo
    private void execDeletePutterSetInfo(String userId) throws DBAccessFatalException {
        // Removes all of the user's putters and then the set row, leaving the caller to insert
        // both again.
        try {
            String table = "PUTTER_TABLE";
            String where = "USER_ID = ?";
            String[] whereArgs = {userId};
            mDB.delete(table, where, whereArgs);

            table = "PUTTER_SET_TABLE";
            where = "USER_ID = ?";
            whereArgs = new String[1];
            whereArgs[0] = userId;
            mDB.delete(table, where, whereArgs);

        } catch (SQLiteException e){
            throw new DBAccessFatalException(e);
        }
    }

    /**
     * Creates an empty set row with no etag, dirty 2 and the current time. The next
     * execSyncPutterSet therefore uploads it unless the server holds a set updated later.
     */
    private void execRegisterDefaultPutterSetInfo(String userId) throws DBAccessException, DBAccessFatalException {
        try {
            String table = "PUTTER_SET_TABLE";
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("DIRTY_FLAG", 2);
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(new Date()));
            mDB.insert(table, null, values);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    /**
     * Replaces the whole local set with the given one. The old putters and set row are deleted,
     * the set row is inserted with the given etag, flag and time, and then each putter is inserted
     * in list order. A null putter list leaves the set empty.
     */
    private void execUpdatePutterSetInfo(String userId, PutterSetInfo putterSet) throws DBAccessException, DBAccessFatalException {
        try {
            // Deleting before inserting lets getRegisterPutterNumber restart numbering at 1 for
            // the incoming list.
            execDeletePutterSetInfo(userId);

            String table = "PUTTER_SET_TABLE";
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("ETAG", putterSet.getEtag());
            values.put("DIRTY_FLAG",putterSet.getDirtyFlag());
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(putterSet.getUpdatedAt()));
            mDB.insert(table, null, values);
    
            // The incoming putters' own numbers are ignored; they are renumbered in the order the
            // list gives.
            List<PutterInfo> putterList = putterSet.getPutterset();
            
            if (putterList != null) {
                for (PutterInfo putter : putterList) {
                    execRegisterPutterInfo(userId, putter);
                }
            }
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    /**
     * Updates only MEA_TARGET_RUN. A user with no profile row changes nothing, and no error is
     * raised.
     */
    private void execUpdateMeaTargetRun(String userId, float targetrun) throws DBAccessException, DBAccessFatalException {
        try {
            String table = "USER_PROFILE_TABLE";
            ContentValues values = new ContentValues();
            String[] args = {userId};
            values.put("MEA_TARGET_RUN", targetrun);
            mDB.update(table, values, "USER_ID = ?", args);
        } catch (SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }

	/**
	 * Updates only MEA_GREEN_SPEED; zero matching rows are not an error.
	 */
	private void execUpdateMeaGreenSpeed(String userId, int greenSpeed) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("MEA_GREEN_SPEED", greenSpeed);

			// 実行
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Updates only MEA_PUTTER_NUMBER. -1 is stored as given and means "first putter" to
	 * getMeaPutterNumber.
	 */
	private void execUpdateMeaPutterNumber(String userId, int putterNumber) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("MEA_PUTTER_NUMBER", putterNumber);

			// 実行
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Updates only MEA_DISP_UNIT; 0 makes readers fall back to the profile's DISP_UNIT.
	 */
	private void execUpdateMeaDispUnit(String userId, int dispUnit) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("MEA_DISP_UNIT", dispUnit);

			// 実行
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Updates an existing purchase row's function value and account name, keyed by the id column.
	 * Zero matching rows raise no error.
	 */
	private void execUpdatePutterFunctionPurchaseInfo(String googleId, String accountName, int putterFunction) throws DBAccessException, DBAccessFatalException {
		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {googleId};

			// 値の変更設定
			updateValues.put("PUTTER_FUNCTION", putterFunction);
			updateValues.put("GOOGLE_ACCOUNT_NAME", accountName);

			mDB.update("PURCHASE_INFO_TABLE", updateValues, "GOOGLE_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Serialises the filter into the PUT_* columns of the profile row. Every column is
	 * overwritten, including dates, which are stored as converted text.
	 */
	private void execUpdatePuttingFilterInfo(String userId, PuttingFilterInfo filterInfo) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("PUT_BOOKMARK_FLAG", FormatterUtil.convertBool2Int(filterInfo.isBookmarkFlag()));
			updateValues.put("PUT_RATING", filterInfo.getRating());

			// Putter types become head-shaft pairs, each followed by a comma. For example, (2,1)
			// and (3,0) become "2-1,3-0,", while a null or empty list becomes an empty string,
			// which getPuttingFilter reads back as no type filter.
			StringBuffer putterTypes = new StringBuffer();
			if (filterInfo.getPutterTypeInfo() != null)
			{
				for (PutterTypeInfo typeInfo : filterInfo.getPutterTypeInfo())
				{
					putterTypes.append(typeInfo.getHeadShape());
					putterTypes.append("-");
					putterTypes.append(typeInfo.getShaftMountPosition());
					putterTypes.append(",");
				}
			}
			// The trailing comma is harmless, because String.split in getPuttingFilter drops
			// trailing empty strings.
			updateValues.put("PUT_PUTTER_TYPE", putterTypes.toString());
			updateValues.put("PUT_TARGET_RUN", filterInfo.getTargetRun());
			updateValues.put("PUT_GREEN_SPEED", filterInfo.getGreenSpeed());
			updateValues.put("PUT_FROM_MEASURED_AT", FormatterUtil.convertDate2DBStr(filterInfo.getFromMeasuredAt()));
			updateValues.put("PUT_TO_MEASURED_AT", FormatterUtil.convertDate2DBStr(filterInfo.getToMeasuredAt()));
			updateValues.put("PUT_DISP_UNIT", filterInfo.getDispUnit());

			// 実行
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	private void execUpdateSyncMessageShowDate(String userId, Date date) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("SYNC_MESSAGE_SHOW_DATE", FormatterUtil.convertDate2DBStr(date));

			// 実行
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	private void execUpdateStrapMessageShowDate(String userId, Date date) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("STRAP_MESSAGE_SHOW_DATE", FormatterUtil.convertDate2DBStr(date));

			// 実行
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Sets DIRTY_FLAG on every row matching the caller's clause, and ETAG too when it is non-null.
	 * With USER_ID as the clause, it touches all of the user's puttings at once.
	 */
	private void execUpdatePuttingInfo(String whereClause, String[] whereArgs, String etag, int dirtyFlag) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			updateValues.put("DIRTY_FLAG", dirtyFlag);
			// A null etag keeps the stored one. execSyncServerToLocal relies on this when it flips
			// flags without knowing etags.
			if (etag != null)
			{
				updateValues.put("ETAG", etag);
			}
			mDB.update("PUTTING_TABLE", updateValues, whereClause, whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Deletes all of a user's data across eight tables in a fixed order. Purchase, localized-name
	 * and sample-show rows are not touched.
	 */
	private void execDeleteAllInfo(String userId) throws DBAccessFatalException, DBAccessException {
		try
		{
			String[] whereArgs = {userId};
			Object[] bindArgs = {userId};

			// Raw data must go first: its rows are found only through PUTTING_TABLE, so deleting
			// the puttings first would leave the raw blocks unreachable.
			mDB.execSQL(
					"DELETE FROM PUTTING_RAW_DATA_TABLE " +
							" WHERE SWING_ID IN(" +
							"        SELECT PUT.SWING_ID" +
							"          FROM PUTTING_TABLE PUT," +
							" PUTTING_RAW_DATA_TABLE RDT " +
							"         WHERE PUT.SWING_ID = RDT.SWING_ID" +
							"           AND PUT.USER_ID = ?" +
							"       )", bindArgs);

			// The remaining deletes each filter on USER_ID alone, so their relative order does not
			// change the outcome.
			mDB.delete("PUTTING_TABLE", "USER_ID = ?", whereArgs);
			mDB.delete("PUTTING_MEASUREMENT_TABLE", "USER_ID = ?", whereArgs);
			mDB.delete("PUTTER_TABLE", "USER_ID = ?", whereArgs);
			mDB.delete("PUTTER_SET_TABLE", "USER_ID = ?", whereArgs);
			mDB.delete("USER_PROFILE_TABLE", "USER_ID = ?", whereArgs);
			mDB.delete("ACCESS_TOKEN_TABLE", "USER_ID = ?", whereArgs);
			mDB.delete("USER_ACCOUNT_TABLE", "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Overwrites every listed column, so a null etag or email in the argument clears the stored
	 * value. PASSWORD is never written here.
	 */
	private void execUpdateAccountInfo(AccountInfo info) throws DBAccessException, DBAccessFatalException {
		try
		{
			ContentValues updateValues = new ContentValues();
			//更新項目
			updateValues.put("EMAIL_ADDRESS", info.getEmailAddress());
			updateValues.put("SEX", info.getSex());
			updateValues.put("BIRTH_DAY", info.getDateOfBirth());
			updateValues.put("REGISTRATION_COMPLETED", FormatterUtil.convertBool2Int(info.isRegistrationCompleted()));
			// The etag written is the argument's; a pulled server account brings its own etag.
			updateValues.put("ACCOUNT_ETAG", info.getEtag());
			updateValues.put("ACCOUNT_DIRTY_FLAG", info.getDirtyFlag());
			updateValues.put("SENSING_ID_ENABLE", FormatterUtil.convertBool2Int(info.isSensingIdEnable()));
			//更新条件
			String[] whereArgs = {info.getUserId()};

			mDB.update("USER_ACCOUNT_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Overwrites the profile's descriptive, etag and dirty columns. MEA_* settings and the saved
	 * library filter are not part of this update.
	 */
	private void execUpdateProfileInfo(String userId, ProfileInfo info) throws DBAccessException, DBAccessFatalException {
		try
		{
			ContentValues updateValues = new ContentValues();
			//更新項目
			updateValues.put("NAME", info.getName());
			updateValues.put("HEIGHT", info.getHeight());
			updateValues.put("GOLF_SWING_TYPE", info.getGolfSwingType());
			updateValues.put("GOLF_AVARAGE_SCORE", info.getGolfAverageScore());
			updateValues.put("GOLF_PLAYER_TYPE", info.getGolfPlayerType());
			updateValues.put("COUNTRY", info.getCountry());
			updateValues.put("DISP_UNIT", info.getDispUnit());
			updateValues.put("PLAYER_ETAG", info.getEtag());
			updateValues.put("PLAYER_DIRTY_FLAG", info.getDirtyFlag());

			String[] whereArgs = {userId};
			mDB.update("USER_PROFILE_TABLE", updateValues, "USER_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Flattens the putting's id, profile, putter, evaluation and result into one PUTTING_TABLE row
	 * and returns the new SWING_ID. The profile, putter, evaluation and result parts must all be
	 * non-null. After the insert, the oldest excess rows beyond the cap are removed.
	 */
	private int execRegisterPuttingInfo(String userId, PuttingInfo info) throws DBAccessException, DBAccessFatalException {

		// -1 is returned only when the insert itself returns -1, since other SQLite errors are
		// rethrown.
		int swingId = -1;
		try
		{
			ContentValues insertValue = new ContentValues();
			insertValue.put("USER_ID", userId);
			insertValue.put("MEASURED_AT", FormatterUtil.convertDate2DBStr(info.getMeasuredAt()));
			insertValue.put("TIME_ZONE", info.getTimeZone());
			insertValue.put("ID", info.getId());
			insertValue.put("ETAG", info.getEtag());
			insertValue.put("DIRTY_FLAG", info.getDirtyFlag());
			insertValue.put("NAME", info.getProfile().getName());
			insertValue.put("HEIGHT", info.getProfile().getHeight());
			insertValue.put("GOLF_SWING_TYPE", info.getProfile().getGolfSwingType());
			insertValue.put("GOLF_AVERAGE_SCORE", info.getProfile().getGolfAverageScore());
			insertValue.put("GOLF_PLAYER_TYPE", info.getProfile().getGolfPlayerType());
			insertValue.put("SEX", info.getProfile().getSex());
			insertValue.put("BIRTH_DAY", FormatterUtil.convertDate2DBStr(info.getProfile().getBirthYear()));
			insertValue.put("COUNTRY", info.getProfile().getCountry());
			insertValue.put("USER_LANGUAGE", info.getProfile().getLanguage());
			insertValue.put("HEAD_SHAPE", info.getPutter().getHeadShape());
			insertValue.put("SHAFT_MOUNT_POSITION", info.getPutter().getShaftMountPosition());
			insertValue.put("PUTTER_NAME", info.getPutter().getPutterName());
			insertValue.put("PUTTER_LENGTH", info.getPutter().getPutterLength());
			insertValue.put("GRIP_LENGTH", info.getPutter().getGripLength());
			insertValue.put("LOFT_ANGLE", info.getPutter().getLoftAngle());
			insertValue.put("LIE_ANGLE", info.getPutter().getLieAngle());
			insertValue.put("SHAFT_TYPE", info.getPutter().getShaftType());
			insertValue.put("HEAD_MATERIAL", info.getPutter().getHeadMaterial());
			insertValue.put("MAKER_ID", info.getPutter().getMakerId());
			insertValue.put("TARGET_RUN", info.getEvaluation().getTargetRun());
			insertValue.put("GREEN_SPEED", info.getEvaluation().getGreenSpeed());
			insertValue.put("RATING", info.getEvaluation().getRating());
			insertValue.put("USER_COMMENT", info.getEvaluation().getComment());
			insertValue.put("BOOKMARK_FLAG", FormatterUtil.convertBool2Int(info.getEvaluation().isBookmarkFlag()));
			insertValue.put("DISP_UNIT", info.getEvaluation().getDispUnit());
			insertValue.put("ALGORITHM_VERSION", info.getPuttingResult().getAlgorithmVersion());
			insertValue.put("IMPACT_HEAD_SPEED", info.getPuttingResult().getImpactHeadSpeed());
			insertValue.put("IMPACT_FACE_ANGLE", info.getPuttingResult().getImpactFaceAngle());
			insertValue.put("IMPACT_PATH_FACE_ANGLE", info.getPuttingResult().getImpactPathFaceAngle());
			insertValue.put("IMPACT_ATTACK_ANGLE", info.getPuttingResult().getImpactAttackAngle());
			insertValue.put("IMPACT_CLUB_PATH", info.getPuttingResult().getImpactClubPath());
			insertValue.put("HORIZONTAL_HIT_POINT", info.getPuttingResult().getHorizontalHitPoint());
			insertValue.put("BACK_STROKE_LENGTH", info.getPuttingResult().getBackStrokeLength());
			insertValue.put("BACK_SWING_TIME", info.getPuttingResult().getBackSwingTime());
			insertValue.put("TOP_TIME", info.getPuttingResult().getTopTime());
			insertValue.put("DOWN_SWING_TIME", info.getPuttingResult().getDownSwingTime());
			insertValue.put("TEMPO_RATIO", info.getPuttingResult().getTempoRatio());
			insertValue.put("DELTA_LOFT_ANGLE", info.getPuttingResult().getDeltaLoftAngle());
			insertValue.put("IMPACT_FACE_ANGLE_CLASSIFICATION", info.getPuttingResult().getImpactFaceAngleClassification());
			insertValue.put("HORIZONTAL_HIT_POINT_CLASSIFICATION", info.getPuttingResult().getHorizontalHitPointClassification());
			insertValue.put("DELTA_LOFT_ANGLE_CLASSIFICATION", info.getPuttingResult().getDeltaLoftAngleClassification());
			insertValue.put("IMPACT_ATTACK_ANGLE_CLASSIFICATION", info.getPuttingResult().getAttackClassification());
			insertValue.put("TOTAL_PERFORMANCE_SCORE", info.getPuttingResult().getTotalPerformanceScore());
			insertValue.put("IMPACT_FACE_ANGLE_PERFORMANCE_SCORE", info.getPuttingResult().getImpactFaceAnglePerformanceScore());
			insertValue.put("HORIZONTAL_HIT_POINT_PERFORMANCE_SCORE", info.getPuttingResult().getHorizontalHitPointPerformanceScore());
			insertValue.put("DELTA_LOFT_ANGLE_PERFORMANCE_SCORE", info.getPuttingResult().getDeltaLoftAnglePerformanceScore());
			insertValue.put("IMPACT_ATTACK_ANGLE_PERFORMANCE_SCORE", info.getPuttingResult().getAttackPerformanceScore());
			// The insert returns the new row id, which serves as SWING_ID for raw data and later
			// lookups.
			swingId = (int)mDB.insert("PUTTING_TABLE", null, insertValue);
			//保存件数が上限を超えた場合、超えた分の過去データを削除する
			int exceedNum = getPuttingInfoCountExceedUpperLimit(userId);
			// Example: 301 non-deleted rows after the insert give an excess of 1. The single row
			// with the earliest MEASURED_AT is then removed with its raw data, which can be the
			// row just inserted if its measurement time is the oldest.
			if (exceedNum > 0)
			{
				deleteOldPuttingInfo(userId, exceedNum);
			}
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
		return swingId;
	}

	/**
	 * Records the conditions of one measurement for getMeasurementPuttingCount. Numeric values are
	 * stored as text so that the count's string arguments match them exactly.
	 */
	private void execRegisterPuttingMeasurementInfo(String userId, float targetRun, int greenSpeed, PutterInfo putterInfo,int dispUnit, Date measureDate)
			throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues insertValues = new ContentValues();
			insertValues.put("USER_ID", userId);
			// Float.toString must stay in step with the String.valueOf(float) used by the count
			// query; for floats both give the same text.
			insertValues.put("MEA_TARGET_RUN", Float.toString(targetRun));
			insertValues.put("MEA_GREEN_SPEED", Integer.toString(greenSpeed));
			insertValues.put("MEA_PUTTER_HEAD_SHAPE", Integer.toString(putterInfo.getHeadShape()));
			insertValues.put("MEA_PUTTER_SHAFT_MOUNT_POSITION", Integer.toString(putterInfo.getShaftMountPosition()));
			insertValues.put("MEA_PUTTER_NAME", putterInfo.getPutterName());
			insertValues.put("MEA_PUTTER_LENGTH", Float.toString(putterInfo.getPutterLength()));
			insertValues.put("MEA_PUTTER_GRIP_LENGTH", Float.toString(putterInfo.getGripLength()));
			insertValues.put("MEA_PUTTER_LOFT_ANGLE", Float.toString(putterInfo.getLoftAngle()));
			insertValues.put("MEA_PUTTER_LIE_ANGLE", Float.toString(putterInfo.getLieAngle()));
			insertValues.put("MEA_PUTTER_SHAFT_TYPE", Integer.toString(putterInfo.getShaftType()));
			insertValues.put("MEA_PUTTER_HEAD_MATERIAL", Integer.toString(putterInfo.getHeadMaterial()));
			insertValues.put("MEA_PUTTER_MAKER_ID", Integer.toString(putterInfo.getMakerId()));
			insertValues.put("MEA_DISP_UNIT", Integer.toString(dispUnit));
			// MEASURED_AT is what execDeletePuttingMeasurementInfo compares against when purging
			// old rows.
			insertValues.put("MEASURED_AT", FormatterUtil.convertDate2DBStr(measureDate));

			mDB.insert("PUTTING_MEASUREMENT_TABLE", null, insertValues);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Deletes measurement rows measured at or before this moment minus seven days. The comparison
	 * is done on stored text, so it requires convertDate2DBStr to produce strings that sort in
	 * time order.
	 */
	private void execDeletePuttingMeasurementInfo() throws DBAccessFatalException {
		try {
			Calendar nowDate = Calendar.getInstance();
			nowDate.setTime(new Date());
			// Calendar handles month and year rollover, so seven days before the 3rd of a month
			// lands correctly in the previous month.
			nowDate.add(Calendar.DAY_OF_MONTH,-7);
			String nowDateStr = FormatterUtil.convertDate2DBStr(nowDate.getTime());
			String[] whereArgs = {nowDateStr};
			mDB.delete("PUTTING_MEASUREMENT_TABLE","MEASURED_AT <= ?",whereArgs);
		}
		catch (SQLiteException e)
		{
			throw new DBAccessFatalException(e);
		}
	}

	/**
	 * Writes only the evaluation fields: target run, green speed, rating, comment and bookmark.
	 * DISP_UNIT and the dirty flag are left for the caller.
	 */
	private void execUpdateEvaluationInfoByPuttingInfo(int swingId, PuttingEvaluationInfo evaluationInfo) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			updateValues.put("TARGET_RUN", evaluationInfo.getTargetRun());
			updateValues.put("GREEN_SPEED", evaluationInfo.getGreenSpeed());
			updateValues.put("RATING", evaluationInfo.getRating());
			updateValues.put("USER_COMMENT", evaluationInfo.getComment());
			updateValues.put("BOOKMARK_FLAG", FormatterUtil.convertBool2Int(evaluationInfo.isBookmarkFlag()));

			String[] whereArgs = {Integer.toString(swingId)};
			mDB.update("PUTTING_TABLE", updateValues, "SWING_ID = ?", whereArgs);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	// 条件に合うスイングIDを取得し、生データとスイング情報を削除する
	private void deletePuttingInfo(String selectCond, String[] selectCondValArr) throws DBAccessFatalException, DBAccessException {
		// Deletes every putting matching a caller-supplied SQL clause, together with its raw data.
		// The sync passes DIRTY_FLAG = -1 here to remove all rows the server no longer lists.
		try
		{
			// Ids are gathered and the cursor is closed before any delete runs, so rows are never
			// removed while a cursor over the same table is still open.
			List<Integer> sidList = new ArrayList<Integer>();
			Cursor cur = null;
			try
			{
				String[] selection =  new String[]{"SWING_ID"};
				String selectCmd = selectCond;
				cur = mDB.query("PUTTING_TABLE", selection, selectCmd , selectCondValArr, null, null, null);

				cur.moveToFirst();
				while (!cur.isAfterLast()) {
					int swingId = cur.getInt(cur.getColumnIndex("SWING_ID"));
					sidList.add(swingId);
					cur.moveToNext();
				}
			}
			finally
			{
				if (cur != null) cur.close();
			}
			Iterator<Integer> sidLstItr = sidList.iterator();
			while(sidLstItr.hasNext())
			{
				int swingId = sidLstItr.next();
				// Raw data goes before the row for each swing, following the same order as
				// execDeleteAllInfo.
				execDeletePuttingRawData(swingId);
				String[] whereArgs = {Integer.toString(swingId)};
				mDB.delete("PUTTING_TABLE", "SWING_ID = ?", whereArgs);
			}
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * There is no try/catch here, so a SQLiteException reaches the caller's own handler and is
	 * classified there.
	 */
	private void execDeletePuttingRawData(int swingId) throws DBAccessFatalException, DBAccessException {
		String[] whereArgs = {Integer.toString(swingId)};
		mDB.delete("PUTTING_RAW_DATA_TABLE", "SWING_ID = ?", whereArgs);
	}

	/**
	 * Links one raw block to a swing through SWING_ID and returns the new raw-data row id. The
	 * variable named swingId holds that row id, not the swing id.
	 */
	private int execRegisterPuttingRawData(int id, MeasurementInfo info, byte[] rawData) throws DBAccessException, DBAccessFatalException {

		int swingId = -1;
		try
		{
			ContentValues insertValues = new ContentValues();
			insertValues.put("SWING_ID", id);
			insertValues.put("SWING_DATA_TYPE", info.getSwingDataType());
			insertValues.put("DATA_TYPE", info.getMeasurementData().getDataType());
			insertValues.put("GYRO_BIAS_X", info.getMeasurementCondition().getGyroBiasX());
			insertValues.put("GYRO_BIAS_Y", info.getMeasurementCondition().getGyroBiasY());
			insertValues.put("GYRO_BIAS_Z", info.getMeasurementCondition().getGyroBiasZ());
			insertValues.put("MODEL_NAME", info.getSensor().getModelName());
			insertValues.put("FIRMWARE_VERSION", info.getSensor().getFirmwareVersion());
			insertValues.put("SERIAL_NO", info.getSensor().getSerialNo());
			insertValues.put("IMU_NAME", info.getSensor().getImuName());
			insertValues.put("RAW_DATA", rawData);

			// MeasurementInfo must carry non-null measurement data, measurement condition and
			// sensor parts.
			swingId = (int)mDB.insert("PUTTING_RAW_DATA_TABLE", null, insertValues);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
		return swingId;
	}

	/**
	 * Full record by swing id with no dirty-flag condition, so new, changed, deleted and transient
	 * rows are all found. The dirty-flag and sync logic depends on this.
	 */
	private PuttingInfo getPuttingInfoOfAllTarget(int swingId) throws DBAccessFatalException {

		PuttingInfo result = null;

		String selectCond = "SWING_ID = ?";
		String[] selectCondValArr = new String[]{Integer.toString(swingId)};

		// Raw-data metadata is attached by execGetPuttingInfo as well.
		result = execGetPuttingInfo(selectCond, selectCondValArr);

		return result;
	}

	/**
	 * Starts GetLoginOneTimeKeyTask. The task reads the stored token, refreshing it if expired,
	 * before calling the server.
	 */
	public void getLoginOneTimeKey(String userId,
			                        GetLoginOneTimeKeyTaskListener listener){
		GetLoginOneTimeKeyTask task = new GetLoginOneTimeKeyTask();
		task.setListener(listener);
		task.execute(userId);
	}
	
	public interface GetLoginOneTimeKeyTaskListener {
		/**
		 * onSuccess receives the key string taken from the server response.
		 */
		void onSuccess(String key);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
		void notifyDBAccessException(DBAccessException e);
	}
	
    /**
     * Fetches a one-time login key on a worker thread. A server error of type 1 or 402001 also
     * clears the stored token and credentials through invalidationAccount.
     */
    private class GetLoginOneTimeKeyTask extends AsyncTask<String, Integer, Boolean> {

    	/**
    	 * Set only on success; onPostExecute reads it only when the result is true.
    	 */
    	private LoginOneTimeKey mKey;
    	
    	private GetLoginOneTimeKeyTaskListener mListener;

    	private ServerAccessException mServerAccessException;
    	private DBAccessException mDBAccessException;
    	private DBAccessFatalException mDBAccessFatalException;

    	private void setListener(GetLoginOneTimeKeyTaskListener listener){
    		mListener = listener;
    	}
    	
		@Override
		protected Boolean doInBackground(String... params) {

			Boolean result = true;

			String userId = params[0];
			
			ServerAccesser serverAccesser = new ServerAccesser(mContext);
			serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

			try {
		    	// The token lookup may refresh an expired token and save it before the key request
		    	// is sent.
		    	serverAccesser.setAccessTokenInfo(getAccessTokenInfo(userId));
				mKey = serverAccesser.getLoginOneTimeKey(userId);
			} catch (ServerAccessException e) {
				// invalidationAccount ignores every other error type and logs its own failures, so
				// the original server exception is what gets reported.
				invalidationAccount(userId, e.getErrorType());

				result = false;

				mServerAccessException = e;
			} catch (DBAccessFatalException e) {
				result = false;

				mDBAccessFatalException = e;
			} catch (DBAccessException e) {
				result = false;

				mDBAccessException = e;
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result){
			// Runs on the UI thread; when the result is false, the first non-null exception is
			// reported in the order server, recoverable DB, fatal DB.
			if (result){
				mListener.onSuccess(mKey.getOneTimeKey());

			}else{
	    		if (mServerAccessException != null){
	    			mListener.notifyServerAccessExceeption(mServerAccessException);
	    		}else if (mDBAccessException != null){
	    			mListener.notifyDBAccessException(mDBAccessException);
	    		}else if (mDBAccessFatalException != null){
	    			mListener.notifyDBAccessFatalException(mDBAccessFatalException);
	    		}
	    	}
		}
    }

	/**
	 * Reads the first matching row into a PuttingInfo with profile, putter, evaluation and result
	 * parts. It then attaches raw-data metadata through a second query. Returns null when no row
	 * matches.
	 */
	private PuttingInfo execGetPuttingInfo(
            String selection,
            String[] selectionArgs) throws DBAccessFatalException {
		PuttingInfo result = null;

		Cursor sqlCipherCursor = null;
		try{
			String[] columns = {
					"SWING_ID",
				    "USER_ID",
				    "MEASURED_AT",
				    "TIME_ZONE",	
				    "ID",
				    "ETAG",
				    "DIRTY_FLAG",
				    "NAME",
				    "HEIGHT",
				    "GOLF_SWING_TYPE",
				    "GOLF_AVERAGE_SCORE",
				    "GOLF_PLAYER_TYPE",
				    "SEX",
				    "BIRTH_DAY",
				    "COUNTRY",
				    "USER_LANGUAGE",

					"HEAD_SHAPE",
				    "SHAFT_MOUNT_POSITION",
				    "PUTTER_NAME",
				    "PUTTER_LENGTH",
				    "GRIP_LENGTH",
				    "LOFT_ANGLE",
				    "LIE_ANGLE",
				    "SHAFT_TYPE",
				    "HEAD_MATERIAL",
				    "MAKER_ID",

					"TARGET_RUN",
				    "GREEN_SPEED",
				    "DISP_UNIT",
				    "RATING",
				    "USER_COMMENT",
				    "BOOKMARK_FLAG",

					"ALGORITHM_VERSION",
				    "IMPACT_HEAD_SPEED",
				    "IMPACT_FACE_ANGLE",
				    "IMPACT_PATH_FACE_ANGLE",
				    "IMPACT_ATTACK_ANGLE",
				    "IMPACT_CLUB_PATH",
				    "HORIZONTAL_HIT_POINT",
				    "BACK_STROKE_LENGTH",
				    "BACK_SWING_TIME",
				    "TOP_TIME",
				    "DOWN_SWING_TIME",
				    "TEMPO_RATIO",
				    "DELTA_LOFT_ANGLE",
				    "IMPACT_FACE_ANGLE_CLASSIFICATION",
				    "HORIZONTAL_HIT_POINT_CLASSIFICATION",
				    "DELTA_LOFT_ANGLE_CLASSIFICATION",
				    "IMPACT_ATTACK_ANGLE_CLASSIFICATION",
				    "TOTAL_PERFORMANCE_SCORE",
				    "IMPACT_FACE_ANGLE_PERFORMANCE_SCORE",
				    "HORIZONTAL_HIT_POINT_PERFORMANCE_SCORE",
				    "DELTA_LOFT_ANGLE_PERFORMANCE_SCORE",
				    "IMPACT_ATTACK_ANGLE_PERFORMANCE_SCORE"
	
			    };
			            

			// The selection is caller-supplied SQL, so the same reader serves lookups by local
			// SWING_ID, by server ID and by user and date.
			sqlCipherCursor = mDB.query(
					"PUTTING_TABLE", 
					columns,
					selection,
					selectionArgs,
					null,
					null,
					null);
			// Values are read by column position. Every getX index below must follow the columns
			// array exactly, so inserting a name in the middle of the array shifts every later
			// index.
			sqlCipherCursor.moveToFirst();
			if (!sqlCipherCursor.isAfterLast()){
				result = new PuttingInfo();
				// SWING_ID
				result.setSwingId(sqlCipherCursor.getInt(0));
				// MEASURED_AT
				result.setMeasuredAt(FormatterUtil.convertDBStr2Date(sqlCipherCursor.getString(2)));
				// TIME_ZONE
				result.setTimeZone(sqlCipherCursor.getString(3));
				// ID
				result.setId(sqlCipherCursor.getString(4));
				// ETAG
				result.setEtag(sqlCipherCursor.getString(5));
				// DIRTY_FLAG
				result.setDirtyFlag(sqlCipherCursor.getInt(6));

				// ProfileInfo--------------------------------------
				// NAME
				ProfileByPuttingInfo profileInfo = new ProfileByPuttingInfo();
				// Index 7 is NAME. Indexes 12 to 15 are SEX, BIRTH_DAY, COUNTRY and USER_LANGUAGE,
				// even though the setters below read them out of order.
				profileInfo.setName(sqlCipherCursor.getString(7));
				// HEIGHT
				profileInfo.setHeight(sqlCipherCursor.getInt(8));
				// GOLF_SWING_TYPE
				profileInfo.setGolfSwingType(sqlCipherCursor.getInt(9));
				// GOLF_AVERAGE_SCORE
				profileInfo.setGolfAverageScore(sqlCipherCursor.getInt(10));
				// GOLF_PLAYER_TYPE
				profileInfo.setGolfPlayerType(sqlCipherCursor.getInt(11));
				// COUNTRY
				profileInfo.setCountry(sqlCipherCursor.getString(14));
				// SEX
				profileInfo.setSex(sqlCipherCursor.getInt(12));
				// BIRTH_DAY
				profileInfo.setBirthYear(FormatterUtil.convertDBStr2Date(sqlCipherCursor.getString(13)));
				// USER_LANGUAGE
				profileInfo.setLanguage(sqlCipherCursor.getString(15));

				// USER_ID at index 1 is fetched but not copied into the result.
				result.setProfile(profileInfo);
				

				// PutterInfo--------------------------------------
                PutterInfo putterInfo = new PutterInfo();
				// HEAD_SHAPE
                putterInfo.setHeadShape(sqlCipherCursor.getInt(16));
				// SHAFT_MOUNT_POSITION
                putterInfo.setShaftMountPosition(sqlCipherCursor.getInt(17));
				// PUTTER_NAME
                putterInfo.setPutterName(sqlCipherCursor.getString(18));
				// PUTTER_LENGTH
                putterInfo.setPutterLength(sqlCipherCursor.getFloat(19));
				// GRIP_LENGTH
                putterInfo.setGripLength(sqlCipherCursor.getFloat(20));
				// LOFT_ANGLE
                putterInfo.setLoftAngle(sqlCipherCursor.getFloat(21));
				// LIE_ANGLE
                putterInfo.setLieAngle(sqlCipherCursor.getFloat(22));
				// SHAFT_TYPE
                putterInfo.setShaftType(sqlCipherCursor.getInt(23));
				// HEAD_MATERIAL
                putterInfo.setHeadMaterial(sqlCipherCursor.getInt(24));
                // MAKER_ID
                putterInfo.setMakerId(sqlCipherCursor.getInt(25));
                
                // Indexes 16 to 25 are the putter columns; the putter number is not part of a
                // putting record.
                result.setPutter(putterInfo);	
                
                
				// EvaluationInfo--------------------------------------
                PuttingEvaluationInfo evaluationInfo = new PuttingEvaluationInfo();
				// TARGET_RUN
                evaluationInfo.setTargetRun(sqlCipherCursor.getFloat(26));
				// GREEN_SPEED
                evaluationInfo.setGreenSpeed(sqlCipherCursor.getInt(27));
				// DISP_UNIT
                evaluationInfo.setDispUnit(sqlCipherCursor.getInt(28));
				// RATING
                evaluationInfo.setRating(sqlCipherCursor.getInt(29));
				// USER_COMMENT
                evaluationInfo.setComment(sqlCipherCursor.getString(30));
				// BOOKMARK_FLAG
                evaluationInfo.setBookmarkFlag(FormatterUtil.convertInt2Bool(sqlCipherCursor.getInt(31)));

                // Indexes 26 to 31 are the evaluation columns, with DISP_UNIT at 28 placed between
                // green speed and rating.
                result.setEvaluation(evaluationInfo);	
                
                
				// PuttingResult--------------------------------------
                PuttingSendDataInfo sendDataInfo = new PuttingSendDataInfo();
				// ALGORITHM_VERSION
                sendDataInfo.setAlgorithmVersion(sqlCipherCursor.getString(32));
                // IMPACT_HEAD_SPEED
                sendDataInfo.setImpactHeadSpeed(sqlCipherCursor.getFloat(33));
                // IMPACT_FACE_ANGLE
                sendDataInfo.setImpactFaceAngle(sqlCipherCursor.getFloat(34));
                // IMPACT_PATH_FACE_ANGLE
                sendDataInfo.setImpactPathFaceAngle(sqlCipherCursor.getFloat(35));
                // IMPACT_ATTACK_ANGLE
                sendDataInfo.setImpactAttackAngle(sqlCipherCursor.getFloat(36));
                // IMPACT_CLUB_PATH
                sendDataInfo.setImpactClubPath(sqlCipherCursor.getFloat(37));
                // HORIZONTAL_HIT_POINT
                sendDataInfo.setHorizontalHitPoint(sqlCipherCursor.getFloat(38));
                // BACK_STROKE_LENGTH
                sendDataInfo.setBackStrokeLength(sqlCipherCursor.getFloat(39));
                // BACK_SWING_TIME
                sendDataInfo.setBackSwingTime(sqlCipherCursor.getInt(40));
                // TOP_TIME
                sendDataInfo.setTopTime(sqlCipherCursor.getInt(41));
                // DOWN_SWING_TIME
                sendDataInfo.setDownSwingTime(sqlCipherCursor.getInt(42));
                // TEMPO_RATIO
                sendDataInfo.setTempoRatio(sqlCipherCursor.getFloat(43));
                // DELTA_LOFT_ANGLE
                sendDataInfo.setDeltaLoftAngle(sqlCipherCursor.getFloat(44));
                // IMPACT_FACE_ANGLE_CLASSIFICATION
                sendDataInfo.setImpactFaceAngleClassification(sqlCipherCursor.getString(45));
                // HORIZONTAL_HIT_POINT_CLASSIFICATION
                sendDataInfo.setHorizontalHitPointClassification(sqlCipherCursor.getString(46));
                // DELTA_LOFT_ANGLE_CLASSIFICATION
                sendDataInfo.setDeltaLoftAngleClassification(sqlCipherCursor.getString(47));
                // IMPACT_ATTACK_ANGLE_CLASSIFICATION
                sendDataInfo.setAttackClassification(sqlCipherCursor.getString(48));
				// TOTAL_PERFORMANCE_SCORE
                sendDataInfo.setTotalPerformanceScore(sqlCipherCursor.getInt(49));
				// IMPACT_FACE_ANGLE_PERFORMANCE_SCORE
                sendDataInfo.setImpactFaceAnglePerformanceScore(sqlCipherCursor.getInt(50));
				// HORIZONTAL_HIT_POINT_PERFORMANCE_SCORE
                sendDataInfo.setHorizontalHitPointPerformanceScore(sqlCipherCursor.getInt(51));
				// DELTA_LOFT_ANGLE_PERFORMANCE_SCORE
                sendDataInfo.setDeltaLoftAnglePerformanceScore(sqlCipherCursor.getInt(52));
				// IMPACT_ATTACK_ANGLE_PERFORMANCE_SCORE
                sendDataInfo.setAttackPerformanceScore(sqlCipherCursor.getInt(53));

                // Indexes 32 to 53 are the analysis result columns. The raw-data list attached
                // next contains metadata only, not the blob bytes.
                result.setPuttingResult(sendDataInfo);

                // RawData------------------------------------------
                result.setMeasurement(getPuttingRawDataInfoList(result.getSwingId()));
			}
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}finally{
			try{
				if (sqlCipherCursor != null){
					sqlCipherCursor.close();
				}
			}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
			}
		}
		
		return result;
	}

	/**
	 * Delete-then-insert keeps at most one token row per user. It runs inside the caller's
	 * transaction.
	 */
	private void execSetAccessTokenInfo(
			String userId,
			AccessTokenInfo tokenInfo
			) throws DBAccessException, DBAccessFatalException{

		
		try{
			// delete
			String whereClause = "USER_ID = ?";
			String[] whereArgs = {userId};
			// Removing the old row first means a failed insert inside the same transaction rolls
			// back to the previous token.
			mDB.delete("ACCESS_TOKEN_TABLE", whereClause, whereArgs);
			
			// insert
			ContentValues values = new ContentValues();
			values.put("USER_ID" , userId);
			values.put("ACCESS_TOKEN" , tokenInfo.getAccessToken());
			values.put("TOKEN_TYPE" , tokenInfo.getTokenType());
			values.put("EXPIES_IN" , tokenInfo.getExpiresIn());
			values.put("TOKEN_ISSUE_DATE" , FormatterUtil.convertDate2DBStr(tokenInfo.getTokenIssueDate()));
			values.put("REFRESH_TOKEN" , tokenInfo.getRefreshToken());
			values.put("SUBJECT_TYPE" , tokenInfo.getSubjectType());
			values.put("SUBJECT_ID" , tokenInfo.getSubjectId());
			
			// The issue date is stored as text, and getAccessTokenInfo parses it to test expiry.
			mDB.insert("ACCESS_TOKEN_TABLE" , null, values);
		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}
	
	/**
	 * Returns the localized name for the user in the given language, or null when
	 * LOCALIZE_NAME_TABLE has no row for them.
	 */
	private String getLocalizePlayerName(
			String userId,
			String language
			) throws DBAccessFatalException{
	
		String result = null;
		
		net.sqlcipher.Cursor sqlCipherCursor = null;
		
		try{
			String[] columns ={
										"NAME"
										};

			String selection = "USER_ID = ? AND LOC_LANGUAGE = ?";
			String[] selectionArgs = {
					userId,
					language
					};
	
			sqlCipherCursor = mDB.query(
					"LOCALIZE_NAME_TABLE",
					columns,
					selection,
					selectionArgs,
					null,
					null,
					null);

			sqlCipherCursor.moveToFirst();
			// Only the first matching row is used.
			if (!sqlCipherCursor.isAfterLast()){
				result = sqlCipherCursor.getString(0);
			}
					
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}finally{
			try{
				if (sqlCipherCursor != null){
					sqlCipherCursor.close();
				}
			}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
			}
		}
		return result;
	}

	/**
	 * Inserts an account row from server or caller data. PASSWORD is not written, so a freshly
	 * inserted account has no stored password.
	 */
	private void execRegisterAccountInfo(AccountInfo accountInfo) throws DBAccessException, DBAccessFatalException {
		try {
			ContentValues values = new ContentValues();

			values.put("USER_ID", accountInfo.getUserId());
			values.put("EMAIL_ADDRESS", accountInfo.getEmailAddress());
			values.put("SEX", accountInfo.getSex());
			values.put("BIRTH_DAY", accountInfo.getDateOfBirth());
			values.put("REGISTRATION_COMPLETED", FormatterUtil.convertBool2Int(accountInfo.isRegistrationCompleted()));
			values.put("ACCOUNT_ETAG", accountInfo.getEtag());
			values.put("ACCOUNT_DIRTY_FLAG", accountInfo.getDirtyFlag());
			values.put("SENSING_ID_ENABLE", FormatterUtil.convertBool2Int(accountInfo.isSensingIdEnable()));
			
			// A second insert for the same user id is not checked for here; callers delete or
			// check for an existing row first.
			mDB.insert("USER_ACCOUNT_TABLE" , null, values);

		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}

	// エラー種別が 1 または 402001 の場合、アクセストークンを削除し、メールアドレスとパスワードをクリアします。
	private void invalidationAccount(String userId, int errorType){
		// Only error types 1 and 402001 invalidate the account; every other server error leaves
		// local data as it is.
		if (errorType != 1 && errorType != 402001){
            return ;
        }

		// Errors are logged rather than rethrown, because this runs inside the tasks' own error
		// handlers and the original server exception is the one reported.
		try {
			// The token delete and the credential clear commit together or not at all.
			beginTransaction();
			
			try{
				// ACCESS_TOKEN のdelete
				String whereClause = "USER_ID = ?";
				String[]  whereArgs = {userId};

				// Without a token row, later syncs skip the server, and getAccessTokenInfo returns
				// null for this user.
				mDB.delete("ACCESS_TOKEN_TABLE", whereClause, whereArgs);

				
				// USER_ACCOUNT の EMAIL_ADDRESS, PASSWORD の nullセット	
				ContentValues values = new ContentValues();
				// Email and password are cleared, but the account row and all other local data
				// remain.
				values.putNull("EMAIL_ADDRESS");
				values.putNull("PASSWORD");

				mDB.update("USER_ACCOUNT_TABLE", values, whereClause, whereArgs);
				
				setTransactionSuccessful();	
			
			}catch(SQLiteException e){
				errorHandlingAndThrow(e);
			}finally {
				endTransaction();
			}
		} catch (DBAccessFatalException e) {
			// Both exception types are only logged, and the method returns normally.
			LogUtil.e("M-Tracer", e.getMessage());
		} catch (DBAccessException e) {
			LogUtil.e("M-Tracer", e.getMessage());
		}
	}

	/**
	 * Transactions nest on this connection. If an inner endTransaction runs without
	 * setTransactionSuccessful, the outermost transaction rolls back as well.
	 */
	private void beginTransaction()
			throws DBAccessFatalException{
		try{
			mDB.beginTransaction();
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}
	}
	
	/**
	 * This must be the last step before endTransaction. Any database work after it and before
	 * endTransaction is not allowed by the library.
	 */
	private void setTransactionSuccessful()
			throws DBAccessFatalException{
		try{
			mDB.setTransactionSuccessful();
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}
	}
	
	/**
	 * Commits when setTransactionSuccessful was called since the matching begin, and otherwise
	 * rolls back. A failure here is classified as recoverable or fatal.
	 */
	private void endTransaction()
			throws DBAccessFatalException, DBAccessException{
		try{
			mDB.endTransaction();
		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}
	/**
	 * Variant that treats every failure as fatal. It is used after bulk deletes in initializeDB
	 * and deleteLocalAccountInfo.
	 */
	private void endTransactionForDelete()
			throws DBAccessFatalException{
		try{
			mDB.endTransaction();
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}
	}

	/**
	 * Starts a task that fetches account data from the server using the stored token rather than
	 * one supplied by the caller.
	 */
	public void getAccountInfoFromServerByUsingDbToken(String userId,
			GetAccountInfoByUsingDbTokenTaskListener listener){
		GetAccountInfoByUsingDbTokenTask task = new GetAccountInfoByUsingDbTokenTask();
		task.setListener(listener);
		task.execute(userId);
	}

	public interface GetAccountInfoByUsingDbTokenTaskListener {
		/**
		 * Callbacks for GetAccountInfoByUsingDbTokenTask; DB errors can occur here while reading
		 * or refreshing the stored token.
		 */
		void notifyDBAccessException(DBAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void onSuccess(AccountSendDataInfo accountSendDataInfo);
	}
	
	/**
	 * Reads the user's stored token, refreshing it if expired, and fetches account data from the
	 * server on a worker thread.
	 */
	private class GetAccountInfoByUsingDbTokenTask
			extends AsyncTask<Object, Integer, Boolean> {

		private AccountSendDataInfo mAccountSendDataInfo = null;

		private ServerAccessException mServerAccessException;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;

		private GetAccountInfoByUsingDbTokenTaskListener mListener;

		public void setListener(GetAccountInfoByUsingDbTokenTaskListener listener) {
			mListener = listener;
		}
		@Override
		protected Boolean doInBackground(Object... args) {
			Boolean result = false;

			String userId = (String)args[0];

			ServerAccesser serverAccesser = new ServerAccesser(mContext);

				serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

			try {
				// A null token is passed through unchanged when the user has none stored.
				serverAccesser.setAccessTokenInfo(getAccessTokenInfo(userId));
				
				mAccountSendDataInfo = serverAccesser.getAccountSendDataInfo(userId);

				result = true;
			} catch (ServerAccessException e) {
				// Error types 1 and 402001 also clear the stored token and credentials.
				invalidationAccount(userId, e.getErrorType());

				mServerAccessException = e;
			} catch (DBAccessFatalException e) {
				mDBAccessFatalException = e;
			} catch (DBAccessException e) {
				mDBAccessException = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result){
    		if (result){
    			mListener.onSuccess(mAccountSendDataInfo);
    			
    		}else{
	    		if (mServerAccessException != null){
	    			mListener.notifyServerAccessExceeption(mServerAccessException);
	    		}else if (mDBAccessException != null){
	    			mListener.notifyDBAccessException(mDBAccessException);
	    		}else if (mDBAccessFatalException != null){
	    			mListener.notifyDBAccessFatalException(mDBAccessFatalException);
	    		}
    		}
		}
	}



	/**
	 * Plain insert of a purchase row inside the caller's transaction.
	 */
	private void execRegisterPutterFunctionPurchaseInfo(
			String googleId,
			String googleAccountName,
			int putterFunction
			) throws DBAccessException,
					DBAccessFatalException{
		try{	
			// insert
			ContentValues values = new ContentValues();
			values.put("GOOGLE_ID" , googleId);
			values.put("GOOGLE_ACCOUNT_NAME" , googleAccountName);
			values.put("PUTTER_FUNCTION" , putterFunction);
	
			mDB.insert("PURCHASE_INFO_TABLE" , null, values);
		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Stores the server-assigned ID on the local row. execSyncServerToLocal later uses this ID to
	 * match server items against local rows.
	 */
	private void execUpdateIdOfPuttingInfo(
			String swingId,
			String id
			) throws DBAccessException, DBAccessFatalException{

		try{
			ContentValues values = new ContentValues();

			values.put("ID", id);
			
			String whereClause = "SWING_ID = ?";
			String[]whereArgs = {swingId};
			// The swing id is passed as a string because it goes straight into the where
			// arguments.
			mDB.update("PUTTING_TABLE", values, whereClause, whereArgs);
		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * @param userId
	 * @return PuttingInfoの格納数が300を超えてたらその超えた数
	 *         超えてなかったら0
	 *
	 * @throws DBAccessFatalException
	 */
	private int getPuttingInfoCountExceedUpperLimit(String userId)
			throws DBAccessFatalException{
		// Example: 305 non-deleted rows give 5, and 300 or fewer give 0. Rows marked deleted (3)
		// do not count toward the cap.
		int result = 0;

		int puttingInfoCount = getRegisteredPuttingCount(userId);

		// The comparison is strict, so exactly 300 rows are allowed.
		if (puttingInfoCount > 300) {
			result = puttingInfoCount - 300;
		}

		return result;
	}

	/**
	 * 古いパッティング情報を削除します。
	 * DIRTY_FLAG が 3 以外のものを MEASURED_AT の古い順に count 件削除します。
	 *
	 * @param userId
	 * @param count
	 */
    private void deleteOldPuttingInfo(String userId, int count)
            throws DBAccessFatalException, DBAccessException{
        // Removes the count oldest non-deleted puttings, or fewer if the user has fewer rows. Each
        // removal also drops the row's raw data.
        try {
			Cursor sqlCipherCursor = null;
			try {
                String selection = "USER_ID = ? AND DIRTY_FLAG != ?";
				String[] selectionArgs = {
                        userId,
                        Integer.toString(3)
                };

                // Ascending MEASURED_AT with a LIMIT of count selects exactly the oldest rows.
                // Ties in measurement time are broken by the database's own row order.
                sqlCipherCursor = mDB.query("PUTTING_TABLE",
                        new String[]{"SWING_ID"},
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "MEASURED_AT",
                        Integer.toString(count));

                sqlCipherCursor.moveToFirst();
				while (!sqlCipherCursor.isAfterLast()) {
					// Each id is deleted through the generic deleter while this cursor is still
					// being read, one swing at a time.
					deletePuttingInfo(
							"SWING_ID = ?",
							new String[]{Integer.toString(sqlCipherCursor.getInt(0))});

					sqlCipherCursor.moveToNext();
				}
            } finally {
                if (sqlCipherCursor != null) {
                    sqlCipherCursor.close();
                }
            }
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }
	
	public void close() {
	}

    /**
     * Runs execSyncProfileInfo on a worker thread and reports the outcome on the UI thread.
     */
    private class SyncProfileTask extends AsyncTask<Object, Integer, Boolean> {
        private SyncProfileTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;

        public void setListener(SyncProfileTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];

            try {
                // A missing token makes the sync return early, and that still counts as success
                // here.
                execSyncProfileInfo(userId);
                result = true;
            } catch (ServerAccessException e) {
                // Error types 1 and 402001 clear the token and credentials before the error is
                // reported.
                invalidationAccount(userId, e.getErrorType());
                mServerAccessException = e;
            } catch (DBAccessException e) {
                mDBAccessException = e;
            } catch (DBAccessFatalException e) {
                mDBAccessFatalException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Exactly one callback runs: success, or the first recorded exception in the order
            // server, recoverable DB, fatal DB.
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            } else if (mDBAccessException != null) {
                mListener.notifyDBAccessException(mDBAccessException);
            } else if (mDBAccessFatalException != null) {
                mListener.notifyDBAccessFatalException(mDBAccessFatalException);
            }
        }
    }

    /**
     * Reads the stored token, then runs execSyncAccountInfo with it on a worker thread.
     */
    private class SyncAccountTask extends AsyncTask<Object, Integer, Boolean> {
        private SyncAccountTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;


        public void setListener(SyncAccountTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];

            try {
                // The token may be refreshed and saved here, and it may be null when none is
                // stored.
                AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
                // The account sync opens its own transaction after the token step has finished.
                execSyncAccountInfo(userId, tokenInfo);
                result = true;
            } catch (ServerAccessException e) {
                invalidationAccount(userId, e.getErrorType());
                mServerAccessException = e;
            } catch (DBAccessException e) {
                mDBAccessException = e;
            } catch (DBAccessFatalException e) {
                mDBAccessFatalException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            } else if (mDBAccessException != null) {
                mListener.notifyDBAccessException(mDBAccessException);
            } else if (mDBAccessFatalException != null) {
                mListener.notifyDBAccessFatalException(mDBAccessFatalException);
            }
        }
    }

    /**
     * Runs execSyncPutterSet on a worker thread; the sync itself reads the token and returns early
     * without one.
     */
    private class SyncPutterSetTask extends AsyncTask<Object, Integer, Boolean> {
        private SyncPutterSetTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;

        public void setListener(SyncPutterSetTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];

            try {
                // Any failure inside the sync's final transaction rolls back that transaction; the
                // default set created earlier in the same run is already committed.
                execSyncPutterSet(userId);
                result = true;
            } catch (ServerAccessException e) {
                invalidationAccount(userId, e.getErrorType());
                mServerAccessException = e;
            } catch (DBAccessException e) {
                mDBAccessException = e;
            } catch (DBAccessFatalException e) {
                mDBAccessFatalException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            } else if (mDBAccessException != null) {
                mListener.notifyDBAccessException(mDBAccessException);
            } else if (mDBAccessFatalException != null) {
                mListener.notifyDBAccessFatalException(mDBAccessFatalException);
            }
        }
    }

    /**
     * Deletes the account on the server, then wipes local data for the user in one transaction. A
     * server error skips the local wipe, so local data survives a failed server delete.
     */
    private class DeleteAccountTask extends AsyncTask<Object, Integer, Boolean> {
        private DeleteAccountTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        public void setListener(DeleteAccountTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];
            // The token is taken from the caller. It is not read from the table or refreshed here.
            AccessTokenInfo accessToken = (AccessTokenInfo)params[1];
            try{
                ServerAccesser accessor = new ServerAccesser(mContext);
                accessor.setServerSettingsInfo(mServerSettingsInfo);

                // Only ServerAccessException clears this flag; a DB exception from the pre-delete
                // sync leaves the outer try altogether.
                boolean isDeleteFromDB = true;
                try {
                    accessor.setAccessTokenInfo(accessToken);

                    // 最新のユーザ情報取得(ETagを更新)
                    execSyncAccountInfo(userId, accessToken);

                    // 最新のETagと共にアカウントの削除要求を行う
                    accessor.deleteAccountInfo(userId, getUserInfoByUserId(userId).getAccountInfo().getEtag());
                } catch(ServerAccessException e) {
                    // Error types 1 and 402001 also clear the stored token and credentials, even
                    // though the account rows are kept.
                    invalidationAccount(userId, e.getErrorType());
                    mServerAccessException = e;
                    isDeleteFromDB = false;
                }

                // This point is reached only when both the server sync and the delete request
                // completed without a server error.
                if(isDeleteFromDB) {
                    // データベースからデータの削除
                    beginTransaction();
                    // execDeleteAllInfo wipes eight tables, starting with raw data, in this one
                    // transaction.
                    try {

                        // result is set only after the wipe is marked successful; an exception
                        // from endTransaction still sends the task down the DB error callbacks.
                        execDeleteAllInfo(userId);
                        setTransactionSuccessful();
                        result = true;
                    } finally {
                        endTransaction();
                    }
                }

            }catch (DBAccessException e) {
                mDBAccessException = e;
            } catch (DBAccessFatalException e) {
                mDBAccessFatalException = e;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            } else if (mDBAccessException != null) {
                mListener.notifyDBAccessException(mDBAccessException);
            } else if (mDBAccessFatalException != null) {
                mListener.notifyDBAccessFatalException(mDBAccessFatalException);
            }
        }
    }

    /**
     * ユーザー情報取得タスク
     */
    private class GetAccountInfoTask extends AsyncTask<Object, Integer, Boolean> {
        /**
         * Fetches account data from the server with a caller-supplied token. Only server errors
         * are possible, so the listener has no DB callbacks.
         */
        private GetAccountInfoTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private AccountSendDataInfo mAccountSendDataInfo = null;

        public void setListener(GetAccountInfoTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];
            AccessTokenInfo tokenInfo = (AccessTokenInfo)params[1];

            ServerAccesser accessor = new ServerAccesser(mContext);
            accessor.setServerSettingsInfo(mServerSettingsInfo);

            try{
                accessor.setAccessTokenInfo(tokenInfo);

                // The token is not stored or refreshed, and invalidationAccount is not called on
                // failure.
                mAccountSendDataInfo = accessor.getAccountSendDataInfo(userId);
                result = true;
            } catch(ServerAccessException e) {
                mServerAccessException = e;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess(mAccountSendDataInfo);
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            }
        }
    }


    /**
     * Two-way putting sync: local changes go up first, then the server list is reconciled into the
     * local tables. Progress is reported through the listener while the work runs.
     */
    private class SyncPuttingTask extends AsyncTask<Object, Integer, Boolean> {
        private SyncPuttingTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        public void setListener(SyncPuttingTaskListener listener) {
            mListener = listener;
        }

        /**
         * AsyncTask calls this instead of onPostExecute when the task was cancelled, so listeners
         * receive onCancel in place of onSuccess.
         */
        @Override
        protected void onCancelled() {
            mListener.onCancel();
        }

        /**
         * The two directions run in sequence on the worker thread. An exception in the upload
         * skips the download entirely.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];

            try {
                execSyncLocalToServer(userId);
                // Only the download's result decides success, but both directions return true even
                // when cancelled or when no token is stored.
                result = execSyncServerToLocal(userId);
            } catch (ServerAccessException e) {
                invalidationAccount(userId, e.getErrorType());
                mServerAccessException = e;
            } catch (DBAccessException e) {
                mDBAccessException = e;
            } catch (DBAccessFatalException e) {
                mDBAccessFatalException = e;
            }

            return result;
        }

        /** キャンセルされた場合もtrueを返す */
        private boolean execSyncLocalToServer(String userId) throws DBAccessFatalException, DBAccessException, ServerAccessException {
            // Uploads local changes. Changed rows (2) are sent first as edits, then new rows (1)
            // as full uploads with their raw data. Logically deleted rows (3) are not sent from
            // here.
            ServerAccesser accessor = new ServerAccesser(mContext);
            accessor.setServerSettingsInfo(mServerSettingsInfo);
            // The token may be refreshed here; without one, the whole upload is skipped and
            // reported as done.
            AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
            if(tokenInfo == null){
                // アクセストークンが無い場合は、サーバーへのアクセスは行わないで、正常に処理が終了したものとする
                return true;
            }
            accessor.setAccessTokenInfo(tokenInfo);

            // ローカルデータとサーバデータの同期(ローカル→サーバ)
            List<Integer> newIdList = getSwingIdList(userId, 2);
            // Progress counts across both lists. With 3 changed and 2 new rows, the listener sees
            // 1/5 through 5/5.
            List<Integer> putUploadIdList = getSwingIdList(userId, 1);
            // The lists are taken once at the start, so rows changed during the upload are handled
            // by the next sync.
            int target = newIdList.size() + putUploadIdList.size();

            Iterator<Integer> ite = newIdList.iterator();
            int current = 0;
            while(ite.hasNext()){
                // Cancellation is checked only between items, outside any transaction, so each
                // item is either fully done or not started.
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                int targetId = ite.next();

                // Each item has its own transaction, so a failure on one leaves the earlier items
                // committed and synced.
                beginTransaction();

                try{
                    // The full record is loaded whatever its flag; dirty 2 rows already hold a
                    // server ID from their first upload.
                    PuttingInfo uploadPuttingInfo = getPuttingInfoOfAllTarget(targetId);

                    // サーバに通信を行う
                    PuttingInfoParam puttingInfoParam = new PuttingInfoParam();
                    PuttingInfoParamFilter puttingInfoParamFilter = new PuttingInfoParamFilter();
                    puttingInfoParamFilter.setEtag(true);
                    puttingInfoParam.setFilter(puttingInfoParamFilter);

                    /* DB管理用項目はサーバに送信しないので、アップロード前に消す */
                    uploadPuttingInfo.setEtag(null);

                    // The etag is cleared before sending, so the server applies the edit without
                    // an etag match.
                    PuttingInfo receivedPuttingInfo = accessor.updatePuttingInfo(userId, uploadPuttingInfo, puttingInfoParam);

                    // サーバーから返されたETagを保存し、DirtyFlagを0にする
                    String[] updateWhereArgs = { Integer.toString(targetId)};
                    // The server's new etag is stored and the row is marked synced in the same
                    // transaction.
                    execUpdatePuttingInfo("SWING_ID = ?", updateWhereArgs, receivedPuttingInfo.getEtag(), 0);

                    setTransactionSuccessful();
                } catch(ServerAccessException e) {
                    // A 404 on an edit means the server no longer has the putting. The local row
                    // and its raw data are deleted and the transaction still commits.
                    if(e.getStatusCode() == 404){
                        String[] whereArgs = { Integer.toString(targetId)};
                        deletePuttingInfo("SWING_ID = ?", whereArgs);
                        setTransactionSuccessful();
                    } else {
                        // Rethrowing inside try means endTransaction runs without success, so this
                        // item's changes roll back before the task records the error.
                        throw e;
                    }
                } finally {
                    endTransaction();
                }

                current++;
                // Called on the worker thread, not through publishProgress.
                mListener.notifyLocalToServerUpdateProgress(current, target);
            }

            ite = putUploadIdList.iterator();
            while(ite.hasNext()){
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                int targetId = ite.next();

                beginTransaction();

                try{
                    // New rows are uploaded with their raw blocks; getMeasurement lists the
                    // blocks' metadata.
                    PuttingInfo nextReceiveInfo = getPuttingInfoOfAllTarget(targetId);

                    // Device information is attached to each new upload.
                    DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(mContext);

                    // A LinkedHashMap keeps the blocks in measurement order, each DATA_ID mapped
                    // to its bytes as a stream.
                    Map<String,InputStream> serverUploadMeasurementData = new LinkedHashMap<String,InputStream>();
                    Iterator<MeasurementInfo> ite2 = nextReceiveInfo.getMeasurement().iterator();
                    while(ite2.hasNext()){
                        MeasurementInfo measurementInfo = ite2.next();
                        String swingDataId = measurementInfo.getMeasurementData().getDataId();

                        // The blob is loaded per block here, since the metadata list does not
                        // include raw bytes.
                        byte[] bin = getPuttingRawData(swingDataId);
                        serverUploadMeasurementData.put(swingDataId, new ByteArrayInputStream(bin));
                    }

                    // サーバーに通信を行う
                    PuttingInfo receivedInfo = accessor.registerPuttingInfo(userId, nextReceiveInfo, deviceInfo, serverUploadMeasurementData);

                    // サーバーから取得した各種IDをローカルへ保存
                    String serverPuttingId =  receivedInfo.getId();
                    // The server-assigned ID must be stored before the row is marked synced,
                    // because the download phase matches rows by this ID.
                    execUpdateIdOfPuttingInfo(Integer.toString(targetId), serverPuttingId);

                    // サーバーから返されたETagを保存し、DirtyFlagを0にする
                    String serverPuttingEtag = receivedInfo.getEtag();
                    String[] updateWhereArgs = { Integer.toString(targetId)};
                    // The returned etag is stored and the flag reset to 0, so the row is not
                    // uploaded again.
                    execUpdatePuttingInfo("SWING_ID = ?", updateWhereArgs, serverPuttingEtag, 0);

                    setTransactionSuccessful();
                } catch(ServerAccessException e) {
                    // Error type 1305001 drops the local row and its raw data instead of failing
                    // the whole sync; every other error rolls this item back and stops the upload.
                    if(e.getErrorType() == 1305001){
                        String[] whereArgs = { Integer.toString(targetId)};
                        deletePuttingInfo("SWING_ID = ?", whereArgs);
                        setTransactionSuccessful();
                    } else {
                        throw e;
                    }
                } finally {
                    endTransaction();
                }

                current++;
                mListener.notifyLocalToServerUpdateProgress(current, target);
            }

            return true;
        }

        /** キャンセルされた場合もtrueを返す */
        private boolean execSyncServerToLocal(String userId) throws ServerAccessException, DBAccessException, DBAccessFatalException{
            // Pulls server changes. The full server list is paged in first, then local rows are
            // reconciled in one transaction. After that, new items are downloaded and changed
            // evaluations refreshed, each item in its own transaction.
            ServerAccesser accessor = new ServerAccesser(mContext);
            accessor.setServerSettingsInfo(mServerSettingsInfo);
            // Without a stored token, nothing is fetched, and the pass reports done.
            AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
            if(tokenInfo == null){
                // アクセストークンが無い場合は、サーバーへのアクセスは行わないで、正常に処理が終了したものとする
                return true;
            }
            accessor.setAccessTokenInfo(tokenInfo);

            // ローカルデータとサーバデータの同期(サーバ→ローカル)
            int NORMAL_PAGE_LIMIT = 100;
            // The list request asks only for etag, id and update time, which keeps the paged list
            // small.
            PuttingInfoParam puttingInfoParam = new PuttingInfoParam();
            PuttingInfoParamFilter puttingInfoParamFilter = new PuttingInfoParamFilter();
            puttingInfoParamFilter.setEtag(true);
            puttingInfoParamFilter.setId(true);
            puttingInfoParamFilter.setUpdatedAt(true);

            puttingInfoParam.setFilter(puttingInfoParamFilter);
            // The server returns at most this many items per page.
            puttingInfoParam.setLimit(NORMAL_PAGE_LIMIT);

            // 一覧機能を使って取得したPuttingInfoオブジェクトを格納する
            List<PuttingInfo> addPuttingInfoList = new ArrayList<>();

            int currentPageIndex = 0;
            while(true){
                // The offset is the page index times 100. For 250 server items, pages of 100, 100
                // and 50 are fetched and the short last page ends the loop. Exactly 200 items take
                // a third request that returns 0 items.
                puttingInfoParam.setOffset(currentPageIndex * NORMAL_PAGE_LIMIT);
                PuttingInfoList puttingInfoList = accessor.getPuttingInfoList(userId, puttingInfoParam);

                // All pages are gathered before any local change, so a failure while paging leaves
                // local data untouched.
                addPuttingInfoList.addAll(puttingInfoList.getItems());

                //　最後のページまで取得したら終了する
                if(puttingInfoList.getItems().size() < NORMAL_PAGE_LIMIT)  break;

                currentPageIndex++;
            }

            int current = 0;
            List<PuttingInfo> newUploadPuttingInfoList = new ArrayList<>();
            List<PuttingInfo> updatePuttingInfoList = new ArrayList<>();

            // The marking pass below runs in a single transaction, so it commits whole or rolls
            // back whole.
            beginTransaction();

            try{
                // DirtyFlagが3のデータのサーバー上のIDを取得
                List<String> remoteIdList = getServerSwingIdList(userId, 3);

                // ユーザーの全データのDirtyFlagを-1にし、サーバーに存在するデータだけ後で戻す
                String[] updateRegisterWhereArgs = { userId };
                // Every row of this user is marked -1 as unseen. Rows the server still lists are
                // reset below, and anything left at -1 is deleted at the end of this transaction.
                execUpdatePuttingInfo("USER_ID = ?", updateRegisterWhereArgs, null, -1);

                // 1回に処理する最大件数
                int processLimit = 300;

                // Locally deleted rows still on the server are recognised through remoteIdList,
                // which was gathered before the -1 marking.
                Iterator<PuttingInfo> ite = addPuttingInfoList.iterator();

                while(ite.hasNext()){
                    // Returning here ends the transaction without success, so every flag change in
                    // this pass rolls back.
                    if(isCancelled()) return true; // 割り込みで処理が中断された場合

                    // Each server item is matched to a local row by server ID, not by SWING_ID.
                    PuttingInfo contentPuttingInfo = ite.next();
                    // DirtyFlagが3のデータとして検出された場合
                    if(remoteIdList.indexOf(contentPuttingInfo.getId()) != -1){

                        // DirtyFlagを3に戻す
                        String[] updateWhereArgs = new String[] { contentPuttingInfo.getId() };
                        // A locally deleted row is restored to 3, so it stays hidden and is not
                        // downloaded again.
                        execUpdatePuttingInfo("ID = ?", updateWhereArgs, null, 3);

                        // Deleted rows do not count toward the 300 processing cap.
                        continue;
                    }

                    // 最大処理件数を超えた場合
                    if(current >= processLimit){
                        // Items beyond 300 are skipped. Their local rows stay at -1 and are
                        // deleted with the other unseen rows.
                        continue;
                    }

                    String selectServerWhereArgs[] = { contentPuttingInfo.getId()};
                    // This lookup has no dirty-flag condition, so it finds the row even though it
                    // is currently marked -1.
                    PuttingInfo localPuttingInfo= execGetPuttingInfo("ID = ?", selectServerWhereArgs);

                    if(localPuttingInfo == null){
                        // No local row exists for this server ID, so the item is queued for a full
                        // download after this transaction.
                        newUploadPuttingInfoList.add(contentPuttingInfo);
                    } else if(contentPuttingInfo.getEtag().equals(localPuttingInfo.getEtag())){
                        // ETagが一致する場合はDirtyFlagのみ0に戻す
                        int swingId = localPuttingInfo.getSwingId();

                        // Equal etags mean the local copy is current; only the flag is reset to 0.
                        String[] whereArgs = { Integer.toString(swingId)};
                        execUpdatePuttingInfo("SWING_ID = ?", whereArgs, null, 0);
                    } else {
                        // Differing etags queue an evaluation refresh. The flag is reset to 0 now
                        // so the row survives the -1 delete.
                        updatePuttingInfoList.add(contentPuttingInfo);

                        String[] whereArgs = { Integer.toString(localPuttingInfo.getSwingId())};
                        execUpdatePuttingInfo("SWING_ID = ?", whereArgs, null, 0);
                    }
                    // Counts items checked against local rows; the 300 cap applies to this count.
                    current++;
                }

                // DirtyFlagが-1のまま残ったデータを削除する
                String[] deleteWhereArgs = { Integer.toString(-1) };
                // Removes all rows still at -1, with their raw data: local copies of items the
                // server no longer lists, and items skipped by the cap.
                deletePuttingInfo("DIRTY_FLAG = ?", deleteWhereArgs);
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }

            // ローカルに追加する処理
            int total = newUploadPuttingInfoList.size() + updatePuttingInfoList.size();
            // The download phase reuses current for its own progress over new and updated items.
            current = 0;

            Iterator<PuttingInfo> puttingInfoIte = newUploadPuttingInfoList.iterator();
            while(puttingInfoIte.hasNext()){
                // Cancellation here is checked between items, so downloads already committed stay.
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                PuttingInfo puttingInfo = puttingInfoIte.next();
                String targetPuttingId = puttingInfo.getId();

                puttingInfoParam = new PuttingInfoParam();
                puttingInfoParamFilter = new PuttingInfoParamFilter();
                // A full fetch, because the local copy does not exist yet.
                puttingInfoParamFilter.setAll(true);
                puttingInfoParam.setFilter(puttingInfoParamFilter);

                // The listed item is replaced by the full record, including its measurement list.
                puttingInfo = accessor.getPuttingInfo(userId, targetPuttingId, puttingInfoParam);

                AnalysisPuttingData analysisPuttingData = new AnalysisPuttingData();
                // The raw blocks are downloaded before the transaction opens, so no network wait
                // happens while it is held.
                Iterator<MeasurementInfo> measureIte = puttingInfo.getMeasurement().iterator();
                while(measureIte.hasNext()){
                    MeasurementInfo measurementInfo = measureIte.next();
                    String dataId = measurementInfo.getMeasurementData().getDataId();

                    // Blocks are sorted by swing data type: 1 for the address data, 2 for the low
                    // swing data, 3 for the impact data. A block of any other type is not stored.
                    byte[] compressedBin = accessor.getPuttingBinData(userId, puttingInfo.getId(), dataId);
                    if(measurementInfo.getSwingDataType() == 1){
                        analysisPuttingData.setAddressData(compressedBin);
                    } else if(measurementInfo.getSwingDataType() == 2){
                        analysisPuttingData.setLowSwingData(compressedBin);
                    } else if(measurementInfo.getSwingDataType() == 3){
                        analysisPuttingData.setImpactData(compressedBin);
                    }
                }

                // The putting row and its raw blocks go in one transaction, so a putting is never
                // stored without its data.
                beginTransaction();

                // The putting's own flags and etag, as returned by the server, are written, and
                // the 300-row cap may trim old rows here.
                try{
                    // パティングモデルを1トランザクション単位で新規登録
                    int swingId = execRegisterPuttingInfo(userId, puttingInfo);

                    // パティング生データを登録
                    Iterator<MeasurementInfo> swingDataIte = puttingInfo.getMeasurement().iterator();
                    while(swingDataIte.hasNext()){
                        MeasurementInfo swingData = swingDataIte.next();

                        // Each stored block gets the bytes that were sorted by the same type
                        // above.
                        if(swingData.getSwingDataType() == 1){
                            execRegisterPuttingRawData(swingId, swingData, analysisPuttingData.getAddressData());
                        } else if(swingData.getSwingDataType() == 2){
                            execRegisterPuttingRawData(swingId, swingData, analysisPuttingData.getLowSwingData());
                        } else if(swingData.getSwingDataType() == 3){
                            execRegisterPuttingRawData(swingId, swingData, analysisPuttingData.getImpactData());
                        }
                    }

                    // Commits this one putting; a failure on a later item leaves it in place.
                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }

                current++;
                mListener.notifyServerToLocalUpdateProgress(current, total);
            }

            // These rows exist locally with a different etag; only their evaluation fields are
            // refreshed.
            puttingInfoIte = updatePuttingInfoList.iterator();
            while(puttingInfoIte.hasNext()){
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                PuttingInfo puttingInfo = puttingInfoIte.next();
                String targetPuttingId = puttingInfo.getId();

                // The request asks only for evaluation and etag, so analysis results and raw data
                // are never re-downloaded for an existing row.
                puttingInfoParam = new PuttingInfoParam();
                puttingInfoParamFilter = new PuttingInfoParamFilter();
                // 評価情報のみを更新する
                puttingInfoParamFilter.setEvaluation(true);
                puttingInfoParamFilter.setEtag(true);
                puttingInfoParam.setFilter(puttingInfoParamFilter);

                // A fresh server read, so an evaluation changed after the list was fetched is
                // still picked up.
                puttingInfo = accessor.getPuttingInfo(userId, targetPuttingId, puttingInfoParam);

                beginTransaction();

                try{
                    String countMatchWhereArgs[] = { targetPuttingId};
                    // The local row is found by server ID; it was kept by the marking pass above,
                    // which set its flag to 0.
                    PuttingInfo localPuttingInfo= execGetPuttingInfo("ID = ?", countMatchWhereArgs);
                    int swingId = localPuttingInfo.getSwingId();
                    // Overwrites target run, green speed, rating, comment and bookmark with the
                    // server's values.
                    execUpdateEvaluationInfoByPuttingInfo(swingId, puttingInfo.getEvaluation());

                    String updateWhereArgs[] = { Integer.toString(swingId)};
                    // The new etag is stored so the next sync sees the two copies as equal.
                    execUpdatePuttingInfo("SWING_ID = ?", updateWhereArgs, puttingInfo.getEtag(), 0);

                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }

                current++;
                mListener.notifyServerToLocalUpdateProgress(current, total);
            }

            return true;
        }

        /**
         * Reached only when the task was not cancelled. With no error recorded, result is true
         * even if either direction skipped work for lack of a token.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                mListener.onSuccess();
            } else if (mServerAccessException != null) {
                mListener.notifyServerAccessExceeption(mServerAccessException);
            } else if (mDBAccessException != null) {
                mListener.notifyDBAccessException(mDBAccessException);
            } else if (mDBAccessFatalException != null) {
                mListener.notifyDBAccessFatalException(mDBAccessFatalException);
            }
        }
    }

	/**
	 * Log in: fills in profile defaults, then syncs account, token, profile
	 * and putter sets for the user.
	 *
	 */
	private class LoginUserTask extends AsyncTask<Object, Integer, Boolean> {

		/**
		 * Set from the token's subject id at the start, so both the error handling and onSuccess
		 * can use it.
		 */
		private String mUserId;
		private LoginUserTaskListener mListener;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private ServerAccessException mServerAccessException;
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			// Runs on a worker thread. Profile defaults are filled first, then the account, token,
			// profile and putter set are synced in a fixed order.
			boolean result = false;
			AccessTokenInfo accessTokenInfo = (AccessTokenInfo) params[0];

			try {
				
				// The token's subject id is the local user id for every table touched during
				// login.
				mUserId = accessTokenInfo.getSubjectId();
				ProfileInfo profile = getProfileInfo(mUserId);
				
				// Defaults are filled only for a profile that already exists locally; a first
				// login gets its profile from execSyncProfileInfo below.
				if(profile != null){
					boolean update = false;
					// A missing country becomes the locale default.
					if(profile.getCountry() == null){
						profile.setCountry(LocaleUtil.getDefualtCountry());
						update = true;
					}
					// A 0 unit becomes the default unit for the country just settled.
					if(profile.getDispUnit() == 0){
						profile.setDispUnit(UnitConverterUtil.getDefualtDispUnit(profile.getCountry()));
						update = true;
					}
					// updateProfileInfo also marks the profile changed (2), so execSyncProfileInfo
					// pushes the filled defaults to the server.
					if(update == true){
						updateProfileInfo(mUserId, profile);
					}
				}
				// The account is synced with the token passed in, because no token may be stored
				// yet.
				execSyncAccountInfo(mUserId, accessTokenInfo);
				// The token must be stored before the next two steps: execSyncProfileInfo and
				// execSyncPutterSet read it from the table and skip the server without it.
				setAccessTokenInfo(mUserId, accessTokenInfo);
				// Runs after the token is saved and after the default-filling update, so a changed
				// profile is pushed.
				execSyncProfileInfo(mUserId);
				// Runs after the profile sync, which matters because a default putter set is
				// created only when a profile exists.
				execSyncPutterSet(mUserId);
				result = true;
				
			} catch (ServerAccessException e) {
				// The user id is null only if the failure came before it was read from the token.
				if (mUserId != null) {
					invalidationAccount(
							mUserId, e.getErrorType());
				}
				this.mServerAccessException = e;
			} catch (DBAccessException e) {
				this.mDBAccessException = e;
			} catch (DBAccessFatalException e) {
				this.mDBAccessFatalException = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			// On failure, the DB errors are checked first; any other failure is reported as a
			// server error.
			if (success) {
				this.mListener.onSuccess(mUserId);
			} else {
				// Each branch passes the exception recorded in doInBackground to the matching
				// listener method.
				if (this.mDBAccessException != null) {
					this.mListener
							.notifyDBAccessException(this.mDBAccessException);
				} else if (this.mDBAccessFatalException != null) {
					this.mListener
							.notifyDBAccessFatalException(this.mDBAccessFatalException);
				} else {
					this.mListener
							.notifyServerAccessExceeption(this.mServerAccessException);
				}
			}
		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(LoginUserTaskListener listener) {
			this.mListener = listener;
		}
	}
	
	/**
	 * Authentication by auth_code or Authorization by password
	 */
	private class AuthTokenTask extends AsyncTask<Object, Integer, Boolean>{
		
		/**
		 * Listener and result fields, filled on the worker thread and read in onPostExecute.
		 */
		private AuthTokenTaskListener mListener;
		private ServerAccessException mServerAccessException;
		/**
		 * Holds the token obtained by either flow. It is handed to the listener and is not stored
		 * here.
		 */
		AuthTokenInfo mAuthTokenInfo = null;
		/**
		 * Stays false in the password flow, which never queries the service.
		 */
		private boolean mIsRegisterd = false;
		
		/**
		 * Calls the server on a worker thread; no local table is read or written in either flow.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			ServerAccesser accesser = new ServerAccesser(mContext);
			accesser.setServerSettingsInfo(mServerSettingsInfo);
			// "code" selects the authorisation-code flow; any other first element selects the
			// password flow.
			if(params[0].equals("code")){
				String authCode = (String)params[1];
				try {
					// The new token is set on the accessor immediately, so the service query that
					// follows is authenticated.
					mAuthTokenInfo = accesser.authTokenWithCode(authCode);
					accesser.setAccessTokenInfo(mAuthTokenInfo);
					// The token's subject id identifies whose service registration is queried.
					ServiceInfo svc = accesser.getService(mAuthTokenInfo.getSubjectId());
					mIsRegisterd = svc.isRegistered();
				} catch (ServerAccessException e) {
					mServerAccessException = e;
					return false; 
				}
			}
			else{
				// Password flow: params[1] is the id and params[2] the password.
				String id = (String)params[1];
				String pass = (String)params[2];
				try {
					mAuthTokenInfo = accesser.authTokenWithPassword(id, pass);
				} catch (ServerAccessException e) {
					mServerAccessException = e;
					return false;
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Exactly one callback runs, on the UI thread.
			if (result){
				mListener.onSuccess(mIsRegisterd, mAuthTokenInfo);
			}
			else{
				mListener.notifyServerAccessExceeption(mServerAccessException);
			}
		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(AuthTokenTaskListener listener) {
			this.mListener = listener;
		}
	}

	/**
	 * Register service and put information on the server.
	 *
	 */
	private class RegisterServiceTask extends
			AsyncTask<Object, Integer, Boolean> {

		/**
		 * Holds the server error recorded on the worker thread, if any.
		 */
		private ServerAccessException mServerAccessException;
		private RegisterServiceTaskListener mListener;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			// Calls the server on a worker thread with the supplied token; no local table is read
			// or written.
			boolean result = false;

			String userId = (String) params[0];
			AccessTokenInfo accessTokenInfo = (AccessTokenInfo) params[1];
			ServiceInfo serviceInfo = (ServiceInfo) params[2];

			ServerAccesser serverAccesser = new ServerAccesser(mContext);
			serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

			try {
				serverAccesser.setAccessTokenInfo(accessTokenInfo);
				// The token is not refreshed or stored during this call.
				serverAccesser.registerService(userId, serviceInfo);
				result = true;

			} catch (ServerAccessException e) {
				this.mServerAccessException = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Only two outcomes exist: success, or the recorded server error.
			if (result) {
				this.mListener.onSuccess();
			} else {
				this.mListener
						.notifyServerAccessExceeption(this.mServerAccessException);
			}
		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(RegisterServiceTaskListener listener) {
			this.mListener = listener;
		}
	}

	/**
	 * After service registration, rebuild the local account, profile and
	 * putter set information.
	 *
	 */
	private class RegisterServiceAfterProcessTask
			extends AsyncTask<Object, Integer, Boolean> {

		/**
		 * One field per failure kind; at most one is set per run.
		 */
		private ServerAccessException mServerAccessException;
		private RegisterServiceAfterProcessTaskListener mListener;
		private DBAccessException mDBAccessException;
		private DBAccessFatalException mDBAccessFatalException;
		private MTGolfFatalException mMTGolfFatalException;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Object... params) {

			// Rebuilds the user's local data after service registration. Step one wipes local
			// rows, corrects server account fields if asked, and stores the account and token.
			// Step two stores the profile and putter set.
			boolean result = false;
			// False after any failure in step one; the profile step then does not run.
			boolean localNextStepFlg = true;

			String userId = (String) params[0];
			AccessTokenInfo accessTokenInfo = (AccessTokenInfo) params[1];
			AccountSendDataInfo accountSendDataInfo = (AccountSendDataInfo) params[2];
			// The object lists values the server reported as wrong; only its sex and dateOfBirth
			// keys are read.
			JSONObject errorJsonObject = (JSONObject) params[3];

			ServerAccesser serverAccesser = new ServerAccesser(mContext);
			serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
			// The caller's token is used as is, without a refresh.
			serverAccesser.setAccessTokenInfo(accessTokenInfo);

			// Local data for the user is wiped first, in its own transaction, so the rebuild
			// starts from empty rows.
			try {
				// The wipe commits before any server call, so a later failure leaves the user with
				// no local rows.
				beginTransaction();
				try {
					// Delete Account Information in Localsubject.
					execDeleteAllInfo(userId);
					// The wipe is marked successful before its endTransaction commits it.
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}

				// Update Account information on the Server
				if (errorJsonObject.has("sex")
						|| errorJsonObject.has("dateOfBirth")) {
					// The JSON is sent with the key renamed. For example, {"dateOfBirth":X} is
					// sent as {"date_of_birth":X}; sex keeps its name.
					String errorJson = errorJsonObject.toString().replace(
							"dateOfBirth", "date_of_birth");
					// The correction reaches the server before the corrected values are copied
					// into the local account.
					serverAccesser.updateAccountSendDataInfo(userId,
							errorJson);

					// Apply the sent values to the local account data.
					if (errorJsonObject.has("sex")) {
						// The same values are written into accountSendDataInfo, so the local
						// account matches what the server was sent.
						int sex = errorJsonObject.getInt("sex");
						accountSendDataInfo.setSex(sex);
					}
					if (errorJsonObject.has("dateOfBirth")) {
						String dateOfBirth = errorJsonObject
								.getString("dateOfBirth");
						accountSendDataInfo.setDateOfBirth(dateOfBirth);
					}
				}
				// Whether or not corrections were sent, the account comes from accountSendDataInfo
				// with the given user id.
				AccountInfo accountInfo = accountSendDataInfo.getAccountInfo();
				accountInfo.setUserId(userId);
				// Stored as synced, since it matches the server copy.
				accountInfo.setDirtyFlag(0);

				// The account row and the token row commit together, so later steps find both.
				beginTransaction();
				try {
					// The insert writes no password.
					execRegisterAccountInfo(accountInfo);
					// The token is stored here so later putter-set syncs can read it from the
					// table.
					execSetAccessTokenInfo(userId, accessTokenInfo);
					setTransactionSuccessful();
				} finally {
					endTransaction();
				}
			} catch (ServerAccessException e) {
				this.mServerAccessException = e;
				localNextStepFlg = false;
			} catch (DBAccessFatalException e) {
				this.mDBAccessFatalException = e;
				localNextStepFlg = false;
			} catch (DBAccessException e) {
				this.mDBAccessException = e;
				localNextStepFlg = false;
			} catch (JSONException e) {
				// A JSON read failure is wrapped, and it is reported through
				// notifyMTGolfFatalException.
				mMTGolfFatalException = new MTGolfFatalException(e);
				localNextStepFlg = false;
			}

			// Failures in step one do not call invalidationAccount.
			if (!localNextStepFlg) {
				return localNextStepFlg;
			}

			try {
				// The server profile is stored without the country and unit defaults that
				// execSyncProfileInfo fills.
				ProfileInfo profileInfo = serverAccesser
						.getProfileInfo(userId);
				// A null profile skips both the profile and the putter set, and the task still
				// reports success.
				if (profileInfo != null) {
					beginTransaction();
					try {
						// Profile and default putter set go in together. The default set carries
						// dirty 2 and the current time.
						execRegisterProfileInfo(userId, profileInfo);
						execRegisterDefaultPutterSetInfo(userId);
						setTransactionSuccessful();
					} finally {
						endTransaction();
					}
					// The sync then decides whether the new default set or the server's set wins.
					execSyncPutterSet(userId);
				}
				// Success here means step two completed, whether or not a profile was found.
				result = true;

			} catch (ServerAccessException e) {
				// Step two clears the token and credentials on error types 1 and 402001, as the
				// other tasks do.
				MTGolfDao.this.invalidationAccount(userId,
						e.getErrorType());
				this.mServerAccessException = e;
			} catch (DBAccessFatalException e) {
				this.mDBAccessFatalException = e;
			} catch (DBAccessException e) {
				this.mDBAccessException = e;
			}
			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Failure callbacks are tried in the order server, recoverable DB, fatal DB, then the
			// JSON error.
			if (result) {
				this.mListener.onSuccess();
			} else {
				if (this.mServerAccessException != null) {
					this.mListener
							.notifyServerAccessExceeption(this.mServerAccessException);
				} else if (this.mDBAccessException != null) {
					this.mListener
							.notifyDBAccessException(this.mDBAccessException);
				} else if (this.mDBAccessFatalException != null) {
					this.mListener
							.notifyDBAccessFatalException(this.mDBAccessFatalException);
				} else if (this.mMTGolfFatalException != null) {
					this.mListener
							.notifyMTGolfFatalException(mMTGolfFatalException);
				}
			}

		}

		/**
		 * Set the listener you want to call back
		 * 
		 * @param listener
		 */
		public void setListener(
				RegisterServiceAfterProcessTaskListener listener) {
			this.mListener = listener;
		}
	}
}
