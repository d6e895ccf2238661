/*
 * Sets up an HTTP DELETE that sends a JSON content type header but writes no request body, and
 * reads the response through the base class.
 */
package com.epson.mtputter.dao.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpConnectionDeleteLogic extends HttpConnectionLogic {

    public HttpConnectionDeleteLogic(final String url) {
        super(url);
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void open() throws IOException {
        super.open();
        final HttpURLConnection conn = getHttpURLConnection();
        conn.setRequestMethod("DELETE");
        conn.setUseCaches(false);
        // Output is turned off, so a body set with setSendData cannot be written on this request;
        // sendData would fail when it opens the output stream.
        conn.setDoOutput(false);
        conn.setDoInput(true);
    }

}
