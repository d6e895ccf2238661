package com.epson.mtputter.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.epson.mtputter.cordovaplugin.DeepLinkRouter;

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
        // The router checks the scheme and the login host, and passes code, state and error on
        // to CordovaCallbackManager; any of the three is null when absent from the URI.
        DeepLinkRouter.deepLinkRouting(retUri);
        // Called on every path, so this activity never shows a screen.
        finish();
    }
}
