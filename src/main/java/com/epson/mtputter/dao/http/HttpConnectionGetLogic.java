/*
 * Opens the connection through the parent class, then sets it up as an uncached GET that reads a
 * response and sends no request body.
 */
package com.epson.mtputter.dao.http;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * GET request; there is no body, so sendData() writes nothing.
 */
public class HttpConnectionGetLogic extends HttpConnectionLogic {

    public HttpConnectionGetLogic(final String url) {
        super(url);
    }

    @Override
    public void open() throws IOException {
        super.open();
        final HttpURLConnection conn = getHttpURLConnection();
        conn.setRequestMethod("GET");
        conn.setUseCaches(false);
        conn.setDoOutput(false);
        conn.setDoInput(true);
    }

}
