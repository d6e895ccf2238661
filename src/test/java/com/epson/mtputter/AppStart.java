package com.epson.mtputter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AppServer;

/**
 * The app's start: opens it from the launcher under Robolectric, then does the page's part with
 * the steps of the calls file named by -Dcalls, printing every result and the showing screen.
 * A step is one of
 * {"service": "...", "action": "...", "args": [...]} (a cordova.exec call of the page),
 * {"click": "view id name"} (with "taps": 2, a quick double tap), {"back": true}, {"view": "uri"} (a link opened in a browser) or
 * {"network": false} (the device goes off the network, or back on with true),
 * {"browse": "url"} (a web page opened in the browser, e.g. the sign-in page of the server stand-in),
 * {"server": "down" | "revoke" | "fail STATUS ERROR" | "touch /pages/PATH"} (the server stand-in
 * stops, stops accepting the tokens it issued, answers its next data request with an error, or
 * changes a news page).
 * In the args, ${serverPort} stands for the port of the server stand-in, and ${code} for the sign-in
 * code that the last deep link brought.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer();
        AppHost host = new AppHost(System.out);
        try {
            host.launch();
            String calls = System.getProperty("calls");
            // Without a calls file the test only launches the app.
            if (calls != null && !calls.isEmpty()) {
                String text = new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8);
                // Replacing the port in the raw text before parsing lets ${serverPort} stand
                // anywhere in the file, inside strings included.
                JSONArray steps = new JSONArray(text.replace("${serverPort}", String.valueOf(server.port())));
                for (int i = 0; i < steps.length(); i++) {
                    // ${code} is the sign-in code that the last deep link brought the page.
                    AppHost.Result link = host.last("CordovaBridgeAppControl.DEEP_LINK_SET_CALLBACK");
                    String code = link == null ? "" : link.json().optString("code");
                    run(host, server, new JSONObject(steps.getJSONObject(i).toString().replace("${code}", code)));
                }
            }
        } finally {
            host.close();
            server.stop();
        }
    }

    /**
     * A step with several keys does only the first of these checks that matches. Any other step
     * throws and ends the run.
     */
    private static void run(AppHost host, AppServer server, JSONObject step) throws Exception {
        if (step.has("service")) {
            host.call(step.getString("service"), step.getString("action"),
                    step.optJSONArray("args") == null ? "[]" : step.getJSONArray("args").toString());
        } else if (step.has("click")) {
            host.click(step.getString("click"), step.optInt("taps", 1));
        } else if (step.has("view")) {
            host.view(step.getString("view"));
        } else if (step.has("browse")) {
            host.browse(step.getString("browse"));
        } else if (step.has("server")) {
            System.out.println("> server " + step.getString("server"));
            // Words split on single spaces, so the ERROR of a fail step holds no space. An unknown
            // server word is printed and otherwise ignored.
            String[] words = step.getString("server").split(" ");
            if (words[0].equals("down")) {
                server.stop();
            } else if (words[0].equals("revoke")) {
                server.revokeTokens();
            } else if (words[0].equals("fail")) {
                server.failNext(Integer.parseInt(words[1]), words[2]);
            } else if (words[0].equals("touch")) {
                server.touchPage(words[1]);
            }
        } else if (step.has("network")) {
            host.network(step.getBoolean("network"));
        } else if (step.has("swipe")) {
            // Only "next" passes true.
            host.swipe(step.getString("swipe").equals("next"));
        } else if (step.has("back")) {
            host.back();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
