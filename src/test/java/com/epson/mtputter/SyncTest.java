/*
 * Each test drives a session through the plugin's data actions against a server on localhost,
 * often wiping the device with freshDevice and signing in again to see what comes back. On the
 * server side a test can count a user's puttings, make the next request fail with a chosen status
 * and body, delay answers, revoke tokens, stop the server, and touch a page. Sync answers arrive
 * as a list of results on the host: the last is the action's answer, and progress results come
 * before it.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.PuttingInfo;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-up and sign-in, the sync of account, profile, putter set and puttings, account deletion and the news page, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final long HOUR = 3600_000L;

    private Session session;
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        session = new Session();
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Starts SYNC_PUTTING_INFO for the user and returns its final answer; the progress results
     * stay in session.host.results.
     */
    private JSONObject syncPuttings(String user) throws Exception {
        return session.call("SYNC_PUTTING_INFO", "[{\"userId\":\"" + user + "\"}]").json();
    }

    /**
     * Reads the count field of any per-user counting action, such as the unsynced or registered
     * putting counts.
     */
    private int count(String action, String user) throws Exception {
        return session.call(action, "[{\"userId\":\"" + user + "\"}]").json().getInt("count");
    }

    @Test
    public void signUpAndSignInBringProfileAndPutterSetToAFreshDevice() throws Exception {
        String user = session.signUp("eve@example.com");
        // signUp has already gone through LOGIN_USER, and its last answer there has status OK.
        assertEquals("OK", session.host.last(Session.DATA + ".LOGIN_USER").json().getString("status"));
        session.call("UPDATE_PROFILE_INFO", "[{\"userId\":\"" + user + "\",\"profileInfo\":{\"name\":\"Eve\"}}]");
        // Profile and putter set are each synced by their own call, so the server holds both
        // before the device is wiped.
        session.call("SYNC_PROFILE", "[{\"userId\":\"" + user + "\"}]");
        session.call("REGISTER_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterInfo\":{\"putterName\":\"Blade\","
                + "\"headShape\":40,\"shaftMountPosition\":10,\"gripLength\":0.25,\"putterLength\":0.86,"
                + "\"loftAngle\":3.0,\"lieAngle\":70.0,\"headMaterial\":1,\"shaftMaterial\":1,\"makerId\":1}}]");
        session.call("SYNC_PUTTER_SET", "[{\"userId\":\"" + user + "\"}]");

        session.freshDevice();
        // The code comes from the sign-in page for the account and its password, and the token
        // answer has service set to true.
        JSONObject token = session.call("AUTH_TOKEN", "[{\"authMode\":\"code\",\"code\":\""
                + session.signInPage("eve@example.com", "pw") + "\"}]").json();
        assertTrue(token.getBoolean("service"));
        // The wiped device gets the same user id back, and the profile name, putter set and server
        // account data come down with it.
        assertEquals(user, session.call("LOGIN_USER", "[]").json().getString("userId"));
        assertEquals("Eve", session.call("GET_PROFILE_INFO", "[{\"userId\":\"" + user + "\"}]").json()
                .getJSONObject("profileInfo").getString("name"));
        assertEquals("Blade", session.call("GET_PUTTER_SET_INFO", "[{\"userId\":\"" + user + "\"}]").json()
                .getJSONObject("putterSetInfo").getJSONArray("putterInfoList").getJSONObject(0).getString("putterName"));
        assertEquals("eve@example.com", session.call("GET_ACCOUNT_INFO_FROM_SERVER_BY_USING_DB_TOKEN",
                "[{\"userId\":\"" + user + "\"}]").json().getJSONObject("accountSendDataInfo").getString("emailAddress"));
        assertNotNull(session.call("LOGIN_ONETIME_KEY", "[{\"subject_id\":\"" + user + "\"}]").json()
                .getString("login_onetime_key"));
    }

    @Test
    public void puttingsGoUpAndComeBackWithTheirRawData() throws Exception {
        String user = session.signUp("fay@example.com");
        // Three putts an hour apart, the newest one bookmarked, all unsynced until the first sync.
        int first = session.storePutting(user, new Date(now - 3 * HOUR), 61, 1, false, 20, 10);
        session.storePutting(user, new Date(now - 2 * HOUR), 72, 2, false, 20, 10);
        session.storePutting(user, new Date(now - HOUR), 83, 3, true, 20, 10);
        assertEquals(3, count("GET_UNSYNC_PUTTING_COUNT", user));

        // The sync answers async true, and the result just before it reports direction 2 with all
        // three putts as totalCount while they go up.
        assertEquals(true, syncPuttings(user).getBoolean("async"));
        JSONObject progress = session.host.results.get(session.host.results.size() - 2).json();
        assertEquals(2, progress.getInt("direction"));
        assertEquals(3, progress.getInt("totalCount"));
        assertEquals(3, session.server.puttingCount(user));
        assertEquals(0, count("GET_UNSYNC_PUTTING_COUNT", user));
        // Keeps the raw bytes of the oldest putt's first measurement, to compare with what comes
        // down later.
        byte[] raw = session.dao().getPuttingRawData(
                session.dao().getPuttingRawDataInfoList(first).get(0).getMeasurementData().getDataId());

        session.freshDevice();
        session.signIn("fay@example.com");
        syncPuttings(user);
        // On the wiped device the same sync reports direction 1 as the three putts come down.
        assertEquals(1, session.host.results.get(session.host.results.size() - 2).json().getInt("direction"));
        assertEquals(3, count("GET_REGISTERED_PUTTING_COUNT", user));
        JSONObject list = session.call("GET_PUTTING_INFO_LIST", "[{\"userId\":\"" + user + "\",\"puttFilterInfo\":{}}]").json();
        List<Integer> ids = Session.swingIds(list);
        assertEquals(83, list.getJSONObject("puttLibraryViewList").getJSONArray("puttListItem").getJSONObject(0)
                .getInt("totalPerformanceScore"));
        // The list is newest first, so index 2 is the oldest putt, stored with score 61; it comes
        // back with its three measurements and identical raw bytes.
        PuttingInfo oldest = session.dao().getPuttingInfo(ids.get(2));
        assertEquals(61, oldest.getPuttingResult().getTotalPerformanceScore());
        List<MeasurementInfo> data = oldest.getMeasurement();
        assertEquals(3, data.size());
        assertArrayEquals(raw, session.dao().getPuttingRawData(data.get(0).getMeasurementData().getDataId()));
    }

    @Test
    public void changedEvaluationsGoUpAndDuplicatesAreNotStoredTwice() throws Exception {
        String user = session.signUp("gus@example.com");
        Date measured = new Date(now - HOUR);
        int swing = session.storePutting(user, measured, 70, 1, false, 20, 10);
        syncPuttings(user);
        // The first sync gives the putt an etag, and changing its rating makes it unsynced again;
        // after the next sync the etag is different.
        String etag = session.dao().getPuttingInfo(swing).getEtag();
        assertNotNull(etag);

        session.call("UPDATE_EVALUATION_INFO_BY_PUTTING_INFO", "[{\"swingId\":" + swing + ",\"puttTrainingInfo\":{\"rating\":5}}]");
        assertEquals(1, count("GET_UNSYNC_PUTTING_COUNT", user));
        syncPuttings(user);
        assertFalse(etag.equals(session.dao().getPuttingInfo(swing).getEtag()));

        // The same putt stored again (as after restoring a backup) is refused by the server and
        // not kept twice; the server's copy, with the new rating, comes down instead.
        session.freshDevice();
        session.signIn("gus@example.com");
        // Same user, time and values as the putt already on the server.
        int again = session.storePutting(user, measured, 70, 1, false, 20, 10);
        syncPuttings(user);
        // The re-stored local swing id no longer exists, and the list's only id belongs to the
        // copy that came down.
        assertNull(session.dao().getPuttingInfo(again));
        assertEquals(1, session.server.puttingCount(user));
        assertEquals(1, count("GET_REGISTERED_PUTTING_COUNT", user));
        int kept = Session.swingIds(session.call("GET_PUTTING_INFO_LIST",
                "[{\"userId\":\"" + user + "\",\"puttFilterInfo\":{}}]").json()).get(0);
        assertEquals(5, session.dao().getPuttingInfo(kept).getEvaluation().getRating());
    }

    @Test
    public void aChangedPuttingTheServerAnswersNotFoundWithoutABodyIsDroppedHere() throws Exception {
        String user = session.signUp("liv@example.com");
        int swing = session.storePutting(user, new Date(now - HOUR), 70, 1, false, 20, 10);
        syncPuttings(user);
        session.call("UPDATE_EVALUATION_INFO_BY_PUTTING_INFO", "[{\"swingId\":" + swing + ",\"puttTrainingInfo\":{\"rating\":5}}]");
        // The next request fails with 404 and no body; the sync still ends OK and the changed putt
        // is removed locally.
        session.server.failNext(404, null);
        assertEquals("OK", syncPuttings(user).getString("status"));
        assertNull(session.dao().getPuttingInfo(swing));
    }

    @Test
    public void onlyTheNewest300ServerPuttingsComeDown() throws Exception {
        String user = session.signUp("hal@example.com");
        // 300 putts from 400 to 101 hours old go up, then five newer ones from 5 to 1 hours old,
        // so the server holds 305.
        for (int i = 0; i < 300; i++) {
            session.storePutting(user, new Date(now - (400 - i) * HOUR), 50, 0, false, 20, 10);
        }
        syncPuttings(user);
        for (int i = 0; i < 5; i++) {
            session.storePutting(user, new Date(now - (5 - i) * HOUR), 90, 0, false, 20, 10);
        }
        syncPuttings(user);
        assertEquals(305, session.server.puttingCount(user));

        session.freshDevice();
        session.signIn("hal@example.com");
        syncPuttings(user);
        // A fresh device takes down only 300 of the 305.
        assertEquals(300, count("GET_REGISTERED_PUTTING_COUNT", user));
    }

    @Test
    public void cancelStopsARunningSync() throws Exception {
        String user = session.signUp("ida@example.com");
        for (int i = 0; i < 5; i++) {
            session.storePutting(user, new Date(now - (i + 1) * HOUR), 50, 0, false, 20, 10);
        }
        // Slowing the server's answers keeps the sync running while cancel is sent; send starts
        // the sync without waiting for it.
        session.server.delay(300);
        session.host.send(Session.DATA, "SYNC_PUTTING_INFO", "[{\"userId\":\"" + user + "\"}]");
        List<AppHost.Result> cancel = session.host.call(Session.DATA, "CANCEL_SYNC_PUTTING_INFO", "[]");
        session.server.delay(0);
        // Cancel is answered with async true, its last result has keep false so that callback
        // ends, and fewer than five putts reached the server.
        assertEquals(true, session.host.last(Session.DATA + ".CANCEL_SYNC_PUTTING_INFO").json().getBoolean("async"));
        assertFalse(cancel.get(cancel.size() - 1).keep);
        assertTrue(session.server.puttingCount(user) < 5);
    }

    @Test
    public void serverErrorsReachThePageAndA401SignsTheUserOut() throws Exception {
        String user = session.signUp("jay@example.com");
        String args = "[{\"userId\":\"" + user + "\"}]";

        // Each failure maps to an errorType: 500 with server_error gives 2, 503 with
        // temporarily_unavailable gives 3, and no network gives 4.
        session.server.failNext(500, "server_error");
        assertEquals(2, session.call("SYNC_PROFILE", args).json().getInt("errorType"));
        session.server.failNext(503, "temporarily_unavailable");
        assertEquals(3, session.call("SYNC_PUTTER_SET", args).json().getInt("errorType"));
        session.host.network(false);
        assertEquals(4, session.call("SYNC_ACCOUNT", args).json().getInt("errorType"));
        session.host.network(true);

        // With its tokens revoked the server refuses the sync; the error is SERVER with type 1,
        // and the local account loses its email address.
        session.server.revokeTokens();
        JSONObject error = session.call("SYNC_ACCOUNT", args).json();
        assertEquals("SERVER", error.getString("errorKind"));
        assertEquals(1, error.getInt("errorType"));
        assertFalse(session.call("GET_ACCOUNT_INFO", args).json().getJSONObject("accountInfo").has("emailAddress"));
        // Without a token nothing more goes to the server.
        assertEquals("OK", session.call("SYNC_PROFILE", args).json().getString("status"));

        // With the server stopped, a password sign-in fails with errorType 0.
        session.server.stop();
        JSONObject down = session.call("AUTH_TOKEN",
                "[{\"authMode\":\"password\",\"emailAddress\":\"jay@example.com\",\"password\":\"pw\"}]").json();
        assertEquals(0, down.getInt("errorType"));
    }

    @Test
    public void deletingTheAccountRemovesItEverywhere() throws Exception {
        String user = session.signUp("kim@example.com");
        session.storePutting(user, new Date(now - HOUR), 70, 1, false, 20, 10);
        syncPuttings(user);
        // Deleting the account removes the user's putts on the server, every local account entry
        // and the local putts.
        assertEquals("OK", session.call("DELETE_ACCOUNT", "[{\"userId\":\"" + user + "\"}]").json().getString("status"));
        assertEquals(0, session.server.puttingCount(user));
        assertEquals(0, session.call("GET_LOCAL_ACCOUNT_INFO_LIST", "[]").json().getJSONArray("accountInfoList").length());
        assertEquals(0, count("GET_REGISTERED_PUTTING_COUNT", user));
    }

    @Test
    public void newsPageAnswersOnlyWhenItChanged() throws Exception {
        String url = "http://localhost:" + session.server.port() + "/pages/news.html";
        // The first check, sent without a date, returns the page's last-modified date; repeating
        // it with that date returns no date, which means unchanged.
        String since = session.call("CHECK_MODIFIED_PAGE", "[{\"url\":\"" + url + "\"}]").json().getString("lastModifiedDate");
        assertFalse(session.call("CHECK_MODIFIED_PAGE", "[{\"url\":\"" + url + "\",\"lastModifiedDate\":\"" + since + "\"}]")
                .json().has("lastModifiedDate"));
        // The wait is over a second because HTTP dates count whole seconds, so a touch within the
        // same second could give the same date.
        Thread.sleep(1100);
        session.server.touchPage("/pages/news.html");
        assertTrue(session.call("CHECK_MODIFIED_PAGE", "[{\"url\":\"" + url + "\",\"lastModifiedDate\":\"" + since + "\"}]")
                .json().has("lastModifiedDate"));
    }
}
