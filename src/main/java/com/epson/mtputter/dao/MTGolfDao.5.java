package com.epson.mtputter.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterTypeInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingFilterInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.util.FormatterUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

	private static SQLiteDatabase mDB = null;

	/**
	 * Updates one measurement setting in the user's profile row. If no row has this user id,
	 * nothing changes and no error is raised.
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
	 * The row is matched by GOOGLE_ID, and both the function value and the account name are
	 * overwritten.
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

	private void execUpdatePuttingFilterInfo(String userId, PuttingFilterInfo filterInfo) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			String[] whereArgs = {userId};

			// 項目
			updateValues.put("PUT_BOOKMARK_FLAG", FormatterUtil.convertBool2Int(filterInfo.isBookmarkFlag()));
			updateValues.put("PUT_RATING", filterInfo.getRating());

			// Each putter type is written as "headShape-shaftMountPosition," with a trailing
			// comma. For example, types (1,2) and (3,0) give "1-2,3-0,". With a null or empty list
			// the column is set to an empty string.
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
	 * The caller supplies the where clause and its arguments. A null etag leaves the stored ETAG
	 * unchanged, while DIRTY_FLAG is always overwritten.
	 */
	private void execUpdatePuttingInfo(String whereClause, String[] whereArgs, String etag, int dirtyFlag) throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues updateValues = new ContentValues();
			updateValues.put("DIRTY_FLAG", dirtyFlag);
			// The column is left out rather than set to null, so the previous etag is kept.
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

	private void execDeleteAllInfo(String userId) throws DBAccessFatalException, DBAccessException {
		try
		{
			String[] whereArgs = {userId};
			// execSQL takes Object bind arguments while delete takes String arguments, so the same
			// user id is held in both forms.
			Object[] bindArgs = {userId};

			// Raw data rows are removed first, while PUTTING_TABLE still holds this user's swings;
			// the subquery finds them through PUT.USER_ID and would match nothing once those rows
			// are deleted.
			mDB.execSQL(
					"DELETE FROM PUTTING_RAW_DATA_TABLE " +
							" WHERE SWING_ID IN(" +
							"        SELECT PUT.SWING_ID" +
							"          FROM PUTTING_TABLE PUT," +
							" PUTTING_RAW_DATA_TABLE RDT " +
							"         WHERE PUT.SWING_ID = RDT.SWING_ID" +
							"           AND PUT.USER_ID = ?" +
							"       )", bindArgs);

			// The remaining tables are cleared one by one with no transaction here, so a failure
			// partway leaves some of this user's rows in place.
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
	 * All listed account columns are overwritten, including etag and dirty flag, so the caller
	 * must pass the values it wants kept.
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
	 * The profile values, etag and dirty flag are written together, so the sync state always
	 * matches the profile data that was saved.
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

	private int execRegisterPuttingInfo(String userId, PuttingInfo info) throws DBAccessException, DBAccessFatalException {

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
			// insert returns the new row id, or -1 if the row could not be inserted; the cast to
			// int assumes the id fits in an int.
			swingId = (int)mDB.insert("PUTTING_TABLE", null, insertValue);
			//保存件数が上限を超えた場合、超えた分の過去データを削除する
			int exceedNum = getPuttingInfoCountExceedUpperLimit(userId);
			if (exceedNum > 0)
			{
				deleteOldPuttingInfo(userId, exceedNum);
			}
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
		// Returns -1 when the insert failed or errorHandlingAndThrow returned without throwing.
		return swingId;
	}

	private void execRegisterPuttingMeasurementInfo(String userId, float targetRun, int greenSpeed, PutterInfo putterInfo,int dispUnit, Date measureDate)
			throws DBAccessException, DBAccessFatalException {

		try
		{
			ContentValues insertValues = new ContentValues();
			insertValues.put("USER_ID", userId);
			// Every value is stored as text, unlike the numeric values that other tables receive.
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
			insertValues.put("MEASURED_AT", FormatterUtil.convertDate2DBStr(measureDate));

			mDB.insert("PUTTING_MEASUREMENT_TABLE", null, insertValues);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
	}

	/**
	 * Deletes saved measurement conditions for all users that are 7 or more days old, counted from
	 * the current device time. Unlike the other methods, every SQLite error is rethrown as fatal.
	 */
	private void execDeletePuttingMeasurementInfo() throws DBAccessFatalException {
		try {
			Calendar nowDate = Calendar.getInstance();
			nowDate.setTime(new Date());
			// Calendar.add with -7 days rolls back across month and year boundaries. For example,
			// March 3 becomes February 24.
			nowDate.add(Calendar.DAY_OF_MONTH,-7);
			String nowDateStr = FormatterUtil.convertDate2DBStr(nowDate.getTime());
			String[] whereArgs = {nowDateStr};
			// This compares the date strings, so it works only if convertDate2DBStr produces
			// strings that sort in date order.
			mDB.delete("PUTTING_MEASUREMENT_TABLE","MEASURED_AT <= ?",whereArgs);
		}
		catch (SQLiteException e)
		{
			throw new DBAccessFatalException(e);
		}
	}

	/**
	 * Only the evaluation fields of one swing are replaced; display unit and measured results stay
	 * as they are.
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
		try
		{
			List<Integer> sidList = new ArrayList<Integer>();
			Cursor cur = null;
			try
			{
				String[] selection =  new String[]{"SWING_ID"};
				String selectCmd = selectCond;
				cur = mDB.query("PUTTING_TABLE", selection, selectCmd , selectCondValArr, null, null, null);

				// On an empty result, moveToFirst leaves the cursor after the last row, so the
				// loop body never runs.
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
				// The raw data goes before its putting row, so no raw data is left without a
				// parent swing if the second delete fails.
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
	 * This method does not catch SQLiteException, so the caller's handler deals with any failure.
	 */
	private void execDeletePuttingRawData(int swingId) throws DBAccessFatalException, DBAccessException {
		String[] whereArgs = {Integer.toString(swingId)};
		mDB.delete("PUTTING_RAW_DATA_TABLE", "SWING_ID = ?", whereArgs);
	}

	/**
	 * The id parameter is the SWING_ID of the parent putting row. The returned value is the new
	 * row id of the raw data table, or -1 if the insert failed.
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

			swingId = (int)mDB.insert("PUTTING_RAW_DATA_TABLE", null, insertValues);
		}
		catch (SQLiteException e)
		{
			errorHandlingAndThrow(e);
		}
		return swingId;
	}

	/**
	 * The lookup is by SWING_ID alone and is not limited to one user.
	 */
	private PuttingInfo getPuttingInfoOfAllTarget(int swingId) throws DBAccessFatalException {

		PuttingInfo result = null;

		String selectCond = "SWING_ID = ?";
		String[] selectCondValArr = new String[]{Integer.toString(swingId)};

		result = execGetPuttingInfo(selectCond, selectCondValArr);

		return result;
	}
}
