/*
 * Drives the app through its host from the analysis screen's measure button, which leads either to
 * the purchase screen or to measurement, with billing switched between owned and not owned. Each
 * test first signs a user up and stores their id as the app's userId preference. The purchase flag
 * is then read back from the local store under the account id of one fixed account, so each test
 * can see what a billing answer left behind.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.epson.mtputter.activities.AnalysisMainActivity;
import com.epson.mtputter.activities.MeasurementMainActivity;
import com.epson.mtputter.activities.PurchaseMainActivity;
import com.epson.mtputter.dao.PreferenceAccessor;
import com.google.android.gms.auth.GoogleAuthUtil;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BillingService;

/** The purchase screen and the purchase check in front of measurement. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private Session session;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        String user = session.signUp("pat@example.com");
        // Sets the preference through the app's own SET_PREFERENCE action, so the screens opened
        // below run for the signed-up user; the argument is a one-element JSON array holding the
        // key and its value.
        session.host.call(Session.APP, "SET_PREFERENCE", "[{\"key1\":\"userId\",\"value\":\"" + user + "\"}]");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Reads the stored purchase flag under the account id that GoogleAuthUtil gives for the fixed
     * account; the tests below expect 1 after billing reported the item owned and 0 after it
     * reported nothing.
     */
    private int storedPurchase() throws Exception {
        return session.dao().getPutterFunctionPurchaseInfo(
                GoogleAuthUtil.getAccountId(RuntimeEnvironment.getApplication(), "player@example.com"));
    }

    /**
     * Opens the analysis screen by DRAW_ANALYSIS, backs out of anything stacked above it, then
     * presses measure, which is where the purchase check runs.
     */
    private void measureFromMainScreen() {
        session.host.call(Session.APP, "DRAW_ANALYSIS", "[{\"source\":\"LOGIN\",\"event\":\"MANUAL\"}]");
        // The loop pops screens one at a time and ends only once an AnalysisMainActivity is on
        // top.
        while (!(session.host.top() instanceof AnalysisMainActivity)) {
            session.host.back();
        }
        session.host.click("analysis_main_measure_button");
    }

    @Test
    public void unpaidTheProductShowsAndBuyAndRestoreEndUnpaid() throws Exception {
        measureFromMainScreen();
        assertTrue(session.host.top() instanceof PurchaseMainActivity);
        // The screen text is passed as the assertion message, so a failure shows what the purchase
        // screen displayed instead.
        assertTrue(session.host.screen(), session.host.screen().contains("[Putter measurement] [$9.99]"));

        // Billing is not set to owned here, so buying ends in the error dialog A002-001; button1
        // is the dialog's positive button, and dismissing it returns to analysis.
        session.host.click("purchase_button");
        assertTrue(session.host.screen(), session.host.screen().contains("Error number : A002-001"));
        session.host.click("android:button1");
        assertTrue(session.host.top() instanceof AnalysisMainActivity);

        // The purchase screen is opened directly by its intent action, without going through the
        // check, so that restore can be tried.
        session.host.open(new Intent("com.epson.mtputter.intent.action.PURCHASE"));
        session.host.click("restore_button");
        assertTrue(session.host.screen(), session.host.screen().contains("[No purchase was found to restore.]"));
        session.host.click("android:button1");
        // Neither the failed purchase nor the empty restore stored a purchase.
        assertEquals(0, storedPurchase());
        session.host.click("back_button_skelton");

        // After the back button the check runs again and still sends the user to purchase.
        measureFromMainScreen();
        assertTrue(session.host.top() instanceof PurchaseMainActivity);
    }

    @Test
    public void billingThatAnswersPaidPassesTheCheckAndIsStored() throws Exception {
        // With billing answering owned, buying reports the item as already owned and has stored 1
        // even before the dialog is dismissed.
        BillingService.setOwned(true);
        session.host.open(new Intent("com.epson.mtputter.intent.action.PURCHASE"));
        session.host.click("purchase_button");
        assertTrue(session.host.screen(), session.host.screen().contains("[You already own this item.]"));
        assertEquals(1, storedPurchase());
        session.host.click("android:button1");
        session.host.click("back_button_skelton");

        // With 1 stored, measure opens MeasurementMainActivity instead of the purchase screen.
        measureFromMainScreen();
        assertTrue(session.host.screen(), session.host.top() instanceof MeasurementMainActivity);
    }

    @Test
    public void theMainScreenTakesTheStoredPurchaseFromBillingOnceADay() throws Exception {
        BillingService.setOwned(true);
        session.host.open(new Intent("com.epson.mtputter.intent.action.PURCHASE"));
        session.host.click("purchase_button");
        session.host.click("android:button1");
        session.host.click("back_button_skelton");
        // Billing now answers not owned, so measurement can open below only because of the value
        // stored today.
        BillingService.setOwned(false);

        // Stored today by the purchase: the main screen does not ask billing again today.
        measureFromMainScreen();
        assertTrue(session.host.screen(), session.host.top() instanceof MeasurementMainActivity);

        // Moving the last update date back 24 hours makes the stored value a day old, so the main
        // screen asks billing again the next time it is shown.
        PreferenceAccessor.setLastPurchaseInfoUpdateDate(RuntimeEnvironment.getApplication(),
                new Date(System.currentTimeMillis() - 24 * 3600_000L));
        // Backing out of measurement shows the analysis screen again; that refresh takes billing's
        // not-owned answer and replaces the stored 1 with 0, so measure now leads to purchase.
        session.host.back();
        assertEquals(0, storedPurchase());
        session.host.click("analysis_main_measure_button");
        assertTrue(session.host.top() instanceof PurchaseMainActivity);
    }
}
