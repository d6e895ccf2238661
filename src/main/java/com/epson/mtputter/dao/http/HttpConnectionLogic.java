/*
 * Wraps one HttpURLConnection request and is driven by subclasses, which override open to pick the
 * HTTP method. The call order is fixed: set timeouts, headers and body first, then open, then
 * sendData, then read the status, headers or body, and finally disconnect. The connection field
 * stays null until open runs, so every method that reads it needs open to have been called first.
 * The only exception is disconnect. On an error status, the response body is taken from the error
 * stream, so the status code alone tells success from failure.
 */
package com.epson.mtputter.dao.http;

import com.epson.mtputter.commons.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HttpConnectionLogic {

    /**
     * Used by the String overloads of setSendData and receiveStringData when the caller gives no
     * charset.
     */
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Headers are copied onto the connection only inside open, so headers added after open are not
     * sent. Adding the same name twice keeps only the last value.
     */
    private HashMap<String, String> mAdditionalHeader;

    private HttpURLConnection mHttpConn;

    private String mUrl;

    private byte[] mSendData;
    
    /**
     * Both timeouts are in milliseconds and are passed to the connection in open. Left at the
     * default 0, HttpURLConnection waits without limit.
     */
    private int mConnectTimeout;

    private int mSocketTimeout;

    /**
     * Package-private, so only classes in this package can subclass it.
     */
    HttpConnectionLogic(final String url) {
        mAdditionalHeader = new HashMap<String, String>();
        mUrl = url;
    }

    public void setConnectTimeout(final int timeout) {
        mConnectTimeout = timeout;
    }

    public void setSocketTimeout(final int timeout) {
        mSocketTimeout = timeout;
    }

    public void addHeader(final String name, final String value) {
        mAdditionalHeader.put(name, value);
    }

    public void setSendData(final String sendData) throws UnsupportedEncodingException {
        setSendData(sendData, DEFAULT_CHARSET);
    }

    public void setSendData(final String sendData, final String charset)
            throws UnsupportedEncodingException {
        // An unknown charset name throws UnsupportedEncodingException, and a null string throws
        // NullPointerException.
        mSendData = sendData.getBytes(charset);
    }

    public void setSendData(final byte[] sendData) {
        // The caller's array is stored as is, so changing it before sendData changes what is sent.
        mSendData = sendData;
    }

    /**
     * Only configures the request. HttpURLConnection connects later, when the output stream or the
     * response is first requested.
     */
    public void open() throws IOException {
        final URL url = new URL(mUrl);
        mHttpConn = (HttpURLConnection) url.openConnection();
        mHttpConn.setConnectTimeout(mConnectTimeout);
        mHttpConn.setReadTimeout(mSocketTimeout);
        mHttpConn.setRequestProperty("Connection", "close");
        // The added headers are applied after the Connection header, and setRequestProperty
        // replaces earlier values, so an added "Connection" header overrides "close".
        for (Map.Entry<String, String> entry : mAdditionalHeader.entrySet()) {
            mHttpConn.setRequestProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Opens the output stream only when a body was set. The body is cleared afterwards, so a
     * second call sends nothing.
     */
    public void sendData() throws IOException {
        if (mSendData != null) {
            DataOutputStream out = null;
            try {
                out = new DataOutputStream(mHttpConn.getOutputStream());
                out.write(mSendData);
                out.flush();
                out.close();
                // Nulling the stream after a normal close means the finally block is handed a
                // stream only when write or flush threw.
                out = null;
            } finally {
                IOUtil.finallyClose(out);
            }
        }
        mSendData = null;
    }

    /**
     * If the request has not been sent yet, reading the status sends it.
     */
    public int getHttpResponseCode() throws IOException {
        return mHttpConn.getResponseCode();
    }

    /**
     * Matches the header name with exact, case-sensitive equals, so "content-type" does not find
     * "Content-Type". If no header matches, it returns an empty array rather than null.
     */
    public String[] getResponseHeaderFields(final String key) {
        final Map<String, List<String>> temp = mHttpConn.getHeaderFields();
        for (Map.Entry<String, List<String>> entry : temp.entrySet()) {
            if (key.equals(entry.getKey())) {
                final List<String> valuesList = entry.getValue();
                return valuesList.toArray(new String[0]);
            }
        }
        return new String[0];
    }

    public byte[] receiveBinaryData() throws IOException {
        InputStream in = null;
        ByteArrayOutputStream bout = null;
        try {
            in = mHttpConn.getInputStream();
            final byte[] bytes = new byte[1024];
            bout = new ByteArrayOutputStream();
            int length;
            // Copies 1024 bytes at a time until read returns 0 or -1.
            while ((length = in.read(bytes)) > 0) {
                bout.write(bytes, 0, length);
            }
            return bout.toByteArray();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is occurred
            // when invalid url is specified or error message(HTTP error code)
            // returned from HTTP server.
            if (mHttpConn.getErrorStream() == null) {
                // With no error stream there is no body to return, so the original exception goes
                // to the caller.
                throw e;
            }
            // Returns the server's error body as if it were a normal response. Callers must check
            // getHttpResponseCode to tell the two apart.
            return receiveBinaryDataFromErrorStream();
        } catch (IOException e) {
            // Android reports every HTTP error status as FileNotFoundException; other
            // HttpURLConnection implementations throw a plain IOException for statuses other than
            // 404 and 410, with the error body still on the error stream.
            if (mHttpConn.getErrorStream() == null) {
                throw e;
            }
            return receiveBinaryDataFromErrorStream();
        } finally {
            // The stream is still null here when getInputStream itself threw.
            IOUtil.finallyClose(in);
            IOUtil.finallyClose(bout);
        }
    }

    public String receiveStringData() throws IOException {
        return receiveStringData(DEFAULT_CHARSET);
    }

    /**
     * Decodes the whole body, including an error body, with the given charset. An unknown charset
     * name throws UnsupportedEncodingException.
     */
    public String receiveStringData(final String charset) throws IOException {
        final byte[] bytes = receiveBinaryData();
        return new String(bytes, charset);
    }

    public void disconnect() {
        // Does nothing when open was never called.
        if (mHttpConn != null) mHttpConn.disconnect();
    }

    /**
     * Lets subclasses set the method and flags on the connection once super.open has created it.
     */
    HttpURLConnection getHttpURLConnection() {
        return mHttpConn;
    }

    /**
     * Called only after getErrorStream has been checked as non-null. It reads that stream to its
     * end the same way as the normal path.
     */
    private byte[] receiveBinaryDataFromErrorStream() throws IOException {
        InputStream err = null;
        ByteArrayOutputStream bout = null;
        try {
            err = mHttpConn.getErrorStream();
            final byte[] errorByte = new byte[1024];
            bout = new ByteArrayOutputStream();
            int length;
            while ((length = err.read(errorByte)) > 0) {
                bout.write(errorByte, 0, length);
            }
            return bout.toByteArray();
        } finally {
            IOUtil.finallyClose(err);
            IOUtil.finallyClose(bout);
        }
    }

}
