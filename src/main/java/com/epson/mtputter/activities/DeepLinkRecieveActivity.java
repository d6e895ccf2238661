package com.epson.mtputter.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.epson.mtputter.cordovaplugin.CordovaCallbackManager;

/**
 * ディープリンクで起動されるActivity.
 * ※このActivityでログイン処理を行うにはスキーム名 + "://login"とする
 * 
 * [起動時の動き]
 * ・URLに付与されているクエリパラメータ "code", "state", "error" の値を
 *   CordovaCallbackManager に受け渡す
 *   ※この時点では受け渡されたキーが正しいかどうかの存在チェックは行なっていない点に注意
 * ・受け渡し後、Activityが終了される(画面も表示されない)
 */
public class DeepLinkRecieveActivity extends Activity {

    /**
     * Only intents with this exact scheme and the login host are forwarded; anything else just
     * closes the activity.
     */
    static final String DEEP_LINK_SCHEME = "epsonmtracerputter";
    static final String DEEP_LINK_REQUEST_HOST_LOGIN = "login";

    static final String DEEP_LINK_QUERY_PARAM_CODE = "code";
    static final String DEEP_LINK_QUERY_PARAM_STATE = "state";
    static final String DEEP_LINK_QUERY_PARAM_ERROR = "error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri retUri = intent.getData();
        if (null != retUri) {
            String startScheme = intent.getScheme();
            if (null != startScheme && startScheme.equals(DEEP_LINK_SCHEME)) {
                String host = retUri.getHost();
                if (null != host && host.equals(DEEP_LINK_REQUEST_HOST_LOGIN)) {
                    // Any of the three parameters is null when absent from the URI; they are
                    // passed on without checking.
                    CordovaCallbackManager.getInstance().notifyDeepLinkLogin(
                            retUri.getQueryParameter(DEEP_LINK_QUERY_PARAM_CODE), retUri.getQueryParameter(DEEP_LINK_QUERY_PARAM_STATE),
                            retUri.getQueryParameter(DEEP_LINK_QUERY_PARAM_ERROR));
                }
            }
        }
        // Called on every path, so this activity never shows a screen.
        finish();
    }
}
