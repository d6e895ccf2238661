package com.epson.mtputter.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.dto.PutterTypeInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingFilterInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.FormatterUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
    /**
     * One static database handle is shared by every instance of this DAO.
     */
    private static SQLiteDatabase mDB;

    /**
     * @brief 		パター購入情報を取得するメソッド
     * @return		パター購入情報
     */
    public int getPutterFunctionPurchaseInfo(String googleId) throws DBAccessFatalException {
        Cursor cursor = null;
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

            // The -1 result is kept when the user has no purchase row, so callers can tell "no
            // record" from a stored value.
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
            // The update runs in its own transaction. endTransaction in finally rolls it back if
            // it throws before setTransactionSuccessful.
            beginTransaction();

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
            // Same transaction pattern as setMeaDispUnit. A failure in the update leaves the table
            // unchanged.
            beginTransaction();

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
            // With no profile row for the user, the filter is returned with its default field
            // values rather than null.
            if (!cursor.isAfterLast()) {
                // The stored integer flag becomes a boolean through FormatterUtil.
                ret.setBookmarkFlag(FormatterUtil.convertInt2Bool(cursor.getInt(cursor.getColumnIndex("PUT_BOOKMARK_FLAG"))));
                ret.setRating(cursor.getInt(cursor.getColumnIndex("PUT_RATING")));
                String tmpStr = cursor.getString(cursor.getColumnIndex("PUT_PUTTER_TYPE"));
                // PUT_PUTTER_TYPE holds comma-separated "headShape-shaftMountPosition" pairs. For
                // example, "1-2,3-0" gives two entries, (1,2) and (3,0). When the value is null or
                // empty, the filter's putter type list is left unset.
                if (tmpStr != null && !"".equals(tmpStr)) {
                    String[] strPutterTypes       = tmpStr.split(",");
                    List<PutterTypeInfo> pTypeArr = new ArrayList<PutterTypeInfo>();
                    for (int i = 0; i < strPutterTypes.length; i++) {
                        PutterTypeInfo tmpInfo = new PutterTypeInfo();
                        String[] strPutterType = strPutterTypes[i].split("-");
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
            // All filter columns are written in one transaction, so a partial filter is never
            // committed.
            beginTransaction();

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
            // This returns null when the user has no profile row.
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
            // This returns null when the user has no profile row.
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
        int ret = -1;

        // This returns the value from execRegisterPutterInfo, or -1 if it never completes.
        this.beginTransaction();
        try {
            ret = execRegisterPutterInfo(googleId, putterInfo);

            // パターセットのコンテンツのdirtyは2
            execUpdatePutterSetInfo(googleId,
                                              null,
                                              new Date(),
                                              2);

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
        this.beginTransaction();

        try{
            // This overwrites all editable putter attributes for the row found by user and putter
            // number. If no row matches, nothing is updated, but the putter set is still marked
            // dirty.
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

            String whereArgs[]  = {googleId, String.valueOf(putterInfo.getPutterNumber())};
            // PUTTER_NUMBER is not in the values, so an update never renumbers the putter.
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
        this.beginTransaction();

        try{
            // 指定パターの削除
            String args[] = {
                googleId,
                String.valueOf(putterNumber)
            };
            // The row is deleted before renumbering, so its number is free for the putter above
            // it.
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
            // This collects every putter number above the deleted one in ascending order, as the
            // query sorts by PUTTER_NUMBER. Shifting them down in that order means each target
            // slot, aftNo - 1, is already empty. For example, deleting 2 from 1,2,3,4 moves 3 to 2
            // and then 4 to 3, which closes the gap.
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
                // -1 marks that no putter is left to measure with.
                int newPuttNo              = (putterArr.size() == 0) ? -1 : putterArr.get(0).getPutterNumber();
                execUpdateMeaPutterNumber(googleId,
                                          newPuttNo);
            } else if(putterNumber < this.getMeaPutterNumber(googleId)){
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
            // This returns null when the user has no putter set row. Otherwise the putter list is
            // loaded with a second query on the same connection.
            if (!cursor.isAfterLast()) {
                putterSetInfo = new PutterSetInfo();
                // 格納処理
                putterSetInfo.setEtag(cursor.getString(cursor.getColumnIndex("ETAG")));
                putterSetInfo.setDirtyFlag(cursor.getInt(cursor.getColumnIndex("DIRTY_FLAG")));
                putterSetInfo.setUpdatedAt(FormatterUtil.convertDBStr2Date(cursor.getString(cursor.getColumnIndex("UPDATED_AT"))));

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
            // The count is 0 when the user has no putters.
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
        // The sync runs asynchronously in its own task, and results arrive only through the
        // listener.
        final SyncPutterSetTask putterSetTask = new SyncPutterSetTask();
        putterSetTask.setListener(putterSetTaskListener);
        putterSetTask.execute(googleId);
    }

    /**
     * Callbacks for the outcome of syncPutterSet, with one method per failure type so the caller
     * can react to server, recoverable database and fatal database errors differently.
     */
    public interface SyncPutterSetTaskListener {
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
        Cursor cursor = null;
        int ret       = -1;

        try {
            String[] columns         = {"ID"};
            StringBuilder sbWhere    = new StringBuilder();
            List <String> argsList   = new ArrayList <String>();

            // Every putter attribute and the display unit must match exactly. Only measurements
            // taken with an identical putter configuration and unit are counted.
            sbWhere.append("USER_ID = ? AND MEA_TARGET_RUN = ? AND MEA_GREEN_SPEED = ? AND MEA_PUTTER_HEAD_SHAPE = ? AND MEA_PUTTER_SHAFT_MOUNT_POSITION = ?" +
                           " AND MEA_PUTTER_LENGTH = ? AND MEA_PUTTER_GRIP_LENGTH = ? AND MEA_PUTTER_LOFT_ANGLE = ? AND MEA_PUTTER_LIE_ANGLE = ?" +
                           " AND MEA_PUTTER_SHAFT_TYPE = ? AND MEA_PUTTER_HEAD_MATERIAL = ? AND MEA_PUTTER_MAKER_ID = ? AND MEA_DISP_UNIT = ?");

            argsList.add(googleId);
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
            // When the putter name is null, no name condition is added, so measurements with any
            // name match.
            if(putterDto.getPutterName() != null) {
                sbWhere.append(" AND MEA_PUTTER_NAME = ?");
                argsList.add(putterDto.getPutterName());
            }

            // The date bounds are optional and inclusive. A null bound leaves that side open, and
            // both null counts every date.
            if(measuredAtFrom != null) {
                sbWhere.append(" AND MEASURED_AT >= ?");
                argsList.add(FormatterUtil.convertDate2DBStr(measuredAtFrom));
            }
            if(measuredAtTo != null) {
                sbWhere.append(" AND MEASURED_AT <= ?");
                argsList.add(FormatterUtil.convertDate2DBStr(measuredAtTo));
            }

            String where = sbWhere.toString();
            // The order of argsList must follow the order of the '?' placeholders built above. The
            // optional clauses append the condition and its argument together to keep this true.
            String args[] = (String[])argsList.toArray(new String[0]);

            cursor  = mDB.query("PUTTING_MEASUREMENT_TABLE",
                                columns,
                                where,
                                args,
                                null,
                                null,
                                null);

            // Only the row count is used. The single ID column keeps the cursor small.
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
        this.beginTransaction();
        try {
            // 評価情報の格納
            execUpdateEvaluationInfoByPuttingInfo(swingId,
                                                  puttingEvaluationInfo);

            // 新規登録(dirty=1)以外はdirtyを2にする
            PuttingInfo puttingInfo = this.getPuttingInfoOfAllTarget(swingId);
            if(puttingInfo.getDirtyFlag() != 1) {
                // Only the dirty flag is changed here. The null argument leaves the other columns
                // as they are.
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
        this.beginTransaction();
        try {
            String whereClause = "SWING_ID = ?";
            String whereArgs[] = {String.valueOf(swingId)};

            // This is a physical delete of every row matching the swing ID, regardless of its
            // dirty flag.
            this.deletePuttingInfo(whereClause, whereArgs);

            this.setTransactionSuccessful();
        }catch(SQLiteException e) {
            this.errorHandlingAndThrow(e);
        } finally {
            this.endTransaction();
        }
    }

    /**
     * This is a logical delete of a putting record by swing ID. How the row itself is handled
     * depends on its dirty flag.
     */
    public void logicalDeletePuttingInfo(int swingId) throws DBAccessFatalException, DBAccessException {
        this.beginTransaction();
        try {
            // 生データのみ削除
            this.execDeletePuttingRawData(swingId);

            // 現在のdirtyを取得
            String whereArgs[] = {String.valueOf(swingId)};

            PuttingInfo puttingInfo = this.getPuttingInfoOfAllTarget(swingId);
            // A record still at dirty 1 is removed physically. Any other record is kept with
            // DIRTY_FLAG 3, so the deletion is recorded rather than the row vanishing. The raw
            // data goes in both cases.
            if(puttingInfo.getDirtyFlag() == 1) {
                String whereClause = "SWING_ID = ?";

                this.deletePuttingInfo(whereClause, whereArgs);
            } else {
                String whereClause = "SWING_ID = ?";

                ContentValues cv     = new ContentValues();
                // Dirty 3 marks a record that is deleted but still kept in the table.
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
}
