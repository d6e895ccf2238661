/*
 * Registers the page's deep-link callback with DEEP_LINK_SET_CALLBACK, opens login links as a
 * browser would, and checks which results reach the page. A login link's code and state come back
 * with OK, and its error parameter comes back as an ERROR with that errorId. A cleared callback,
 * or a link with another host, adds no result.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login page's redirect comes back through DeepLinkRecieveActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Key for host.last, which gives the latest result of this service and action.
     */
    private static final String SET = "CordovaBridgeAppControl.DEEP_LINK_SET_CALLBACK";

    private final AppHost host = new AppHost(null);

    @Before
    public void setUp() {
        host.launch();
    }

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void redirectReachesTheStoredCallback() throws Exception {
        host.call("CordovaBridgeAppControl", "DEEP_LINK_SET_CALLBACK", "[]");
        host.view("epsonmtracerputter://login?code=c0de&state=st4te");
        JSONObject login = host.last(SET).json();
        assertEquals("OK", login.getString("status"));
        assertEquals("c0de", login.getString("code"));
        assertEquals("st4te", login.getString("state"));

        // The callback is registered again before the second redirect.
        host.call("CordovaBridgeAppControl", "DEEP_LINK_SET_CALLBACK", "[]");
        host.view("epsonmtracerputter://login?error=access_denied&state=st4te");
        AppHost.Result error = host.last(SET);
        assertEquals(PluginResult.Status.ERROR, error.status);
        assertEquals("access_denied", error.json().getString("errorId"));
    }

    @Test
    public void clearedCallbackAndOtherHostsReachNobody() {
        host.call("CordovaBridgeAppControl", "DEEP_LINK_SET_CALLBACK", "[]");
        host.call("CordovaBridgeAppControl", "DEEP_LINK_CLEAR_CALLBACK", "[]");
        // The count is taken after the clear. The single result expected below is therefore the
        // second registration's own synchronous answer, which shows that neither link added
        // anything.
        int before = host.results.size();
        host.view("epsonmtracerputter://login?code=late&state=s");

        host.call("CordovaBridgeAppControl", "DEEP_LINK_SET_CALLBACK", "[]");
        host.view("epsonmtracerputter://other?code=c0de&state=s");
        assertEquals(before + 1, host.results.size());
        assertEquals("{\"async\":false}", host.last(SET).message);
    }
}
