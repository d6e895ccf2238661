/*
 * Sets up an HTTP PUT that writes the body given to setSendData and then reads the response. It
 * sets no content type header of its own.
 */
package com.epson.mtputter.dao.http;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpConnectionPutLogic extends HttpConnectionLogic {

    public HttpConnectionPutLogic(final String url) {
        super(url);
    }

    @Override
    public void open() throws IOException {
        super.open();
        final HttpURLConnection conn = getHttpURLConnection();
        conn.setRequestMethod("PUT");
        conn.setUseCaches(false);
        conn.setDoOutput(true);
        conn.setDoInput(true);
    }

}
