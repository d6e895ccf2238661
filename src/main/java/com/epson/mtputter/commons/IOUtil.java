/*
 * Three overloads close an InputStream, OutputStream or Reader from a finally block, skipping null
 * and logging instead of throwing an IOException, so a failed close does not replace the result or
 * exception of the surrounding code.
 */
package com.epson.mtputter.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;

import com.epson.mtputter.util.LogUtil;

/**
 * 入出力ユーティリティ.
 */
public class IOUtil {

    /**
     * ストリームクローズ
     *
     * @param inputStream 入力ストリーム
     */
    public static void finallyClose(InputStream inputStream) {
        // A null argument, as when opening the stream failed, is a no-op.
        if (null != inputStream) {
            // Only IOException is caught; unchecked exceptions from close still propagate.
            try {
                inputStream.close();
            } catch (IOException ioe) {
                // The failure is logged under the shared tag and swallowed, so callers cannot
                // learn that the close failed.
                LogUtil.e(AnalysisCommonParameter.LOG_TAG, "Close failed.", ioe);
            }
        }
    }

    /**
     * ストリームクローズ
     *
     * @param outputStream 出力ストリーム
     */
    public static void finallyClose(OutputStream outputStream) {
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (IOException ioe) {
                LogUtil.e(AnalysisCommonParameter.LOG_TAG, "Close failed.", ioe);
            }
        }
    }

    /**
     * ストリームクローズ
     *
     * @param reader リーダー
     */
    public static void finallyClose(Reader reader) {
        if (null != reader) {
            try {
                reader.close();
            } catch (IOException ioe) {
                LogUtil.e(AnalysisCommonParameter.LOG_TAG, "Close failed.", ioe);
            }
        }
    }
}
