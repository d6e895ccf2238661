/*
 * Tests that a DRAW_ANALYSIS call from the page opens AnalysisMainActivity with the chosen putt,
 * and that each button leads where it should. Most buttons return to MTPutterMainActivity and send
 * the page a DRAW_ANALYSIS result carrying an event and, where it applies, a swing id. The
 * indicator buttons open the detail screen, and the measure button opens the purchase screen.
 * setUp signs up a user, stores the user id as a preference and measures two putts. Each test
 * first draws the screen and then clicks through the host.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.epson.mtputter.activities.AnalysisDetailActivity;
import com.epson.mtputter.activities.AnalysisMainActivity;
import com.epson.mtputter.activities.MTPutterMainActivity;
import com.epson.mtputter.activities.PurchaseMainActivity;
import com.epson.mtputter.dto.PuttingInfo;

import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analysis main screen, drawn by DRAW_ANALYSIS, and its way back to the page. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisMainTest {

    private Session session;
    /**
     * Swing ids returned by measure, compared against the putt the screen holds.
     */
    private int older;
    private int latest;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        String user = session.signUp("max@example.com");
        session.host.call(Session.APP, "SET_PREFERENCE", "[{\"key1\":\"userId\",\"value\":\"" + user + "\"}]");
        // Dated a minute earlier so that putt2 is the latest, which a MANUAL draw from LOGIN is
        // expected to show.
        older = session.measure(user, "examples/putts/putt1.txt", new Date(System.currentTimeMillis() - 60_000));
        latest = session.measure(user, "examples/putts/putt2.txt", new Date());
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * `more` is spliced inside the JSON object, so it must begin with a comma, e.g.
     * ",\"swingId\":7". The draw also fails if the screen shows "No putt yet".
     */
    private String draw(String source, String event, String more) {
        session.host.call(Session.APP, "DRAW_ANALYSIS", "[{\"source\":\"" + source + "\",\"event\":\"" + event + "\"" + more + "}]");
        assertTrue(session.host.screen(), session.host.top() instanceof AnalysisMainActivity);
        assertFalse(session.host.screen(), session.host.screen().contains("No putt yet"));
        return session.host.screen();
    }

    /**
     * Reads mPutting from the top activity, then its mPuttingInfo, to get the swing id actually on
     * screen.
     */
    private int shownSwing() {
        Object putting = AppState.field(session.host.top(), "mPutting");
        return ((PuttingInfo) AppState.field(putting, "mPuttingInfo")).getSwingId();
    }

    /**
     * The click must land on the page; last() then returns the newest DRAW_ANALYSIS result the
     * plugin sent.
     */
    private JSONObject pageNotice(String button) {
        session.host.click(button);
        assertTrue(session.host.top() instanceof MTPutterMainActivity);
        return session.host.last(Session.APP + ".DRAW_ANALYSIS").json();
    }

    @Test
    public void drawAnalysisShowsThePuttAndItsButtonsReachTheirTargets() throws Exception {
        String latestScreen = draw("LOGIN", "MANUAL", "");
        assertEquals(latest, shownSwing());
        assertEquals("LIBRARY", pageNotice("analysis_main_library_button").getString("event"));
        assertEquals(latest, session.host.last(Session.APP + ".DRAW_ANALYSIS").json().getInt("swingId"));

        // Selecting the older putt must change the visible texts, not only the internal field.
        assertNotEquals(latestScreen, draw("LIBRARY", "SELECT", ",\"swingId\":" + older));
        assertEquals(older, shownSwing());
        JSONObject info = pageNotice("analysis_main_info_button");
        assertEquals("PUTTINFO", info.getString("event"));
        assertEquals(older, info.getInt("swingId"));
        // A CANCEL draw keeps the putt selected before it, here the older one.
        draw("LIBRARY", "CANCEL", "");
        assertEquals(older, shownSwing());
        assertEquals("PUTTERADD", pageNotice("analysis_main_add_putter_button").getString("event"));
        draw("LOGIN", "MANUAL", "");
        assertEquals("MENU", pageNotice("analysis_main_menu_button").getString("event"));
        draw("LOGIN", "MANUAL", "");
        assertEquals("LOGIN", pageNotice("analysis_main_login_button").getString("event"));

        // An indicator opens the detail screen at its page; the states it hands back go with the next.
        draw("LOGIN", "MANUAL", "");
        session.host.click("analysis_main_hitpoint_button");
        assertTrue(session.host.screen(), session.host.screen().startsWith("screen: AnalysisDetailActivity [Hit point]"));
        // The first indicator tap asks the detail screen to reset its state.
        assertTrue(session.host.top().getIntent().getBooleanExtra(AnalysisDetailActivity.KEY_RESET_DETAIL_STATE, false));
        session.host.back();
        session.host.click("analysis_main_face_button");
        // The next tap passes no reset and hands over the saved hit point state.
        assertFalse(session.host.top().getIntent().getBooleanExtra(AnalysisDetailActivity.KEY_RESET_DETAIL_STATE, true));
        assertTrue(session.host.top().getIntent().hasExtra(AnalysisDetailActivity.ANALYSIS_SAVE_HITPOINT_STATE));
        session.host.back();

        // Unpaid, measuring leads to the purchase screen.
        session.host.click("analysis_main_measure_button");
        assertTrue(session.host.top() instanceof PurchaseMainActivity);
        session.host.back();
        // The first back leaves the purchase screen and the second leaves the analysis screen; by
        // then no page activity is left on the stack.
        session.host.back();
        assertEquals(0, session.host.count(MTPutterMainActivity.class));
    }

    @Test
    public void aQuickSecondTapOnAButtonDoesNothing() throws Exception {
        draw("LOGIN", "MANUAL", "");
        // Two taps quicker than the double-tap guard must start only one detail screen.
        session.host.click("analysis_main_speed_button", 2);
        assertEquals(1, session.host.count(AnalysisDetailActivity.class));
        session.host.back();
        session.host.click("analysis_main_measure_button", 2);
        assertEquals(1, session.host.count(PurchaseMainActivity.class));
    }
}
