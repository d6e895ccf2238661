/*
 * Decides whether a URI is one of the app's deep links by its scheme. For the login host, it
 * passes the code, state and error query values to the CordovaCallbackManager singleton, and
 * ignores other hosts with that scheme.
 */
package com.epson.mtputter.cordovaplugin;

import android.net.Uri;

public class DeepLinkRouter {
    private static final String DEEP_LINK_SCHEME = "epsonmtracerputter";
    private static final String DEEP_LINK_REQUEST_HOST_AUTH = "login";

    private static final String DEEP_LINK_QUERY_PARAM_CODE = "code";
    private static final String DEEP_LINK_QUERY_PARAM_STATE = "state";
    private static final String DEEP_LINK_QUERY_PARAM_ERROR = "error";

    public static void deepLinkRouting(Uri uri) {
        if (isDeepLinkUri(uri)) {
            String host = uri.getHost();
            if (host != null && host.equals(DEEP_LINK_REQUEST_HOST_AUTH)) {
                notifyDeepLinkLogin(uri);
            }
        }
    }

    public static boolean isDeepLinkUrlString(String urlString) {
        Uri uri = Uri.parse(urlString);
        return isDeepLinkUri(uri);
    }

    private static boolean isDeepLinkUri(Uri uri) {
        boolean isDeepLink = false;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A null URI or one with no scheme counts as not a deep link.
            if (scheme != null && scheme.equals(DEEP_LINK_SCHEME)) {
                isDeepLink = true;
            }
        }
        return isDeepLink;
    }

    private static void notifyDeepLinkLogin(Uri uri) {
        // Any of the three parameters absent from the query is passed as null.
        CordovaCallbackManager.getInstance()
                .notifyDeepLinkLogin(uri.getQueryParameter(DEEP_LINK_QUERY_PARAM_CODE),
                        uri.getQueryParameter(DEEP_LINK_QUERY_PARAM_STATE),
                        uri.getQueryParameter(DEEP_LINK_QUERY_PARAM_ERROR));
    }
}
