package com.epson.mtputter.dao.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * POST request; the body comes from setSendData() and is written by sendData() after open(). The
 * callers set the Content-Type.
 */
public class HttpConnectionPostLogic extends HttpConnectionLogic {

    public HttpConnectionPostLogic(final String url) {
        super(url);
    }

    /**
     * super.open() runs first, and the request is then set up on the connection it leaves. All of
     * this must happen before the connection is made or written to.
     */
    @Override
    public void open() throws IOException {
        super.open();
        final HttpURLConnection conn = getHttpURLConnection();
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        // Output must be enabled before getOutputStream() is called in sendData().
        conn.setDoOutput(true);
        conn.setDoInput(true);
    }

}
