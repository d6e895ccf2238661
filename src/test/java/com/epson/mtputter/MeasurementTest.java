/*
 * Drives the app in a Robolectric session with a bonded sensor that replays recorded putts. setUp
 * signs a user up, stores the user id, registers two putters, completes the purchase and opens the
 * analysis main screen. Each test then opens measurement from that screen and checks what the
 * screen shows, the stored putts, the stored preferences or the command the sensor received.
 * openMeasurement, declineUpdate and putt are the steps the tests share. Each test builds its own
 * session in setUp and closes it in tearDown.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.epson.mtputter.activities.AnalysisMainActivity;
import com.epson.mtputter.activities.MeasurementMainActivity;
import com.epson.mtputter.dao.PreferenceAccessor;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.lib.SensorController;
import com.epson.mtputter.util.SensorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingService;
import standin.SensorPeer;

/** Measurement with the sensor behind the purchase check, and its firmware update. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    private Session session;
    private String user;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        user = session.signUp("sam@example.com");
        // Written so MeasurementMainActivity's login check finds a user and does not close at
        // once.
        session.host.call(Session.APP, "SET_PREFERENCE", "[{\"key1\":\"userId\",\"value\":\"" + user + "\"}]");
        // Two putters differing only in name; the first test picks the second, Mallet, by index 1.
        for (String putter : new String[] {"Blade", "Mallet"}) {
            session.call("REGISTER_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterInfo\":{\"putterName\":\"" + putter
                    + "\",\"headShape\":20,\"shaftMountPosition\":10,\"gripLength\":0.25,\"putterLength\":0.86,"
                    + "\"loftAngle\":3.0,\"lieAngle\":70.0,\"headMaterial\":1,\"shaftMaterial\":2,\"makerId\":1}}]");
        }
        // Only a test's own call makes billing answer paid; the purchase screen then stores it.
        BillingService.setOwned(true);
        session.host.open(new Intent("com.epson.mtputter.intent.action.PURCHASE"));
        // The purchase button, then the confirming dialog's positive button, then back out of the
        // purchase screen.
        session.host.click("purchase_button");
        session.host.click("android:button1");
        session.host.click("back_button_skelton");
        session.host.call(Session.APP, "DRAW_ANALYSIS", "[{\"source\":\"LOGIN\",\"event\":\"MANUAL\"}]");
    }

    @After
    public void tearDown() {
        session.close();
    }

    private void openMeasurement() {
        session.host.click("analysis_main_measure_button");
        assertTrue(session.host.screen(), session.host.top() instanceof MeasurementMainActivity);
        // Waits for the link to come up and for the battery to be reported, since the status shows
        // the percentage only after both.
        assertTrue(session.host.screen(), session.host.await(() -> session.host.screen().contains("battery 86%"), 20_000));
    }

    /** The update the sensor's firmware may get is offered once a day: later. */
    private void declineUpdate() {
        // The offer is there on the session's first connect; declining with the negative button
        // uses up the day's offer.
        assertTrue(session.host.screen(), session.host.screen().contains("A new firmware for the sensor is available."));
        session.host.click("android:button2");
    }

    private void putt(String file) throws Exception {
        // Queued before Start so the sensor replays the recording once sampling begins.
        SensorPeer.bonded().play(file);
        session.host.click("measurement_layouter_button_start");
        // Reaching the analysis screen means the putt was analysed and stored and the measurement
        // screen closed.
        assertTrue(session.host.screen(), session.host.await(() -> session.host.top() instanceof AnalysisMainActivity, 30_000));
    }

    @Test
    public void twoPuttsAreMeasuredStoredAndShown() throws Exception {
        openMeasurement();
        declineUpdate();
        putt("examples/putts/putt1.txt");
        String first = session.host.screen();
        // The second connect is on the same day, so no firmware offer appears and none is
        // declined.
        openMeasurement();
        // The second putt with the second putter of the player's set.
        session.host.click("measurement_layouter_button_putter");
        session.host.pick(1);
        session.host.click("item_picker_dialog_ok_button");
        assertTrue(session.host.screen(), session.host.screen().contains("[Mallet]"));
        Thread.sleep(1000);
        putt("examples/putts/putt2.txt");
        assertNotEquals(first, session.host.screen());

        JSONArray items = session.call("GET_PUTTING_INFO_LIST", "[{\"userId\":\"" + user + "\",\"puttFilterInfo\":{}}]")
                .json().getJSONObject("puttLibraryViewList").getJSONArray("puttListItem");
        // Exactly one stored putt per measurement.
        assertEquals(2, items.length());
        // Different scores show that the two recordings were analysed separately.
        assertNotEquals(items.getJSONObject(0).getInt("totalPerformanceScore"),
                items.getJSONObject(1).getInt("totalPerformanceScore"));
        // The first list item is the latest putt, made with Mallet.
        JSONObject latest = session.call("GET_PUTTING_INFO", "[{\"swingId\":" + items.getJSONObject(0).getInt("swingId") + "}]").json();
        assertEquals("Mallet", latest.getJSONObject("putterInfo").getString("putterName"));
        // each raw block is stored with its own data type: address, 250 Hz, 1000 Hz
        List<MeasurementInfo> blocks = session.dao().getPuttingRawDataInfoList(items.getJSONObject(0).getInt("swingId"));
        // The three blocks store writes for each putt.
        assertEquals(3, blocks.size());
        for (MeasurementInfo block : blocks) {
            assertEquals(block.getSwingDataType(), block.getMeasurementData().getDataType());
        }
    }

    @Test
    public void theFirmwareUpdateRunsToItsEnd() throws Exception {
        openMeasurement();
        // The positive button accepts the offer and runs the update chain up to the done dialog.
        session.host.click("android:button1");
        assertTrue(session.host.screen(), session.host.await(
                () -> session.host.screen().contains("The sensor's firmware has been updated."), 30_000));
        // OK on the done dialog connects again normally, so the battery status must return.
        session.host.click("android:button1");
        assertTrue(session.host.screen(), session.host.await(() -> session.host.screen().contains("battery 86%"), 20_000));
        // The firmware version read on the new connection is stored, after which no update is
        // needed any more.
        assertEquals("EPSON MT500 1.04 0001 C", PreferenceAccessor.getConSensorFirmVersion(RuntimeEnvironment.getApplication()));
        assertFalse(SensorUtil.isNeedFirmwareUpdate(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aFirmwareFileThatCannotBeReadEndsInItsError() throws Exception {
        openMeasurement();
        declineUpdate();
        // Called straight on the shared controller while the screen is connected; the error
        // reaches the screen through its sensor listener.
        SensorController.getInstance(RuntimeEnvironment.getApplication()).transferFirmware("FIRM/absent.psa");
        assertTrue(session.host.screen(), session.host.await(
                () -> session.host.screen().contains("Error number : FW_BINARY_NONE"), 20_000));
    }

    @Test
    public void aSensorThatDoesNotAnswerEndsInTheCodesError() {
        // With the sensor silent, the open in connect fails and postSensorError shows the type.
        SensorPeer.bonded().setAnswering(false);
        session.host.click("analysis_main_measure_button");
        assertTrue(session.host.screen(), session.host.await(
                () -> session.host.screen().contains("Error number : MTRACER_COMMUNICATION_ERROR"), 20_000));
    }

    @Test
    public void aSensorThatStopsAnsweringWhileConnectingEndsInAnError() {
        // One command left unanswered during connecting makes the open time out instead.
        SensorPeer.bonded().leaveUnanswered("MDF");
        session.host.click("analysis_main_measure_button");
        assertTrue(session.host.screen(), session.host.await(
                () -> session.host.screen().contains("Error number : MTRACER_TIMEOUT"), 20_000));
    }

    @Test
    public void leavingTheAppDuringAPuttCancelsItAndBackInTheAppAPuttIsMeasured() throws Exception {
        openMeasurement();
        declineUpdate();
        SensorPeer.bonded().play("examples/putts/putt1.txt");
        session.host.click("measurement_layouter_button_start");
        // Going to the background while sampling runs onStop, which cancels the sampling; the
        // await waits for the stop command to reach the sensor.
        session.host.background(true);
        assertTrue(session.host.await(() -> SensorPeer.bonded().stopCommand() != null, 10_000));
        // the code's cancel: offset start point and zero offsets
        assertTrue(SensorPeer.bonded().stopCommand(), SensorPeer.bonded().stopCommand().startsWith("MKP0000000"));
        session.host.background(false);
        // Only one MOVED_BACKGROUND dialog is shown; onRestart has already begun reconnecting
        // behind it.
        assertTrue(session.host.screen(), session.host.screen().contains("Error number : MOVED_BACKGROUND"));
        session.host.click("android:button1");
        assertTrue(session.host.screen(), session.host.await(() -> session.host.screen().contains("battery 86%"), 20_000));

        // After the reconnect a full putt is measured as usual.
        putt("examples/putts/putt1.txt");
        // the follow-through's offset, six digits
        assertTrue(SensorPeer.bonded().stopCommand(), SensorPeer.bonded().stopCommand().matches("MKP0\\d{6}"));
    }

    @Test
    public void closingTheScreenWhileItConnectsLeavesTheAppRunningAndMeasurementConnectsAgain() throws Exception {
        // Exceptions on any thread, including onDestroy's closing thread, are collected instead of
        // crashing the run.
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            session.host.click("analysis_main_measure_button");
            assertTrue(session.host.screen(), session.host.screen().contains("Connecting to the sensor..."));
            // Back while connect's thread is still opening runs onDestroy, whose thread closes the
            // link and lowers the screen count.
            session.host.back();
            // Gives the closing thread time to finish before the UI work is settled.
            Thread.sleep(2000);
            session.host.settle();
            assertTrue(session.host.screen(), session.host.top() instanceof AnalysisMainActivity);
            // A new measurement screen must connect again to the same controller.
            openMeasurement();
            // No thread may have thrown while the screen closed mid-connect.
            assertTrue(uncaught.toString(), uncaught.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
