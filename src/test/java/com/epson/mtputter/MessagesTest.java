/*
 * Checks the texts and UI the page asks for through CordovaBridgeAppControl: message and dialog
 * texts by id, toasts, and the progress indicator dialog. The first test makes no call. It reads
 * the private message and dialog maps by reflection and checks that every name in them has a
 * string resource. The other tests launch an AppHost each and inspect the results, Robolectric's
 * toast shadow and the dialog on screen.
 */
package com.epson.mtputter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;

import com.epson.mtputter.util.ConvertMessage;
import com.epson.mtputter.util.MessageUtil;

import java.util.Map;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Message texts, dialogs, toasts and the progress indicator for the page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static final String APP = "CordovaBridgeAppControl";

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
    public void everyMessageNameHasAText() {
        // getIdentifier returns 0 for a name with no string resource. Passing the name as the
        // assertion message shows which name is missing.
        Application app = RuntimeEnvironment.getApplication();
        @SuppressWarnings("unchecked")
        Map<String, String> messages = (Map<String, String>) AppState.get(ConvertMessage.class, "mMessageMap");
        for (String name : messages.values()) {
            assertNotEquals(name, 0, app.getResources().getIdentifier(name, "string", app.getPackageName()));
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> dialogs = (Map<String, Object>) AppState.get(MessageUtil.class, "mDialogMap");
        // Each dialog row is a String array of resource names, and every one of them must resolve.
        for (Object row : dialogs.values()) {
            for (String name : (String[]) row) {
                assertNotEquals(name, 0, app.getResources().getIdentifier(name, "string", app.getPackageName()));
            }
        }
    }

    @Test
    public void pageGetsMessagesAndDialogTexts() throws Exception {
        JSONObject message = host.call(APP, "GET_MESSAGE", "[{\"messageId\":\"MsgBodyAppExit\"}]").get(0).json();
        assertEquals("Do you want to exit the app?", message.getString("message"));

        JSONObject dialog = host.call(APP, "GET_DIALOG_MESSAGE",
                "[{\"titleId\":\"MsgTitleAppExit\",\"messageId\":\"MsgBodyAppExit\"}]").get(0).json();
        assertEquals("Exit", dialog.getString("title"));
        assertEquals("Do you want to exit the app?", dialog.getString("message"));
        assertEquals("[\"No\",\"Yes\"]", dialog.getJSONArray("buttons").toString());

        // An id that is not in the message map answers ERROR and not an empty text.
        AppHost.Result unknown = host.call(APP, "GET_MESSAGE", "[{\"messageId\":\"NoSuchMessage\"}]").get(0);
        assertEquals(PluginResult.Status.ERROR, unknown.status);
    }

    @Test
    public void toastShowsAndLaterToastsShowToo() {
        // ShadowToast records every toast shown, so a second toast after the first one is counted
        // too. An argument without toastMessage is refused.
        host.call(APP, "SHOW_TOAST", "[{\"toastMessage\":\"Saved.\"}]");
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        host.call(APP, "SHOW_TOAST", "[{\"toastMessage\":\"Saved again.\"}]");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(PluginResult.Status.ERROR, host.call(APP, "SHOW_TOAST", "[{}]").get(0).status);
    }

    @Test
    public void indicatorShowsUntilThePageTurnsItOff() throws Exception {
        // The message is empty, and the screen shows the Please wait... text in its place.
        AppHost.Result on = host.call(APP, "PROC_INDICATOR",
                "[{\"indicator\":\"ON\",\"indicatorTitle\":\"Sync\",\"indicatorMessage\":\"\"}]").get(0);
        assertEquals("OK", on.json().getString("status"));
        // The dialog is captured while it is showing. After OFF, both its own state and the
        // absence of any showing dialog can then be checked.
        Dialog dialog = AppHost.showingDialog();
        assertTrue(host.screen(), host.screen().contains("[Sync] [Please wait...]"));

        host.call(APP, "PROC_INDICATOR", "[{\"indicator\":\"OFF\"}]");
        assertFalse(dialog.isShowing());
        assertNull(AppHost.showingDialog());
    }
}
