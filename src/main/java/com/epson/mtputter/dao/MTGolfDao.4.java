package com.epson.mtputter.dao;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.dto.UserInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.LocaleUtil;
import com.epson.mtputter.util.UnitConverterUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
    
    private Context mContext = null;
    private static SQLiteDatabase mDB = null;
    private static ServerSettingsInfo mServerSettingsInfo = null;
    
    //UserInfo
    private UserInfo getUserInfoByUserId(String userId) throws DBAccessFatalException {
        UserInfo userInfo = null;
        
        String[] selectionArgs = {userId};
        
        // Both parts may be null when no row matches; the UserInfo is still built and returned.
        AccountInfo accInfo = execSelectAccountInfo("USER_ID = ?", selectionArgs);
        ProfileInfo profInfo = execSelectProfileInfo("USER_ID = ?", selectionArgs);
        
        userInfo = new UserInfo();
        userInfo.setAccountInfo(accInfo);
        userInfo.setProfileInfo(profInfo);
        
        return userInfo;
    }

    //AccountInfo
    private AccountInfo execSelectAccountInfo(String selection, String[] selectionArgs) throws DBAccessFatalException {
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
            
            cursor = mDB.query(table, columns, selection, selectionArgs, null, null, null);
            
            // Only the first matching row is read; with no match the method returns null.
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
        
        // The etag is cleared on every returned account, so callers cannot use it for conditional
        // updates.
        if(acc != null){
            // e-tagは返さない
            acc.setEtag(null);
        }
        
        return acc;
    }

    //ProfileInfo
    private ProfileInfo execSelectProfileInfo(String selection, String[] selectionArgs) throws DBAccessFatalException {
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
                    if (lang != null) {
                        playerName = getLocalizePlayerName(playerUserId, lang);
                    }

                    // 見つからない場合は日本語のプレイヤー名称を使う
                    if (playerName == null) {
                        playerName = getLocalizePlayerName(playerUserId, Locale.JAPAN.getLanguage());
                    }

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
            long milSec = UnitConverterUtil.sec2MilliSec(token.getExpiresIn());
            // Refresh only once now is past issue time plus lifetime plus one minute; e.g. issued
            // at T with expiresIn 3600 the refresh starts after T + 3,661,000 ms. A null issue
            // date fails here with an exception, not a refresh.
            if (System.currentTimeMillis() > token.getTokenIssueDate().getTime() + milSec + 1000L * 60 ) {
                ServerAccesser serverAccesser = new ServerAccesser(mContext);
                serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
                // The refreshed token replaces the stored one before it is returned, so callers
                // always receive the token that was just written back.
                token = serverAccesser.refreshToken(token.getRefreshToken()); // refresh tokenでトークンを再取得
                setAccessTokenInfo(userId, token);
            }
        }

        return token;
    }

    /**
     * Token writes run in their own transaction so the refreshed token is committed as one unit.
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
        try {
            String table = "PUTTER_SET_TABLE";
            ContentValues values = new ContentValues();
            values.put("DIRTY_FLAG", dirtyFlag);
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(updatedAt));
            // A null etag leaves the stored ETAG column unchanged instead of clearing it.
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
        PutterSetInfo localPutterSet = getPutterSetInfo(userId);
        
        ServerAccesser serverAccesser = new ServerAccesser(mContext);
        serverAccesser.setServerSettingsInfo(mServerSettingsInfo);
        
        AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
        // Without a stored token nothing is synchronized.
        if(tokenInfo == null){
            return;
        }

        serverAccesser.setAccessTokenInfo(tokenInfo);
        
        PutterSetInfo serverPutterSet = serverAccesser.getPutterSetInfo(userId);

        // Only when both sides lack data is a default set created, and only for a user that has a
        // profile; otherwise nothing is created and the method returns.
        if (serverPutterSet.getEtag() == null && localPutterSet == null){
            // サーバにないかつ、ローカルにもデータがないかつ、プロファイル情報がない場合は何もしない。
            ProfileInfo profileInfo = getProfileInfo(userId);
            if(profileInfo == null){
                return;
            }
            
            //サーバから取得できずかつ、ローカルにもデータがない場合、デフォルトを作成
            beginTransaction();
            try {
                execRegisterDefaultPutterSetInfo(userId);
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }
        }
        
        beginTransaction();
        try {
            // Dirty flag 2 marks a putter set changed locally; the default set created above is
            // written with 2, so it is pushed to the server in this same call.
            if (localPutterSet != null && localPutterSet.getDirtyFlag() == 2) {
                Date clientUpdatedAt = localPutterSet.getUpdatedAt();
                Date serverUpdatedAt = serverPutterSet.getUpdatedAt();
                // With no server data the server date is not read; otherwise a null client or
                // server date here throws, and equal dates take the server side.
                if (serverPutterSet.getEtag() == null || clientUpdatedAt.after(serverUpdatedAt)) {
                    // サーバにデータがない場合、またはクライアントの更新年月日がサーバの更新年月日より新しい場合は
                    // ローカルの情報を優先してサーバへ登録・更新する。
                    localPutterSet.setEtag(null); // Etag無しでsetすることで強制的に上書き
                    PutterSetInfo res = serverAccesser.setPutterSetInfo(userId, localPutterSet);
                    execUpdatePutterSetInfo(userId, res.getEtag(), res.getUpdatedAt(), 0);
                } else {
                    // それ以外はサーバの情報をローカルに登録する
                    execUpdatePutterSetInfo(userId,serverPutterSet);
                    List<PutterInfo> putterList = getPutterInfoList(userId);
                    // After replacing putters from the server, the measured putter becomes the
                    // lowest-numbered one, because the list is ordered by PUTTER_NUMBER; -1 when
                    // the set is empty.
                    int putterId = putterList.size() != 0 ? (putterList.get(0)).getPutterNumber() :-1;
                    execUpdateMeaPutterNumber(userId, putterId);
                }
            } else {
                if (serverPutterSet.getEtag() != null) {
                    // Serverにデータありの場合
                    if (localPutterSet == null || !serverPutterSet.getEtag().equals(localPutterSet.getEtag()) ) {
                        // クライアントにデータがない、またはEtagが異なる場合はクライアントを更新
                        execUpdatePutterSetInfo(userId,serverPutterSet);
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
        AccountInfo localAccount = execSelectAccountInfo("USER_ID = ?", new String[]{userId});
        
        ServerAccesser serverAccesser = new ServerAccesser(mContext);
        serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

        serverAccesser.setAccessTokenInfo(accessTokenInfo);
        
        // The server fetch runs inside the transaction, so a server error rolls back the local
        // changes made here.
        beginTransaction();
        try {
            AccountInfo serverAccount = serverAccesser.getAccountInfo(userId);
            // ローカルに未送信の変更がある場合、ローカルのデータを元にサーバを更新する。
            if (localAccount != null && localAccount.getDirtyFlag() != 0) {
                // Etag無しで強制的に上書き
                localAccount.setEtag(null);
                AccountInfo resAccountInfo = serverAccesser.updateAccountInfo(localAccount, serverAccount);
                if(resAccountInfo != null) {
                    // 登録完了フラグはローカルレコードの内容を引き継ぐ
                    resAccountInfo.setRegistrationCompleted(localAccount.isRegistrationCompleted());
                    
                    execUpdateAccountInfo(resAccountInfo);
                }
            } else {
                if (serverAccount != null) {
                    AccountInfo localAccountByEmailAddress = execSelectAccountInfo("EMAIL_ADDRESS = ?", new String[]{serverAccount.getEmailAddress()});
                    // Another local user holding the same e-mail address is removed entirely
                    // before the server account is stored here.
                    if (localAccountByEmailAddress != null && !localAccountByEmailAddress.getUserId().equals(serverAccount.getUserId())) {
                        // メールアドレスが同一でユーザIDが異なる場合、ローカルの情報を削除
                        execDeleteAllInfo(localAccountByEmailAddress.getUserId());
                    }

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
        ProfileInfo localProfile = execSelectProfileInfo("USER_ID = ?", new String[]{userId});
        
        ServerAccesser serverAccesser = new ServerAccesser(mContext);
        serverAccesser.setServerSettingsInfo(mServerSettingsInfo);

        AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
        // Without a stored token nothing is synchronized, not even local edits.
        if(tokenInfo == null){
            return;
        }
        serverAccesser.setAccessTokenInfo(tokenInfo);
        
        beginTransaction();
        try {
            // Local edits are sent first; in that case the server profile is not fetched at all.
            if (localProfile != null && localProfile.getDirtyFlag() != 0) {
                localProfile.setEtag(null);
                ProfileInfo resProfileInfo = serverAccesser.setProfileInfo(userId, localProfile);
                if(resProfileInfo != null) {
                    // Country and display unit are kept from the local profile rather than taken
                    // from the server reply.
                    resProfileInfo.setCountry(localProfile.getCountry());
                    resProfileInfo.setDispUnit(localProfile.getDispUnit());
                    execUpdateProfileInfo(userId, resProfileInfo);
                }
            } else {
                ProfileInfo serverProfile = serverAccesser.getProfileInfo(userId);

                if (serverProfile.getEtag() != null) {
                    if(localProfile == null){
                        // A new local profile gets the device default country when the server has
                        // none, and a default display unit derived from that country when the unit
                        // is 0.
                        if(serverProfile.getCountry() == null){
                            serverProfile.setCountry(LocaleUtil.getDefualtCountry());
                        }
                        if(serverProfile.getDispUnit() == 0){
                            serverProfile.setDispUnit(UnitConverterUtil.getDefualtDispUnit(serverProfile.getCountry()));
                        }
                        execRegisterProfileInfo(userId, serverProfile);
                    } else if (!serverProfile.getEtag().equals(localProfile.getEtag())) {
                        // On update, a missing server country or a unit of 0 falls back to the
                        // existing local values.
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
        int putterNumber = -1;
        try {
            String table = "PUTTER_TABLE";
            ContentValues values = new ContentValues();

            // 登録するパター番号を算出
            putterNumber = getRegisterPutterNumber(userId);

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
            // The value returned is the row id of the insert, not the putter number computed
            // above; insert gives -1 on failure, so callers get -1 then.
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
        Cursor cursor = null;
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
                // MAX over no rows still returns one row holding NULL, and getInt reads that as 0,
                // so a user with no putters gets number 1. The initial 1 only stays when the
                // cursor is empty.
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
        try {
            String table = "PUTTER_TABLE";
            String where = "USER_ID = ?";
            String[] whereArgs = {userId};
            // Putters are deleted before their set row; both are keyed only by user id.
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

    private void execRegisterDefaultPutterSetInfo(String userId) throws DBAccessException, DBAccessFatalException {
        try {
            String table = "PUTTER_SET_TABLE";
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            // The default set starts with dirty flag 2 and no etag, so the next sync treats it as
            // local data to upload.
            values.put("DIRTY_FLAG", 2);
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(new Date()));
            mDB.insert(table, null, values);
        } catch (SQLiteException e) {
            errorHandlingAndThrow(e);
        }
    }

    private void execUpdatePutterSetInfo(String userId, PutterSetInfo putterSet) throws DBAccessException, DBAccessFatalException {
        try {
            // Old putters and the old set row are deleted first, so the set is rebuilt from the
            // server copy; putters are renumbered from 1 as they are inserted in list order.
            execDeletePutterSetInfo(userId);

            String table = "PUTTER_SET_TABLE";
            ContentValues values = new ContentValues();
            values.put("USER_ID", userId);
            values.put("ETAG", putterSet.getEtag());
            values.put("DIRTY_FLAG",putterSet.getDirtyFlag());
            values.put("UPDATED_AT", FormatterUtil.convertDate2DBStr(putterSet.getUpdatedAt()));
            mDB.insert(table, null, values);
    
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

    private void execUpdateMeaTargetRun(String userId, float targetrun) throws DBAccessException, DBAccessFatalException {
        try {
            String table = "USER_PROFILE_TABLE";
            ContentValues values = new ContentValues();
            String[] args = {userId};
            // Only the target run is changed; the row is left unchanged if no profile row exists
            // for the user.
            values.put("MEA_TARGET_RUN", targetrun);
            mDB.update(table, values, "USER_ID = ?", args);
        } catch (SQLiteException e){
            errorHandlingAndThrow(e);
        }
    }
}
