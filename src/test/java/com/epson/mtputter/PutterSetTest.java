/*
 * Registers, changes and deletes putters through the plugin's JSON actions and reads the set back
 * with GET_PUTTER_SET_INFO. The putter chosen for measuring is set and read directly in the local
 * store. Each test works for a user signed up in setUp.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's putter set, its local part. */
@RunWith(RobolectricTestRunner.class)
public class PutterSetTest {

    private Session session;
    private String user;

    @Before
    public void setUp() throws Exception {
        session = new Session();
        user = session.signUp("cid@example.com");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /**
     * Every putter registered here has the same values apart from its name and head shape,
     * including shaft material 2, which the later update must leave alone.
     */
    private void register(String name, int headShape) {
        session.call("REGISTER_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterInfo\":{\"putterName\":\"" + name
                + "\",\"headShape\":" + headShape + ",\"shaftMountPosition\":10,\"gripLength\":0.25,\"putterLength\":0.86,"
                + "\"loftAngle\":3.0,\"lieAngle\":70.0,\"headMaterial\":1,\"shaftMaterial\":2,\"makerId\":1}}]");
    }

    private JSONArray putters() throws Exception {
        return session.call("GET_PUTTER_SET_INFO", "[{\"userId\":\"" + user + "\"}]").json()
                .getJSONObject("putterSetInfo").getJSONArray("putterInfoList");
    }

    @Test
    public void puttersAreNumberedAndCloseUpAfterADelete() throws Exception {
        register("One", 10);
        register("Two", 20);
        register("Three", 30);
        // The update names only putter 3 and its loft angle; the other fields keep their
        // registered values, as the assertions after the delete show.
        session.call("UPDATE_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterInfo\":{\"putterNumber\":3,\"loftAngle\":4.5}}]");
        session.dao().setMeaPutterNumber(user, 3);

        // Deleting number 2 of putters 1, 2 and 3 renumbers Three from 3 to 2, so the numbers stay
        // 1 to n in order.
        session.call("DELETE_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterNumber\":2}]");
        JSONArray putters = putters();
        assertEquals(2, putters.length());
        assertEquals("One", putters.getJSONObject(0).getString("putterName"));
        assertEquals(2, putters.getJSONObject(1).getInt("putterNumber"));
        assertEquals("Three", putters.getJSONObject(1).getString("putterName"));
        // Loft 4.5 is the updated value, carried along through the renumbering, not the registered
        // 3.0.
        assertEquals(4.5, putters.getJSONObject(1).getDouble("loftAngle"), 1e-6);
        assertEquals(2, putters.getJSONObject(1).getInt("shaftMaterial"));
        // The putter chosen for measuring moves down with its number.
        assertEquals(2, session.dao().getMeaPutterNumber(user));

        // Deleting the chosen putter chooses the first one left.
        session.call("DELETE_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterNumber\":2}]");
        assertEquals(1, session.dao().getMeaPutterNumber(user));
    }

    @Test
    public void theGripLengthReachesThePageWithADecimalPointInACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Germany's locale writes 0.25 as 0,25 when formatting depends on the locale, yet the page
        // must get a point and six decimals; finally puts the old default back so other tests keep
        // their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            register("One", 10);
            assertEquals("0.250000", putters().getJSONObject(0).getString("gripLength"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aPutterWithoutAllItsValuesIsNotRegistered() throws Exception {
        // A missing key is a JSON error, which the plugin leaves unanswered.
        assertNull(session.call("REGISTER_PUTTER_INFO", "[{\"userId\":\"" + user + "\",\"putterInfo\":{\"putterName\":\"X\"}}]"));
        // The refused call stored nothing, so the set is still empty.
        assertEquals(0, putters().length());
    }
}
