/*
 * Drives one Bluetooth-connected motion sensor through a single shared controller. open runs a
 * retried handshake that reads the sensor's firmware, serial and name data and stores them; after
 * that, background tasks poll the battery, capture a putt or transfer firmware. Most exchanges
 * send a short command ending in CR LF, then feed the replies through a packet stream until a
 * success or failure packet type appears. The sampling task keeps mDeviceStatus current, so a
 * failure can unwind the sensor from whatever stage it reached. Listener notifications are
 * Runnables posted to mUIThreadHandler, and mBluetoothIOLock keeps the sampling run, battery
 * checks and the open, close and LED methods from interleaving on the link.
 */
package com.epson.mtputter.lib;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Handler;
import android.os.Looper;

import com.epson.mtputter.commons.AnalysisCommonParameter;
import com.epson.mtputter.dao.PreferenceAccessor;
import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.exception.MTPacketStreamException;
import com.epson.mtputter.exception.SensorControllerException;
import com.epson.mtputter.exception.SensorControllerException.SensorControllerExceptionType;
import com.epson.mtputter.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventListener;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * センサ機器制御クラスです。
 *
 */
@SuppressLint("DefaultLocale")
public final class SensorController {
    /** ログ用タグ. */
    private static final String TAG = "SensorController";
    /** アドレス検出の待ち時間（5分でタイムアウト）. */
    private static final long ADDRESS_TIMEOUT = 5 * 60 * 1000;
    /** 素振り検出の待ち時間（1分でタイムアウト）. */
    private static final long SWING_TIMEOUT = 1 * 60 * 1000;
    /** Bluetooth接続リトライ数. */
    private static final int OPEN_TRY_COUNT = 3;
    /** 電池チェック間隔. */
    private static final long BATTERY_CHECK_INTERVAL = 3 * 60 * 1000;
    /** 電池切れ閾値.(画面上はこれ以下は0%) */
    private static final byte LOW_VOLTAGE = 0x25;
    /** 電池残量100%相当の値. */
    private static final byte MAX_VOLTAGE = 0x3b;
    /** サンプリングレート設定値(250). */
    private static final byte SAMPLING_RATE_250 = 0x33;
    /** 軸モードOFF設定値. */
    private static final byte AXIS_MODE_OFF = 0x30;
    /** オフセット算出開始地点(Top)設定値. */
    private static final byte OFFSET_STARTING_POINT_TOP = 0x30;
    /** 取得データクリアNO設定値. */
    private static final byte DATA_CLEAR_NO = 0x30;
    /** 取得データクリアYES設定値. */
    private static final byte DATA_CLEAR_YES = 0x31;
    /** データ保存NO設定値. */
    private static final byte DATA_SAVE_NO = 0x30;
    /** データ保存YES設定値. */
    private static final byte DATA_SAVE_YES = 0x31;
    /** FSA制御ON設定値. */
    private static final byte FSA_CONTROL_ON = 0x31;
    /** インパクト後の待ち時間. */
    private static final long FOLLOW_THROUGH_WAIT = 600;
    /** The serial port service of the sensor's Bluetooth link. */
    public static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Commands: 'M' and the letters of the answer the sensor gives to them, as for MI, ML, MW, MKS.
    private static final byte[] COMMAND_STATUS = {'M', 'U', '\r', '\n'};
    private static final byte[] COMMAND_FIRMWARE_VERSION = {'M', 'V', '\r', '\n'};
    private static final byte[] COMMAND_SERIAL_NO = {'M', 'D', 'S', '\r', '\n'};
    private static final byte[] COMMAND_CORRESPOND_PUTTER = {'M', 'D', 'F', '\r', '\n'};
    private static final byte[] COMMAND_DEVICE_NAME = {'M', 'D', 'B', '\r', '\n'};
    private static final byte[] COMMAND_MODEL_NAME = {'M', 'D', 'M', '\r', '\n'};
    private static final byte[] COMMAND_IMU_NAME = {'M', 'D', 'I', '\r', '\n'};
    private static final byte[] COMMAND_CHANGE_SAMPLING = {'M', 'K', 'C', '\r', '\n'};
    private static final byte[] COMMAND_STOP_SAMPLING_SETTING = {'M', 'C', '\r', '\n'};
    private static final byte[] COMMAND_CANCEL_DATA_RECEIVE = {'M', 'P', '\r', '\n'};
    private static final byte[] COMMAND_FW_TRANSFER_START = {'M', '@', 'S', '\r', '\n'};
    private static final byte[] COMMAND_FW_TRANSFER_END = {'M', '@', 'E', '\r', '\n'};
    private static final byte[] COMMAND_FW_REWRITE = {'M', '[', '\r', '\n'};

    /**
     * Created eagerly when the class loads. getInstance hands out this one object, so every caller
     * shares the connection, the listener and the running tasks.
     */
    private static SensorController instance = new SensorController();
    /**
     * Read by each Notify runnable when it runs on the handler thread, not when it is posted. A
     * listener replaced, or cleared by finish, after a post still decides who is told.
     */
    private SensorControllerEventListener mListener;
    /**
     * Tracks how far the sensor has been driven through a sampling run. The command helpers update
     * it after each step, and cancelSamplingProcess reads it to choose which stop commands to
     * send.
     */
    private DeviceStatus mDeviceStatus = DeviceStatus.DEVICE_STATUS_WAIT_COMMAND;
    private float[] mAddressGyroMeanVal;
    /**
     * Last battery byte reported to the listener, shared by the sampling and battery tasks so each
     * change is posted once. openSequence resets it to 0. Any reading below LOW_VOLTAGE ends a
     * task with an error, so every reading that gets this far differs from 0 and is posted on the
     * first check after connecting.
     */
    private byte mLastBatteryInfo = 0;
    /**
     * Non-null exactly while a connection is open. openSequence refuses to run while it is set,
     * and sendCommand and receiveResponse throw while it is null.
     */
    private SensorIoController mIoController = null;
    /**
     * Built with the no-argument Handler constructor during class initialisation, so it posts to
     * the Looper of the thread that first initialises this class. Every listener notification goes
     * through it.
     */
    private Handler mUIThreadHandler = new Handler();
    /**
     * Held for a whole open handshake, a whole sampling run, each battery check and each LED or
     * close exchange, so the commands and replies of different tasks do not mix on the one link.
     * The firmware tasks and the status check do not take it.
     */
    private Object mBluetoothIOLock = new Object();
    private Context mContext = null;
    /**
     * Replaced by sensorAddresses on each search, so getBroadcastReceiver and the flag methods act
     * on the most recent finder.
     */
    private SensorFinder mSensorFinder = new SensorFinder();
    /**
     * Set through noticeCancelByBackground. open reads it after the handshake and leaves the
     * battery task unstarted when the flag is true.
     */
    private boolean mCancelByBackgroundFlag = false;
    /**
     * Created by open. close cancels it, cancelSamplingBackground stops it, and
     * getBatteryCheckAsyncTaskStatus reports its state.
     */
    private BatteryCheckAsyncTask mBatteryCheckAsyncTask = null;
    /**
     * The latest run started by startSampling. A new call overwrites the reference to an earlier
     * task, so cancelSampling and cancelSamplingBackground reach only the most recent run.
     */
    private SamplingMainAsyncTask mSamplingMainAsyncTask = null;
    private TransferFirmwareAsyncTask mTransferFirmwareTask;

    /**
     * Private, so the eagerly created instance is the only object of this class.
     */
    private SensorController() {}

    /**
     * センサ機器制御クラスを生成して返します。
     *
     * @param context コンテキスト
     * @return 生成されたセンサ機器制御クラス
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public static SensorController getInstance(Context context) throws SensorControllerException {
        // A null context is reported as a communication error, the same type other connection
        // problems use.
        if (context == null) {
            throw new SensorControllerException(
                    SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // Each call replaces the stored context, so preference writes and asset reads use the
        // context of the most recent caller.
        instance.mContext = context;
        return instance;
    }

    /**
     * 利用可能なセンサ機器のMACアドレスリストを返します。
     *
     * @return MACアドレスのリスト
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public List<String> sensorAddresses() throws SensorControllerException {
        // Bluetoothデバイス一覧取得.
        mSensorFinder = new SensorFinder();
        // Builds a new finder first. The receiver and flag methods below therefore act on the
        // current search only when they are called after this method.
        return mSensorFinder.getResult(mContext);
    }

    /**
     * センサ機器探索時に使用する<code>BroadcastReceiver</code>のインスタンスを返します。
     *
     * @return <code>BroadcastReceiver</code>のインスタンス
     */
    public BroadcastReceiver getBroadcastReceiver() {
        // Delegates to the finder made by the last sensorAddresses call, or to the one created
        // with the instance if no search has run.
        return mSensorFinder.getBroadcastReceiver();
    }

    /**
     * <code>BroadcastReceiver</code>の受信登録フラグを返します。
     *
     * @return <code>true</code>: 設定済み,<code>false</code>: 未設定
     */
    public boolean getBroadcastRegisterFlag() {
        return mSensorFinder.getBroadcastRegisterFlag();
    }

    /**
     * <code>BroadcastReceiver</code>の受信登録フラグを設定します。
     *
     * @param broadcastRegisterFlag
     *            <code>true</code>: 設定済み,<code>false</code>: 未設定
     */
    public void setBroadcastRegisterFlag(boolean broadcastRegisterFlag) {
        mSensorFinder.setBroadcastRegisterFlag(broadcastRegisterFlag);
    }

    /**
     * センサ機器探索をキャンセルします。
     * 
     */
    public void cancelBroadcast() {
        mSensorFinder.cancelBroadcast();
    }

    /**
     * バックグランドフラグを設定します。
     *
     * @param cancelByBackgroundFlag
     *            <code>true</code>: BG,<code>false</code>: FG
     */
    public void noticeCancelByBackground(boolean cancelByBackgroundFlag) {
        // Only stored here. open checks it once its handshake has finished.
        mCancelByBackgroundFlag = cancelByBackgroundFlag;
    }

    /**
     * センサ機器とBluetooth接続します。
     *
     * @param address センサ機器のMACアドレス
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public synchronized void open(String address) throws SensorControllerException {
        // Throws if already connected or if the handshake still fails after its retries. In that
        // case nothing below runs.
        openSequence(address);

        // Looper.prepare throws when the calling thread already has a Looper, so each thread can
        // get past this line only once.
        Looper.prepare();
        // The task is created even when it will not be started. getBatteryCheckAsyncTaskStatus
        // then reports PENDING rather than null, and close still cancels it.
        mBatteryCheckAsyncTask = new BatteryCheckAsyncTask();
        
        // 接続タイミングでバックグラウンドに回ったら
        if (mCancelByBackgroundFlag) {
            return;
        }
        // Runs on the thread pool and keeps polling until it is cancelled or hits an error. Each
        // check takes mBluetoothIOLock, so it waits while a sampling run holds the link.
        mBatteryCheckAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * LEDステータス変更用としてセンサ機器とBluetooth接続します。
     * 
     * @param address センサ機器のMACアドレス
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public synchronized void openForLEDStatusChange(String address)
            throws SensorControllerException {
        // Runs the same handshake as open, including the LED command at its end, but starts no
        // battery task and prepares no Looper.
        openSequence(address);
    }

    /**
     * ﾌｧｰﾑｳｪｱｱｯﾌﾟﾃﾞｰﾄ用としてセンサ機器とBluetooth接続します。
     *
     * @param address センサ機器のMACアドレス
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public synchronized void openForFirmUpdate(String address) throws SensorControllerException {
        // Connects without starting the battery task, so status polling does not run alongside the
        // firmware exchanges.
        openSequence(address);

        Looper.prepare();
    }

    /**
     *  open処理
     */
    private void openSequence(String address) throws SensorControllerException {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        // A second open without close is refused. Only close and a failed handshake set
        // mIoController back to null.
        if (mIoController != null) {
            throw new SensorControllerException(
                    SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        
        // 電池情報を初期化
        mLastBatteryInfo = 0;

        // The whole retry loop holds the link lock, so a battery check or sampling run cannot send
        // commands between handshake steps.
        synchronized (mBluetoothIOLock) {
            boolean isFirst = true;
            // Makes up to OPEN_TRY_COUNT attempts. Each attempt breaks on success, continues after
            // a retryable failure, or throws, so the loop never ends any other way. Two timeouts
            // followed by a success make three attempts; three timeouts in a row throw
            // MTRACER_TIMEOUT from the third.
            for (int retryCount = 0; retryCount < SensorController.OPEN_TRY_COUNT; retryCount++) {
                // Each attempt gets a new packet stream, closed in finally, so bytes buffered
                // during a failed attempt are not carried into the next one.
                MTPacketStream packetStream = null;

                try {
                    // Bluetoothデバイスとの接続を確立する.
                    mIoController = new SensorIoController();
                    // mIoController is assigned before open is called, so the catch can close a
                    // connection that failed partway.
                    mIoController.open(address);
                    packetStream = new MTPacketStream();

                    // モーションインプットモードに設定.
                    packetStream.setMIMode();
                    byte[] mi = new byte[] {
                            'M', 'I', '\r', '\n'
                    };

                    // Only the first attempt waits an extra second after connecting. Retries have
                    // already waited 200 ms in the catch.
                    if (isFirst) {
                        isFirst = false;

                        // 初回のみ待ち
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    // モーションインプットモード送信と、応答を待機する.
                    sendCommandAndWaitReceiveResponse(mi, MTPacket.PACKET_I, MTPacket.PACKET_NS, packetStream);
                    // The version query runs on the same stream right after the mode reply, and
                    // its result is checked before anything is stored.
                    GetFirmwareVersionResult firmVer = getFirmwareVersion(packetStream);
                    
                    // FWメジャーバージョン0,1以外は受け付けない
                    if (firmVer.mMajorVersion < 0 || firmVer.mMajorVersion > 1) {
                        // Major versions other than 0 and 1 fail at once as
                        // MTRACER_VERSION_UNMATCH, a type the catch does not retry.
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MTRACER_VERSION_UNMATCH);
                    }
                    
                    // FWバージョンチェック
                    Pattern pattern = Pattern.compile(AnalysisCommonParameter.VALID_FIRMWARE_VERSION_PATTERN_STRING);
                    // find succeeds when the pattern occurs anywhere in the version text; the
                    // whole string does not have to match.
                    Matcher matcher = pattern.matcher(firmVer.mFirmwareVersion);

                    if (!matcher.find()) {
                        // サポート外機器エラー
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MTRACER_NOT_SUPPORTED);
                    }

                    // Version取得.
                    GetSerialNoResult serialNo = getSerialNo(packetStream);
                    // These queries run in this order on the same stream, and each waits for its
                    // own reply before the next command is sent. getCorrespondPutter turns a
                    // refusal into false instead of failing.
                    GetCorrespondPutterResult correspondPutter = getCorrespondPutter(packetStream);
                    GetDeviceNameResult deviceName = getDeviceName(packetStream);
                    GetModelNameResult modelName = getModelName(packetStream);

                    // 保存に失敗した時点で以降の保存は行わない
                    boolean isSet = true;
                    // The && chain stops at the first setter that returns false, so later values
                    // are not written once a save fails. Values saved before that point stay
                    // stored.
                    isSet = isSet && PreferenceAccessor.setConSensorFirmVersion(mContext,
                            firmVer.mFirmwareVersion);
                    isSet = isSet && PreferenceAccessor.setConSensorFirmMajorVersion(mContext,
                            firmVer.mMajorVersion);
                    isSet = isSet && PreferenceAccessor.setConSensorFirmMinorVersion(mContext,
                            firmVer.mMinorVirsion);
                    isSet = isSet && PreferenceAccessor.setConSensorSerialNo(mContext,
                            serialNo.mSerialNo);
                    isSet = isSet && PreferenceAccessor.setConSensorDeviceName(mContext,
                            deviceName.mDeviceName);
                    isSet = isSet && PreferenceAccessor.setConSensorModelName(mContext,
                            modelName.mModelName);
                    isSet = isSet && PreferenceAccessor.setConSensorCorrespondPutter(mContext,
                            correspondPutter.mCorrespondPutter);

                    // A failed save ends the attempt with SENSOR_INFO_SAVE_ERROR, which is not
                    // retried.
                    if (!isSet) {
                        // 情報保存に失敗しました。
                        throw new SensorControllerException(
                                SensorControllerExceptionType.SENSOR_INFO_SAVE_ERROR);
                    }

                    // The handshake ends with an LED command. If that command fails, it goes
                    // through the same catch as any other step.
                    turnOnOrOffLED("26", packetStream);
                    break;
                } catch (SensorControllerException e) {
                    LogUtil.e(TAG, "Print stack trace", e);

                    // The link is closed and cleared before the retry decision. The next attempt
                    // then starts from a new SensorIoController, and a rethrow leaves the
                    // controller unconnected.
                    try {
                        mIoController.close();
                    } catch (SensorControllerException e1) {
                        LogUtil.e(TAG, "Print stack trace", e1);
                    }

                    mIoController = null;
                    // Only timeouts and connection failures are retried. Every other type falls
                    // through to the rethrow on its first occurrence.
                    if (e.getType() == SensorControllerExceptionType.MTRACER_TIMEOUT
                            || e.getType() == SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE) {
                        // タイムアウト/接続失敗の場合は、リトライを行う。
                        if (retryCount < SensorController.OPEN_TRY_COUNT - 1) {
                            // ただし、最終リトライ後は異常終了する。
                            try {
                                // Pauses between attempts. An interrupt is only logged, and the
                                // retry still goes ahead.
                                Thread.sleep(200);
                            } catch (InterruptedException e1) {
                                LogUtil.e(TAG, "Print stack trace", e1);
                            }
                            continue;
                        }
                    }

                    // A connection failure that has used up its retries reaches the caller as
                    // MTRACER_COMMUNICATION_ERROR, while a timeout keeps its own type.
                    if (e.getType() == SensorControllerExceptionType.BLUETOOTH_CONNECTION_FAILURE) {
                        e.setType(SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                    }

                    throw e;
                } finally {
                    // Runs on break, continue and throw alike, so every attempt's stream is
                    // closed.
                    if (packetStream != null) {
                        try {
                            packetStream.close();
                        } catch (MTPacketStreamException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 打撃・素振りを開始し、データを取得します。
     * 
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public synchronized void startSampling() throws SensorControllerException {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        // Only the connection is checked here. The task itself checks sensor mode and battery.
        if (mIoController == null) {
            throw new SensorControllerException(
                    SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }

        // A new task is made on each call. It blocks on mBluetoothIOLock until any battery check
        // in progress has finished.
        mSamplingMainAsyncTask = new SamplingMainAsyncTask();
        mSamplingMainAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 打撃・素振り処理をキャンセルします。
     * 
     */
    public synchronized void cancelSampling() {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        // A run that is still pending or running is cancelled with the user reason, and the task
        // reports the outcome itself once it notices the cancel.
        if (mSamplingMainAsyncTask != null) {
            if (mSamplingMainAsyncTask.getStatus() != Status.FINISHED) {
                mSamplingMainAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_USER);
                return;
            }
        }

        // With no unfinished run, the listener is told right away that cancelling is done.
        mUIThreadHandler.post(new NotifyFinishCancelation());
    }

    /**
     * 打撃・素振り処理をバックグランド時にキャンセルします。
     * 
     */
    public synchronized void cancelSamplingBackground() {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        // バックグラウンドに回った場合は、キャンセルする。
        if (mSamplingMainAsyncTask != null) {
            // The sampling run is cancelled with the background reason, and the battery task is
            // checked next, so both get stopped.
            if (mSamplingMainAsyncTask.getStatus() != Status.FINISHED) {
                mSamplingMainAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND);
            }
        }
        if (mBatteryCheckAsyncTask != null) {
            if (mBatteryCheckAsyncTask.getStatus() != Status.FINISHED) {
                // A battery task that was still alive posts MOVED_BACKGROUND itself from its wait
                // loop, so this method returns without posting.
                mBatteryCheckAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND);
                return;
            }
        }

        // Reached when the battery task is missing or already finished. The error is posted here
        // whether or not a sampling run was just cancelled.
        mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MOVED_BACKGROUND));
    }

    /**
     * コンテキストとリスナーの参照をクリアします。
     */
    public void finish() {
        // Notify runnables check mListener when they run, so any notification that runs after this
        // call is dropped.
        mContext = null;
        mListener = null;
    }

    /**
     * センサ機器とのBluetooth接続を切断します。
     * 
     * @throws SensorControllerException 内部でエラーが発生した場合にスローされる
     */
    public synchronized void close() throws SensorControllerException {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        // 未接続
        if (mIoController == null) {
            // Closing an unconnected controller does nothing.
            return;
        }
        
        // まだ電池チェック系だったらキャンセル
        if (mBatteryCheckAsyncTask != null) {
            // A task cancelled with the user reason ends without notifying anyone. A task that is
            // already cancelled is left alone.
            if (!mBatteryCheckAsyncTask.isCancelled())
            mBatteryCheckAsyncTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_USER);
        }

        // Taking the lock waits until a running sampling run or battery check releases the link;
        // only then are the LED command and the close sent.
        synchronized (mBluetoothIOLock) {
            MTPacketStream packetStream = null;
            try {
                packetStream = new MTPacketStream();
                // LED消灯
                turnOnOrOffLED("00", packetStream);
            } catch (SensorControllerException e1) {
                LogUtil.e(TAG, "Print stack trace", e1);
            } finally {
                if (packetStream != null) {
                    try {
                        packetStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }

            // Runs even when the LED command failed, because that failure is only logged. An
            // exception thrown by close here propagates before mIoController is cleared.
            mIoController.close();
            mIoController = null;
        }
    }

    /**
     * エラー発生によりLEDを点灯させます。<br>
     * <b>この機能は接続済み状態の場合のみ使用できます</b>
     */
    public synchronized void turnOnLEDByError() {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        // Failures, including not being connected, are logged and not passed on to the caller.
        synchronized (mBluetoothIOLock) {
            MTPacketStream packetStream = null;
            try {
                packetStream = new MTPacketStream();
                // エラー発生時点灯
                turnOnOrOffLED("64", packetStream);
            } catch (SensorControllerException e1) {
                LogUtil.e(TAG, "Print stack trace", e1);
            } finally {
                if (packetStream != null) {
                    try {
                        packetStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
        }
    }

    /**
     * LEDを消灯します。
     */
    public synchronized void turnOffLED() {
        LogUtil.d(
                TAG,
                String.format("",
                        Thread.currentThread().getStackTrace()[2].getClassName(),
                        Thread.currentThread().getStackTrace()[2].getMethodName()));

        synchronized (mBluetoothIOLock) {
            MTPacketStream packetStream = null;
            try {
                packetStream = new MTPacketStream();
                // Catches any exception, not only SensorControllerException, and logs it.
                turnOnOrOffLED("00", packetStream);
            } catch (Exception e) {
                LogUtil.e(TAG, "Print stack trace", e);
            } finally {
                if (packetStream != null) {
                    try {
                        packetStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
        }
    }

    /**
     * イベントリスナーを設定します。
     *
     * @param listener {@link SensorControllerEventListener}のインスタンス
     */
    public void setListener(SensorControllerEventListener listener) {
        mListener = listener;
    }

    /**
     * 電池状態取得処理の状態を返します。
     * 
     * @return FINISHED - 終了時<br>
     *         RUNNING - 実行中<br>
     *         PENDING - 未実施状態<br>
     *         null - 未生成
     */
    public Status getBatteryCheckAsyncTaskStatus() {
        // null means open has never created the task.
        if (mBatteryCheckAsyncTask == null) {
            return null;
        }
        return mBatteryCheckAsyncTask.getStatus();
    }

    /**
     * Writes the whole command in one call. The sampling, battery and connection paths call it
     * while holding mBluetoothIOLock.
     */
    private void sendCommand(byte[] commandBytes) throws SensorControllerException {
        if (mIoController == null) {
            throw new SensorControllerException(
                    SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        mIoController.write(commandBytes, 0, commandBytes.length);
    }

    private byte[] receiveResponse() throws SensorControllerException {
        if (mIoController == null) {
            throw new SensorControllerException(
                    SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
        }
        // Does a single read, passing a limit of 5000 to the I/O controller.
        return mIoController.read(5000);
    }

    /**
     * Does one read and returns every packet getPacket yields from the stream until it returns
     * null. The list can be empty, and the polling loops of the sampling run call this repeatedly
     * with sleeps in between.
     */
    private List<MTPacket> receiveResponse(MTPacketStream packetStream) throws SensorControllerException {
        List<MTPacket> packets = new ArrayList<MTPacket>();

            byte[] bytes = receiveResponse();
            try {
                packetStream.appendData(bytes);
            } catch (MTPacketStreamException e) {
                LogUtil.e(TAG, "Print stack trace", e);
                throw new SensorControllerException(
                        SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            MTPacket packet = null;
            try {
                packet = packetStream.getPacket();
            } catch (MTPacketStreamException e) {
                LogUtil.e(TAG, "Print stack trace", e);
                throw new SensorControllerException(
                        SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            // Drains the stream until getPacket returns null, so a single read can yield several
            // packets.
            while (packet != null) {
                packets.add(packet);
                try {
                    packet = packetStream.getPacket();
                } catch (MTPacketStreamException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    throw new SensorControllerException(
                            SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }
            }

        return packets;
    }

    /**
     * Sends one command, then reads until a batch holds successPacketType or an error packet, and
     * returns every packet seen, including data that arrived before the reply. An error batch
     * throws RECEIVE_ERROR_RESPONSE, or IMU_DISCONNECTED when PACKET_WN is among the error
     * packets; the packets read so far are attached so callers can read a reason. An empty read
     * throws MTRACER_COMMUNICATION_ERROR.
     */
    private List<MTPacket> sendCommandAndWaitReceiveResponse(byte[] commandBytes,
            int successPacketType,
            int failPacketType, MTPacketStream packetStream)
            throws SensorControllerException {
        List<MTPacket> packets = new ArrayList<MTPacket>();

        sendCommand(commandBytes);

        // The sampling-start command marks phase 1 before its reply is read. If the wait then
        // fails while the sensor may already be sampling, cancelSamplingProcess still sends the
        // stop command.
        if (successPacketType == MTPacket.PACKET_KSA) {
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1;
        }

        byte[] bytes = receiveResponse();
        
        while(true) {
            // An empty read is treated as a broken link rather than a reason to read again.
            if (bytes.length <= 0) {
                // 想定しない通信エラーです。
                throw new SensorControllerException(
                        SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            try {
                packetStream.appendData(bytes);
            } catch (MTPacketStreamException e) {
                LogUtil.e(TAG, "Print stack trace", e);
                throw new SensorControllerException(
                        SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            MTPacket packet = null;
            try {
                packet = packetStream.getPacket();
            } catch (MTPacketStreamException e) {
                LogUtil.e(TAG, "Print stack trace", e);
                throw new SensorControllerException(
                        SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
            }

            // The flags are reset for each read, but packets keeps growing across reads, so an
            // exception raised later still carries the earlier packets.
            boolean successFound = false;
            boolean errorFound = false;
            boolean detectedUnmatch = false;
            while (packet != null) {
                packets.add(packet);

                if (packet.getType() == successPacketType) {
                    successFound = true;
                } else if (packet.getType() == failPacketType
                        || packet.getType() == MTPacket.PACKET_NS) {
                    // PACKET_NS counts as an error for every command, on top of the caller's
                    // failPacketType. Callers that pass PACKET_NONE as failPacketType are left
                    // with NS as the only refusal.
                    errorFound = true;

                    // PACKET_WN reaches this branch only when it is the failPacketType, as it is
                    // for the extended sampling setting.
                    if (packet.getType() == MTPacket.PACKET_WN) {
                        detectedUnmatch = true;
                    }
                }

                try {
                    packet = packetStream.getPacket();
                } catch (MTPacketStreamException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    throw new SensorControllerException(
                            SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }
            }

            // Success is tested before error, so a batch holding both the success packet and an
            // error packet counts as a success.
            if (successFound) {
                break;
            }

            if (errorFound) {
                SensorControllerExceptionType exceptionType;
                if (detectedUnmatch) {
                    exceptionType = SensorControllerExceptionType.IMU_DISCONNECTED;
                } else {
                    exceptionType = SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE;
                }

                SensorControllerException exception = new SensorControllerException(exceptionType);
                exception.setPackets(packets);
                throw exception;
            }

            // No deciding packet has arrived yet, so read again. There is no overall time limit
            // beyond each read's own.
            bytes = receiveResponse();
        }

        return packets;
    }

    private VerifySensorStatusResult verifySensorStatus(MTPacketStream packetStream)
            throws SensorControllerException {
        VerifySensorStatusResult result = new VerifySensorStatusResult();

        List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(COMMAND_STATUS,
                MTPacket.PACKET_U, MTPacket.PACKET_NONE, packetStream);
        // A PACKET_U is always present here, because that type is what ends the wait. The first
        // one supplies the status and battery bytes.
        for (MTPacket resultPacket : resultPackets) {
            if (resultPacket.getType() == MTPacket.PACKET_U) {
                result.mSensorStatus = resultPacket.getStatus();
                result.mBatteryInfo = resultPacket.getBattery();
                break;
            }
        }

        return result;
    }

    private GetFirmwareVersionResult getFirmwareVersion(MTPacketStream packetStream)
            throws SensorControllerException {
        GetFirmwareVersionResult result = new GetFirmwareVersionResult();

        List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(COMMAND_FIRMWARE_VERSION,
                MTPacket.PACKET_V, MTPacket.PACKET_NONE, packetStream);
        for (MTPacket resultPacket : resultPackets) {
            if (resultPacket.getType() == MTPacket.PACKET_V) {
                result.mFirmwareVersion = resultPacket.getVersion();

                // The reply text must fit this pattern, where {1} and {2} are the numbers on
                // either side of the dot. A reply that has the fixed prefix followed by "A 1.05 B
                // C" gives major 1 and minor 5, because parseInt drops the leading zero.
                MessageFormat format = new MessageFormat("VEPSON {0} {1}.{2} {3} {4}");
                Object[] parsedMessage;
                try {
                    // A decoding failure and a mismatch with the pattern are both reported as a
                    // communication error.
                    parsedMessage = format.parse(new String(resultPacket.getData(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    throw new SensorControllerException(
                            SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                } catch (ParseException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    throw new SensorControllerException(
                            SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                }
                result.mMajorVersion = Integer.parseInt((String) parsedMessage[1]);
                result.mMinorVirsion = Integer.parseInt((String) parsedMessage[2]);
                break;
            }
        }

        return result;
    }

    private GetSerialNoResult getSerialNo(MTPacketStream packetStream) throws SensorControllerException {
        GetSerialNoResult result = new GetSerialNoResult();

        List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(COMMAND_SERIAL_NO,
                MTPacket.PACKET_DSA, MTPacket.PACKET_NONE, packetStream);
        for (MTPacket resultPacket : resultPackets) {
            if (resultPacket.getType() == MTPacket.PACKET_DSA) {
                result.mSerialNo = resultPacket.getSerial();
                break;
            }
        }

        return result;
    }

    private GetCorrespondPutterResult getCorrespondPutter(MTPacketStream packetStream)
            throws SensorControllerException {
        GetCorrespondPutterResult result = new GetCorrespondPutterResult();

        // A sensor that does not handle this query answers PACKET_NS, which the helper treats as
        // an error. The catch below turns that into "not supported".
        byte[] commandBytes = COMMAND_CORRESPOND_PUTTER;
        try {
            List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(commandBytes,
                    MTPacket.PACKET_DFA, MTPacket.PACKET_NONE, packetStream);
            for (MTPacket resultPacket : resultPackets) {
                if (resultPacket.getType() == MTPacket.PACKET_DFA) {
                    result.mCorrespondPutter = resultPacket.getCorrespond();
                    break;
                }
            }
        } catch (SensorControllerException e) {
            // 対応外のパケットエラー判定
            List<MTPacket> resultPackets = e.getPackets();
            if (resultPackets == null) {
                // no answer at all (a timeout or a broken link) fails the connect as other commands do
                throw e;
            }
            // If an attached packet list has no PACKET_NS, the loop finishes without returning,
            // and the default false is returned after the catch; such errors are not rethrown.
            for (MTPacket resultPacket : resultPackets) {
                if (resultPacket.getType() == MTPacket.PACKET_NS) {
                    // エラー応答の場合はパター非対応とする
                    result.mCorrespondPutter = false;
                    return result;
                }
            }
        }

        return result;
    }

    private GetDeviceNameResult getDeviceName(MTPacketStream packetStream) throws SensorControllerException {
        GetDeviceNameResult result = new GetDeviceNameResult();

        // PACKET_DBN is this query's refusal. Unlike with the putter query, a refusal here fails
        // the handshake attempt.
        List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(COMMAND_DEVICE_NAME,
                MTPacket.PACKET_DBA, MTPacket.PACKET_DBN, packetStream);
        for (MTPacket resultPacket : resultPackets) {
            if (resultPacket.getType() == MTPacket.PACKET_DBA) {
                result.mDeviceName = resultPacket.getDevice();
                break;
            }
        }

        return result;
    }

    private GetModelNameResult getModelName(MTPacketStream packetStream) throws SensorControllerException {
        GetModelNameResult result = new GetModelNameResult();

        // PACKET_DMN is this query's refusal and, like the device-name refusal, fails the attempt.
        List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(COMMAND_MODEL_NAME,
                MTPacket.PACKET_DMA, MTPacket.PACKET_DMN, packetStream);
        for (MTPacket resultPacket : resultPackets) {
            if (resultPacket.getType() == MTPacket.PACKET_DMA) {
                result.mModelName = resultPacket.getModel();
                break;
            }
        }

        return result;
    }

    /**
     * Builds an 'M','L' command from the first two characters of status; a shorter string throws
     * when it is indexed. The reply types 27 and 60 are passed as plain numbers, not as named
     * MTPacket constants.
     */
    private List<MTPacket> turnOnOrOffLED(String status, MTPacketStream packetStream) throws SensorControllerException {
        List<MTPacket> commandResultPackets = sendCommandAndWaitReceiveResponse(new byte[] {
                'M', 'L', (byte) status.getBytes()[0], (byte) status.getBytes()[1], '\r', '\n'
        }, 27, 60, packetStream);
        return commandResultPackets;
    }
    /**
     * ファームウェアの転送を実施します。
     */
    public synchronized void transferFirmware(String fileName) {
        // The file name is the task's only parameter. loadFWData opens it as an asset path.
        mTransferFirmwareTask = new TransferFirmwareAsyncTask();
        String[] strings = new String[] {
                fileName
        };
        mTransferFirmwareTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strings);
    }

    /**
     * ファームウェアの転送を中断します。
     */
    public synchronized void cancelTransferFirmware() {
        if (mTransferFirmwareTask != null) {
            if (mTransferFirmwareTask.getStatus() != Status.FINISHED) {
                // An unfinished transfer is cancelled with the user reason. The task posts
                // NotifyFinishCancelation at its next cancellation check.
                mTransferFirmwareTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_USER);
                return;
            }
        }

        // With no unfinished transfer, the cancellation notice is posted right away.
        mUIThreadHandler.post(new NotifyFinishCancelation());
    }

    /**
     * ファームウェアの転送をバックグランド時にキャンセルします。
     */
    public synchronized void cancelTransferFirmwareBackground() {
        // バックグラウンドに回った場合は、キャンセルする。
        if (mTransferFirmwareTask != null) {
            if (mTransferFirmwareTask.getStatus() != Status.FINISHED) {
                // The task posts MOVED_BACKGROUND at its next check, so this method returns
                // without posting.
                mTransferFirmwareTask.cancel(true, AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND);
                return;
            }
        }

        mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.MOVED_BACKGROUND));
    }

    /**
     * ファームウェア状態を確認します。
     */
    public synchronized void fwStatusCheck() {
        // The task is not kept, so it cannot be cancelled. Its outcome arrives as a success or an
        // error notification.
        new StatusCheckAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * ファームウェア再書き込み実行を処理します。
     */
    public synchronized void rewriteExecution() {
        // Like the status check, the task is not kept and cannot be cancelled.
        new RewriteExecutionAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * センサ機器からのエラーレスポンスを含む転送例外を、理由に応じた例外に変換します。
     * 
     * @param e SensorControllerException
     * @return 変換後の例外
     */
    private SensorControllerException handleTransferError(SensorControllerException e) {
        // Only the first attached packet is inspected.
        List<MTPacket> packets = e.getPackets();

        // Exceptions with no packets, or whose first packet is not one of the two firmware refusal
        // types, are returned unchanged.
        if (packets == null
                || (packets.get(0).getType() != MTPacket.PACKET_AT_NS && packets.get(0).getType() != MTPacket.PACKET_BLACKET_NS)) {
            return e;
        }

        // エラーレスポンスの内容に従う.
        switch (packets.get(0).getReason()) {
            // Reasons 1, 2, 4 and 8 map to the four firmware error types below. Any other reason
            // keeps the exception that was passed in.
            case 1:
                e = new SensorControllerException(
                        SensorControllerExceptionType.FW_STATUS_MTRACER_BATTERY_ALERT);
                break;
            case 2:
                e = new SensorControllerException(
                        SensorControllerExceptionType.FW_STATUS_USB_NOT_CONNECTED);
                break;
            case 4:
                e = new SensorControllerException(
                        SensorControllerExceptionType.FW_BINARY_SIZE_ERROR);
                break;
            case 8:
                e = new SensorControllerException(
                        SensorControllerExceptionType.FW_BINARY_CHECK_SUM_ERROR);
                break;
            default:
                break;
        }

        return e;
    }

    /**
     * Runs one putting capture, from sensor setup to analysed data, holding mBluetoothIOLock for
     * the whole run. On success the listener gets the address, impact, sampling-finished and data
     * notices in that order; otherwise it gets a cancellation or an error.
     */
    private class SamplingMainAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Why the task was cancelled. handleCancellation and the catch read it to choose between
         * the user and background outcomes. It stays NONE if the plain cancel(boolean) was used.
         */
        private AsyncTaskCancellationReason mReason = AsyncTaskCancellationReason.NONE;

        /**
         * The reason is recorded before cancelling, so the background thread sees it once
         * isCancelled turns true. cancel(true) also interrupts the thread; the sleeps below log
         * the interrupt and carry on to the next handleCancellation.
         */
        public void cancel(Boolean mayInterruptIfRunning, AsyncTaskCancellationReason reason) {
            mReason = reason;
            cancel(mayInterruptIfRunning);
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d(
                    TAG,
                    String.format("",
                            Thread.currentThread().getStackTrace()[2].getClassName(),
                            Thread.currentThread().getStackTrace()[2].getMethodName()));

            // The lock is also held through error handling and stream close, so close and the
            // battery task wait until the sensor has been unwound or the unwinding has failed.
            synchronized (mBluetoothIOLock) {
                // ステータスを初期化する.
                mDeviceStatus = DeviceStatus.DEVICE_STATUS_WAIT_COMMAND;

                // A fresh analysis for each run, seeded with the stored gyro mean values. A value
                // set later through setAddressGyroMeanVal applies from the next run.
                SensorAnalysis sa = new SensorAnalysis();
                sa.init(mAddressGyroMeanVal);

                MTPacketStream packetStream = null;
                try {
                    boolean isAddressReceiveFinish = false;
                    boolean isAddressDetect = false;

                    // packets is the working queue. Each detect method consumes from its front and
                    // leaves unread packets for the next step.
                    packetStream = new MTPacketStream();
                    List<MTPacket> packets = new ArrayList<MTPacket>();

                    VerifySensorStatusResult result = verifySensorStatus(packetStream);
                    // Either of the two low status bits means the sensor is not in a state to
                    // sample.
                    if ((result.mSensorStatus & 3) != 0) {
                        throw new SensorControllerException(
                                SensorControllerExceptionType.TRANS_MODE_UNMATCH);
                    }

                    // mBatteryInfo is a signed byte, so a raw value of 0x80 or more compares as
                    // negative and also counts as below LOW_VOLTAGE.
                    if (result.mBatteryInfo < LOW_VOLTAGE) {
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MTRACER_BATTERY_ALERT);
                    }

                    // The battery level maps linearly from LOW_VOLTAGE..MAX_VOLTAGE onto 0..1 and
                    // is not clamped. For example, 0x30 gives (48 - 37) / (59 - 37) = 11 / 22 =
                    // 0.5, LOW_VOLTAGE itself gives 0, and 0x3c gives a little over 1.
                    if (result.mBatteryInfo != mLastBatteryInfo) {
                        float battery = 0;
                        if (result.mBatteryInfo > LOW_VOLTAGE) {
                            battery = (float) (result.mBatteryInfo - LOW_VOLTAGE) / (float) (MAX_VOLTAGE - LOW_VOLTAGE);
                        }
                        // Checked before posting, so a run cancelled by now does not report the
                        // battery level.
                        handleCancellation();
                        mUIThreadHandler.post(new NotifyChangeBattery(battery));
                        mLastBatteryInfo = result.mBatteryInfo;
                    }

                    // After the extended setting, mDeviceStatus is at the settings stage. From
                    // here on, a failure makes the cleanup send the stop-settings command.
                    List<MTPacket> commandResultPackets = startExtendedSamplingSetting(FSA_CONTROL_ON,
                            "065", packetStream);
                    // The IMU name is stored in preferences, and the result of that save is not
                    // checked.
                    GetIMUNameResult result3 = getIMUName(packetStream);
                    PreferenceAccessor.setConSensorImuName(mContext, result3.mImuName);
                    
                    try {
                        // On success, this returns the reply along with any sensor data that came
                        // before it. Those packets feed address detection below.
                        commandResultPackets = startSampling(OFFSET_STARTING_POINT_TOP,
                                SAMPLING_RATE_250, AXIS_MODE_OFF, DATA_CLEAR_NO, SAMPLING_RATE_250,
                                DATA_SAVE_YES, packetStream);

                    } catch (SensorControllerException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                        // Only a refusal reply is examined for a reason. Timeouts and other
                        // failures go straight to the outer catch.
                        if (e.getType() != SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE) {
                            throw e;
                        }

                        // The reason comes from the first PACKET_KSN. If there is none, reason
                        // stays 0 and the default case rethrows.
                        byte reason = 0;
                        for (MTPacket packet : e.getPackets()) {
                            if (packet.getType() == MTPacket.PACKET_KSN) {
                                reason = packet.getReason();
                                break;
                            }
                        }

                        // Reasons 49 and 51 become battery and data-size errors, 50 triggers a
                        // single retry with a different first setting, and anything else is
                        // rethrown.
                        switch (reason) {
                        case 49:
                            throw new SensorControllerException(
                                    SensorControllerExceptionType.MTRACER_BATTERY_ALERT);

                        // Only this branch reaches the code after the switch. The refused reply's
                        // packets are kept in the queue, so address detection sees them too.
                        case 50:
                            // 先頭の設定値を変えてサンプリング開始を再送する.
                            packets.addAll(e.getPackets());
                            try {
                                // The retry is made once. A second refusal is translated with a
                                // different table, in which 50 means a mode mismatch.
                                commandResultPackets = startSampling((byte) 0x31,
                                        SAMPLING_RATE_250, AXIS_MODE_OFF,
                                        DATA_CLEAR_NO, SAMPLING_RATE_250, DATA_SAVE_YES,
                                        packetStream);
                            } catch (SensorControllerException e2) {
                                LogUtil.e(TAG, "Print stack trace", e2);

                                // A failure of the retry that is not a refusal is rethrown
                                // unchanged below.
                                if (e2.getType()
                                        == SensorControllerExceptionType.RECEIVE_ERROR_RESPONSE) {
                                    byte rc = 0;
                                    for (MTPacket p : e2.getPackets()) {
                                        if (p.getType() == MTPacket.PACKET_KSN) {
                                            rc = p.getReason();
                                            break;
                                        }
                                    }

                                    switch (rc) {
                                    case 49:
                                        throw new SensorControllerException(
                                                SensorControllerExceptionType.MTRACER_BATTERY_ALERT);

                                    case 50:
                                        throw new SensorControllerException(
                                                SensorControllerExceptionType.TRANS_MODE_UNMATCH);

                                    case 51:
                                        throw new SensorControllerException(
                                                SensorControllerExceptionType.NOT_ENOUGH_DATA_SIZE);

                                    default:
                                        throw e2;
                                    }
                                }
                                throw e2;
                            }
                            break;

                        case 51:
                            throw new SensorControllerException(
                                    SensorControllerExceptionType.NOT_ENOUGH_DATA_SIZE);

                        default:
                            throw e;
                        }
                    }

                    // The reply packets join the queue, so detection can already succeed on data
                    // that arrived with the sampling-start reply.
                    packets.addAll(commandResultPackets);
                    // Each detect call is given the previous result, so once detection has
                    // succeeded, later calls consume nothing.
                    isAddressDetect = detectAddress(isAddressDetect, sa, packets);

                    List<MTPacket> markPackets = new ArrayList<MTPacket>();
                    // The LED reply and any data that came with it are queued and checked before
                    // polling starts.
                    markPackets.addAll(turnOnOrOffLED("63", packetStream));
                    packets.addAll(markPackets);
                    isAddressDetect = detectAddress(isAddressDetect, sa, packets);

                    // アドレス検出タイムアウトを設定.
                    Date timeoutAddress = new Date(System.currentTimeMillis() + ADDRESS_TIMEOUT);
                    // Polls with 10 ms sleeps until detection or until ADDRESS_TIMEOUT (five
                    // minutes) has passed. The timeout is tested before each read and cancellation
                    // right after it.
                    while (!isAddressDetect) {
                        if (new Date().after(timeoutAddress)) {
                            throw new SensorControllerException(
                                    SensorControllerExceptionType.ADDRESS_UNDETECTED);
                        }
                        handleCancellation();
                        packets.addAll(receiveResponse(packetStream));
                        isAddressDetect = detectAddress(isAddressDetect, sa, packets);
                        if (isAddressDetect) {
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    handleCancellation();
                    // Reports the address data held by the analysis. Because it comes after
                    // handleCancellation, a cancelled run skips it.
                    mUIThreadHandler.post(new NotifyDetectAddressPosition(sa
                            .getAnalysisPuttingData()
                            .getAddressData()));
                    LogUtil.d(TAG, "  Detect address");

                    // The queue is replaced, so any packets left over after address detection are
                    // dropped before the change-sampling step.
                    packets = new ArrayList<MTPacket>();
                    List<MTPacket> subPackets = changeSampling(packetStream);
                    // 種別24のパケットより後のパケットのみを使用する
                    boolean hasSend = false;
                    // Packets before the first PACKET_KCA, and the KCA itself, are skipped, and
                    // only what arrived after the reply goes to impact detection. hasSend stays
                    // true once it has been set.
                    for (MTPacket packet : subPackets) {
                        if (hasSend) {
                            packets.add(packet);
                        } else {
                            hasSend |= packet.getType() == MTPacket.PACKET_KCA;
                        }
                    }
                    // -1 means no impact yet. Any non-negative value from setImpactPacket ends
                    // detection and later sets the stop offset.
                    int iRet = -1;
                    iRet = detectImpact(iRet, sa, packets);
                    // As in the address phase, the LED reply's packets are checked for the impact
                    // before polling starts.
                    packets.addAll(turnOnOrOffLED("36", packetStream));
                    iRet = detectImpact(iRet, sa, packets);

                    Date timeoutSwing = new Date(System.currentTimeMillis() + SWING_TIMEOUT);
                    // Polls for up to SWING_TIMEOUT (one minute), checking the timeout before each
                    // read and cancellation right after it.
                    while (iRet < 0) {
                        if (new Date().after(timeoutSwing)) {
                            throw new SensorControllerException(
                                    SensorControllerExceptionType.IMPACT_UNDETECTED);
                        }
                        handleCancellation();
                        packets.addAll(receiveResponse(packetStream));
                        iRet = detectImpact(iRet, sa, packets);
                        if (iRet >= 0) {
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    handleCancellation();
                    mUIThreadHandler.post(new NotifyDetectImpact());
                    LogUtil.d(TAG, "  Detect impact");

                    // Sends an LED change after the impact, then waits FOLLOW_THROUGH_WAIT (600
                    // ms) so the sensor keeps recording before sampling stops.
                    packets.addAll(turnOnOrOffLED("16", packetStream));

                    try {
                        Thread.sleep(FOLLOW_THROUGH_WAIT);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                    
                    // The stop offset is four times the amount by which iRet exceeds 125, and 0 at
                    // or below 125. For example, iRet 130 gives 4 * 5 = 20, sent as "000020",
                    // while iRet 100 gives "000000".
                    int sw = 0;
                    if (iRet >= 125) {
                        sw = 4 * (iRet - 125);
                    }
                    // stopSampling moves mDeviceStatus to the data-receive stage. Its reply, and
                    // any data that came with it, start the swing download.
                    packets.addAll(stopSampling(OFFSET_STARTING_POINT_TOP,
                            String.format("%06d", sw), "", packetStream));

                    // Packets still queued from impact polling are fed first, followed by the stop
                    // reply's packets.
                    isAddressReceiveFinish = appendSwingData(isAddressReceiveFinish, sa,
                            packets);
                    // The listener learns that sampling has stopped before the download finishes.
                    handleCancellation();
                    mUIThreadHandler.post(new NotifyFinishSampling());

                    // This loop has no timeout. It runs until setSwingDataPacket reports the end,
                    // a cancel is noticed or a read fails.
                    while (!isAddressReceiveFinish) {
                        handleCancellation();
                        packets.addAll(receiveResponse(packetStream));
                        isAddressReceiveFinish = appendSwingData(isAddressReceiveFinish, sa,
                                packets);
                        if (isAddressReceiveFinish) {
                            // Marks the sensor as back at the settings stage, so a failure from
                            // here on sends only the stop-settings command.
                            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                            break;
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }

                    LogUtil.d(TAG, "  Finish data receive");
                    // Leaves settings mode. mDeviceStatus returns to waiting for commands, so if a
                    // later step fails, the cleanup sends only the LED command.
                    stopSamplingSetting(packetStream);

                    turnOnOrOffLED("26", packetStream);

                    handleCancellation();

                    LogUtil.d(TAG, "  スイングの分析 開始");
                    // The data is taken before terminate, and the three lengths are logged only
                    // when all three arrays exist.
                    AnalysisPuttingData asd = sa.getAnalysisPuttingData();
                    sa.terminate();

                    if ((asd.getAddressData() != null)
                            && (asd.getImpactData() != null)
                            && (asd.getLowSwingData() != null)) {
                        LogUtil.d(
                                TAG,
                                String.format(
                                        "  asd = {AddressData length = %d, ImpactData length = %d,LowSwingData length = %d}",
                                        asd.getAddressData().length,
                                        asd.getImpactData().length,
                                        asd.getLowSwingData().length));
                    }

                    // Posted without another cancellation check after the one made before the
                    // analysis.
                    mUIThreadHandler.post(new NotifyFinishDataReceive2(asd));
                    LogUtil.d(TAG, "  Sampling thread ended(success)");

                } catch (SensorControllerException e) {
                    // Before anything is reported, the cleanup tries to return the sensor to
                    // command mode according to mDeviceStatus.
                    try {
                        cancelSamplingProcess(packetStream);
                    } catch (SensorControllerException e1) {
                        LogUtil.e(TAG, "Print stack trace", e1);

                        // If the cleanup fails after a user cancel, its error replaces the cancel,
                        // so the listener gets an error instead of a cancellation. For other
                        // errors the first exception is kept.
                        if (e.getType() == SensorControllerExceptionType.CANCEL_BY_USER) {
                            e = e1;
                        }
                    }

                    // A user cancel whose cleanup succeeded ends with the cancellation notice and
                    // no error LED.
                    if (e.getType() == SensorControllerExceptionType.CANCEL_BY_USER) {
                        mUIThreadHandler.post(new NotifyFinishCancelation());
                    } else {
                        // For any other outcome, the error LED command goes out after the
                        // cleanup's own LED command.
                        try {
                            turnOnOrOffLED("64", packetStream);
                        } catch (SensorControllerException e1) {
                            LogUtil.e(TAG, "Print stack trace", e1);
                        }

                        // A run cancelled for the background reports MOVED_BACKGROUND whatever
                        // exception ended it.
                        if (isCancelled()) {
                            if (mReason == AsyncTaskCancellationReason.CANCELLED_BY_BACKGROUND) {
                                e = new SensorControllerException(
                                        SensorControllerExceptionType.MOVED_BACKGROUND);
                            }
                        }
                        mUIThreadHandler.post(new NotifyDetectError(e));
                    }
                    LogUtil.d(TAG, "  Sampling thread ended(failure)");
                } finally {
                    if (packetStream != null) {
                        try {
                            packetStream.close();
                        } catch (MTPacketStreamException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                        }
                    }
                }

                return null;
            }
        }

        /**
         * Turns a pending cancel into an exception so the outer catch does the cleanup. A cancel
         * with no recorded reason counts as a background move.
         */
        private void handleCancellation() throws SensorControllerException {
            if (isCancelled()) {
                switch (mReason) {
                    case CANCELLED_BY_USER:
                        throw new SensorControllerException(
                                SensorControllerExceptionType.CANCEL_BY_USER);

                    case CANCELLED_BY_BACKGROUND:
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MOVED_BACKGROUND);

                    default:
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MOVED_BACKGROUND);
                }
            }
        }

        /**
         * Offers queued packets to setAddressPacket in order until one reports detection, then
         * removes the packets it offered, including the one that detected; the rest stay queued.
         * With five packets and detection on the third, three are removed and two remain.
         */
        private boolean detectAddress(boolean isAddressDetect, SensorAnalysis sa,
                List<MTPacket> packets) {
            List<MTPacket> usedPackets = new ArrayList<MTPacket>();
            for (MTPacket packet : packets) {
                if (isAddressDetect) {
                    break;
                }

                isAddressDetect |= sa.setAddressPacket(packet.getType(), packet.getData());
                usedPackets.add(packet);
            }
            packets.removeAll(usedPackets);
            return isAddressDetect;
        }

        /**
         * Uses the same consumption pattern as detectAddress, but with the int from
         * setImpactPacket. A packet that returns -1 is consumed and the search goes on; a
         * non-negative value stops it.
         */
        private int detectImpact(int isImpactDetect, SensorAnalysis sa, List<MTPacket> packets) {
            List<MTPacket> usedPackets = new ArrayList<MTPacket>();
            for (MTPacket packet : packets) {
                if (isImpactDetect >= 0) {
                    break;
                }

                isImpactDetect = sa.setImpactPacket(packet.getType(), packet.getData());
                usedPackets.add(packet);
            }
            packets.removeAll(usedPackets);
            return isImpactDetect;
        }

        /**
         * Uses the same pattern for swing data: it feeds packets until setSwingDataPacket reports
         * the end, then removes the packets it fed.
         */
        private boolean appendSwingData(boolean isAddressReceiveFinish, SensorAnalysis sa,
                List<MTPacket> packets) {
            List<MTPacket> usedPackets = new ArrayList<MTPacket>();
            for (MTPacket packet : packets) {
                if (isAddressReceiveFinish) {
                    break;
                }

                isAddressReceiveFinish |= sa.setSwingDataPacket(packet.getType(), packet.getData());
                usedPackets.add(packet);
            }
            packets.removeAll(usedPackets);
            return isAddressReceiveFinish;
        }

        /**
         * Steps the sensor down from the stage in mDeviceStatus. The checks run one after another,
         * so a single call can pass through several stages. From phase 2 it sends a zero-offset
         * stop, waits for PACKET_P if the reply had none, sends stop-settings and then the LED
         * command; from waiting-for-commands it sends only the LED command.
         */
        private List<MTPacket> cancelSamplingProcess(MTPacketStream packetStream)
                throws SensorControllerException {
            List<MTPacket> cancelPackets = new ArrayList<MTPacket>();

            // The cancel command is sent without waiting for a specific reply.
            // waitReceiveFinishData then reads until PACKET_P arrives and sets the settings stage.
            if (mDeviceStatus == DeviceStatus.DEVICE_STATUS_RECEIVE_DATA) {
                cancelDataReceive();
                cancelPackets.addAll(waitReceiveFinishData(packetStream));
            }

            if (mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1
                    || mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE2) {
                // Stops with a zero offset. In phase 1 an extra "000000" field is appended; in
                // phase 2 that field is empty, as in the main flow, which also stops from phase 2.
                List<MTPacket> stopPackets = stopSampling(
                        OFFSET_STARTING_POINT_TOP, "000000",
                        (mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1) ? "000000"
                                : "",
                        packetStream);
                cancelPackets.addAll(stopPackets);

                // A PACKET_P in the stop reply means the sensor has already finished. Otherwise
                // the download is drained until one arrives.
                boolean isStopProcess = false;
                for (MTPacket packet : stopPackets) {
                    if (packet.getType() == MTPacket.PACKET_P) {
                        isStopProcess = true;
                        mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                        break;
                    }
                }
                if (!isStopProcess) {
                    cancelPackets.addAll(waitReceiveFinishData(packetStream));
                }
            }

            // Reached at the settings stage, whether the run was already there or the steps above
            // moved it there.
            if (mDeviceStatus == DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING) {
                cancelPackets.addAll(stopSamplingSetting(packetStream));
            }

            List<MTPacket> commandResultPackets = turnOnOrOffLED("26", packetStream);
            cancelPackets.addAll(commandResultPackets);

            return cancelPackets;
        }

        /**
         * Reads until a batch contains PACKET_P and collects every packet. Empty reads and stream
         * errors throw a communication error. Only cancelSamplingProcess calls it.
         */
        private List<MTPacket> waitReceiveFinishData(MTPacketStream packetStream)
                throws SensorControllerException {
            List<MTPacket> waitPackets = new ArrayList<MTPacket>();

                byte[] bytes = receiveResponse();
                while(true) {
                    if (bytes.length <= 0) {
                        // 想定しない通信エラーです。
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                    }

                    try {
                        packetStream.appendData(bytes);
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                    }

                    MTPacket packet = null;
                    try {
                        packet = packetStream.getPacket();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                        throw new SensorControllerException(
                                SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                    }

                    boolean isFinishData = false;
                    while (packet != null) {
                        waitPackets.add(packet);
                        isFinishData |= (packet.getType() == MTPacket.PACKET_P);

                        try {
                            packet = packetStream.getPacket();
                        } catch (MTPacketStreamException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                            throw new SensorControllerException(
                                    SensorControllerExceptionType.MTRACER_COMMUNICATION_ERROR);
                        }
                    }

                    // PACKET_P marks the end of the data and puts the sensor back at the settings
                    // stage.
                    if (isFinishData) {
                        mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;
                        break;
                    }

                    bytes = receiveResponse();
                }

            return waitPackets;
        }

        /**
         * Waits for PACKET_CA, with PACKET_NS as the only refusal, then records the command-wait
         * stage.
         */
        private List<MTPacket> stopSamplingSetting(MTPacketStream packetStream)
                throws SensorControllerException {
            byte[] commandBytes = COMMAND_STOP_SAMPLING_SETTING;
            List<MTPacket> commandResultPackets = sendCommandAndWaitReceiveResponse(commandBytes,
                    MTPacket.PACKET_CA, MTPacket.PACKET_NONE, packetStream);
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_WAIT_COMMAND;

            return commandResultPackets;
        }

        private void cancelDataReceive() throws SensorControllerException {
            byte[] commandBytes = COMMAND_CANCEL_DATA_RECEIVE;
            sendCommand(commandBytes);
        }

        /**
         * Sends 'M','W', the axis byte and the first three characters of predictionControl; a
         * shorter string throws when it is indexed. The helper reports a PACKET_WN refusal as
         * IMU_DISCONNECTED.
         */
        private List<MTPacket> startExtendedSamplingSetting(byte axisControl,
                String predictionControl, MTPacketStream packetStream) throws SensorControllerException {
            byte[] commandBytes = new byte[] {
                    'M', 'W', axisControl, (byte) predictionControl.getBytes()[0],
                    (byte) predictionControl.getBytes()[1], (byte) predictionControl.getBytes()[2],
                    '\r', '\n'
            };
            List<MTPacket> commandResultPackets = sendCommandAndWaitReceiveResponse(commandBytes,
                    MTPacket.PACKET_WA, MTPacket.PACKET_WN, packetStream);
            // The status is set only once the reply succeeds, so a refusal leaves the previous
            // stage in place.
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_SETTING;

            return commandResultPackets;
        }

        private List<MTPacket> startSampling(byte offsetPoint, byte samplingRateAcce,
                byte axisMode, byte dataClear, byte samplingRateGyro,
                byte dataSave, MTPacketStream packetStream) throws SensorControllerException {
            // Eleven bytes: the command letters, the six setting bytes in parameter order, then CR
            // LF.
            byte[] commandBytes = new byte[] {
                    'M', 'K', 'S', offsetPoint, samplingRateAcce, axisMode, dataClear,
                    samplingRateGyro, dataSave, '\r', '\n'
            };
            List<MTPacket> commandResultPackets = sendCommandAndWaitReceiveResponse(commandBytes,
                    MTPacket.PACKET_KSA, MTPacket.PACKET_KSN, packetStream);
            // Set again after the reply; the helper already set phase 1 before waiting.
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE1;

            return commandResultPackets;
        }

        private List<MTPacket> stopSampling(byte offsetPoint, String offsetValue,
                String depKeepDataPos, MTPacketStream packetStream) throws SensorControllerException {
            // The offset point byte is appended as a char, followed by the offset digits and the
            // optional field. OFFSET_STARTING_POINT_TOP with "000020" and "" gives MKP0000020
            // followed by CR LF.
            byte[] commandBytes = ("MKP" + (char) offsetPoint + offsetValue + depKeepDataPos + "\r\n").getBytes();
            List<MTPacket> commandResultPackets = sendCommandAndWaitReceiveResponse(commandBytes,
                    MTPacket.PACKET_KPA, MTPacket.PACKET_KPN, packetStream);
            // The status is set only on success, so a refused stop leaves the sampling phase in
            // place.
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_RECEIVE_DATA;

            return commandResultPackets;
        }

        private List<MTPacket> changeSampling(MTPacketStream packetStream) throws SensorControllerException {
            byte[] commandBytes = COMMAND_CHANGE_SAMPLING;
            List<MTPacket> commandResultPackets = sendCommandAndWaitReceiveResponse(commandBytes,
                    MTPacket.PACKET_KCA, MTPacket.PACKET_NONE, packetStream);
            // After the change reply the sensor is in phase 2, which makes the cleanup stop
            // without the extra field.
            mDeviceStatus = DeviceStatus.DEVICE_STATUS_SAMPLING_PHASE2;
            return commandResultPackets;
        }

        /**
         * Result holder for getIMUName. A successful query always leaves a name here, because
         * PACKET_DIA is what ends the wait.
         */
        private class GetIMUNameResult {
            private String mImuName;
        }

        private GetIMUNameResult getIMUName(MTPacketStream packetStream)
                throws SensorControllerException {
            GetIMUNameResult result = new GetIMUNameResult();

            // PACKET_DIN is this query's refusal, and it fails the sampling run.
            List<MTPacket> resultPackets = sendCommandAndWaitReceiveResponse(COMMAND_IMU_NAME,
                    MTPacket.PACKET_DIA, MTPacket.PACKET_DIN, packetStream);
            for (MTPacket resultPacket : resultPackets) {
                if (resultPacket.getType() == MTPacket.PACKET_DIA) {
                    result.mImuName = resultPacket.getImu();
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Polls the sensor status every BATTERY_CHECK_INTERVAL (three minutes) while it runs. It posts
     * battery changes and ends with an error notice on a mode problem, a low battery or a failed
     * query.
     */
    private class BatteryCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set by the cancel overload and read by the wait loop to decide whether ending needs a
         * notice.
         */
        private AsyncTaskCancellationReason mReason = AsyncTaskCancellationReason.NONE;

        public void cancel(Boolean mayInterruptIfRunning, AsyncTaskCancellationReason reason) {
            mReason = reason;
            cancel(mayInterruptIfRunning);
        }

        @Override
        protected Void doInBackground(Void... params) {
            LogUtil.d(
                    TAG,
                    String.format("",
                            Thread.currentThread().getStackTrace()[2].getClassName(),
                            Thread.currentThread().getStackTrace()[2].getMethodName()));

            // The lock is held only for the check itself. The wait below runs unlocked, so
            // sampling and close can use the link between checks.
            while (true) {
                synchronized (mBluetoothIOLock) {
                    MTPacketStream packetStream = null;
                    try {
                        packetStream = new MTPacketStream();

                        VerifySensorStatusResult result;
                        try {
                            // Any query failure, including a timeout, ends the task after the
                            // listener is notified. There is no retry.
                            result = verifySensorStatus(packetStream);
                        } catch (SensorControllerException e) {
                            LogUtil.e(TAG, "Print stack trace", e);
                            mUIThreadHandler.post(new NotifyDetectError(e));
                            LogUtil.d(TAG, "Battery check thread ended(by error).");
                            return null;
                        }

                        // Uses the same mode test as the sampling run. The error LED is attempted
                        // before the notice is posted.
                        if ((result.mSensorStatus & 3) != 0) {
                            try {
                                turnOnOrOffLED("64", packetStream);
                            } catch (SensorControllerException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                            }
                            mUIThreadHandler
                                    .post(new NotifyDetectError(
                                            SensorControllerExceptionType.TRANS_MODE_UNMATCH));
                            LogUtil.d(TAG, "Battery check thread ended(by error).");
                            return null;
                        }

                        // A reading below LOW_VOLTAGE, including a signed byte that reads as
                        // negative, ends polling with a battery alert.
                        if (result.mBatteryInfo < LOW_VOLTAGE) {
                            try {
                                turnOnOrOffLED("64", packetStream);
                            } catch (SensorControllerException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                            }
                            mUIThreadHandler
                                    .post(new NotifyDetectError(
                                            SensorControllerExceptionType.MTRACER_BATTERY_ALERT));
                            LogUtil.d(TAG, "Battery check thread ended(by error).");
                            return null;
                        }

                        // Uses the same scale as the sampling run. For example, 0x3b gives (59 -
                        // 37) / 22 = 1.0.
                        if (result.mBatteryInfo != mLastBatteryInfo) {
                            float battery = 0;
                            if (result.mBatteryInfo > LOW_VOLTAGE) {
                                battery = (float) (result.mBatteryInfo - LOW_VOLTAGE) / (float) (MAX_VOLTAGE - LOW_VOLTAGE);
                            }
                            mUIThreadHandler.post(new NotifyChangeBattery(battery));
                            mLastBatteryInfo = result.mBatteryInfo;
                        }

                    } finally {
                        if (packetStream != null) {
                            try {
                                packetStream.close();
                            } catch (MTPacketStreamException e) {
                                LogUtil.e(TAG, "Print stack trace", e);
                            }
                        }
                    }
                }

                // The wait is a 10 ms polling loop, so a cancel is noticed soon after it is made.
                // A user cancel ends the task silently; any other reason reports MOVED_BACKGROUND.
                Date nextCheck = new Date(System.currentTimeMillis() + BATTERY_CHECK_INTERVAL);
                while (new Date().before(nextCheck)) {
                    if (isCancelled()) {
                        switch (mReason) {
                            case CANCELLED_BY_USER:
                                LogUtil.d(TAG,
                                        "Battery check thread ended(by close).");
                                return null;

                            // A cancel with reason NONE is also reported as a background move.
                            case CANCELLED_BY_BACKGROUND:
                            default:
                                mUIThreadHandler
                                        .post(new NotifyDetectError(
                                                SensorControllerExceptionType.MOVED_BACKGROUND));
                                LogUtil.d(TAG, "Battery check thread ended(by error).");
                                return null;
                        }
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
            
        }
    }

    /**
     * ファームウェアの転送処理です。
     */
    private class TransferFirmwareAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Set by the cancel overload and read by handleCancellation to pick which notice to post.
         */
        private AsyncTaskCancellationReason mReason = AsyncTaskCancellationReason.NONE;

        public void cancel(Boolean mayInterruptIfRunning, AsyncTaskCancellationReason reason) {
            mReason = reason;
            cancel(mayInterruptIfRunning);
        }

        /**
         * Loads the whole image first, then sends a start command, each chunk in order and an end
         * command, waiting for PACKET_AT_A after each one; PACKET_AT_NS or PACKET_NS counts as a
         * refusal. A cancel is checked before every send and once more before the success notice.
         */
        @Override
        protected Void doInBackground(String... params) {
            ArrayList<byte[]> data = null;
            try {
                // Any IOException from opening or reading the asset is reported as FW_BINARY_NONE.
                data = loadFWData(params[0]);
            } catch (IOException e) {
                LogUtil.e("M-Tracer", e.getMessage());
                mUIThreadHandler.post(new NotifyDetectError(SensorControllerExceptionType.FW_BINARY_NONE));
                return null;
            }

                MTPacketStream packetStream = null;
                try {
                    packetStream = new MTPacketStream();

                    // handleCancellation posts the cancel outcome itself, so returning here needs
                    // no further notice.
                    if (handleCancellation()) {
                        return null;
                    }

                    byte[] bytes = COMMAND_FW_TRANSFER_START;
                    sendCommandAndWaitReceiveResponse(bytes, MTPacket.PACKET_AT_A, MTPacket.PACKET_AT_NS, packetStream);

                    byte[] chunk;
                    for (int i = 0; i < data.size(); i++) {
                        if (handleCancellation()) {
                            return null;
                        }
                        
                        chunk = data.get(i);
                        // Each chunk is sent exactly as PSAReader produced it; no framing is added
                        // here.
                        sendCommandAndWaitReceiveResponse(chunk, MTPacket.PACKET_AT_A, MTPacket.PACKET_AT_NS, packetStream);
                    }

                    if (handleCancellation()) {
                        return null;
                    }

                    byte[] bytes2 = COMMAND_FW_TRANSFER_END;
                    sendCommandAndWaitReceiveResponse(bytes2, MTPacket.PACKET_AT_A, MTPacket.PACKET_AT_NS, packetStream);
                } catch (SensorControllerException e) {
                        // handleTransferError maps refusals that carry a reason to a firmware
                        // error type; other failures go through unchanged.
                        mUIThreadHandler.post(new NotifyDetectError(handleTransferError(e)));
                        return null;
                }

            if (handleCancellation()) {
                return null;
            }
            
            mUIThreadHandler.post(new NotifySuccessFWTransfer());
            return null;
        }

        /**
         * Unlike the sampling task's version, this one posts the outcome and returns a flag
         * instead of throwing. A reason of NONE posts nothing.
         */
        private boolean handleCancellation() {
            boolean cancelled = isCancelled();
            if (cancelled) {
                switch (mReason) {
                    case CANCELLED_BY_USER:
                        mUIThreadHandler.post(new NotifyFinishCancelation());
                        break;

                    case CANCELLED_BY_BACKGROUND:
                        mUIThreadHandler
                                .post(new NotifyDetectError(
                                        SensorControllerExceptionType.MOVED_BACKGROUND));
                        break;

                    default:
                        break;
                }
            }
            return cancelled;
        }

        /**
         * ファームウェアデータを読み込みます。
         * 
         * @param path ファームウェアファイルのパス
         * @return ファームウェアデータ
         * @throws IOException ファイル読み込み時のエラーが発生した場合にスロー
         */
        private ArrayList<byte[]> loadFWData(String path) throws IOException {
            // Reads the asset into one buffer sized by available(), then lets PSAReader split it
            // into the chunks that are sent.
            ArrayList<byte[]> data = new ArrayList<byte[]>();

            InputStream is = null;
            try {
                is = mContext.getAssets().open(path);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);

                PSAReader psaReader = new PSAReader();
                data = psaReader.readPSA(buffer);
            } finally {
                if (is != null) {
                    is.close();
                }
            }

            return data;
        }
    }
    
    /**
     * ファームウェア確認処理の確認内容をチェックします。
     */
    private class StatusCheckAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Checks whether the sensor is ready for a firmware update. Status bits 0 and 1 are tested
         * first, then bit 2 must be set, then the scaled battery must reach 0.7. The first failing
         * check is reported and the rest are skipped.
         */
        @Override
        protected Void doInBackground(Void... params) {
            MTPacketStream packetStream = null;
            try {
                packetStream = new MTPacketStream();
                
                try {
                    VerifySensorStatusResult result = verifySensorStatus(packetStream);

                    // Bit 0 is tested before bit 1, so a status with both set reports
                    // FW_STATUS_UNMEASURABLE.
                    if ((result.mSensorStatus & 1) != 0) {
                        mUIThreadHandler.post(new NotifyDetectError(
                                SensorControllerExceptionType.FW_STATUS_UNMEASURABLE));
                        return null;
                    } else if ((result.mSensorStatus & 2) != 0) {
                        mUIThreadHandler.post(new NotifyDetectError(
                                SensorControllerExceptionType.FW_STATUS_EEPROM_ERROR));
                        return null;
                    }
                    
                    // A clear bit 2 is reported as USB not connected.
                    if ((result.mSensorStatus & 4) == 0) {
                        mUIThreadHandler.post(new NotifyDetectError(
                                SensorControllerExceptionType.FW_STATUS_USB_NOT_CONNECTED));
                        return null;
                    }
    
                    // 電池残量が70%未満の場合はエラー
                    float battery = 0;
                    if (result.mBatteryInfo > LOW_VOLTAGE) {
                        battery = (float) (result.mBatteryInfo - LOW_VOLTAGE) / (float) (MAX_VOLTAGE - LOW_VOLTAGE);
                    }
                    // With LOW_VOLTAGE 0x25 and MAX_VOLTAGE 0x3b, the cut-off falls between raw 52
                    // and 53: 52 gives 15 / 22, about 0.68, and fails, while 53 gives 16 / 22,
                    // about 0.73, and passes.
                    if (battery < 0.7f) {
                        mUIThreadHandler.post(new NotifyDetectError(
                                SensorControllerExceptionType.FW_STATUS_MTRACER_BATTERY_ALERT));
                        return null;
                    }
                } catch (SensorControllerException e) {
                    LogUtil.e(TAG, "Print stack trace", e);
                    mUIThreadHandler.post(new NotifyDetectError(e));
                    LogUtil.d(TAG, "Battery check thread ended(by error).");
                    return null;
                }
    
                mUIThreadHandler.post(new NotifySuccessFWStatusCheck());
            } finally {
                if (packetStream != null) {
                    try {
                        packetStream.close();
                    } catch (MTPacketStreamException e) {
                        LogUtil.e(TAG, "Print stack trace", e);
                    }
                }
            }
            return null;
        }
    }

    /**
     * ファームウェア再書き込み処理を実行します。
     */
    private class RewriteExecutionAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Sends the rewrite command and waits for PACKET_BLACKET_A. A PACKET_BLACKET_NS refusal is
         * mapped through handleTransferError.
         */
        @Override
        protected Void doInBackground(Void... params) {
            MTPacketStream packetStream = new MTPacketStream();
            try {
                byte[] bytes = COMMAND_FW_REWRITE;
                sendCommandAndWaitReceiveResponse(bytes, MTPacket.PACKET_BLACKET_A, MTPacket.PACKET_BLACKET_NS, packetStream);
            } catch (SensorControllerException e) {
                mUIThreadHandler.post(new NotifyDetectError(handleTransferError(e)));
                return null;
            }

            mUIThreadHandler.post(new NotifySuccessFWRewriteExecution());
            return null;
        }
    }

    /**
     * 電池チェック処理で使用する<code>SensorController</code>内データです。
     *
     */
    private class VerifySensorStatusResult {
        /**
         * Filled from the PACKET_U reply. mSensorStatus is tested bit by bit, while mBatteryInfo
         * is compared with LOW_VOLTAGE and scaled.
         */
        private byte mSensorStatus;
        private byte mBatteryInfo;
    }

    /**
     * mFirmwareVersion is matched against the supported-version pattern. The two ints come from
     * the parsed reply text.
     */
    private class GetFirmwareVersionResult {
        private int mMajorVersion;
        private int mMinorVirsion;
        private String mFirmwareVersion;
    }

    private class GetSerialNoResult {
        private String mSerialNo;
    }

    /**
     * false both when the sensor reports no support and when it refuses the query with PACKET_NS.
     */
    private class GetCorrespondPutterResult {
        private boolean mCorrespondPutter;
    }

    private class GetDeviceNameResult {
        private String mDeviceName;
    }

    private class GetModelNameResult {
        private String mModelName;
    }

    /**
     * キャンセル完了を通知します。
     *
     */
    private class NotifyFinishCancelation implements Runnable {
        /**
         * Posted when a cancel has completed, or right away when there was nothing running to
         * cancel.
         */
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onFinishCancelation();
            }
        }
    }

    /**
     * プッティングデータ取得完了を通知します。
     *
     */
    private class NotifyFinishDataReceive2 implements Runnable {
        /**
         * Carries the analysed data to onFinishDataReceive2 on the handler thread.
         */
        private AnalysisPuttingData mAsd = null;

        public NotifyFinishDataReceive2(AnalysisPuttingData asd) {
            mAsd = asd;
        }

        @Override
        public void run() {
            if (mListener != null) {
                mListener.onFinishDataReceive2(mAsd);
            }
        }
    }

    /**
     * サンプリング終了を通知します。
     *
     */
    private class NotifyFinishSampling implements Runnable {

        /**
         * Posted once the stop reply's data has been fed in, before the swing download completes.
         */
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onFinishSampling();
            }
        }
    }
    
    /**
     * インパクト検出を通知します。
     * 
     *
     */
    private class NotifyDetectImpact implements Runnable {

        /**
         * Posted after impact detection, before the post-impact LED command and the stop command
         * are sent.
         */
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onDetectImpact();
            }
        }
        
    }

    /**
     * アドレス位置検出を通知します。
     * 
     */
    private class NotifyDetectAddressPosition implements Runnable {
        /**
         * Calls the overload that takes data first and the one without arguments second, both in
         * the same run.
         */
        private byte[] mAddressData = null;

        public NotifyDetectAddressPosition(byte[] addressData) {
            mAddressData = addressData;
        }

        @Override
        public void run() {
            if (mListener != null) {
                mListener.onDetectAddressPosition(mAddressData);
                mListener.onDetectAddressPosition();
            }
        }
    }

    /**
     * バッテリー変更を通知します。
     * 
     * 
     */
    private class NotifyChangeBattery implements Runnable {
        /**
         * Holds the scaled 0..1 battery level, not the raw byte.
         */
        private float mBattery = 0.0f;

        public NotifyChangeBattery(float battery) {
            mBattery = battery;
        }

        @Override
        public void run() {
            if (mListener != null) {
                mListener.onChangeBattery(mBattery);
            }
        }
    }

    /**
     * エラー検出を通知します。
     *
     */
    private class NotifyDetectError implements Runnable {
        /**
         * Only one of mE and mType is used. A given exception is passed on as it is, while a type
         * is turned into a new exception when the runnable runs.
         */
        private SensorControllerException mE = null;
        private SensorControllerExceptionType mType = SensorControllerExceptionType.NONE;

        public NotifyDetectError(SensorControllerExceptionType type) {
            mType = type;
        }

        public NotifyDetectError(SensorControllerException exception) {
            mE = exception;
        }

        @Override
        public void run() {
            if (mE != null) {
                if (mListener != null) {
                    mListener.onDetectError(mE);
                }
            } else {
                SensorControllerException e = new SensorControllerException(mType);
                if (mListener != null) {
                    mListener.onDetectError(e);
                }
            }
        }
    }

    /**
     * ファームウェア転送完了を通知します。
     *
     */
    private class NotifySuccessFWTransfer implements Runnable {
        /**
         * Posted after the end command has been acknowledged and no cancel is pending.
         */
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onSuccessFWTransfer();
            }
        }
    }

    /**
     * ファームウェア再書き込み実行完了を通知します。
     *
     */
    private class NotifySuccessFWRewriteExecution implements Runnable {
        /**
         * Posted once the rewrite command's reply has arrived.
         */
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onSuccessFWRewriteExecution();
            }
        }
    }

    /**
     * ファームウェア状態確認完了を通知します。
     * 
     */
    private class NotifySuccessFWStatusCheck implements Runnable {
        /**
         * Posted only after every status, USB and battery check has passed.
         */
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onSuccessFWUpdateStatusCheck();
            }
        }
    }

    /**
     * Stored by each cancellable task's cancel overload. NONE remains when a task is cancelled
     * without a reason.
     */
    private enum AsyncTaskCancellationReason {
            NONE,

            /**
             * ユーザー操作によるキャンセリング.
             */
            CANCELLED_BY_USER,

            /**
             * バックグランド状態に遷移することによるキャンセリング.
             */
            CANCELLED_BY_BACKGROUND
        };

    /**
     * Stages of a sampling run, in order: WAIT_COMMAND, then SAMPLING_SETTING after the extended
     * setting, SAMPLING_PHASE1 after sampling start, SAMPLING_PHASE2 after the change command and
     * RECEIVE_DATA after the stop. It returns to SAMPLING_SETTING once PACKET_P or the last swing
     * data arrives, and to WAIT_COMMAND after stop-settings.
     */
    private enum DeviceStatus {
        /**
         * コマンド待ち状態.
         */
        DEVICE_STATUS_WAIT_COMMAND,

        /**
         * サンプリング設定状態.
         */
        DEVICE_STATUS_SAMPLING_SETTING,

        /**
         * サンプリング中のデータ受信1.
         */
        DEVICE_STATUS_SAMPLING_PHASE1,

        /**
         * サンプリング中のデータ受信2.
         */
        DEVICE_STATUS_SAMPLING_PHASE2,

        /**
         * データ受信.
         */
        DEVICE_STATUS_RECEIVE_DATA
    };

    /**
     * センサ機器制御クラスのイベントを受け取るリスナーです。
     *
     */
    public interface SensorControllerEventListener extends EventListener {
        /**
         * アドレス位置検出処理を受け取ります。
         */
        public void onDetectAddressPosition();

        /**
         * アドレス位置検出処理を受け取ります。<br>
         * アドレス検出用の値を通知します。
         * 
         * @param addressData アドレス検出用の値
         */
        public void onDetectAddressPosition(byte[] addressData);

        /**
         * インパクト検出処理を受け取ります。
         * 
         */
        public void onDetectImpact();

        /**
         * エラー検出処理を受け取ります。
         * 
         * @param exception M-Tracer例外クラス
         */
        public void onDetectError(SensorControllerException exception);

        /**
         * サンプリング終了処理を受け取ります。
         * 
         */
        public void onFinishSampling();

        /**
         * キャンセル処理の完了を受け取ります。
         */
        public void onFinishCancelation();

        /**
         * プッティングデータ解析完了を受け取ります。<br>
         * 
         * @param data プッティングデータ（内部データ）
         */
        public void onFinishDataReceive2(AnalysisPuttingData data);

        /**
         * M-Tracer電池変動処理を受け取ります。
         * 
         * @param value 変動後の電池残量
         */
        public void onChangeBattery(float value);

        /**
         * ファームウェア転送完了処理を受け取ります。
         */
        public void onSuccessFWTransfer();

        /**
         * ファームウェア再書き込み実行完了処理を受け取ります。
         */
        public void onSuccessFWRewriteExecution();

        /**
         * ファームウェア状態確認完了処理を受け取ります。
         */
        public void onSuccessFWUpdateStatusCheck();
    }

    /**
     * センサ機器制御クラスのイベントを受け取るリスナーのデフォルト実装です。
     *
     */
    public static class SimpleSensorControllerEventListener implements SensorControllerEventListener {
        /**
         * Every method of this default listener does nothing, so a subclass overrides only the
         * events it needs.
         */
        public void onDetectAddressPosition(byte[] addressData) {}

        public void onDetectError(SensorControllerException exception) {}

        public void onFinishDataReceive2(AnalysisPuttingData data) {}

        public void onChangeBattery(float value) {}

        public void onDetectAddressPosition() {}

        public void onDetectImpact() {}

        public void onFinishSampling() {}

        public void onFinishCancelation() {}

        public void onSuccessFWTransfer() {}

        public void onSuccessFWRewriteExecution() {}

        public void onSuccessFWUpdateStatusCheck() {}
    }

    /**
     * Stored for SensorAnalysis.init at the start of the next sampling run. The array reference
     * itself is kept.
     */
    public void setAddressGyroMeanVal(float[] value) {
        mAddressGyroMeanVal = value;
    }

    /**
     * Returns the same array reference that was last set, or null if none has been set.
     */
    public float[] getAddressGyroMeanVal() {
        return mAddressGyroMeanVal;
    }
}
