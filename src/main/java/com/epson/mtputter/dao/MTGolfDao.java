package com.epson.mtputter.dao;
import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.AuthTokenInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.dto.ServiceInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.MTGolfFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.FormatterUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDiskIOException;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteFullException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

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
	private static final int PUTTING_MEASUREMENT_RETENTION_DAY = 7;

	private static final int UPPER_LIMIT_PUTTINGINFO_ON_LOCAL = 300;
	private static final int UPPER_LIMIT_PUTTINGINFO_GET_FROM_SERVER = 100;
	
	/**
	 * Values stored in the dirty flag columns, telling synchronisation what is pending for a row.
	 */
	private static final int UPDATE_TYPE_PROCESSING	= -1;
	private static final int UPDATE_TYPE_ALREADY	=  0;
	private static final int UPDATE_TYPE_REGISTER	=  1;
	private static final int UPDATE_TYPE_UPDATE		=  2;
	private static final int UPDATE_TYPE_DELETE		=  3;

	/**
	 * Returns accounts whose profile has the player type bound to the parameter, plus accounts
	 * that have no profile row at all. An account without a profile is therefore always listed,
	 * whatever type is asked for.
	 */
	private static final String SQL_GET_LOCAL_ACCOUNT =
		"SELECT    ACC.USER_ID USER_ID,    ACC.EMAIL_ADDRESS EMAIL_ADDRESS,    ACC.PASSWORD PASSWORD,    ACC.SEX SEX,    ACC.BIRTH_DAY BIRTH_DAY,    ACC.REGISTRATION_COMPLETED REGISTRATION_COMPLETED ,    ACC.ACCOUNT_ETAG ACCOUNT_ETAG,    ACC.ACCOUNT_DIRTY_FLAG ACCOUNT_DIRTY_FLAG,    ACC.SENSING_ID_ENABLE SENSING_ID_ENABLE   FROM USER_ACCOUNT_TABLE ACC WHERE EXISTS(        SELECT * FROM USER_PROFILE_TABLE PRF         WHERE               ACC.USER_ID = PRF.USER_ID           AND PRF.GOLF_PLAYER_TYPE = ?        )     OR NOT EXISTS(        SELECT * FROM USER_PROFILE_TABLE PRF         WHERE               ACC.USER_ID = PRF.USER_ID        ) ";

	/**
	 * MAX over no rows yields a single row holding NULL, so a user with no putters gets NULL
	 * rather than an empty result.
	 */
	private static final String SQL_GET_MAX_PUTTER_NUMBER =
		"SELECT MAX(PUT.PUTTER_NUMBER) MAX_PUTTER_NUMBER " +
		' ' +
		"FROM PUTTER_TABLE PUT WHERE PUT.USER_ID = ?";

	/**
	 * Finds the raw rows through PUTTING_TABLE by SWING_ID, so it must run while the user's
	 * putting rows still exist. Deleting those first would leave the raw rows unmatched and they
	 * would stay behind.
	 */
	private static final String SQL_DELETE_PUTTING_RAW_DATA =
		"DELETE FROM PUTTING_RAW_DATA_TABLE  WHERE SWING_ID IN(        SELECT PUT.SWING_ID          FROM PUTTING_TABLE PUT, PUTTING_RAW_DATA_TABLE RDT         WHERE PUT.SWING_ID = RDT.SWING_ID           AND PUT.USER_ID = ?       )";

	/**
	 * Static, so one open database is shared by every MTGolfDao instance in the process.
	 */
	private static SQLiteDatabase mDB;

	private AsyncTask<?, ?, ?> mSyncPuttingInfoTask;
	
	private Context mContext;
	private static ServerSettingsInfo mServerSettingsInfo;


	public MTGolfDao(Context context) {
		this.mContext = context;
	}
	
	public void initializeDB() throws DBAccessException, DBAccessFatalException {
		try {
			SQLiteDatabase.loadLibs(mContext);
			MTGolfDBOpenHelper dbHelper = new MTGolfDBOpenHelper(mContext);
			// Only the first call, or a call after the database was closed, opens it. The old
			// measurement cleanup therefore runs once per open, not once per instance.
			if (mDB == null || !mDB.isOpen()) {
				mDB = dbHelper.getWritableDatabase("password");
				// 古いパッティング計測用データの削除
				beginTransaction();
				try {
					execDeletePuttingMeasurementInfo();
					setTransactionSuccessful();
				} finally {
					endTransactionForDelete();
				}
			}
		} catch (SQLiteException e) {
			errorHandlingAndThrow(e);
		}
	}
	
	public void setServerSettings( ServerSettingsInfo serverSettingsInfo ){
		mServerSettingsInfo = serverSettingsInfo;
	}

	/**
	 * Always throws. Disk I/O and disk-full errors become DBAccessException so the caller may
	 * retry. Every other SQLite error becomes DBAccessFatalException.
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

	public void registerPutterFunctionPurchaseInfo(String userId, String orderId, int purchaseStatus) throws DBAccessFatalException, DBAccessException{
		// The purchase row commits only if the insert completes.
		beginTransaction();
		try {
			execRegisterPutterFunctionPurchaseInfo( userId, orderId, purchaseStatus);
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	public void deleteAccount(AccessTokenInfo accessTokenInfo, String userId,
			DeleteAccountTaskListener listener) {
		// The work runs on an AsyncTask. The result arrives through the listener, not as a return
		// value or a thrown exception.
		DeleteAccountTask task = new DeleteAccountTask();
		task.setListener(listener);
		task.execute(userId, accessTokenInfo);
	}


	public void registerService(String userId, AccessTokenInfo accessTokenInfo,	ServiceInfo serviceInfo, RegisterServiceTaskListener listener) {

		RegisterServiceTask serviceTask = new RegisterServiceTask();
		serviceTask.setListener(listener);
		serviceTask.execute(userId, accessTokenInfo, serviceInfo);
	
	}
	
	public void registerServiceAfterProcess(String userId, AccessTokenInfo accessTokenInfo, AccountSendDataInfo accountSendDataInfo, JSONObject jsonObject, RegisterServiceAfterProcessTaskListener listener) {

		RegisterServiceAfterProcessTask serviceTask = new RegisterServiceAfterProcessTask();
		serviceTask.setListener(listener);
		serviceTask.execute(userId, accessTokenInfo, accountSendDataInfo, jsonObject);
	
	}	
	
	// NOTE:コールバック用インタフェース
	public interface DeleteAccountTaskListener {
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	// NOTE:コールバック用インタフェース
	public interface RegisterServiceTaskListener {
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}
	// NOTE:コールバック用インタフェース
	public interface RegisterServiceAfterProcessTaskListener {
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyMTGolfFatalException(MTGolfFatalException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}

	/**
	 * The objects array is passed to the task unchanged, so its order and types must match what
	 * AuthTokenTask expects.
	 */
	public void getAuthToken(Object[] objects, AuthTokenTaskListener listener) {
		AuthTokenTask authTokenTask = new AuthTokenTask();
		authTokenTask.setListener(listener);
		authTokenTask.execute(objects);
	}

	public interface AuthTokenTaskListener {
		void onSuccess(boolean check, AuthTokenInfo info);
		void notifyServerAccessExceeption(ServerAccessException e);
	}
	
	public void loginUser(AccessTokenInfo accessTokenInfo, LoginUserTaskListener listener) {
		
		LoginUserTask cloudLoginUser = new LoginUserTask();
		cloudLoginUser.setListener(listener);
		cloudLoginUser.execute(accessTokenInfo);
	
	}
		
	public AccountInfo getAccountInfo(String userId) throws DBAccessFatalException {
		return execSelectAccountInfo("USER_ID = ?", new String[]{userId});
	}
	
	public void getAccountInfoFromServer(String userId, AccessTokenInfo accessTokenInfo, GetAccountInfoTaskListener listener) {
		GetAccountInfoTask task = new GetAccountInfoTask();
		task.setListener(listener);
		task.execute(userId, accessTokenInfo);
	}	

	public ProfileInfo getProfileInfo(String userId) throws DBAccessFatalException {
		return execSelectProfileInfo("USER_ID = ?", new String[]{userId});
	}
	
	public void registerProfileInfo(String userId, ProfileInfo updateData) throws DBAccessFatalException, DBAccessException {
		beginTransaction();
		try{
			execRegisterProfileInfo( userId, updateData );
			// The profile and its default putter set are written in one transaction. A failure in
			// either leaves neither behind.
			execRegisterDefaultPutterSetInfo( userId );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	public void updateAccountInfo( AccountInfo updateData ) throws DBAccessException, DBAccessFatalException {
		beginTransaction();
		try{
			// The flag is set before the write so the stored row carries UPDATE_TYPE_UPDATE for
			// the next account sync.
			updateData.setDirtyFlag( UPDATE_TYPE_UPDATE );
			execUpdateAccountInfo( updateData );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}
	}
	
	public void updateProfileInfo( String userId, ProfileInfo updateData ) throws DBAccessException, DBAccessFatalException {
		beginTransaction();
		try{
			// The flag is set before the write so the stored profile is picked up by the next
			// profile sync.
			updateData.setDirtyFlag( UPDATE_TYPE_UPDATE );
			execUpdateProfileInfo( userId, updateData );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}
	
	public void syncAccount(String userId, SyncAccountTaskListener listener) {
		SyncAccountTask syncAccountTask = new SyncAccountTask();
		syncAccountTask.setListener(listener);
		syncAccountTask.execute(userId);
	}
	
	public void syncProfile(String userId, SyncProfileTaskListener listener) {
		SyncProfileTask task = new SyncProfileTask();
		task.setListener(listener);
		task.execute(userId);
	}
	
	/**
	 * Reads every local account selected by SQL_GET_LOCAL_ACCOUNT. An empty table yields an empty
	 * list, not null.
	 */
	public List<AccountInfo> getLocalAccountInfoList() throws DBAccessFatalException {
		List<AccountInfo> resultDataList = new ArrayList<AccountInfo>();
		Cursor cursor = null;
		try {
			// Binds player type 1 to the query's single parameter.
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
			// Here every SQLite error is treated as fatal, unlike the retry split in
			// errorHandlingAndThrow.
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
	 * Removes all local data for the user in one transaction, committed through the
	 * delete-specific end.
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

	@SuppressLint("DefaultLocale")
	public boolean isShowSampleUser(String userId, String sampleUserId) throws DBAccessFatalException {
		
		// STEP:自身篇の場合には常に表示
		if(4 == getProfileInfo(sampleUserId).getGolfPlayerType() && sampleUserId.endsWith(userId)){
			return true;
		}

		ProfileInfo updateData = getProfileInfo(userId);
		// The country is overwritten with the lowercased Japan code before the lookup, so the
		// user's stored country never affects the result. The profile is only modified in memory
		// and is not saved here.
		updateData.setCountry(Locale.JAPAN.getCountry().toLowerCase());
		boolean result = true;
		Cursor cursor = null;
		try {
			String[] columns = { "USER_ID" };
			String[] selectionArgs = { sampleUserId, updateData.getCountry() };
			cursor = mDB.query(TABLE_NAME_SAMPLE_SHOW_CONTROL, columns, "USER_ID = ? AND COUNTRY = ?", selectionArgs, null, null, null);
			// No control row for this sample and country means false. Any matching row leaves the
			// result true.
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
	
	public List<String> getSampleUserIdList() throws DBAccessFatalException {

		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String[] columns = { "USER_ID" };
			String[] selectionArgs = { Integer.toString(1) };
			// Lists the user id of every profile whose player type is not 1, ordered by
			// SORT_NUMBER. An empty table gives an empty list.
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

	public float getMeaTargetRun( String userId ) throws DBAccessFatalException {
		float meaTargetRun = 0;
		Cursor cursor = null;
		try {
			String[] columns = { "MEA_TARGET_RUN" };
			String[] selectionArgs = { userId };
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "USER_ID = ?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			// Only the first row is read; the break leaves the loop after one pass. If the user
			// has no profile row, the initial 0 is returned.
			while (cursor.isAfterLast() == false) {
				meaTargetRun = cursor.getFloat(cursor.getColumnIndex("MEA_TARGET_RUN"));
				// A stored 0 is treated as unset and replaced by the default of 3.0. A missing row
				// still returns 0, not 3.0.
				if( meaTargetRun == 0 ) {
					// Default target run
					meaTargetRun = 3.0f;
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
		
		return meaTargetRun;
	}
	
	public void setMeaTargetRun( String userId, float meaTargetRun )throws DBAccessFatalException, DBAccessException {
		try{
			// The update commits only when execUpdateMeaTargetRun returns normally.
			beginTransaction();
			execUpdateMeaTargetRun( userId, meaTargetRun );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}

	public int getMeaGreenSpeed( String userId ) throws DBAccessFatalException {
		int greenSpeed = 0;
		Cursor cursor = null;
		try {
			String[] columns = { "MEA_GREEN_SPEED" };
			String[] selectionArgs = { userId };
			cursor = mDB.query(TABLE_NAME_PROFILE, columns, "USER_ID = ?", selectionArgs, null, null, null);
			cursor.moveToFirst();
			// Only the first row is read. A missing profile row returns 0 instead of the default.
			while (cursor.isAfterLast() == false) {
				greenSpeed = cursor.getInt(cursor.getColumnIndex("MEA_GREEN_SPEED"));
				// A stored 0 is treated as unset and replaced by the default speed of 20.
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
	
	public void setMeaGreenSpeed( String userId, int greenSpeed )throws DBAccessFatalException, DBAccessException {
		try{
			beginTransaction();
			execUpdateMeaGreenSpeed( userId, greenSpeed );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}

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
				// -1 marks no putter chosen. The number of the first putter in getPutterInfoList
				// is used instead. If the user has no putters, -1 is returned.
				if( meaPutterNumber == -1 ) {
					List<PutterInfo> putterList = getPutterInfoList(userId);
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
	
	public void setMeaPutterNumber( String userId, int number )throws DBAccessFatalException, DBAccessException {
		try{
			beginTransaction();
			execUpdateMeaPutterNumber( userId, number );
			setTransactionSuccessful();
		} finally {
			endTransaction();
		}		
	}
	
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
				// A stored 0 falls back to the display unit held in the user's profile, read by a
				// second query.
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
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}
	
	public static interface GetAccountInfoTaskListener {
		void onSuccess(AccountSendDataInfo accountSendDataInfo);
		void notifyServerAccessExceeption(ServerAccessException e);
	}
	
	public static interface LoginUserTaskListener {
		void onSuccess(String userId);
		void notifyDBAccessException(DBAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
		void notifyServerAccessExceeption(ServerAccessException e);
	}

	public static interface SyncProfileTaskListener {
		void onSuccess();
		void notifyDBAccessException(DBAccessException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
	}
}
