/*
 * Opens the analysis detail screen under Robolectric with the extras the main screen sends, moves
 * through its four pages, and checks the states it returns with RESULT_OK. setUp gets one swing id
 * from session.measure and opens every screen with it. open() copies earlier states back in, and
 * back() leaves the screen and reads the result it set.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.epson.mtputter.activities.AnalysisDetailActivity;

import java.io.Serializable;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The analysis detail screen, opened as the main screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisDetailTest {

    /**
     * The four state keys in page order; every result must hold all of them.
     */
    private static final String[] STATES = {AnalysisDetailActivity.ANALYSIS_SAVE_DIRECTION_STATE,
            AnalysisDetailActivity.ANALYSIS_SAVE_HITPOINT_STATE, AnalysisDetailActivity.ANALYSIS_SAVE_STROKE_STATE,
            AnalysisDetailActivity.ANALYSIS_SAVE_RISING_STATE};

    private Session session;
    private int swing;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        swing = session.measure(session.signUp("lee@example.com"), "examples/putts/putt1.txt", new Date());
    }

    @After
    public void tearDown() {
        session.close();
    }

    private Intent open(int page, Intent states) {
        Intent intent = new Intent("com.epson.mtputter.intent.action.ANALYSIS_DETAIL")
                .putExtra(AnalysisDetailActivity.KEY_FIRST_VIEW_INDEX, page)
                .putExtra(AnalysisDetailActivity.KEY_CURRENT_SWING_ID, swing)
                .putExtra(AnalysisDetailActivity.KEY_RESET_DETAIL_STATE, states == null);
        // Copies just these four keys, so no other result extra reaches the screen.
        if (states != null) {
            for (String key : STATES) {
                intent.putExtra(key, states.getSerializableExtra(key));
            }
        }
        session.host.open(intent);
        Activity detail = session.host.top();
        // Fails unless the detail screen is now on top.
        assertTrue(detail instanceof AnalysisDetailActivity);
        return intent;
    }

    private Intent back() {
        Activity detail = session.host.top();
        session.host.back();
        // The main screen keeps a result only with RESULT_OK, so anything else fails here.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        return shadowOf(detail).getResultIntent();
    }

    private static boolean leftHistogramOpened(Intent result, String key) {
        Serializable state = result.getSerializableExtra(key);
        // Reads the saved state's mLHistogramOpened field by name.
        return (Boolean) AppState.field(state, "mLHistogramOpened");
    }

    @Test
    public void pagesShowThePuttAndTheStateGoesBack() throws Exception {
        // Page 0 with no states, so the reset flag is true.
        open(0, null);
        assertTrue(session.host.screen(), session.host.screen().startsWith("screen: AnalysisDetailActivity [Direction] [Face angle]"));

        // The histogram panel is opened on the direction page only; the checks after back() expect
        // that page's state to record it and the hit-point page's state not to.
        session.host.click("histogram_panel_view_open_close_button");
        session.host.click("indicator_page_area_right_button");
        session.host.swipe(true);
        assertTrue(session.host.screen(), session.host.screen().contains("[Hit point] [Hit point]"));
        session.host.swipe(true);
        assertTrue(session.host.screen(), session.host.screen().contains("[Stroke] [Head speed]"));
        assertTrue(session.host.screen(), session.host.screen().contains("[Tempo]"));
        session.host.swipe(true);
        assertTrue(session.host.screen(), session.host.screen().contains("[Rising] [Delta loft]"));

        Intent states = back();
        for (String key : STATES) {
            assertTrue(key, states.hasExtra(key));
        }
        assertTrue(leftHistogramOpened(states, AnalysisDetailActivity.ANALYSIS_SAVE_DIRECTION_STATE));
        assertFalse(leftHistogramOpened(states, AnalysisDetailActivity.ANALYSIS_SAVE_HITPOINT_STATE));

        // Opened again with the states it handed back, the direction page opens its panel again
        // when it is shown.
        open(1, states);
        // Opened at page 1, swiping back shows the direction page, which restores its panel and
        // hands that state back again.
        session.host.swipe(false);
        assertTrue(leftHistogramOpened(back(), AnalysisDetailActivity.ANALYSIS_SAVE_DIRECTION_STATE));
    }
}
