/*
 * Builds a multipart/form-data request body in memory. Each addSegment call fully buffers one
 * named part in the order of the calls, whether it comes from a string, a byte array or a stream.
 * createHttpBody then writes every part between boundary lines and adds the closing delimiter. The
 * boundary must match the one in the request's Content-Type header and must not appear inside any
 * part's data.
 */
package com.epson.mtputter.dao.http;

import com.epson.mtputter.commons.IOUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HttpMultipartBodyBuilder {
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Keeps the parts in the order they were added, and duplicate names are allowed.
     */
    private final ArrayList<Segment> mSegments = new ArrayList<Segment>();
    private final String mBoundary;
    /**
     * Encodes only the boundary lines and part headers. Part data from a string is encoded with
     * the charset passed to addSegment.
     */
    private final String mCharset;

    private class Segment {
        String name = null;
        String contentType = null;
        byte[] data = null;
    }

    public HttpMultipartBodyBuilder(String boundary, String charset) {
        mBoundary = boundary;
        mCharset = charset;
    }

    public void addSegment(
            String inputName, String inputContentType, String contentData, String charSetName)
            throws UnsupportedEncodingException {
        Segment segment = new Segment();
        segment.name = inputName;
        segment.contentType = inputContentType;
        // An unknown charSetName throws UnsupportedEncodingException before anything is added.
        segment.data = contentData.getBytes(charSetName);
        mSegments.add(segment);
    }

    public void addSegment(String inputName, String inputContentType, byte[] contentData) {
        Segment segment = new Segment();
        segment.name = inputName;
        segment.contentType = inputContentType;
        // The array is stored without copying, so later changes to it show up in the built body. A
        // null array makes createHttpBody fail.
        segment.data = contentData;
        mSegments.add(segment);
    }

    public void addSegment(String inputName, String inputContentType, InputStream contentStream)
            throws IOException {
        Segment segment = new Segment();
        segment.name = inputName;
        segment.contentType = inputContentType;
        ByteArrayOutputStream bout = null;
        try {
            final byte[] buffer = new byte[1024];
            bout = new ByteArrayOutputStream();
            int length;
            // The whole stream is read into memory, and the builder closes it in the finally block
            // even on failure, so callers must not reuse it.
            while ((length = contentStream.read(buffer)) > 0) {
                bout.write(buffer, 0, length);
            }
            segment.data = bout.toByteArray();
        } finally {
            IOUtil.finallyClose(contentStream);
            IOUtil.finallyClose(bout);
        }
        mSegments.add(segment);
    }

    public byte[] createHttpBody() throws IOException {
        ByteArrayOutputStream body = null;
        try {
            body = new ByteArrayOutputStream();

            for (Segment segment : mSegments) {
                // With boundary "b" and one part named "f" of type "text/plain" holding "x", the
                // body is "--b\r\nContent-Disposition: form-data; name=\"f\"\r\nContent-Type:
                // text/plain\r\n\r\nx\r\n--b--\r\n".
                body.write((TWO_HYPHENS + mBoundary + LINE_END).getBytes(mCharset));

                // The name and content type are inserted verbatim, so they must not contain quotes
                // or CR/LF.
                body.write((
                        "Content-Disposition: form-data; name=\"" +
                                segment.name + "\"" + LINE_END +
                                "Content-Type: " + segment.contentType + LINE_END + LINE_END)
                        .getBytes(mCharset));
                body.write(segment.data);

                body.write(LINE_END.getBytes(mCharset));
            }

            // With no parts added, the body is only the closing line "--" + boundary + "--\r\n".
            body.write((TWO_HYPHENS + mBoundary + TWO_HYPHENS + LINE_END).getBytes(mCharset));
            return body.toByteArray();
        } finally {
            IOUtil.finallyClose(body);
        }
    }

}
