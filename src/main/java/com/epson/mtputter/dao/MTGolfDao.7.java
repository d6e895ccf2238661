package com.epson.mtputter.dao;

import android.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.epson.mtputter.dto.AccessTokenInfo;
import com.epson.mtputter.dto.AccountSendDataInfo;
import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.dto.DeviceInfo;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingInfoList;
import com.epson.mtputter.dto.PuttingInfoParam;
import com.epson.mtputter.dto.PuttingInfoParamFilter;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.ServerAccessException;
import com.epson.mtputter.util.DeviceInfoUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * MTゴルフのデータベースアクセスクラス<br>
 *
 */
@SuppressLint("SimpleDateFormat")
public class MTGolfDao {
    /* サーバーから取得した設定情報 */
    private static ServerSettingsInfo mServerSettingsInfo = null;
    private Context mContext;

    /**
     * Checks on a worker thread whether the page at params[0] changed since the date in params[1],
     * and reports the result on the UI thread.
     */
    private class CheckModifiedPageTask extends AsyncTask<Object, Integer, Date> {
        private CheckModifiedPageTaskListener mListener;

        private void setListener(CheckModifiedPageTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected Date doInBackground(Object... params) {
            String url = (String) params[0];
            Date ifModifiedSince = (Date) params[1];
            Date remoteLastUpdatedAt= null;
            // An empty URL skips the check and gives a null result. A null URL throws at length().
            if(url.length() != 0){
                /* URLが指定されていた場合は、そのWebページが更新されていないかチェックする */
                ServerAccesser accessor = new ServerAccesser(mContext);
                accessor.setServerSettingsInfo(mServerSettingsInfo);

                // The date returned by checkModifiedPage is passed unchanged to onCheckFinish.
                remoteLastUpdatedAt= accessor.checkModifiedPage(url, ifModifiedSince);
            }
            return remoteLastUpdatedAt;
        }

        @Override
        protected void onPostExecute(Date result) {
            mListener.onCheckFinish(result);
        }
    }

    public interface CheckModifiedPageTaskListener {
        public void onCheckFinish(Date remoteLastUpdatedAt);
    }

    /**
     * Syncs the profile for the user id in params[0] and reports either success or the single
     * exception that stopped it.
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
                execSyncProfileInfo(userId);
                result = true;
            } catch (ServerAccessException e) {
                // A server failure also passes its error type to invalidationAccount before it is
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
            // The first recorded outcome wins. If the task failed without recording any exception,
            // no listener method is called.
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

    public interface SyncProfileTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * Reads the user's access token and syncs the account info with it. params[0] is the user id.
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
                AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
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

    public interface SyncAccountTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * Syncs the putter set for the user id in params[0].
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

    public interface SyncPutterSetTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * params[0] is the user id and params[1] is the access token. The server delete must succeed
     * before local data is removed.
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
            AccessTokenInfo accessToken = (AccessTokenInfo)params[1];
            try{
                ServerAccesser accessor = new ServerAccesser(mContext);
                accessor.setServerSettingsInfo(mServerSettingsInfo);

                boolean isDeleteFromDB = true;
                try {
                    accessor.setAccessTokenInfo(accessToken);

                    // 最新のユーザ情報取得(ETagを更新)
                    execSyncAccountInfo(userId, accessToken);

                    // 最新のETagと共にアカウントの削除要求を行う
                    accessor.deleteAccountInfo(userId, getUserInfoByUserId(userId).getAccountInfo().getEtag());
                } catch(ServerAccessException e) {
                    invalidationAccount(userId, e.getErrorType());
                    mServerAccessException = e;
                    // If the server delete fails, local data is kept and the listener gets the
                    // server exception.
                    isDeleteFromDB = false;
                }

                if(isDeleteFromDB) {
                    // データベースからデータの削除
                    beginTransaction();
                    try {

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

    public interface DeleteAccountTaskListener {
        public void onSuccess();
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
    }

    /**
     * ユーザー情報取得タスク
     */
    private class GetAccountInfoTask extends AsyncTask<Object, Integer, Boolean> {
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

    public interface GetAccountInfoTaskListener {
        public void onSuccess(AccountSendDataInfo userInfo);
        public void notifyServerAccessExceeption(ServerAccessException e);
    }


    /**
     * Uploads local changes, then applies server changes locally, reporting progress for each
     * phase through the listener.
     */
    private class SyncPuttingTask extends AsyncTask<Object, R.integer, Boolean> {
        private SyncPuttingTaskListener mListener;
        private ServerAccessException mServerAccessException;
        private DBAccessException mDBAccessException;
        private DBAccessFatalException mDBAccessFatalException;
        public void setListener(SyncPuttingTaskListener listener) {
            mListener = listener;
        }

        @Override
        protected void onCancelled() {
            mListener.onCancel();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = false;

            String userId = (String)params[0];

            try {
                execSyncLocalToServer(userId);
                // Local-to-server runs first so that rows uploaded here show up in the server
                // listing below and are not removed as -1 rows. The boolean returned by
                // execSyncLocalToServer is not used; only the server-to-local result decides
                // success.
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
            ServerAccesser accessor = new ServerAccesser(mContext);
            accessor.setServerSettingsInfo(mServerSettingsInfo);
            AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
            // Without an access token, nothing is uploaded and the method reports success.
            if(tokenInfo == null){
                // アクセストークンが無い場合は、サーバーへのアクセスは行わないで、正常に処理が終了したものとする
                return true;
            }
            accessor.setAccessTokenInfo(tokenInfo);

            // ローカルデータとサーバデータの同期(ローカル→サーバ)
            List<Integer> newIdList = getSwingIdList(userId, 2);
            // Rows with DirtyFlag 2 are sent with updatePuttingInfo, and rows with DirtyFlag 1 are
            // sent with registerPuttingInfo. target counts both loops, so progress runs from 1 to
            // target across them.
            List<Integer> putUploadIdList = getSwingIdList(userId, 1);
            int target = newIdList.size() + putUploadIdList.size();

            Iterator<Integer> ite = newIdList.iterator();
            int current = 0;
            while(ite.hasNext()){
                // A cancelled task returns true from here. AsyncTask then calls onCancelled
                // instead of onPostExecute, so the listener gets onCancel rather than onSuccess.
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                int targetId = ite.next();

                beginTransaction();

                try{
                    PuttingInfo uploadPuttingInfo = getPuttingInfoOfAllTarget(targetId);

                    // サーバに通信を行う
                    PuttingInfoParam puttingInfoParam = new PuttingInfoParam();
                    PuttingInfoParamFilter puttingInfoParamFilter = new PuttingInfoParamFilter();
                    puttingInfoParamFilter.setEtag(true);
                    puttingInfoParam.setFilter(puttingInfoParamFilter);

                    /* DB管理用項目はサーバに送信しないので、アップロード前に消す */
                    uploadPuttingInfo.setEtag(null);

                    PuttingInfo receivedPuttingInfo = accessor.updatePuttingInfo(userId, uploadPuttingInfo, puttingInfoParam);

                    // サーバーから返されたETagを保存し、DirtyFlagを0にする
                    String[] updateWhereArgs = { Integer.toString(targetId)};
                    execUpdatePuttingInfo("SWING_ID = ?", updateWhereArgs, receivedPuttingInfo.getEtag(), 0);

                    setTransactionSuccessful();
                } catch(ServerAccessException e) {
                    // A 404 from the server deletes the local row. The deletion is committed and
                    // the loop goes on with the next id.
                    if(e.getStatusCode() == 404){
                        String[] whereArgs = { Integer.toString(targetId)};
                        deletePuttingInfo("SWING_ID = ?", whereArgs);
                        setTransactionSuccessful();
                    } else {
                        // Any other server error is rethrown. endTransaction still runs in
                        // finally, and the rows already committed in earlier iterations stay
                        // committed.
                        throw e;
                    }
                } finally {
                    endTransaction();
                }

                current++;
                // This listener call runs on the background thread, not the UI thread.
                mListener.notifyLocalToServerUpdateProgress(current, target);
            }

            ite = putUploadIdList.iterator();
            while(ite.hasNext()){
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                int targetId = ite.next();

                beginTransaction();

                try{
                    PuttingInfo nextReceiveInfo = getPuttingInfoOfAllTarget(targetId);

                    DeviceInfo deviceInfo = DeviceInfoUtil.getDeviceInfo(mContext);

                    Map<String,InputStream> serverUploadMeasurementData = new LinkedHashMap<String,InputStream>();
                    Iterator<MeasurementInfo> ite2 = nextReceiveInfo.getMeasurement().iterator();
                    while(ite2.hasNext()){
                        MeasurementInfo measurementInfo = ite2.next();
                        String swingDataId = measurementInfo.getMeasurementData().getDataId();

                        byte[] bin = getPuttingRawData(swingDataId);
                        // LinkedHashMap keeps the upload parts in the same order as the
                        // measurements.
                        serverUploadMeasurementData.put(swingDataId, new ByteArrayInputStream(bin));
                    }

                    // サーバーに通信を行う
                    PuttingInfo receivedInfo = accessor.registerPuttingInfo(userId, nextReceiveInfo, deviceInfo, serverUploadMeasurementData);

                    // サーバーから取得した各種IDをローカルへ保存
                    String serverPuttingId =  receivedInfo.getId();
                    // The server id is stored before the ETag update, and both happen in the same
                    // transaction as the upload result.
                    execUpdateIdOfPuttingInfo(Integer.toString(targetId), serverPuttingId);

                    // サーバーから返されたETagを保存し、DirtyFlagを0にする
                    String serverPuttingEtag = receivedInfo.getEtag();
                    String[] updateWhereArgs = { Integer.toString(targetId)};
                    execUpdatePuttingInfo("SWING_ID = ?", updateWhereArgs, serverPuttingEtag, 0);

                    setTransactionSuccessful();
                } catch(ServerAccessException e) {
                    // For this error type the local row is deleted and committed instead of
                    // rethrown.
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
            ServerAccesser accessor = new ServerAccesser(mContext);
            accessor.setServerSettingsInfo(mServerSettingsInfo);
            AccessTokenInfo tokenInfo = getAccessTokenInfo(userId);
            // Without an access token, syncing is treated as finished and no server request is
            // made.
            if(tokenInfo == null){
                // アクセストークンが無い場合は、サーバーへのアクセスは行わないで、正常に処理が終了したものとする
                return true;
            }
            accessor.setAccessTokenInfo(tokenInfo);

            // ローカルデータとサーバデータの同期(サーバ→ローカル)
            int NORMAL_PAGE_LIMIT = 100;
            PuttingInfoParam puttingInfoParam = new PuttingInfoParam();
            PuttingInfoParamFilter puttingInfoParamFilter = new PuttingInfoParamFilter();
            puttingInfoParamFilter.setEtag(true);
            puttingInfoParamFilter.setId(true);
            puttingInfoParamFilter.setUpdatedAt(true);

            puttingInfoParam.setFilter(puttingInfoParamFilter);
            puttingInfoParam.setLimit(NORMAL_PAGE_LIMIT);

            // 一覧機能を使って取得したPuttingInfoオブジェクトを格納する
            List<PuttingInfo> addPuttingInfoList = new ArrayList<>();

            int currentPageIndex = 0;
            while(true){
                // The offset advances in whole pages, for example page index 2 with a limit of 100
                // gives offset 200.
                puttingInfoParam.setOffset(currentPageIndex * NORMAL_PAGE_LIMIT);
                PuttingInfoList puttingInfoList = accessor.getPuttingInfoList(userId, puttingInfoParam);

                addPuttingInfoList.addAll(puttingInfoList.getItems());

                //　最後のページまで取得したら終了する
                if(puttingInfoList.getItems().size() < NORMAL_PAGE_LIMIT)  break;

                currentPageIndex++;
            }

            int current = 0;
            List<PuttingInfo> newUploadPuttingInfoList = new ArrayList<>();
            List<PuttingInfo> updatePuttingInfoList = new ArrayList<>();

            beginTransaction();

            try{
                // DirtyFlagが3のデータのサーバー上のIDを取得
                List<String> remoteIdList = getServerSwingIdList(userId, 3);

                // ユーザーの全データのDirtyFlagを-1にし、サーバーに存在するデータだけ後で戻す
                String[] updateRegisterWhereArgs = { userId };
                // Every row of this user gets DirtyFlag -1 here. Rows the server listing confirms
                // are set back (to 0, or to 3 at line 575), and any row still at -1 is deleted at
                // line 607. This is why remoteIdList has to be read first, at line 555, before the
                // flags are overwritten.
                execUpdatePuttingInfo("USER_ID = ?", updateRegisterWhereArgs, null, -1);

                // 1回に処理する最大件数
                int processLimit = 300;

                Iterator<PuttingInfo> ite = addPuttingInfoList.iterator();

                while(ite.hasNext()){
                    // Cancelling here returns before setTransactionSuccessful, so the finally
                    // block ends the transaction without marking it successful. That covers the -1
                    // marking as well.
                    if(isCancelled()) return true; // 割り込みで処理が中断された場合

                    PuttingInfo contentPuttingInfo = ite.next();
                    // DirtyFlagが3のデータとして検出された場合
                    if(remoteIdList.indexOf(contentPuttingInfo.getId()) != -1){

                        // DirtyFlagを3に戻す
                        String[] updateWhereArgs = new String[] { contentPuttingInfo.getId() };
                        execUpdatePuttingInfo("ID = ?", updateWhereArgs, null, 3);

                        continue;
                    }

                    // 最大処理件数を超えた場合
                    if(current >= processLimit){
                        continue;
                    }

                    String selectServerWhereArgs[] = { contentPuttingInfo.getId()};
                    PuttingInfo localPuttingInfo= execGetPuttingInfo("ID = ?", selectServerWhereArgs);

                    // A server item with no local row is queued to be fetched in full and
                    // inserted.
                    if(localPuttingInfo == null){
                        newUploadPuttingInfoList.add(contentPuttingInfo);
                    } else if(contentPuttingInfo.getEtag().equals(localPuttingInfo.getEtag())){
                        // ETagが一致する場合はDirtyFlagのみ0に戻す
                        int swingId = localPuttingInfo.getSwingId();

                        String[] whereArgs = { Integer.toString(swingId)};
                        execUpdatePuttingInfo("SWING_ID = ?", whereArgs, null, 0);
                    } else {
                        updatePuttingInfoList.add(contentPuttingInfo);

                        String[] whereArgs = { Integer.toString(localPuttingInfo.getSwingId())};
                        // The flag is set to 0 now. The new ETag is written later, at line 701,
                        // once the evaluation has been fetched.
                        execUpdatePuttingInfo("SWING_ID = ?", whereArgs, null, 0);
                    }
                    current++;
                }

                // DirtyFlagが-1のまま残ったデータを削除する
                String[] deleteWhereArgs = { Integer.toString(-1) };
                // The -1 is passed as the string "-1" because the where arguments are strings.
                deletePuttingInfo("DIRTY_FLAG = ?", deleteWhereArgs);
                setTransactionSuccessful();
            } finally {
                endTransaction();
            }

            // ローカルに追加する処理
            int total = newUploadPuttingInfoList.size() + updatePuttingInfoList.size();
            // The progress counter restarts at 0 for the download phase, and total covers both
            // lists.
            current = 0;

            Iterator<PuttingInfo> puttingInfoIte = newUploadPuttingInfoList.iterator();
            while(puttingInfoIte.hasNext()){
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                PuttingInfo puttingInfo = puttingInfoIte.next();
                String targetPuttingId = puttingInfo.getId();

                puttingInfoParam = new PuttingInfoParam();
                puttingInfoParamFilter = new PuttingInfoParamFilter();
                puttingInfoParamFilter.setAll(true);
                puttingInfoParam.setFilter(puttingInfoParamFilter);

                puttingInfo = accessor.getPuttingInfo(userId, targetPuttingId, puttingInfoParam);

                AnalysisPuttingData analysisPuttingData = new AnalysisPuttingData();
                Iterator<MeasurementInfo> measureIte = puttingInfo.getMeasurement().iterator();
                while(measureIte.hasNext()){
                    MeasurementInfo measurementInfo = measureIte.next();
                    String dataId = measurementInfo.getMeasurementData().getDataId();

                    // Binary data is fetched for every measurement, but only swing data types 1, 2
                    // and 3 are kept. Measurements of any other type get no raw data row at line
                    // 658.
                    byte[] compressedBin = accessor.getPuttingBinData(userId, puttingInfo.getId(), dataId);
                    if(measurementInfo.getSwingDataType() == 1){
                        analysisPuttingData.setAddressData(compressedBin);
                    } else if(measurementInfo.getSwingDataType() == 2){
                        analysisPuttingData.setLowSwingData(compressedBin);
                    } else if(measurementInfo.getSwingDataType() == 3){
                        analysisPuttingData.setImpactData(compressedBin);
                    }
                }

                // All server requests for this item are made before the transaction opens. Each
                // item is inserted in its own transaction, so a failure keeps the items already
                // inserted.
                beginTransaction();

                try{
                    // パティングモデルを1トランザクション単位で新規登録
                    int swingId = execRegisterPuttingInfo(userId, puttingInfo);

                    // パティング生データを登録
                    Iterator<MeasurementInfo> swingDataIte = puttingInfo.getMeasurement().iterator();
                    while(swingDataIte.hasNext()){
                        MeasurementInfo swingData = swingDataIte.next();

                        if(swingData.getSwingDataType() == 1){
                            execRegisterPuttingRawData(swingId, swingData, analysisPuttingData.getAddressData());
                        } else if(swingData.getSwingDataType() == 2){
                            execRegisterPuttingRawData(swingId, swingData, analysisPuttingData.getLowSwingData());
                        } else if(swingData.getSwingDataType() == 3){
                            execRegisterPuttingRawData(swingId, swingData, analysisPuttingData.getImpactData());
                        }
                    }

                    setTransactionSuccessful();
                } finally {
                    endTransaction();
                }

                current++;
                mListener.notifyServerToLocalUpdateProgress(current, total);
            }

            puttingInfoIte = updatePuttingInfoList.iterator();
            while(puttingInfoIte.hasNext()){
                if(isCancelled()) return true; // 割り込みで処理が中断された場合

                PuttingInfo puttingInfo = puttingInfoIte.next();
                String targetPuttingId = puttingInfo.getId();

                puttingInfoParam = new PuttingInfoParam();
                puttingInfoParamFilter = new PuttingInfoParamFilter();
                // 評価情報のみを更新する
                puttingInfoParamFilter.setEvaluation(true);
                puttingInfoParamFilter.setEtag(true);
                puttingInfoParam.setFilter(puttingInfoParamFilter);

                // Only the evaluation and the ETag are requested, because only these are written
                // back.
                puttingInfo = accessor.getPuttingInfo(userId, targetPuttingId, puttingInfoParam);

                beginTransaction();

                try{
                    String countMatchWhereArgs[] = { targetPuttingId};
                    // This assumes the row with this server id still exists locally; the lookup
                    // result is used without a null check.
                    PuttingInfo localPuttingInfo= execGetPuttingInfo("ID = ?", countMatchWhereArgs);
                    int swingId = localPuttingInfo.getSwingId();
                    execUpdateEvaluationInfoByPuttingInfo(swingId, puttingInfo.getEvaluation());

                    String updateWhereArgs[] = { Integer.toString(swingId)};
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
     * Both progress callbacks are called from the worker thread.
     */
    public interface SyncPuttingTaskListener {
        public void onSuccess();
        public void notifyServerToLocalUpdateProgress(int current, int total);
        public void notifyLocalToServerUpdateProgress(int current, int total);
        public void notifyServerAccessExceeption(ServerAccessException e);
        public void notifyDBAccessException(DBAccessException e);
        public void notifyDBAccessFatalException(DBAccessFatalException e);
        public void onCancel();
    }
}
