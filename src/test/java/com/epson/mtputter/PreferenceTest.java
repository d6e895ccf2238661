/*
 * Checks SET_PREFERENCE and GET_PREFERENCE. key1 names the preference, and for the map preferences
 * key2 and key3 pick an entry, here a user and a page. Values come back as they were stored, and a
 * null value removes one. Refused keys or values answer ERROR with the generic errorId, and a
 * refused set leaves the stored value as it was.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** GET_PREFERENCE and SET_PREFERENCE through PreferenceAccessor. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    private final AppHost host = new AppHost(null);

    @Before
    public void setUp() {
        host.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Wraps one argument object in the array the bridge expects and returns the first result of
     * the call.
     */
    private AppHost.Result set(String args) {
        return host.call("CordovaBridgeAppControl", "SET_PREFERENCE", "[" + args + "]").get(0);
    }

    private AppHost.Result get(String args) {
        return host.call("CordovaBridgeAppControl", "GET_PREFERENCE", "[" + args + "]").get(0);
    }

    @Test
    public void valuesComeBackAsTheyWereSet() throws Exception {
        assertEquals(PluginResult.Status.OK, set("{\"key1\":\"userId\",\"value\":\"user-1\"}").status);
        assertEquals("user-1", get("{\"key1\":\"userId\"}").json().getString("value"));

        set("{\"key1\":\"settingNoticeDisplayMap\",\"key2\":\"user-1\",\"key3\":\"news\",\"value\":\"ON\"}");
        assertEquals("ON", get("{\"key1\":\"settingNoticeDisplayMap\",\"key2\":\"user-1\",\"key3\":\"news\"}")
                .json().getString("value"));
        // An entry never set in the notice map reads OFF, while the news date map below gives no
        // value for a missing entry.
        assertEquals("OFF", get("{\"key1\":\"settingNoticeDisplayMap\",\"key2\":\"user-2\",\"key3\":\"news\"}")
                .json().getString("value"));

        set("{\"key1\":\"newsPageLastModifyDateMap\",\"key2\":\"user-1\",\"key3\":\"news\",\"value\":\"2026-12-01T10:20:30.000Z\"}");
        assertEquals("2026-12-01T10:20:30.000Z",
                get("{\"key1\":\"newsPageLastModifyDateMap\",\"key2\":\"user-1\",\"key3\":\"news\"}").json().getString("value"));
        assertFalse(get("{\"key1\":\"newsPageLastModifyDateMap\",\"key2\":\"user-1\",\"key3\":\"other\"}").json().has("value"));

        set("{\"key1\":\"cpTopZoom\",\"value\":1.5}");
        // A number is kept as a number and read back with getDouble.
        assertEquals(1.5, get("{\"key1\":\"cpTopZoom\"}").json().getDouble("value"), 1e-6);

        set("{\"key1\":\"userId\",\"value\":null}");
        // Setting null removed userId, so the answer has no value key.
        assertFalse(get("{\"key1\":\"userId\"}").json().has("value"));
    }

    @Test
    public void refusedValuesAnswerTheGenericError() throws Exception {
        assertEquals("appGenericError", get("{\"key1\":\"noSuchKey\"}").json().getString("errorId"));
        // agreementOfUse refuses null, and the date map refuses a text that is not a timestamp in
        // the stored form.
        assertEquals(PluginResult.Status.ERROR, set("{\"key1\":\"agreementOfUse\",\"value\":null}").status);
        assertEquals(PluginResult.Status.ERROR, set(
                "{\"key1\":\"newsPageLastModifyDateMap\",\"key2\":\"u\",\"key3\":\"n\",\"value\":\"yesterday\"}").status);
        // After the refused null, agreementOfUse still reads OFF.
        assertEquals("OFF", get("{\"key1\":\"agreementOfUse\"}").json().getString("value"));
    }
}
