/*
 * Checks the page's bootstrap calls on CordovaBridgeAppControl: INIT_SYSTEM, START_APP with a web
 * server setting, GET_APP_VERSION, CHECK_CONNECTED, SET_SLEEP, and the pause and resume events.
 * Each test launches a fresh AppHost before it runs and closes it after. host.call sends one
 * service action with a JSON argument array and returns the results it produced, while
 * host.results keeps every result in order. webServer builds the START_APP argument that the tests
 * share.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.WindowManager;

import com.epson.mtputter.cordovaplugin.CordovaCallbackManager;

import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app bootstrap calls of the page. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {

    static final String APP = "CordovaBridgeAppControl";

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
     * Builds the one-element argument array for START_APP. Every endpoint points at localhost over
     * http on the given port and differs only in its path, so webServer("8080") gives /ua, /ua,
     * /ua/api, /sports and /esm on port 8080.
     */
    static String webServer(String port) {
        String endpoint = "{\"host\":\"localhost\",\"protcol\":\"http\",\"port\":\"" + port + "\",\"path\":\"%s\"}";
        return "[{\"webServer\":{\"socketTimeout\":5000,\"connectionTimeout\":5000,\"clientId\":\"app\",\"clientSecret\":\"s\","
                + "\"uaAuthEndpoint\":" + String.format(endpoint, "/ua")
                + ",\"uaScreenEndpoint\":" + String.format(endpoint, "/ua")
                + ",\"uaApiEndpoint\":" + String.format(endpoint, "/ua/api")
                + ",\"sportsApiEndpoint\":" + String.format(endpoint, "/sports")
                + ",\"esmServiceEndpoint\":" + String.format(endpoint, "/esm") + "}}]";
    }

    @Test
    public void startAppCreatesTheDatabaseFromTheAsset() throws Exception {
        // INIT_SYSTEM answers at once with this synchronous result. The pause and resume events
        // checked in the last test arrive later as further results.
        assertEquals("{\"async\":false}", host.call(APP, "INIT_SYSTEM", "[]").get(0).message);

        AppHost.Result started = host.call(APP, "START_APP", webServer("8080")).get(0);
        assertEquals(PluginResult.Status.OK, started.status);
        assertEquals("OK", started.json().getString("status"));
        assertNotNull(CordovaCallbackManager.getInstance().getDao());

        // The database file is opened read-only, apart from the app's own connection, to show that
        // START_APP wrote it to disk. getVersion reads SQLite's user_version.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("mtgolf.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE name = 'PUTTING_TABLE'", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
            assertEquals(4, db.getVersion());
        } finally {
            db.close();
        }
    }

    @Test
    public void startAppWithoutAKeyOfWebServerAnswersTheGenericError() throws Exception {
        // Only the timeouts and client id are given, with no clientSecret and no endpoint. The
        // whole call then fails with the generic error and not one naming the missing key.
        AppHost.Result result = host.call(APP, "START_APP",
                "[{\"webServer\":{\"socketTimeout\":5000,\"connectionTimeout\":5000,\"clientId\":\"app\"}}]").get(0);
        assertEquals(PluginResult.Status.ERROR, result.status);
        assertEquals("appGenericError", result.json().getString("errorId"));
    }

    @Test
    public void versionConnectivityAndSleep() throws Exception {
        assertEquals("1.0.0", host.call(APP, "GET_APP_VERSION", "[]").get(0).json().getString("version"));

        assertEquals(true, host.call(APP, "CHECK_CONNECTED", "[]").get(0).json().getBoolean("isConnect"));
        // Taking the device off the network makes the same call report false.
        host.network(false);
        assertEquals(false, host.call(APP, "CHECK_CONNECTED", "[]").get(0).json().getBoolean("isConnect"));

        // Masking the window flags with FLAG_KEEP_SCREEN_ON isolates that one bit. SET_SLEEP OFF
        // sets it, ON clears it, and an argument with no sleep key is refused.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        host.call(APP, "SET_SLEEP", "[{\"sleep\":\"OFF\"}]");
        assertEquals(keepOn, host.top().getWindow().getAttributes().flags & keepOn);
        host.call(APP, "SET_SLEEP", "[{\"sleep\":\"ON\"}]");
        assertEquals(0, host.top().getWindow().getAttributes().flags & keepOn);
        assertEquals(PluginResult.Status.ERROR, host.call(APP, "SET_SLEEP", "[{}]").get(0).status);
    }

    @Test
    public void initSystemReportsPauseAndResume() throws Exception {
        host.call(APP, "INIT_SYSTEM", "[]");
        // A link opened in a browser covers the page for a moment.
        host.view("epsonmtracerputter://login?code=c&state=s");
        // Index 0 is the INIT_SYSTEM answer. The browser link pauses and then resumes the
        // activity, which adds results 1 and 2. The resume result keeps its callback, so the page
        // can take later events.
        assertEquals("onPause", host.results.get(1).json().getString("callbackType"));
        assertEquals("onResume", host.results.get(2).json().getString("callbackType"));
        assertEquals(true, host.results.get(2).keep);
    }
}
