package com.epson.mtputter.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import com.epson.mtputter.dto.MeasurementConditionInfo;
import com.epson.mtputter.dto.MeasurementDataInfo;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterTypeInfo;
import com.epson.mtputter.dto.PuttingFilterInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingLibraryViewInfo;
import com.epson.mtputter.dto.PuttingListItem;
import com.epson.mtputter.dto.SensorInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.FormatterUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Data access for putting records, raw sensor data, profiles and user accounts, over one static
 * SQLCipher database shared by every instance. Queries wrap SQLiteException in
 * DBAccessFatalException, and cursors are closed in finally even when a query fails.
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {

	private static SQLiteDatabase mDB;

	private AsyncTask<?, ?, ?> mSyncPuttingInfoTask;

	/**
	 * Returns the user's puttings grouped by calendar day, newest first, and leaves out rows whose
	 * DIRTY_FLAG is 3. The result always holds at least one group. With no matching rows it is a
	 * single group with no date and an empty list.
	 */
	public List<PuttingLibraryViewInfo> getPuttingInfoList(String userId, PuttingFilterInfo puttingFilterInfo) throws DBAccessFatalException {

			List<PuttingLibraryViewInfo> puttingLibraryViewInfoList = new ArrayList<PuttingLibraryViewInfo>();

			Cursor cursor = null;

			try {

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

				// The placeholders and selectionArgs are built in step, so each added clause must
				// add its arguments in the same order as its "?" marks.
				StringBuilder selectionStringBuilder = new StringBuilder();
				List<String> selectionArgs = new ArrayList<String>();

				selectionStringBuilder.append("USER_ID = ?");
				selectionStringBuilder.append(" AND DIRTY_FLAG != ?");
				selectionArgs.add(userId);
				selectionArgs.add(Integer.toString(3));

				// ブックマークはONの場合のみ追加
				if(puttingFilterInfo.isBookmarkFlag()) {
					selectionStringBuilder.append(" AND BOOKMARK_FLAG = ?");
					// This clause is only reached when the flag is true, so the filter can only
					// select bookmarked rows. A false flag means no bookmark filter at all.
					selectionArgs.add(Integer.toString(FormatterUtil.convertBool2Int(puttingFilterInfo.isBookmarkFlag())));
				}

				// 評価は「全て」以外の場合は追加
				if(puttingFilterInfo.getRating() != -1) {
					selectionStringBuilder.append(" AND RATING = ?");
					selectionArgs.add(Integer.toString(puttingFilterInfo.getRating()));
				}

				// パターの種類選択
				if(puttingFilterInfo.getPutterTypeInfo() != null && puttingFilterInfo.getPutterTypeInfo().size() > 0) {
					selectionStringBuilder.append(" AND ( ");
					Iterator<PutterTypeInfo> puttTypeInfoIterator = puttingFilterInfo.getPutterTypeInfo().iterator();
					// Joins one bracketed pair per putter type with OR. For two types the clause
					// is " AND ( (..) OR (..) ) ", and it adds four arguments: head shape then
					// mount position for each type.
					for(;;) {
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
					// TARGET_RUN is only compared together with DISP_UNIT, so the same number
					// stored under a different unit does not match.
					selectionStringBuilder.append(" AND TARGET_RUN = ?");
					selectionStringBuilder.append(" AND DISP_UNIT = ?");
					// Float.toString turns a value such as 3.0f into the string "3.0" for binding.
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
					selectionStringBuilder.append(" AND MEASURED_AT >= ?");
					selectionArgs.add(FormatterUtil.convertDate2DBStr(puttingFilterInfo.getFromMeasuredAt()));
				}

				// 測定日時（To）は設定されている場合のみ追加
				if(puttingFilterInfo.getToMeasuredAt() != null) {
					selectionStringBuilder.append(" AND MEASURED_AT <= ?");
					selectionArgs.add(FormatterUtil.convertDate2DBStr(puttingFilterInfo.getToMeasuredAt()));
				}

				String selectionString = selectionStringBuilder.toString();

				// Sorting by MEASURED_AT descending is what the grouping below relies on: rows of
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

					// Formatting to yyyyMMdd and parsing back cuts the time of day. Both 2:10 pm
					// and 9:05 am on one day give that day's midnight, so compareTo below treats
					// them as the same group.
					String dateStr = sdf.format(measuredAt);
					Date targetDate = null;
					// The string was just made by the same formatter, so the parse below cannot
					// fail and the catch is left empty.
					try {
						targetDate = sdf.parse(dateStr);
					}
					catch (ParseException e) {
						// ここにはこない
					}

					// When the day changes, the finished group is stored and a new group starts
					// with the current row's day. The current item then goes into the new list.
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
						puttingLibraryViewInfo = new PuttingLibraryViewInfo();
						puttingLibraryViewInfo.setMeasuredAt(targetDate);
					}

					puttingList.add(puttingListItem);

					cursor.moveToNext();
				}

				// ループ内で、次のSwingDateが一致しないときに作成するマネージャーを、
				// 末尾は一致しないため、ここで作成する
				if(puttingLibraryViewInfo == null) {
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
	 * Looks up one putting by swing id. Rows whose DIRTY_FLAG is 3 are not returned.
	 */
	public PuttingInfo getPuttingInfo(int swingId) throws DBAccessFatalException {
		return execGetPuttingInfo(
			"SWING_ID = ? AND DIRTY_FLAG != ?",
			new String[] { Integer.toString(swingId), Integer.toString(3) }
		);
	}

	/**
	 * There is no DIRTY_FLAG condition here, so a user id is also returned for rows with flag 3.
	 * The result is null when no row has this swing id.
	 */
	public String getUserIdFromSwingId(int swingId) throws DBAccessFatalException {
		String userId = null;
		Cursor cursor = null;
		try {
			String[] columns = {
				"USER_ID"
			};
			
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

			// With no matching row, moveToFirst leaves the cursor past the end, and this check
			// keeps the reads from running.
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
	 * Matches on the exact MEASURED_AT string, so the date must convert to the same text that was
	 * stored.
	 */
	public PuttingInfo getPuttingInfo(String userId, Date measuredAt) throws DBAccessFatalException {
		return execGetPuttingInfo(
			"USER_ID = ? AND MEASURED_AT = ? AND DIRTY_FLAG != ?",
			new String[] { userId, FormatterUtil.convertDate2DBStr(measuredAt), Integer.toString(3) }
		);
	}

	/**
	 * Counts the user's rows whose DIRTY_FLAG is 1 or 2. Only the number of rows is used, not the
	 * selected column.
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
	 * Counts every row of the user except those whose DIRTY_FLAG is 3, so this number matches what
	 * getPuttingInfoList can show.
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


	/**
	 * Runs the insert in its own transaction. beginTransaction is called before the try, so
	 * endTransaction only runs after a transaction was opened.
	 */
	public int registerPuttingRawData(
		int swingDataType,
		MeasurementInfo measurementInfo,
		byte[] rawData
	) throws DBAccessException, DBAccessFatalException {

		beginTransaction();

		try {
			int insertCount = execRegisterPuttingRawData(swingDataType, measurementInfo, rawData);
			// This is only reached when the insert returned without throwing. Otherwise
			// endTransaction closes the transaction without marking it successful, so the insert
			// is rolled back.
			setTransactionSuccessful();
			return insertCount;
		}

		finally {
			endTransaction();
		}
	}

	/**
	 * Returns one entry per raw data row of the swing, each built from its data id, data type,
	 * gyro bias and sensor fields. The list is empty when the swing has none. The blob itself is
	 * read separately through getPuttingRawData.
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
	 * Returns the RAW_DATA blob for the data id, or null when no row matches.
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
	 * Only the most recently started task is kept, so cancelSyncPuttingInfo reaches that one
	 * alone.
	 */
	public void syncPutting(String tokenId, SyncPuttingTaskListener listener) {
		SyncPuttingTask task = new SyncPuttingTask();
		task.setListener(listener);
		task.execute(tokenId);
		mSyncPuttingInfoTask = task;
	}

	/**
	 * cancel(true) allows the running task to be interrupted. Clearing the field makes a second
	 * call do nothing.
	 */
	public void cancelSyncPuttingInfo() {
		if(mSyncPuttingInfoTask != null) {
			mSyncPuttingInfoTask.cancel(true);
			mSyncPuttingInfoTask = null;
		}
	}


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
	 * Returns null when the user has no account row.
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
	 * The update runs in its own transaction, marked successful only if the update returns without
	 * throwing.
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
	 * Updates only existing rows. When no row has this user id, nothing changes and no error is
	 * raised.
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
	 * A dirtyFlag of -1 means no DIRTY_FLAG condition, so every row of the user is returned.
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
	 * Same selection as getSwingIdList, but it returns the ID column as strings instead of
	 * SWING_ID.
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

			// A new profile starts with MEA_PUTTER_NUMBER set to -1.
			userProfileValue.put(
					"MEA_PUTTER_NUMBER",
					-1
			);
			mDB.insert(
					"USER_PROFILE_TABLE",
					null,
					userProfileValue
			);

			// The user's filter is stored with the profile's display unit, so TARGET_RUN filtering
			// compares values in that unit.
			PuttingFilterInfo puttingFilterInfo = new PuttingFilterInfo();
			puttingFilterInfo.setDispUnit(profileInfo.getDispUnit());
			execUpdatePuttingFilterInfo(userId, puttingFilterInfo);
		}
		catch (SQLiteException exception) {
			errorHandlingAndThrow(exception);
		}
	}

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

			// An empty url skips the server call, and the listener receives null.
			if(url.length() != 0) {
				ServerAccesser serverAccesser = new ServerAccesser(mContext);
				serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
				modifiedDate = serverAccesser.checkModifiedPage(url, lastModifiedDate);
			}
			return modifiedDate;
		}

		@Override
		protected void onPostExecute(Date modifiedDate) {
			mListener.onCheckFinish(modifiedDate);
		}

	}

	public interface CheckModifiedPageTaskListener {

		void onCheckFinish(Date modifiedDate);
	}

	public interface SyncPuttingTaskListener {
		void notifyLocalToServerUpdateProgress(int progress, int max);
		void notifyServerToLocalUpdateProgress(int progress, int max);
		void onSuccess();
		void onCancel();
		void notifyServerAccessExceeption(ServerAccessException exception);
		void notifyDBAccessException(DBAccessException exception);
		void notifyDBAccessFatalException(DBAccessFatalException exception);
	}
}
