/*
 * Hosts the Cordova web app and links it with the native analysis screens. onCreate registers the
 * activity in the CordovaCallbackManager singleton, which initApplication later uses to get a
 * context for the database DAO. initApplication copies the web server settings from the JSON into
 * the static WebServerInfo and saves them through the DAO. drawAnalysis clears the hybrid flag in
 * ApplicationData and launches the analysis screen by intent action. When that screen returns,
 * onNewIntent sets the flag again and reports where to go through the manager. mRequestCode is the
 * state shared across these steps: onNewIntent stores it, drawAnalysis sends it back out, and
 * LOGIN or PLAYERREGIST resets it to -1.
 */
package com.epson.mtputter.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.epson.mtputter.cordovaplugin.CordovaCallbackManager;
import com.epson.mtputter.dao.MTGolfDao;
import com.epson.mtputter.dto.ApplicationData;
import com.epson.mtputter.dto.ServerSettingsInfo;
import com.epson.mtputter.exception.DBAccessException;
import com.epson.mtputter.exception.DBAccessFatalException;
import com.epson.mtputter.server.WebServerInfo;
import com.epson.mtputter.util.LogUtil;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity class of M-Tracer Application
 */
public class MTPutterMainActivity extends MTPutterBaseCordovaActivity {

    /** Distination Information Order Login Screen */
    public static final int DIST_LOGIN = 1;

    /** Distination Information Order Menu Screen */
    public static final int DIST_MENU = 2;

    /** Distination Information Order Patting Info Screen */
    public static final int DIST_PATINFO = 3;

    /** Distination Information Order Library Screen */
    public static final int DIST_LIBRARY = 4;

    /** Distination Information Order Putter Additional Information Screen */
    public static final int DIST_PUTTERADD = 5;

    /** Key Information  SwingID Key at Library Screen */
    public static final String EXTRA_SWING_ID = "com.epson.mtputter.extra.swingid";

    /** Key Information  Cancel Key at Library Screen */
    public static final String EXTRA_CANCEL_LIBRARY = "com.epson.mtputter.extra.cancelLibrary";

    /** Key Information in request code when screen conversion */
    public static final String EXTRA_REQUEST_CODE = "com.epson.mtputter.extra.request_code";

    /** Log Information Class Name */
    private static final String TAG = "MTPutterMainActivity";

    /** Screen Information to transit */
    private int mRequestCode = -1;

    /* Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base Cordova activity setup runs before the device check and before registration
        // with the manager.
        super.onCreate(savedInstanceState);

        // Support for NEXUS9
        if ("Nexus 9".equals(Build.MODEL)) {
            // The Configuration object from the resources is edited in place. Only an exact,
            // case-sensitive match on the model string "Nexus 9" reaches this branch.
            Configuration config = getResources().getConfiguration();

            // treat as 7 inch smaller screen
            config.smallestScreenWidthDp = 600;

            // perform configuration change for this config
            getBaseContext().createConfigurationContext(config);
        }

        // Registering this activity in the singleton lets initApplication reach it later through
        // manager.getActivity(), so onCreate must run before initApplication.
        CordovaCallbackManager manager = CordovaCallbackManager.getInstance();
        manager.setActivity(this);
    }

    /**
     * Process to init application
     *
     * @param data application settings
     */
    public boolean initApplication(JSONObject data) throws DBAccessException, DBAccessFatalException {

        LogUtil.d(TAG, "initApplication()");

        CordovaCallbackManager manager = CordovaCallbackManager.getInstance();

        MTGolfDao dao = null;
        try {
            // The DAO gets the application context, not the activity itself, taken from the
            // activity stored in the manager.
            Context context = manager.getActivity().getApplicationContext();
            dao = new MTGolfDao(context);
            // initializeDB runs before setDao, so the manager only receives a DAO whose database
            // was initialized. If either call throws, the error is logged, setDao is skipped, and
            // JSON parsing still goes on.
            dao.initializeDB();
            manager.setDao(dao);

        } catch (DBAccessException dbex) {
            // Database errors are logged under the tag "M-Tracer" instead of TAG and are not
            // rethrown.
            LogUtil.e("M-Tracer", dbex.getLocalizedMessage());
        } catch (DBAccessFatalException dbfex) {
            LogUtil.e("M-Tracer", dbfex.getLocalizedMessage());
        }


        // Every key below is required. The first missing key returns false at once, and setters
        // that already ran keep their values in WebServerInfo. For example, if socketTimeout and
        // connectionTimeout are present but clientId is missing, both timeouts are stored, the
        // method returns false, and nothing is saved to the database. If "webServer" is absent,
        // this whole block is skipped.
        try {
            if (data.has("webServer")) {
                JSONObject webServer = data.getJSONObject("webServer");
                if (webServer.has("socketTimeout")) {
                    // getInt throws JSONException for a value it cannot read as an int. That
                    // exception is handled by the catch at the end of this block, not by returning
                    // false.
                    WebServerInfo.setSocketTimeout(webServer.getInt("socketTimeout"));
                } else {
                    return false;
                }
                if (webServer.has("connectionTimeout")) {
                    WebServerInfo.setConnectTimeout(webServer.getInt("connectionTimeout"));
                } else {
                    return false;
                }
                if (webServer.has("clientId")) {
                    WebServerInfo.setClientId(webServer.getString("clientId"));
                } else {
                    return false;
                }
                if (webServer.has("clientSecret")) {
                    WebServerInfo.setClientSecret(webServer.getString("clientSecret"));
                } else {
                    return false;
                }
                // Each endpoint object must hold host, protcol, port and path, and all four are
                // read as strings, port included. This one fills the UA token settings.
                if (webServer.has("uaAuthEndpoint")) {
                    JSONObject target = webServer.getJSONObject("uaAuthEndpoint");
                    if (target.has("host")) {
                        WebServerInfo.setUATokenHost(target.getString("host"));
                    } else {
                        return false;
                    }
                    if (target.has("protcol")) {
                        WebServerInfo.setUATokenProtcol(target.getString("protcol"));
                    } else {
                        return false;
                    }
                    if (target.has("port")) {
                        WebServerInfo.setUATokenPort(target.getString("port"));
                    } else {
                        return false;
                    }
                    if (target.has("path")) {
                        WebServerInfo.setUATokenPath(target.getString("path"));
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                // Same four-key rule, stored through the UAScreen setters.
                if (webServer.has("uaScreenEndpoint")) {
                    JSONObject target = webServer.getJSONObject("uaScreenEndpoint");
                    if (target.has("host")) {
                        WebServerInfo.setUAScreenHost(target.getString("host"));
                    } else {
                        return false;
                    }
                    if (target.has("protcol")) {
                        WebServerInfo.setUAScreenProtcol(target.getString("protcol"));
                    } else {
                        return false;
                    }
                    if (target.has("port")) {
                        WebServerInfo.setUAScreenPort(target.getString("port"));
                    } else {
                        return false;
                    }
                    if (target.has("path")) {
                        WebServerInfo.setUAScreenPath(target.getString("path"));
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                // Same four-key rule, stored through the UARest setters used by getUAApiUrl below.
                if (webServer.has("uaApiEndpoint")) {
                    JSONObject target = webServer.getJSONObject("uaApiEndpoint");
                    if (target.has("host")) {
                        WebServerInfo.setUARestHost(target.getString("host"));
                    } else {
                        return false;
                    }
                    if (target.has("protcol")) {
                        WebServerInfo.setUARestProtcol(target.getString("protcol"));
                    } else {
                        return false;
                    }
                    if (target.has("port")) {
                        WebServerInfo.setUARestPort(target.getString("port"));
                    } else {
                        return false;
                    }
                    if (target.has("path")) {
                        WebServerInfo.setUARestPath(target.getString("path"));
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }

                // Same four-key rule, stored through the Sports setters used by getSportsRestUrl
                // below.
                if (webServer.has("sportsApiEndpoint")) {
                    JSONObject target = webServer.getJSONObject("sportsApiEndpoint");
                    if (target.has("host")) {
                        WebServerInfo.setSportsRestHost(target.getString("host"));
                    } else {
                        return false;
                    }
                    if (target.has("protcol")) {
                        WebServerInfo.setSportsProtcol(target.getString("protcol"));
                    } else {
                        return false;
                    }
                    if (target.has("port")) {
                        WebServerInfo.setSportsRestPort(target.getString("port"));
                    } else {
                        return false;
                    }
                    if (target.has("path")) {
                        WebServerInfo.setSportsRestPath(target.getString("path"));
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                // Same four-key rule, stored through the Service setters used by
                // getMTracerServiceURL below.
                if (webServer.has("esmServiceEndpoint")) {
                    JSONObject target = webServer.getJSONObject("esmServiceEndpoint");
                    if (target.has("host")) {
                        WebServerInfo.setServiceHost(target.getString("host"));
                    } else {
                        return false;
                    }
                    if (target.has("protcol")) {
                        WebServerInfo.setServiceProtcol(target.getString("protcol"));
                    } else {
                        return false;
                    }
                    if (target.has("port")) {
                        WebServerInfo.setServicePort(target.getString("port"));
                    } else {
                        return false;
                    }
                    if (target.has("path")) {
                        WebServerInfo.setServicePath(target.getString("path"));
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            // The exception is only logged at debug level. Control falls through to saving the
            // settings and returning true, with whatever fields were set before the bad value.
            LogUtil.d(TAG, "JSONException in initApplication()");
        }

        // Builds the record to persist by reading back the values now held in WebServerInfo
        // through its getters, so it reflects this call's setters plus any earlier values.
        ServerSettingsInfo serverSettings = new ServerSettingsInfo();
        serverSettings.setAuthDeploymentUrl(WebServerInfo.getUATokenUrl());
        serverSettings.setAuthApiDeploymentUrl(WebServerInfo.getUAApiUrl());
        serverSettings.setClientId(WebServerInfo.getClientId());
        serverSettings.setClientSecret(WebServerInfo.getClientSecret());
        serverSettings.setConnectionTimeout(WebServerInfo.getConnectTimeout());
        serverSettings.setDeploymentUrl(WebServerInfo.getSportsRestUrl());
        serverSettings.setServiceDeploymentUrl(WebServerInfo.getMTracerServiceURL());
        serverSettings.setSocketTimeout(WebServerInfo.getSocketTimeout());
        // Settings data
        dao.setServerSettings(serverSettings);

        // Reached only when all keys were present, when "webServer" was absent, or after a
        // JSONException.
        return true;
    }

    /**
     * Process to draw analysis
     *
     * @param cordova execute cordova
     * @param screen target screen name
     * @param isCancelLibrary cancel library swingInfo
     * @param swingId swingId
     */
    public void drawAnalysis(CordovaPlugin cordova, String screen, boolean isCancelLibrary,
            int swingId) {
        LogUtil.d(TAG, "drawAnalysis()");

        ApplicationData applicationData = ApplicationData.getInstance();
        // Clears the hybrid flag before leaving for the native screen. onNewIntent only handles a
        // returning intent while this flag is false.
        applicationData.setHybridFlag(false);

        // An implicit intent chosen by action. REORDER_TO_FRONT brings an existing instance of the
        // target forward in the task instead of stacking a new one.
        Intent i = new Intent();
        i.setAction("com.epson.mtputter.intent.action.ANALYSIS_MAIN");
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // LOGIN and PLAYERREGIST reset the request code to -1, so a code kept from an earlier
        // onNewIntent is not forwarded for them.
        if (screen.equals("LOGIN") || screen.equals("PLAYERREGIST")) {
            mRequestCode = -1;
        }
        // For every screen except LOGIN, isCancelLibrary is forced to false after the library
        // extras are added, so the needs_verified_email extra carries the caller's value only for
        // LOGIN. Example: screen "LIBRARY" with isCancelLibrary true gives EXTRA_CANCEL_LIBRARY
        // true and needs_verified_email false.
        if (!screen.equals("LOGIN")) {
            // A non-cancelled library visit sends the swing id and cancel=false. A cancelled one
            // sends only cancel=true and no swing id.
            if (screen.equals("LIBRARY")) {
                if (!isCancelLibrary) {
                    i.putExtra(EXTRA_SWING_ID, swingId);
                    i.putExtra(EXTRA_CANCEL_LIBRARY, false);
                } else {
                    i.putExtra(EXTRA_CANCEL_LIBRARY, true);
                }
            } else if (screen.equals("PLAYERREGIST")) {
                LogUtil.d(TAG, "PLAYERREGIST");
            }
            isCancelLibrary = false;
        }
        // The value is -1 or the code stored by the last onNewIntent.
        i.putExtra(EXTRA_REQUEST_CODE, mRequestCode);
        i.putExtra("com.epson.mtputter.extra.needs_verified_email", isCancelLibrary);
        // Started through the plugin's CordovaInterface with request code 0, so Cordova routes the
        // result back to that plugin.
        cordova.cordova.startActivityForResult(cordova, i, 0);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, "onNewIntent()");
        super.onNewIntent(intent);
        ApplicationData applicationData = ApplicationData.getInstance();

        // Only the first returning intent after drawAnalysis is handled here. It sets the flag to
        // true and switches back to the hybrid view through setHybridActivity.
        if (!applicationData.getHybridFlag()) {
            applicationData.setHybridFlag(true);
            setHybridActivity();

            CordovaCallbackManager manager = CordovaCallbackManager.getInstance();

            // The action picks a DIST_ constant to report. The swing id defaults to -1 when the
            // extra is missing, and MENU, ADD_PUTTER and LOGIN always report -1.
            String action = intent.getAction();
            if (action.equals("com.epson.mtputter.intent.action.LIBRARY")) {
                int swingId = intent.getIntExtra(EXTRA_SWING_ID, -1);
                manager.notifyViewResult(DIST_LIBRARY, swingId);
            } else if (action.equals("com.epson.mtputter.intent.action.PATTING_INFO")) {
                int swingId = intent.getIntExtra(EXTRA_SWING_ID, -1);
                manager.notifyViewResult(DIST_PATINFO, swingId);
            } else if (action.equals("com.epson.mtputter.intent.action.MENU")) {
                manager.notifyViewResult(DIST_MENU, -1);
            } else if (action.equals("com.epson.mtputter.intent.action.ADD_PUTTER")) {
                manager.notifyViewResult(DIST_PUTTERADD, -1);
            } else if (action.equals("com.epson.mtputter.intent.action.LOGIN")) {
                manager.notifyViewResult(DIST_LOGIN, -1);
            } else if (action.equals("com.epson.mtputter.intent.action.APP_FINISH")) {
                // APP_FINISH ends this activity with RESULT_CANCELED. The return skips the
                // request-code update below.
                this.setResult(Activity.RESULT_CANCELED);
                finish();
                return;
            } else {
                // An unrecognized action sets the flag back to false, so a later intent can still
                // be handled.
                applicationData.setHybridFlag(false);
            }
        }
        // Runs even when the flag was already true. It stores the code that the next drawAnalysis
        // call will send.
        mRequestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, -1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtil.d(TAG, "onActivityResult()");
        // Delegates to the Cordova base activity, which passes results on to the plugin that
        // started the activity.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @TargetApi(16)
    private void execFinishAffinity(){
        LogUtil.d(TAG, "called finishAffinity()");
        CordovaCallbackManager manager = CordovaCallbackManager.getInstance();
        manager.getActivity().finishAffinity();
    }

    private void execFinishAffinity(Activity activity){
        LogUtil.d(TAG, "called finishAffinity(this)");
        // The ActivityCompat variant acts on the activity passed in. Below API 16 the support
        // library calls finish() on it instead.
        ActivityCompat.finishAffinity(activity);
    }
}
