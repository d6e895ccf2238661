/*
 * Stores putts directly through the session helper, then reads, changes, filters and deletes them
 * through the plugin's JSON actions. Session.storePutting takes the user, measure time, total
 * score, rating, bookmark flag, green speed and head shape (the last two as the filter cases below
 * show) and returns the new swing id. Lists come back newest first, and Session.swingIds turns
 * them into ids in that order.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The putting history, as measurement stored it. */
@RunWith(RobolectricTestRunner.class)
public class PuttingHistoryTest {

    private static final long DAY = 24L * 3600 * 1000;

    private Session session;
    private String user;
    /**
     * Taken once per test, so every measure time in a test is an offset from the same instant.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        session = new Session();
        user = session.signUp("dee@example.com");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Posts the filter JSON as puttFilterInfo; an empty object lists every stored putt of the
     * user.
     */
    private JSONObject list(String filter) throws Exception {
        return session.call("GET_PUTTING_INFO_LIST",
                "[{\"userId\":\"" + user + "\",\"puttFilterInfo\":" + filter + "}]").json();
    }

    @Test
    public void storedPuttsAreListedChangedAndDeleted() throws Exception {
        int first = session.storePutting(user, new Date(now - 2 * DAY), 60, 3, false, 20, 10);
        int second = session.storePutting(user, new Date(now - DAY), 80, 5, true, 30, 20);

        JSONObject all = list("{}");
        // Second was measured one day ago and first two days ago, so second comes first and the
        // top entry's score is second's 80.
        assertEquals(Arrays.asList(second, first), Session.swingIds(all));
        assertEquals(80, all.getJSONObject("puttLibraryViewList").getJSONArray("puttListItem")
                .getJSONObject(0).getInt("totalPerformanceScore"));

        // GET_PUTTING_INFO returns green speed 20 as stored, together with the putter named Putter
        // that storePutting attaches.
        JSONObject info = session.call("GET_PUTTING_INFO", "[{\"swingId\":" + first + "}]").json();
        assertEquals(20, info.getJSONObject("evaluationInfo").getInt("greenSpeed"));
        assertEquals("Putter", info.getJSONObject("putterInfo").getString("putterName"));

        session.call("UPDATE_EVALUATION_INFO_BY_PUTTING_INFO",
                "[{\"swingId\":" + first + ",\"puttTrainingInfo\":{\"rating\":1,\"comment\":\"Short\"}}]");
        JSONObject evaluation = session.call("GET_PUTTING_INFO", "[{\"swingId\":" + first + "}]").json()
                .getJSONObject("evaluationInfo");
        assertEquals(1, evaluation.getInt("rating"));
        assertEquals("Short", evaluation.getString("comment"));
        // A call that names swing 999, which no stored putt has, and gives no puttTrainingInfo
        // answers with errorKind DB.
        assertEquals("DB", session.call("UPDATE_EVALUATION_INFO_BY_PUTTING_INFO", "[{\"swingId\":999}]")
                .json().getString("errorKind"));

        assertEquals(2, session.call("GET_REGISTERED_PUTTING_COUNT", "[{\"userId\":\"" + user + "\"}]").json().getInt("count"));
        // A logical delete hides the putt from both the list and the count.
        session.call("LOGICAL_DELETE_PUTTING_INFO", "[{\"swingId\":" + second + "}]");
        assertEquals(Arrays.asList(first), Session.swingIds(list("{}")));
        assertEquals(1, session.call("GET_REGISTERED_PUTTING_COUNT", "[{\"userId\":\"" + user + "\"}]").json().getInt("count"));
    }

    @Test
    public void filtersSelectByEachCondition() throws Exception {
        // Three putts ten, five and one days old; each filter below selects by a single field:
        // bookmark, rating 4, head shape 10 with mount 10, or green speed 10.
        int old = session.storePutting(user, new Date(now - 10 * DAY), 50, 2, false, 10, 10);
        int bookmarked = session.storePutting(user, new Date(now - 5 * DAY), 70, 4, true, 20, 20);
        int recent = session.storePutting(user, new Date(now - DAY), 90, 4, false, 20, 10);

        assertEquals(Arrays.asList(bookmarked), Session.swingIds(list("{\"bookmarkFlag\":true}")));
        assertEquals(Arrays.asList(recent, bookmarked), Session.swingIds(list("{\"rating\":4}")));
        assertEquals(Arrays.asList(recent, old), Session.swingIds(list(
                "{\"putterTypeList\":[{\"headShape\":10,\"shaftMountPosition\":10}]}")));
        assertEquals(Arrays.asList(old), Session.swingIds(list("{\"greenSpeed\":10}")));
        // Target run 3.0 keeps all three with dispUnit 1 and none with dispUnit 2, so the same
        // target gives different results depending on the unit.
        assertEquals(Arrays.asList(recent, bookmarked, old), Session.swingIds(list("{\"targetRun\":3.0,\"dispUnit\":1}")));
        assertTrue(Session.swingIds(list("{\"targetRun\":3.0,\"dispUnit\":2}")).isEmpty());
        // The from date is sent as an ISO-8601 UTC string with milliseconds; seven days back
        // leaves out only the ten-day-old putt.
        java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String from = utc.format(new Date(now - 7 * DAY));
        assertEquals(Arrays.asList(recent, bookmarked), Session.swingIds(list("{\"fromMeasuredAt\":\"" + from + "\"}")));
    }

    @Test
    public void filterIsKeptPerUser() throws Exception {
        // The filter set here has two putter types and no targetRun; it is stored for this user
        // and read back field by field.
        session.call("SET_PUTT_FILTER", "[{\"userId\":\"" + user + "\",\"puttFilterInfo\":{\"bookmarkFlag\":true,"
                + "\"rating\":3,\"greenSpeed\":20,\"putterTypeList\":[{\"headShape\":20,\"shaftMountPosition\":10},"
                + "{\"headShape\":10,\"shaftMountPosition\":10}]}}]");
        JSONObject filter = session.call("GET_PUTT_FILTER", "[{\"userId\":\"" + user + "\"}]").json().getJSONObject("puttFilterInfo");
        assertTrue(filter.getBoolean("bookmarkFlag"));
        assertEquals(3, filter.getInt("rating"));
        assertEquals(20, filter.getInt("greenSpeed"));
        assertEquals(2, filter.getJSONArray("putterTypeList").length());
        assertFalse(filter.has("targetRun"));

        session.call("SET_PUTT_FILTER", "[{\"userId\":\"" + user + "\",\"puttFilterInfo\":{}}]");
        filter = session.call("GET_PUTT_FILTER", "[{\"userId\":\"" + user + "\"}]").json().getJSONObject("puttFilterInfo");
        // An empty filter reads back with bookmarkFlag false and no other key.
        assertEquals("{\"bookmarkFlag\":false}", filter.toString());
    }

    @Test
    public void onlyTheNewest300PuttsAreKept() throws Exception {
        // The oldest putt is 400 days old and the 300 after it are 300 hours to 1 hour old, so
        // storing them pushes the count past 300 and drops the oldest.
        int oldest = session.storePutting(user, new Date(now - 400 * DAY), 10, 0, false, 20, 10);
        for (int i = 0; i < 300; i++) {
            session.storePutting(user, new Date(now - (300 - i) * 3600_000L), 50, 0, false, 20, 10);
        }
        assertEquals(300, session.dao().getRegisteredPuttingCount(user));
        assertEquals(null, session.dao().getPuttingInfo(oldest));
    }
}
