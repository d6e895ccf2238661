/*
 * Runs the putt measurement screen: onCreate loads the signed-in player's profile and putter set,
 * takes the process-wide SensorController, registers mSensorListener and connects on a worker
 * thread. Button clicks reach mLayouterListener, which changes distance, green speed or putter, or
 * starts and stops sampling. Sensor events return on the UI thread and move the layouter through
 * its scenes until store analyses the putt, saves it and opens the analysis screen. mAddress,
 * mUpdating and mLeftWorking together say whether the link is up, carrying a firmware update, or
 * must be rebuilt when the app returns. A static counter decides when the shared controller is
 * released.
 */
package com.epson.mtputter.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.commons.AnalysisCommonParameter;
import com.epson.mtputter.commons.CommonParameter;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dao.PreferenceAccessor;
import com.epson.mtputter.dto.AccountInfo;
import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.dto.MeasurementConditionInfo;
import com.epson.mtputter.dto.MeasurementDataInfo;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.ProfileByPuttingInfo;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PutterSetInfo;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.SensorInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.exception.MotionAnalysisException;
import com.epson.mtputter.exception.SensorControllerException;
import com.epson.mtputter.lib.MotionAnalysis;
import com.epson.mtputter.lib.SensorController;
import com.epson.mtputter.util.CodeConverterUtil;
import com.epson.mtputter.util.FormatterUtil;
import com.epson.mtputter.util.PutterUtil;
import com.epson.mtputter.util.SensorUtil;
import com.epson.mtputter.widget.ItemPickerDialog;
import com.epson.mtputter.widget.MeasurementLayouter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 測定画面（MEASUREMENT_MAIN）
 *
 * Finds and connects the sensor, shows its battery, lets the user choose distance, green speed
 * and putter, and measures a putt through SensorController's events. The putt is analysed with
 * MotionAnalysis, stored with its raw data, and the main screen shows it. After connecting, a
 * newer firmware in the assets is offered (once a day) and written to the sensor.
 */
public class MeasurementMainActivity extends MTGolfPutterBaseActivity {

    /**
     * The green speed picker's entries in the order shown, so a picked index maps straight back to
     * its ID.
     */
    private static final int[] GREEN_SPEEDS = {CommonParameter.EVALUATION_GREEN_SPEED_ID_SLOW,
            CommonParameter.EVALUATION_GREEN_SPEED_ID_NORMAL, CommonParameter.EVALUATION_GREEN_SPEED_ID_FAST};

    /**
     * Its current scene is how onStop and onDestroy tell whether a sampling is running: any scene
     * but standby counts as measuring.
     */
    private MeasurementLayouter mLayouter;
    private TextView mStatusView;
    /**
     * Stays null if getInstance failed or no user is signed in, and onDestroy and onStop check for
     * that before touching it.
     */
    private SensorController mSensor;
    /** The connected sensor's address; null until connected. */
    private String mAddress;
    /** The gyro bias this sensor measured at its last address pose, given to the sampling; null before. */
    private float[] mGyroBias;
    /** The sensor's battery level in percent, or -1 before it reports one. */
    private int mBattery = -1;
    /** From the firmware offer's OK until the sensor is connected again or the app leaves. */
    private boolean mUpdating;
    /** The app left while the sensor worked: that work was cancelled, and the link is made again on return. */
    private boolean mLeftWorking;
    /** The cancel's MOVED_BACKGROUND has shown (the sampling and the battery check each report it). */
    private boolean mMovedBackgroundShown;
    /** The measurement screens that took the shared SensorController and are not done with it yet. */
    private static int sSensorScreens;

    private MTGolfDao mDao;
    private String mUserId;
    private ProfileInfo mProfile;
    /**
     * Filled with the player's set, or with the one default putter when the set is empty or cannot
     * be read, so index 0 is valid once onCreate gets past the login check.
     */
    private List<PutterInfo> mPutters = new ArrayList<PutterInfo>();
    /**
     * Index into mPutters, changed only by the putter picker; store reads it when the putt ends.
     */
    private int mPutterIndex;
    /**
     * Metres, changed only by the distance picker from EVALUATION_TARGET_RUN_RANGE_M, and passed
     * both to the analysis and to the stored evaluation.
     */
    private float mDistance = CommonParameter.EVALUATION_TARGET_RUN_DEFAULT_M;
    private int mGreenSpeed = CommonParameter.EVALUATION_GREEN_SPEED_ID_DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measurement_main);
        mLayouter = (MeasurementLayouter) findViewById(R.id.measurement_main_layouter);
        mStatusView = (TextView) findViewById(R.id.measurement_main_status_text);

        mDao = new MTGolfDao(getApplicationContext());
        mUserId = PreferenceAccessor.getLoginUserId(getApplicationContext());
        // Without a user id, mSensor stays null and the counter is never raised, so onDestroy and
        // onStop have nothing to do.
        if (mUserId == null) {
            // Nobody signed in: there is no player to measure for.
            showSimpleDialog(R.string.error_message_data_reading_failed, R.string.error_message_confirm_storage_state,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            return;
        }
        // A fatal read error is reported, but setup goes on with whatever loaded; a null mProfile
        // then reads as right-handed and metre units.
        try {
            mProfile = mDao.getProfileInfo(mUserId);
            PutterSetInfo putterSet = mDao.getPutterSetInfo(mUserId);
            if (putterSet != null && putterSet.getPutterset() != null) {
                mPutters.addAll(putterSet.getPutterset());
            }
            mLayouter.setStrokeCount(mDao.getRegisteredPuttingCount(mUserId));
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, AnalysisCommonParameter.DBHandle.GET);
        }
        // Done after the read, so a failed read also falls back to the default putter.
        if (mPutters.isEmpty()) {
            mPutters.add(PutterUtil.getDefaultPutterInfo());
        }
        mLayouter.setRightHand(isRightHand());
        mLayouter.setDistance(mDistance, 0);
        mLayouter.setGreenSpeed(mGreenSpeed);
        mLayouter.setPutterInfo(mPutters.get(mPutterIndex));
        mLayouter.setOnClickListener(mLayouterListener);

        // Made here, on the UI thread, whose looper SensorController posts its events to.
        try {
            // On failure the error dialog shows, the listener is not set and sSensorScreens is not
            // raised, which keeps onDestroy's decrement balanced.
            mSensor = SensorController.getInstance(getApplicationContext());
        } catch (SensorControllerException e) {
            showSensorError(e);
            return;
        }
        mSensor.setListener(mSensorListener);
        // Raised only on the UI thread, like the decrement in onDestroy, so the count needs no
        // lock.
        sSensorScreens++;
        connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSensor != null) {
            // Kept in a local because the closing thread below outlives this activity.
            final SensorController sensor = mSensor;
            sensor.setListener(null);
            // At most one cancel is sent: the firmware transfer if an update is running, otherwise
            // the sampling if the layouter has left standby.
            if (mUpdating) {
                sensor.cancelTransferFirmware();
            } else if (mLayouter.getScene() != MeasurementLayouter.SCENE_STANBY) {
                sensor.cancelSampling();
            }
            // close can block, so it runs off the UI thread; the decrement is posted back to the
            // UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // close waits for an open still running, which reads the controller's context
                    closeSensor(sensor);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the last screen to close releases the controller. A measurement
                            // screen opened meanwhile has already raised the count, so the
                            // controller stays alive for it.
                            if (--sSensorScreens == 0) {
                                sensor.finish();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /** Leaving the app while the sensor connects, measures or updates its firmware cancels that. */
    @Override
    protected void onStop() {
        super.onStop();
        // Not yet connected, which includes a running firmware update because updateFirmware
        // clears mAddress, or out of standby, which means measuring.
        boolean working = mAddress == null || mLayouter.getScene() != MeasurementLayouter.SCENE_STANBY;
        // Nothing is cancelled when no sensor was taken, when the activity is finishing (onDestroy
        // cancels then), or when a connected link sits idle in standby.
        if (mSensor == null || isFinishing() || !working) {
            return;
        }
        mLeftWorking = true;
        // Cleared so this departure's dialog can show even if an earlier departure already showed
        // one.
        mMovedBackgroundShown = false;
        // Set before the cancel is issued, and cleared again in onRestart before reconnecting.
        mSensor.noticeCancelByBackground(true);
        if (mUpdating) {
            // an update left behind goes no further
            mUpdating = false;
            mSensor.cancelTransferFirmwareBackground();
        } else {
            mSensor.cancelSamplingBackground();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a departure that cancelled work reconnects; an idle connected link is left as it
        // was.
        if (mLeftWorking) {
            mLeftWorking = false;
            mSensor.noticeCancelByBackground(false);
            connect();
        }
    }

    @Override
    protected int getCustomTitle() {
        return R.string.measurement_main_title;
    }

    /** Finds the bonded sensor and connects it, off the UI thread (open waits for the sensor). */
    private void connect() {
        // Reset before the new link reports anything, so the status shows no stale battery and
        // events from an earlier update are ignored.
        mBattery = -1;
        mUpdating = false;
        mStatusView.setText(R.string.measurement_main_connecting);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // a link left open by a cancelled sampling or firmware update
                closeSensor(mSensor);
                try {
                    // The first address the controller lists is the one connected.
                    final String address = mSensor.sensorAddresses().get(0);
                    // Blocks until the sensor answers or fails; a failure reaches the screen
                    // through postSensorError.
                    mSensor.open(address);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onConnected(address);
                        }
                    });
                } catch (SensorControllerException e) {
                    postSensorError(e);
                }
            }
        }).start();
    }

    private void onConnected(String address) {
        // The open can finish after the user has left, so a finishing screen sets no state and
        // shows no offer.
        if (isFinishing()) {
            return;
        }
        // From here startMeasurement accepts Start and onStop treats a standby screen as idle.
        mAddress = address;
        showStatus();
        // The offer shows only if no offer date is stored or the stored one is before today's
        // first moment. The date is saved before the dialog appears, so declining still uses up
        // the day; a second connect on the same day finds lastOffer equal to today, before() is
        // false, and no offer is shown.
        Date today = FormatterUtil.setDate2FirstTimestamp(new Date());
        Date lastOffer = PreferenceAccessor.getLastFwUpdateMessageDate(getApplicationContext());
        if (SensorUtil.isNeedFirmwareUpdate(getApplicationContext()) && (lastOffer == null || lastOffer.before(today))) {
            PreferenceAccessor.setLastFwUpdateMessageDate(getApplicationContext(), today);
            showSimpleDialog(R.string.measurement_main_firmware_title, R.string.measurement_main_firmware_offer,
                    R.string.measurement_main_firmware_update, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateFirmware();
                        }
                    }, -1, null, null);
        }
    }

    /** The connected sensor, with its battery once it reported it (which may come first). */
    private void showStatus() {
        String name = PreferenceAccessor.getConSensorDeviceName(getApplicationContext());
        // Example: with mBattery 86 the battery string shows the name and 86. Before the first
        // report (-1), only the connected string shows. Both onConnected and onChangeBattery call
        // this, so either may arrive first.
        mStatusView.setText(mBattery < 0 ? getString(R.string.measurement_main_connected, name)
                : getString(R.string.measurement_main_battery, name, mBattery));
    }

    /** Reconnects for the update, then the status check, the transfer and the rewrite follow as events. */
    private void updateFirmware() {
        final String address = mAddress;
        // Cleared so Start does nothing and onStop counts the screen as working during the update;
        // connect sets it again after the rewrite.
        mAddress = null;
        // Set before the worker starts, so the status-check and transfer events that follow are
        // acted on for this update only.
        mUpdating = true;
        mStatusView.setText(R.string.measurement_main_firmware_updating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The normal link is closed, then reopened in update mode. The status check's
                // success arrives as onSuccessFWUpdateStatusCheck, which starts the transfer.
                closeSensor(mSensor);
                try {
                    mSensor.openForFirmUpdate(address);
                    mSensor.fwStatusCheck();
                } catch (SensorControllerException e) {
                    postSensorError(e);
                }
            }
        }).start();
    }

    /** A sensor error met on a worker thread, shown from the UI thread. */
    private void postSensorError(final SensorControllerException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The error may arrive after the user has left; a finishing screen shows no
                // dialog.
                if (!isFinishing()) {
                    showSensorError(e);
                }
            }
        });
    }

    /**
     * Static so it works on the controller passed in, which onDestroy's thread uses after the
     * activity is gone.
     */
    private static void closeSensor(SensorController sensor) {
        try {
            sensor.close();
        } catch (SensorControllerException e) {
            // the link is gone already
        }
    }

    private void startMeasurement() {
        // Null while connecting or updating, so Start does nothing until onConnected.
        if (mAddress == null) {
            return;
        }
        // Read per sensor address; a sensor without a stored bias gives null, which selects the
        // calibration scene below.
        mGyroBias = PreferenceAccessor.getGyroBias(getApplicationContext(), mAddress);
        // Handed over before startSampling so the sampling uses it from its start.
        mSensor.setAddressGyroMeanVal(mGyroBias);
        try {
            mSensor.startSampling();
        } catch (SensorControllerException e) {
            // A failed start shows the error and leaves the scene as it was before the switch
            // below.
            showSensorError(e);
            return;
        }
        // Without a gyro bias of this sensor yet, the address pose also calibrates it.
        mLayouter.switchScene(mGyroBias == null ? MeasurementLayouter.SCENE_CALIBRATION : MeasurementLayouter.SCENE_ADDRESS);
    }

    /** Analyses the putt, stores it with its raw data, and shows it on the main screen. */
    private void store(AnalysisPuttingData data) {
        // The putter, distance and bias in effect when the data arrives are the ones analysed and
        // saved.
        PutterInfo putter = mPutters.get(mPutterIndex);
        PuttingAnalysisResultInfo result;
        MotionAnalysis analysis = new MotionAnalysis();
        analysis.init(isRightHand(), putter.getHeadShape(), putter.getPutterLength(), putter.getGripLength());
        try {
            // The analysis runs on the UI thread, inside the sensor event that delivered the data.
            result = analysis.exec(data, mGyroBias, getApplicationContext(), mDistance);
        } catch (MotionAnalysisException e) {
            // A failed analysis returns to standby and shows the error type's name as the error
            // number; nothing is saved.
            mLayouter.switchScene(MeasurementLayouter.SCENE_STANBY);
            showSimpleDialogWithErrorNumber(R.string.msg_title_error, R.string.measurement_error_analysis, null,
                    e.getType().name());
            return;
        } finally {
            // Runs whether exec returns or throws.
            analysis.terminate();
        }

        PuttingInfo putting = new PuttingInfo();
        putting.setMeasuredAt(new Date());
        putting.setTimeZone(TimeZone.getDefault().getID());
        putting.setProfile(profileOfPutting());
        putting.setPutter(putter);
        PuttingEvaluationInfo evaluation = new PuttingEvaluationInfo();
        evaluation.setTargetRun(mDistance);
        evaluation.setGreenSpeed(mGreenSpeed);
        // Falls back to metres when no profile was loaded.
        evaluation.setDispUnit(mProfile == null ? CommonParameter.PROFILE_DISP_UNIT_ID_METER : mProfile.getDispUnit());
        putting.setEvaluation(evaluation);
        putting.setPuttingResult(result);

        SensorInfo sensor = new SensorInfo();
        sensor.setModelName(PreferenceAccessor.getConSensorModelName(getApplicationContext()));
        sensor.setFirmwareVersion(PreferenceAccessor.getConSensorFirmVersion(getApplicationContext()));
        sensor.setSerialNo(PreferenceAccessor.getConSensorSerialNo(getApplicationContext()));
        sensor.setImuName(PreferenceAccessor.getConSensorImuName(getApplicationContext()));
        MeasurementConditionInfo condition = new MeasurementConditionInfo();
        // Without a bias the condition is stored with no bias values set.
        if (mGyroBias != null) {
            condition.setGyroBiasX(mGyroBias[0]);
            condition.setGyroBiasY(mGyroBias[1]);
            condition.setGyroBiasZ(mGyroBias[2]);
        }
        // Blocks and types are paired by index (address, 250 Hz, 1000 Hz). Each block's type is
        // written both as its swing data type and as its data type.
        byte[][] blocks = {data.getAddressData(), data.getLowSwingData(), data.getImpactData()};
        int[] types = {AnalysisCommonParameter.SWING_DATA_TYPE_S751_ADDRESS,
                AnalysisCommonParameter.SWING_DATA_TYPE_S751_250HZ, AnalysisCommonParameter.SWING_DATA_TYPE_S751_1000HZ};
        int swingId;
        try {
            // The putt row is written first; its swingId keys each raw block and is passed to the
            // analysis screen.
            swingId = mDao.registerPuttingInfo(mUserId, putting);
            for (int i = 0; i < blocks.length; i++) {
                MeasurementInfo measurement = new MeasurementInfo();
                measurement.setSwingDataType(types[i]);
                MeasurementDataInfo dataInfo = new MeasurementDataInfo();
                dataInfo.setDataType(types[i]);
                measurement.setMeasurementData(dataInfo);
                measurement.setMeasurementCondition(condition);
                measurement.setSensor(sensor);
                mDao.registerPuttingRawData(swingId, measurement, blocks[i]);
            }
        } catch (DBAccessException e) {
            handleDBAccessException(e, AnalysisCommonParameter.DBHandle.UPDATE);
            return;
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, AnalysisCommonParameter.DBHandle.UPDATE);
            return;
        }
        // The bias found at this address pose is the one for the next putt.
        if (result.getAddressGyroMeanVal() != null) {
            // Saved only after the putt is stored, under the same address it was read from in
            // startMeasurement.
            PreferenceAccessor.setGyroBias(getApplicationContext(), mAddress, result.getAddressGyroMeanVal());
            PreferenceAccessor.setGyroBiasMeasurementDate(getApplicationContext(), mAddress, new Date());
        }
        // CLEAR_TOP closes the screens above an analysis screen already in the task, which closes
        // this screen and runs onDestroy.
        startActivity(new Intent("com.epson.mtputter.intent.action.ANALYSIS_MAIN")
                .putExtra(MTPutterMainActivity.EXTRA_SWING_ID, swingId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** Right-handed, as the profile's swing type 1 says (and as AnalysisBaseActivity reads it). */
    private boolean isRightHand() {
        // A missing profile counts as right-handed.
        return mProfile == null || mProfile.getGolfSwingType() == 1;
    }

    /** The player as the putting records them: the profile and the account's sex and birth date. */
    private ProfileByPuttingInfo profileOfPutting() {
        ProfileByPuttingInfo profile = new ProfileByPuttingInfo();
        if (mProfile != null) {
            profile.setName(mProfile.getName());
            profile.setHeight(mProfile.getHeight());
            profile.setGolfSwingType(mProfile.getGolfSwingType());
            profile.setGolfAverageScore(mProfile.getGolfAverageScore());
            profile.setGolfPlayerType(mProfile.getGolfPlayerType());
            profile.setCountry(mProfile.getCountry());
            profile.setDispUnit(mProfile.getDispUnit());
        }
        // A fatal read error leaves sex, birth year and language unset, but the profile is still
        // returned and the putt saved.
        try {
            AccountInfo account = mDao.getAccountInfo(mUserId);
            if (account != null) {
                profile.setSex(account.getSex());
                profile.setBirthYearForString(account.getDateOfBirth());
                profile.setLanguage(account.getLanguage());
            }
        } catch (DBAccessFatalException e) {
            handleDBAccessFatalException(e, AnalysisCommonParameter.DBHandle.GET);
        }
        return profile;
    }

    private void showSensorError(SensorControllerException e) {
        // Every sensor error first returns the layouter to standby, so Start can be pressed again.
        mLayouter.switchScene(MeasurementLayouter.SCENE_STANBY);
        int message;
        // Related types share one message; for example, FW_STATUS_MTRACER_BATTERY_ALERT shows the
        // same battery text as MTRACER_BATTERY_ALERT. Any type not listed gets the general sensor
        // message, and the type's name is always shown as the error number.
        switch (e.getType()) {
            case CONFIRM_BLUETOOTH_SETTINGS:
                message = R.string.measurement_error_bluetooth;
                break;
            case SENSOR_NOT_FOUND:
                message = R.string.measurement_error_sensor_not_found;
                break;
            case MTRACER_BATTERY_ALERT:
            case FW_STATUS_MTRACER_BATTERY_ALERT:
                message = R.string.measurement_error_battery;
                break;
            case ADDRESS_UNDETECTED:
            case IMPACT_UNDETECTED:
                message = R.string.measurement_error_undetected;
                break;
            default:
                message = R.string.measurement_error_sensor;
                break;
        }
        showSimpleDialogWithErrorNumber(R.string.msg_title_error, message, null, e.getType().name());
    }

    private void pick(List<String> items, int index, ItemPickerDialog.ItemPickerDialogListener listener) {
        ItemPickerDialog dialog = new ItemPickerDialog(this);
        dialog.setChoiceItems(items, index);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * onCancel does nothing, so a cancelled picker leaves the setting unchanged; subclasses handle
     * only onSelected.
     */
    private abstract static class Picked implements ItemPickerDialog.ItemPickerDialogListener {
        @Override
        public void onCancel() {
        }
    }

    private MeasurementLayouter.OnClickListener mLayouterListener = new MeasurementLayouter.OnClickListener() {
        @Override
        public void onDistanceButtonClick() {
            // Each button first passes the base activity's double-click guard, then starts its
            // timer.
            if (!isClickable()) {
                return;
            }
            startPreventDoubleClickTimer();
            List<String> items = new ArrayList<String>();
            int index = 0;
            for (int i = 0; i < CommonParameter.EVALUATION_TARGET_RUN_RANGE_M.length; i++) {
                // The distance is cast to int for the label, so a fractional distance shows
                // truncated.
                items.add((int) CommonParameter.EVALUATION_TARGET_RUN_RANGE_M[i] + " " + getString(R.string.general_meter));
                // The last entry equal to the current distance becomes the preselection; if none
                // matches, the first entry is preselected.
                index = CommonParameter.EVALUATION_TARGET_RUN_RANGE_M[i] == mDistance ? i : index;
            }
            pick(items, index, new Picked() {
                @Override
                public void onSelected(int which) {
                    // A negative index means nothing was picked, and the current value stays.
                    if (which >= 0) {
                        mDistance = CommonParameter.EVALUATION_TARGET_RUN_RANGE_M[which];
                        mLayouter.setDistance(mDistance, 0);
                    }
                }
            });
        }

        @Override
        public void onGreenSpeedButtonClick() {
            if (!isClickable()) {
                return;
            }
            startPreventDoubleClickTimer();
            List<String> items = new ArrayList<String>();
            int index = 0;
            for (int i = 0; i < GREEN_SPEEDS.length; i++) {
                items.add(CodeConverterUtil.convertGreenSpeed(MeasurementMainActivity.this, GREEN_SPEEDS[i]));
                index = GREEN_SPEEDS[i] == mGreenSpeed ? i : index;
            }
            pick(items, index, new Picked() {
                @Override
                public void onSelected(int which) {
                    if (which >= 0) {
                        mGreenSpeed = GREEN_SPEEDS[which];
                        mLayouter.setGreenSpeed(mGreenSpeed);
                    }
                }
            });
        }

        @Override
        public void onPutterButtonClick() {
            if (!isClickable()) {
                return;
            }
            startPreventDoubleClickTimer();
            List<String> items = new ArrayList<String>();
            for (PutterInfo putter : mPutters) {
                // An unnamed or empty-named putter is labelled from its head shape and shaft mount
                // position.
                items.add(putter.getPutterName() != null && !putter.getPutterName().isEmpty() ? putter.getPutterName()
                        : CodeConverterUtil.convertPutterType(MeasurementMainActivity.this, putter.getHeadShape(),
                                putter.getShaftMountPosition()));
            }
            pick(items, mPutterIndex, new Picked() {
                @Override
                public void onSelected(int which) {
                    if (which >= 0) {
                        mPutterIndex = which;
                        mLayouter.setPutterInfo(mPutters.get(which));
                    }
                }
            });
        }

        @Override
        public void onStartButtonClick() {
            if (!isClickable()) {
                return;
            }
            startPreventDoubleClickTimer();
            startMeasurement();
        }

        @Override
        public void onStopButtonClick() {
            if (!isClickable()) {
                return;
            }
            startPreventDoubleClickTimer();
            // The layouter returns to standby when onFinishCancelation arrives, not here.
            mSensor.cancelSampling();
        }
    };

    private SensorController.SensorControllerEventListener mSensorListener =
            new SensorController.SimpleSensorControllerEventListener() {
        @Override
        public void onChangeBattery(float value) {
            // value is taken as a fraction, with anything above 1 capped; 0.857 becomes 85.7,
            // which rounds to 86, and 1.2 becomes 100.
            mBattery = Math.round(Math.min(value, 1f) * 100);
            showStatus();
        }

        @Override
        public void onDetectAddressPosition() {
            // Scenes follow the putt: address found leads to the putt scene, impact to ready, and
            // the received data to store.
            mLayouter.switchScene(MeasurementLayouter.SCENE_PUTT);
        }

        @Override
        public void onDetectImpact() {
            mLayouter.switchScene(MeasurementLayouter.SCENE_READY);
        }

        @Override
        public void onFinishDataReceive2(AnalysisPuttingData data) {
            store(data);
        }

        @Override
        public void onFinishCancelation() {
            mLayouter.switchScene(MeasurementLayouter.SCENE_STANBY);
        }

        @Override
        public void onDetectError(SensorControllerException exception) {
            // One background cancel reports MOVED_BACKGROUND from both the sampling and the
            // battery check. Only the first is shown after onStop; other error types always show.
            if (exception.getType() == SensorControllerException.SensorControllerExceptionType.MOVED_BACKGROUND) {
                if (mMovedBackgroundShown) {
                    return;
                }
                mMovedBackgroundShown = true;
            }
            showSensorError(exception);
        }

        @Override
        public void onSuccessFWUpdateStatusCheck() {
            // Events from an update that onStop dropped (mUpdating cleared) are ignored, so the
            // chain stops at the step it had reached.
            if (mUpdating) {
                mSensor.transferFirmware(SensorUtil.getUpdateFirmwareFile(getApplicationContext()));
            }
        }

        @Override
        public void onSuccessFWTransfer() {
            if (mUpdating) {
                mSensor.rewriteExecution();
            }
        }

        @Override
        public void onSuccessFWRewriteExecution() {
            // The update link is closed off the UI thread. OK on the done dialog runs connect,
            // which reopens normally and clears mUpdating.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    closeSensor(mSensor);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSimpleDialog(R.string.measurement_main_firmware_title,
                                    R.string.measurement_main_firmware_done, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            connect();
                                        }
                                    });
                        }
                    });
                }
            }).start();
        }
    };
}
