package com.epson.mtputter.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.LoginOneTimeKey;
import com.epson.mtputter.dto.ProfileByPuttingInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingSendDataInfo;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
	
	/**
	 * Shared by every instance, so all tasks and helpers in this class work on the same open
	 * database.
	 */
	private static SQLiteDatabase mDB;

	private static ServerSettingsInfo mServerSettingsInfo;

	public void getLoginOneTimeKey(String userId,
			                        GetLoginOneTimeKeyTaskListener listener){
		GetLoginOneTimeKeyTask task = new GetLoginOneTimeKeyTask();
		task.setListener(listener);
		task.execute(userId);
	}
	
	public interface GetLoginOneTimeKeyTaskListener {
		void onSuccess(String key);
		void notifyServerAccessExceeption(ServerAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
		void notifyDBAccessException(DBAccessException e);
	}
	
    /**
     * Runs the token lookup and server call off the UI thread; the result is delivered on the UI
     * thread through the listener.
     */
    private class GetLoginOneTimeKeyTask extends AsyncTask<String, Integer, Boolean> {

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

			// Starts as success and is cleared in each catch, so each failure path must also store
			// its exception for onPostExecute.
			Boolean result = true;

			String userId = params[0];
			
			ServerAccesser serverAccesser = new ServerAccesser(mContext);
			serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

			try {
		    	// The stored token for this user is loaded first; a database error here skips the
		    	// server call entirely.
		    	serverAccesser.setAccessTokenInfo(getAccessTokenInfo(userId));
				mKey = serverAccesser.getLoginOneTimeKey(userId);
			} catch (ServerAccessException e) {
				// On a server error the saved credentials may be cleared before the listener
				// learns of the failure.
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
			if (result){
				// mKey is only dereferenced on success, after getLoginOneTimeKey has returned
				// without throwing.
				mListener.onSuccess(mKey.getOneTimeKey());

			}else{
	    		// At most one of the three exceptions is set, so only one listener callback is
	    		// made per failure.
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
			            

			// Cursor indexes below depend on this column order; adding or moving a column means
			// shifting every getXxx index that follows it.
			sqlCipherCursor = mDB.query(
					"PUTTING_TABLE", 
					columns,
					selection,
					selectionArgs,
					null,
					null,
					null);
			sqlCipherCursor.moveToFirst();
			// moveToFirst on an empty result leaves the cursor after the last row, so this check
			// is what turns "no matching row" into a null return.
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

                result.setPuttingResult(sendDataInfo);

                // RawData------------------------------------------
                result.setMeasurement(getPuttingRawDataInfoList(result.getSwingId()));
			}
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}finally{
			// A close failure also becomes DBAccessFatalException; if the query itself already
			// threw, this later exception replaces the first one.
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

	private void execSetAccessTokenInfo(
			String userId,
			AccessTokenInfo tokenInfo
			) throws DBAccessException, DBAccessFatalException{

		
		try{
			// delete
			String whereClause = "USER_ID = ?";
			String[] whereArgs = {userId};
			// The delete before the insert keeps at most one token row per user; a failure between
			// the two can leave the user with no row at all.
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
			
			// insert reports failure by its return value rather than throwing, so a rejected row
			// is not seen by this catch.
			mDB.insert("ACCESS_TOKEN_TABLE" , null, values);
		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}
	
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

			// If several names match the user and language, only the first row returned is used;
			// no match gives null.
			sqlCipherCursor.moveToFirst();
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
	
	private Context mContext;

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
			
			// Only these columns are written; PASSWORD is not set here.
			mDB.insert("USER_ACCOUNT_TABLE" , null, values);

		}catch(SQLiteException e){
			errorHandlingAndThrow(e);
		}
	}

	// エラー種別が 1 または 402001 の場合、アクセストークンを削除し、メールアドレスとパスワードをクリアします。
	private void invalidationAccount(String userId, int errorType){
		// Only these two error types wipe the stored credentials; any other server error leaves
		// the token and account untouched.
		if (errorType != 1 && errorType != 402001){
            return ;
        }

		try {
			// The token delete and the credential clear run in one transaction, so either both
			// take effect or neither does.
			beginTransaction();
			
			try{
				// ACCESS_TOKEN のdelete
				String whereClause = "USER_ID = ?";
				String[]  whereArgs = {userId};

				mDB.delete("ACCESS_TOKEN_TABLE", whereClause, whereArgs);

				
				// USER_ACCOUNT の EMAIL_ADDRESS, PASSWORD の nullセット	
				ContentValues values = new ContentValues();
				values.putNull("EMAIL_ADDRESS");
				values.putNull("PASSWORD");

				mDB.update("USER_ACCOUNT_TABLE", values, whereClause, whereArgs);
				
				// Without this call, endTransaction in the finally rolls both changes back.
				setTransactionSuccessful();	
			
			}catch(SQLiteException e){
				errorHandlingAndThrow(e);
			}finally {
				endTransaction();
			}
		} catch (DBAccessFatalException e) {
			LogUtil.e("M-Tracer", e.getMessage());
		} catch (DBAccessException e) {
			LogUtil.e("M-Tracer", e.getMessage());
		}
	}

	private void beginTransaction()
			throws DBAccessFatalException{
		try{
			mDB.beginTransaction();
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}
	}
	
	private void setTransactionSuccessful()
			throws DBAccessFatalException{
		try{
			mDB.setTransactionSuccessful();
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}
	}
	
	/**
	 * Unlike the other transaction helpers, an end failure goes through the shared error handler
	 * and so can surface as either exception type.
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
	 * Variant that always reports an end failure as fatal, for callers declared to throw only
	 * DBAccessFatalException.
	 */
	private void endTransactionForDelete()
			throws DBAccessFatalException{
		try{
			mDB.endTransaction();
		}catch(SQLiteException e){
			throw new DBAccessFatalException(e);
		}
	}

	public void getAccountInfoFromServerByUsingDbToken(String userId,
			GetAccountInfoByUsingDbTokenTaskListener listener){
		GetAccountInfoByUsingDbTokenTask task = new GetAccountInfoByUsingDbTokenTask();
		task.setListener(listener);
		task.execute(userId);
	}

	public interface GetAccountInfoByUsingDbTokenTaskListener {
		void notifyDBAccessException(DBAccessException e);
		void notifyDBAccessFatalException(DBAccessFatalException e);
		void notifyServerAccessExceeption(ServerAccessException e);
		void onSuccess(AccountSendDataInfo accountSendDataInfo);
	}
	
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
			// This task starts as failure and only sets true after the server call returns, the
			// reverse of the one-time-key task.
			Boolean result = false;

			String userId = (String)args[0];

			ServerAccesser serverAccesser = new ServerAccesser(mContext);

				serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

			try {
				serverAccesser.setAccessTokenInfo(getAccessTokenInfo(userId));
				
				mAccountSendDataInfo = serverAccesser.getAccountSendDataInfo(userId);

				result = true;
			} catch (ServerAccessException e) {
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

	private void execUpdateIdOfPuttingInfo(
			String swingId,
			String id
			) throws DBAccessException, DBAccessFatalException{

		try{
			ContentValues values = new ContentValues();

			values.put("ID", id);
			
			String whereClause = "SWING_ID = ?";
			String[]whereArgs = {swingId};
			// Updates every row with this SWING_ID; no matching row simply changes nothing.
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
		int result = 0;

		int puttingInfoCount = getRegisteredPuttingCount(userId);

		// Example: 305 stored puttings gives 5 to delete, 300 or fewer gives 0, so the caller can
		// pass the result straight to deleteOldPuttingInfo.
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
        try {
			Cursor sqlCipherCursor = null;
			try {
                // DIRTY_FLAG is compared against the string "3"; the query arguments are bound as
                // text.
                String selection = "USER_ID = ? AND DIRTY_FLAG != ?";
				String[] selectionArgs = {
                        userId,
                        Integer.toString(3)
                };

                sqlCipherCursor = mDB.query("PUTTING_TABLE",
                        new String[]{"SWING_ID"},
                        selection,
                        selectionArgs,
                        null,
                        null,
                        "MEASURED_AT",
                        Integer.toString(count));

                sqlCipherCursor.moveToFirst();
				// Each row is deleted while this cursor is still open; the swing ids were already
				// fixed by the query, so deleting does not change what is iterated.
				while (!sqlCipherCursor.isAfterLast()) {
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
	
}
