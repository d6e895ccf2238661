/*
 * Drives the app through its bridge actions for tests: it launches the host against a local
 * AppServer, goes through the sign-in page and account actions, and writes putts straight into the
 * app database. One AppServer lives for the whole Session, while freshDevice replaces the AppHost;
 * close stops both. Putts are stored either with figures derived from a single score
 * (storePutting) or by running the motion analysis over a putt file (measure). Both paths end in
 * store, which registers the putting and then its three raw blocks under the returned swing id.
 */
package com.epson.mtputter;

import com.epson.mtputter.cordovaplugin.CordovaCallbackManager;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.dto.MeasurementConditionInfo;
import com.epson.mtputter.dto.MeasurementDataInfo;
import com.epson.mtputter.dto.MeasurementInfo;
import com.epson.mtputter.dto.ProfileByPuttingInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PuttingEvaluationInfo;
import com.epson.mtputter.dto.PuttingInfo;
import com.epson.mtputter.dto.PuttingSendDataInfo;
import com.epson.mtputter.dto.SensorInfo;
import com.epson.mtputter.lib.MotionAnalysis;
import com.epson.mtputter.lib.SensorAnalysis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;
import standin.PuttFile;

/**
 * The app opened from the launcher with its server settings pointing at the server stand-in, and
 * the steps of the page that tests share: sign-up and sign-in.
 */
final class Session {

    static final String APP = "CordovaBridgeAppControl";
    static final String DATA = "CordovaBridgeDataAccess";

    final AppServer server;
    AppHost host;

    Session() throws Exception {
        server = new AppServer();
        start();
    }

    private void start() {
        host = new AppHost(null);
        host.launch();
        // START_APP receives web-server settings built from this session's server port, so the
        // app's later requests go to that server.
        host.call(APP, "START_APP", BootstrapTest.webServer(String.valueOf(server.port())));
    }

    /** The app as on a new device: leaves, loses its database, and starts again. */
    void freshDevice() {
        host.close();
        // The order is needed: the host is closed, then the database file is removed, and only
        // then does start launch a new host over an empty database.
        org.robolectric.RuntimeEnvironment.getApplication().deleteDatabase("mtgolf.db");
        start();
    }

    void close() {
        host.close();
        server.stop();
    }

    MTGolfDao dao() {
        // The DAO is read from the callback manager singleton, not from host.
        return CordovaCallbackManager.getInstance().getDao();
    }

    AppHost.Result call(String action, String args) {
        List<AppHost.Result> results = host.call(DATA, action, args);
        // One action can yield several results; only the last is returned, and null when none
        // arrived.
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /** Signs in on the server's page, as the browser does, and returns the code the app got. */
    String signInPage(String email, String password) throws Exception {
        // The deep-link callback is registered before browsing, so the code from the login
        // redirect reaches APP.DEEP_LINK_SET_CALLBACK, which the return line reads. Only the @ of
        // the email is percent-encoded; the password goes into the query as given.
        host.call(APP, "DEEP_LINK_SET_CALLBACK", "[]");
        host.browse("http://localhost:" + server.port() + "/ua/login?email=" + email.replace("@", "%40")
                + "&password=" + password + "&state=s");
        return host.last(APP + ".DEEP_LINK_SET_CALLBACK").json().getString("code");
    }

    /** A new user signs up through the page and the service registration, then signs in. */
    String signUp(String email) throws Exception {
        String code = signInPage(email, "pw");
        // AUTH_TOKEN trades the page's code for a token; its idTokenUserId keys both registration
        // calls and is what signUp returns.
        JSONObject token = call("AUTH_TOKEN", "[{\"authMode\":\"code\",\"code\":\"" + code + "\"}]").json();
        String userId = token.getString("idTokenUserId");
        call("REGISTER_SERVICE", "[{\"userId\":\"" + userId + "\",\"profileInfo\":{\"name\":\"Player\",\"height\":170,"
                + "\"golfSwingType\":1,\"golfAverageScore\":90,\"golfPlayerType\":1,\"country\":\"us\",\"dispUnit\":1}}]");
        call("REGISTER_SERVICE_AFTER_PROCESS", "[{\"userId\":\"" + userId + "\",\"accountSendDataInfo\":{\"emailAddress\":\""
                + email + "\",\"registrationCompleted\":true},\"modifyAccountInfo\":{\"sex\":1,\"dateOfBirth\":\"1980-01-02\"}}]");
        // LOGIN_USER runs only after REGISTER_SERVICE_AFTER_PROCESS has marked the registration
        // completed.
        call("LOGIN_USER", "[]");
        return userId;
    }

    /** A user who signed up before signs in again on this device. */
    String signIn(String email) throws Exception {
        String code = signInPage(email, "pw");
        call("AUTH_TOKEN", "[{\"authMode\":\"code\",\"code\":\"" + code + "\"}]");
        return call("LOGIN_USER", "[]").json().getString("userId");
    }

    /**
     * Sample of putt1, parsed on the first storePutting call and then reused for every later putt
     * in this Session.
     */
    private AnalysisPuttingData putt1;

    /** The three raw data blocks of a putt file, as the sensor's analysis collects them. */
    static AnalysisPuttingData sample(String puttFile) throws Exception {
        SensorAnalysis analysis = new SensorAnalysis();
        analysis.init(null);
        List<byte[]> packets = PuttFile.packets(puttFile);
        int i = 0;
        // Packets are consumed in order: address packets until setAddressPacket returns true, then
        // impact packets until setImpactPacket stops returning a negative value, and all remaining
        // packets as swing data. If the file ends before either condition is met, packets.get
        // throws IndexOutOfBoundsException.
        while (!analysis.setAddressPacket(35, packets.get(i++))) {
        }
        while (analysis.setImpactPacket(35, packets.get(i++)) < 0) {
        }
        while (i < packets.size()) {
            analysis.setSwingDataPacket(35, packets.get(i++));
        }
        // Closes the swing data with a P packet carrying the same bytes the sensor sends when
        // sampling stops.
        analysis.setSwingDataPacket(33, new byte[] {'P', 0, '\r', '\n'});
        return analysis.getAnalysisPuttingData();
    }

    /**
     * Stores a putt as the measurement screen does: the putting, then its three raw data blocks
     * (address, low swing, impact), here those of examples/putts/putt1.txt with the given scores.
     * Returns its swing id.
     */
    int storePutting(String userId, Date measuredAt, int score, int rating, boolean bookmark, int greenSpeed,
            int headShape) throws Exception {
        if (putt1 == null) {
            putt1 = sample("examples/putts/putt1.txt");
        }
        PuttingSendDataInfo result = new PuttingSendDataInfo();
        result.setAlgorithmVersion("1.0.1");
        // The values scale linearly with score: a score of 50 gives a head speed of 1.7 and a face
        // angle of 0.0, and a score of 100 gives 2.2 and 1.0.
        result.setImpactHeadSpeed(1.2f + score / 100f);
        result.setImpactFaceAngle(score / 50f - 1f);
        result.setHorizontalHitPoint(0.3f);
        result.setDeltaLoftAngle(0.5f);
        result.setBackSwingTime(600);
        result.setTopTime(100);
        result.setDownSwingTime(300);
        result.setTotalPerformanceScore(score);
        return store(userId, measuredAt, putt1, result, rating, bookmark, greenSpeed, headShape);
    }

    /** A putt measured from a putt file: the sensor's blocks and their analysis, stored. */
    int measure(String userId, String puttFile, Date measuredAt) throws Exception {
        AnalysisPuttingData data = sample(puttFile);
        MotionAnalysis analysis = new MotionAnalysis();
        // These init arguments equal the shaft mount position, putter length and grip length that
        // store records for the putter. terminate is called only after exec has returned its
        // result.
        analysis.init(true, 10, 0.86f, 0.25f);
        PuttingSendDataInfo result = analysis.exec(data, null, RuntimeEnvironment.getApplication(), 3f);
        analysis.terminate();
        // Measured putts are stored with rating 0, no bookmark, green speed 20 and head shape 10.
        return store(userId, measuredAt, data, result, 0, false, 20, 10);
    }

    private int store(String userId, Date measuredAt, AnalysisPuttingData data, PuttingSendDataInfo result,
            int rating, boolean bookmark, int greenSpeed, int headShape) throws Exception {
        PuttingInfo putting = new PuttingInfo();
        putting.setMeasuredAt(measuredAt);
        putting.setTimeZone("UTC");
        ProfileByPuttingInfo profile = new ProfileByPuttingInfo();
        profile.setName("Player");
        profile.setHeight(170);
        profile.setGolfSwingType(1);
        profile.setGolfAverageScore(90);
        profile.setGolfPlayerType(1);
        profile.setCountry("us");
        profile.setLanguage("en");
        profile.setSex(1);
        putting.setProfile(profile);
        PutterInfo putter = new PutterInfo();
        putter.setPutterName("Putter");
        putter.setHeadShape(headShape);
        putter.setShaftMountPosition(10);
        putter.setPutterLength(0.86f);
        putter.setGripLength(0.25f);
        putter.setLoftAngle(3f);
        putter.setLieAngle(70f);
        putting.setPutter(putter);
        PuttingEvaluationInfo evaluation = new PuttingEvaluationInfo();
        evaluation.setTargetRun(3f);
        evaluation.setGreenSpeed(greenSpeed);
        evaluation.setDispUnit(1);
        evaluation.setRating(rating);
        evaluation.setBookmarkFlag(bookmark);
        putting.setEvaluation(evaluation);
        putting.setPuttingResult(result);
        MTGolfDao dao = dao();
        // registerPuttingInfo returns the swing id, and each raw block is registered under that
        // id.
        int swingId = dao.registerPuttingInfo(userId, putting);
        // Types 1, 2 and 3 select the address, low swing and impact blocks, and the same value is
        // set as both the swing data type and the data type.
        for (int type = 1; type <= 3; type++) {
            MeasurementInfo measurement = new MeasurementInfo();
            measurement.setSwingDataType(type);
            MeasurementDataInfo dataInfo = new MeasurementDataInfo();
            dataInfo.setDataType(type);
            measurement.setMeasurementData(dataInfo);
            measurement.setMeasurementCondition(new MeasurementConditionInfo());
            SensorInfo sensor = new SensorInfo();
            sensor.setModelName("MT500");
            measurement.setSensor(sensor);
            dao.registerPuttingRawData(swingId, measurement,
                    type == 1 ? data.getAddressData() : type == 2 ? data.getLowSwingData() : data.getImpactData());
        }
        return swingId;
    }

    static List<Integer> swingIds(JSONObject list) throws Exception {
        List<Integer> ids = new ArrayList<>();
        // getJSONObject and getJSONArray throw JSONException when puttLibraryViewList or
        // puttListItem is missing. Ids are returned in the list's order.
        org.json.JSONArray items = list.getJSONObject("puttLibraryViewList").getJSONArray("puttListItem");
        for (int i = 0; i < items.length(); i++) {
            ids.add(items.getJSONObject(i).getInt("swingId"));
        }
        return ids;
    }
}
