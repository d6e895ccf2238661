/*
 * Holds, in static fields shared by the whole process, the protocol, host, port and path parts of
 * five remote endpoints plus connection settings, and builds full URLs from those parts. Setters
 * store each part as given; each URL getter joins its group as protocol, "://", host, an optional
 * ":" and port, then path. The key-word constants are plain strings with no link in this class to
 * the fields. Nothing is set here, so callers must store every part of a group before calling its
 * URL getter.
 */
package com.epson.mtputter.server;

public final class WebServerInfo {
    // Key Words
    public static final String WEB_SERVER = "webServer";
    public static final String PORT = "port";
    public static final String HOST = "host";
    public static final String PATH = "path";
    public static final String SERVICE = "service";
    public static final String PROTCOL = "protcol";
    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_SECRET = "clientSecret";
    public static final String CONNECTION_TIME_OUT = "connectionTimeout";
    public static final String SOCKET_TIME_OUT = "socketTimeout";
    public static final String UA_AUTH_ENDPOINT = "uaAuthEndpoint";
    public static final String UA_API_ENDPOINT = "uaApiEndpoint";
    public static final String UA_SCREEN_ENDPOINT = "uaScreenEndpoint";
    public static final String SPORTS_API_ENDPOINT = "sportsApiEndpoint";
    public static final String MTRACER_SERVER = "esmServiceEndpoint";
    /**
     * These four hold the same text as HOST, PORT, PATH and PROTCOL above, so either name gives
     * the same key string.
     */
    public static final String SERVICE_HOST = "host";
    public static final String SERVICE_PORT = "port";
    public static final String SERVICE_PATH = "path";
    public static final String SERVICE_PROTCOL = "protcol";
    
    /**
     * Ports are kept as strings; an empty port string tells the URL getters to leave the port out.
     */
    private static String mUATokenProtcol;
    private static String mUATokenHost;
    private static String mUATokenPort;
    private static String mUATokenPath;
    private static String mUARestProtcol;
    private static String mUARestHost;
    private static String mUARestPort;
    private static String mUARestPath;
    private static String mUAScreenProtcol;
    private static String mUAScreenHost;
    private static String mUAScreenPort;
    private static String mUAScreenPath;
    private static String mSportsRestProtcol;
    private static String mSportsRestHost;
    private static String mSportsRestPort;
    private static String mSportsRestPath;
    private static String mServiceHost;
    private static String mServicePort;
    private static String mServicePath;
    private static String mServiceProtcol;
    /**
     * Both timeouts start at 0 until a setter runs; this class only stores them for callers and
     * never reads them itself.
     */
    private static int mConnectTimeout = 0;
    private static int mSocketTimeout = 0;
    private static String mClientId;
    private static String mClientSecret;
    
    
    /**
     * All members are static, so the class is never instantiated.
     */
    private WebServerInfo() {
        ;
    }
    
    public static int getConnectTimeout() {
        return mConnectTimeout;
    }

    public static void setConnectTimeout(int connectTimeout) {
        WebServerInfo.mConnectTimeout = connectTimeout;
    }

    public static int getSocketTimeout() {
        return mSocketTimeout;
    }

    public static void setSocketTimeout(int socketTimeout) {
        WebServerInfo.mSocketTimeout = socketTimeout;
    }

    /**
     * The client id and secret are stored and returned exactly as given, with no checks.
     */
    public static String getClientId() {
        return mClientId;
    }

    public static void setClientId(String clientId) {
        WebServerInfo.mClientId = clientId;
    }

    public static String getClientSecret() {
        return mClientSecret;
    }

    public static void setClientSecret(String clientSecret) {
        WebServerInfo.mClientSecret = clientSecret;
    }
    
    public static String getUATokenUrl() {
        String url = mUATokenProtcol + "://" + mUATokenHost;
        // The port must be non-null, because length() is called on it. No separator is added
        // before the path, so the path must carry its own leading "/".
        if (mUATokenPort.length() > 0) {
            url += ":" +  mUATokenPort;
        }
        url += mUATokenPath;
        return url;
    }
    
    public static String getUATokenHost() {
        return mUATokenHost;
    }

    public static void setUATokenHost(String uATokenHost) {
        mUATokenHost = uATokenHost;
    }

    public static String getUATokenProtcol() {
        return mUATokenProtcol;
    }

    public static void setUATokenProtcol(String uATokenProtcol) {
        WebServerInfo.mUATokenProtcol = uATokenProtcol;
    }

    public static String getUATokenPort() {
        return mUATokenPort;
    }

    public static void setUATokenPort(String uATokenPort) {
        WebServerInfo.mUATokenPort = uATokenPort;
    }

    public static String getUATokenPath() {
        return mUATokenPath;
    }

    public static void setUATokenPath(String uATokenPath) {
        WebServerInfo.mUATokenPath = uATokenPath;
    }

    /**
     * Same assembly as getUATokenUrl, using the four rest parts and the same rule that an empty
     * port is skipped.
     */
    public static String getUAApiUrl() {
        String url = mUARestProtcol + "://" + mUARestHost;
        if (mUARestPort.length() > 0) {
            url += ":" +  mUARestPort;
        }
        url += mUARestPath;
        return url;
    }
    
    public static String getUARestHost() {
        return mUARestHost;
    }

    public static void setUARestHost(String uARestHost) {
        WebServerInfo.mUARestHost = uARestHost;
    }

    public static String getUARestProtcol() {
        return mUARestProtcol;
    }

    public static void setUARestProtcol(String uARestProtcol) {
        WebServerInfo.mUARestProtcol = uARestProtcol;
    }

    public static String getUARestPort() {
        return mUARestPort;
    }

    public static void setUARestPort(String uARestPort) {
        WebServerInfo.mUARestPort = uARestPort;
    }

    public static String getUARestPath() {
        return mUARestPath;
    }

    public static void setUARestPath(String uARestPath) {
        WebServerInfo.mUARestPath = uARestPath;
    }

    /**
     * Same assembly as getUATokenUrl, using the four screen parts.
     */
    public static String getUAScreenUrl() {
        String url = mUAScreenProtcol + "://" + mUAScreenHost;
        if (mUAScreenPort.length() > 0) {
            url += ":" +  mUAScreenPort;
        }
        url += mUAScreenPath;
        return url;
    }
    
    public static String getUAScreenHost() {
        return mUAScreenHost;
    }

    public static void setUAScreenHost(String uAScreenHost) {
        WebServerInfo.mUAScreenHost = uAScreenHost;
    }

    public static String getUAScreenProtcol() {
        return mUAScreenProtcol;
    }

    public static void setUAScreenProtcol(String uAScreenProtcol) {
        WebServerInfo.mUAScreenProtcol = uAScreenProtcol;
    }

    public static String getUAScreenPort() {
        return mUAScreenPort;
    }

    public static void setUAScreenPort(String uAScreenPort) {
        WebServerInfo.mUAScreenPort = uAScreenPort;
    }

    public static String getUAScreenPath() {
        return mUAScreenPath;
    }

    public static void setUAScreenPath(String uAScreenPath) {
        WebServerInfo.mUAScreenPath = uAScreenPath;
    }

    /**
     * Same assembly as getUATokenUrl, using the four sports parts; the protocol comes from
     * setSportsProtcol.
     */
    public static String getSportsRestUrl() {
        String url = mSportsRestProtcol + "://" + mSportsRestHost;
        if (mSportsRestPort.length() > 0) {
            url += ":" +  mSportsRestPort;
        }
        url += mSportsRestPath;
        return url;
    }
    
    public static String getSportsRestHost() {
        return mSportsRestHost;
    }

    public static void setSportsRestHost(String sportsHost) {
        WebServerInfo.mSportsRestHost = sportsHost;
    }
    
    public static String getSportsRestProtcol() {
        return mSportsRestProtcol;
    }

    /**
     * Writes mSportsRestProtcol, the field read by getSportsRestProtcol and getSportsRestUrl, even
     * though this setter's name lacks "Rest".
     */
    public static void setSportsProtcol(String sportsProtcol) {
        WebServerInfo.mSportsRestProtcol = sportsProtcol;
    }

    public static String getSportsRestPort() {
        return mSportsRestPort;
    }

    public static void setSportsRestPort(String sportsPort) {
        WebServerInfo.mSportsRestPort = sportsPort;
    }

    public static String getSportsRestPath() {
        return mSportsRestPath;
    }

    public static void setSportsRestPath(String sportsPath) {
        WebServerInfo.mSportsRestPath = sportsPath;
    }

    /**
     * Same assembly as getUATokenUrl, using the service parts that getServiceHost, getServicePort,
     * getServicePath and getServiceProtcol return.
     */
    public static String getMTracerServiceURL() {
        String url = mServiceProtcol + "://" + mServiceHost;
        if (mServicePort.length() > 0) {
            url += ":" +  mServicePort;
        }
        url += mServicePath;
        return url;
    }

    public static String getServiceHost() {
        return mServiceHost;
    }

    public static void setServiceHost(String serviceHost) {
        WebServerInfo.mServiceHost = serviceHost;
    }

    public static String getServiceProtcol() {
        return mServiceProtcol;
    }

    public static void setServiceProtcol(String serviceProtcol) {
        WebServerInfo.mServiceProtcol = serviceProtcol;
    }

    public static String getServicePort() {
        return mServicePort;
    }

    public static void setServicePort(String servicePort) {
        WebServerInfo.mServicePort = servicePort;
    }

    public static String getServicePath() {
        return mServicePath;
    }

    public static void setServicePath(String servicePath) {
        WebServerInfo.mServicePath = servicePath;
    }
   
}
