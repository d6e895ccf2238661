/*
 * Checks the signed-in user's account and profile, and the sample players, through a Session that
 * is created before each test and closed after it. session.signUp gives a user id, and
 * session.call sends one data action with its JSON argument array and returns its result. The
 * tests change the account and profile on the device, list and delete local accounts, and read the
 * sample players' ids, visibility and localized names.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The signed-in account, its profile and the sample players. */
@RunWith(RobolectricTestRunner.class)
public class LocalAccountTest {

    private Session session;

    @Before
    public void setUp() throws Exception {
        session = new Session();
    }

    @After
    public void tearDown() {
        session.close();
    }

    @Test
    public void accountAndProfileAreKeptAndChangedOnTheDevice() throws Exception {
        String user = session.signUp("ann@example.com");

        // Only sex and sensingId are sent. The e-mail address and date of birth read back below
        // were not part of this update, so an update keeps the fields it is not given.
        session.call("UPDATE_ACCOUNT_INFO", "[{\"userId\":\"" + user + "\",\"accountInfo\":{\"sex\":2,\"sensingId\":true}}]");
        JSONObject account = session.call("GET_ACCOUNT_INFO", "[{\"userId\":\"" + user + "\"}]").json().getJSONObject("accountInfo");
        assertEquals("ann@example.com", account.getString("emailAddress"));
        assertEquals(2, account.getInt("sex"));
        assertEquals("1980-01-02", account.getString("dateOfBirth"));
        assertTrue(account.getBoolean("sensingId"));

        // golfAverageScore is not sent either, and it survives the profile update.
        session.call("UPDATE_PROFILE_INFO", "[{\"userId\":\"" + user + "\",\"profileInfo\":{\"name\":\"Ann\",\"height\":160}}]");
        JSONObject profile = session.call("GET_PROFILE_INFO", "[{\"userId\":\"" + user + "\"}]").json().getJSONObject("profileInfo");
        assertEquals("Ann", profile.getString("name"));
        assertEquals(160, profile.getInt("height"));
        assertEquals(90, profile.getInt("golfAverageScore"));

        JSONArray accounts = session.call("GET_LOCAL_ACCOUNT_INFO_LIST", "[]").json().getJSONArray("accountInfoList");
        assertEquals(1, accounts.length());
        // After the delete, the list is empty, and GET_ACCOUNT_INFO still answers but without an
        // accountInfo key.
        session.call("DELETE_LOCAL_ACCOUNT_INFO", "[{\"userId\":\"" + user + "\"}]");
        assertEquals(0, session.call("GET_LOCAL_ACCOUNT_INFO_LIST", "[]").json().getJSONArray("accountInfoList").length());
        assertFalse(session.call("GET_ACCOUNT_INFO", "[{\"userId\":\"" + user + "\"}]").json().has("accountInfo"));
    }

    @Test
    public void samplePlayersComeFromTheDatabaseWithLocalNames() throws Exception {
        // The sample ids come back, in the order asserted, before any user has signed up.
        JSONArray samples = session.call("GET_SAMPLE_USER_ID_LIST", "[]").json().getJSONArray("sampleUserIdList");
        assertEquals("[\"sample001\",\"sample002\"]", samples.toString());
        String user = session.signUp("bob@example.com");
        // For a newly signed-up user, sample001 is shown and sample002 is not.
        assertTrue(session.call("IS_SHOW_SAMPLE_USER",
                "[{\"userId\":\"" + user + "\",\"sampleUserId\":\"sample001\"}]").json().getBoolean("result"));
        assertFalse(session.call("IS_SHOW_SAMPLE_USER",
                "[{\"userId\":\"" + user + "\",\"sampleUserId\":\"sample002\"}]").json().getBoolean("result"));
        // The device speaks English: sample001 has an English name, sample002 falls back to Japanese.
        assertEquals("Sample pro", session.call("GET_PROFILE_INFO", "[{\"userId\":\"sample001\"}]").json()
                .getJSONObject("profileInfo").getString("name"));
        assertEquals("サンプル アマチュア", session.call("GET_PROFILE_INFO", "[{\"userId\":\"sample002\"}]").json()
                .getJSONObject("profileInfo").getString("name"));
        // A sample player is not a local account.
        assertEquals(1, session.call("GET_LOCAL_ACCOUNT_INFO_LIST", "[]").json().getJSONArray("accountInfoList").length());
    }
}
