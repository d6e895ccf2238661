package com.epson.mtputter;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: opens it from the launcher under Robolectric, then does the page's part with
 * the steps of the calls file named by -Dcalls, printing every result and the showing screen.
 * A step is one of
 * {"service": "...", "action": "...", "args": [...]} (a cordova.exec call of the page),
 * {"click": "view id name"}, {"back": true}, {"view": "uri"} (a link opened in a browser) or
 * {"network": false} (the device goes off the network, or back on with true).
 * In the args, ${serverPort} stands for the port of the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost(System.out);
        try {
            host.launch();
            String calls = System.getProperty("calls");
            if (calls != null && !calls.isEmpty()) {
                String text = new String(Files.readAllBytes(Paths.get(calls)), StandardCharsets.UTF_8);
                JSONArray steps = new JSONArray(text.replace("${serverPort}", "0"));
                for (int i = 0; i < steps.length(); i++) {
                    run(host, steps.getJSONObject(i));
                }
            }
        } finally {
            host.close();
        }
    }

    private static void run(AppHost host, JSONObject step) throws Exception {
        if (step.has("service")) {
            host.call(step.getString("service"), step.getString("action"),
                    step.optJSONArray("args") == null ? "[]" : step.getJSONArray("args").toString());
        } else if (step.has("click")) {
            host.click(step.getString("click"));
        } else if (step.has("view")) {
            host.view(step.getString("view"));
        } else if (step.has("network")) {
            host.network(step.getBoolean("network"));
        } else if (step.has("back")) {
            host.back();
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }
}
