/*
 * Holds two float arrays, vertex data and normal data, for a GL buffer. The setters store the
 * passed arrays themselves and the getters return them, so edits by either side are shared.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

public class GLBufferData implements Serializable {
    private static final long serialVersionUID = 1L;
    private float[] mVertsData;
    private float[] mNormalsData;

    public float[] getVertsData() {
        return mVertsData;
    }
    public void setVertsData(float[] vertsData) {
        mVertsData = vertsData;
    }

    public float[] getNormalsData() {
        return mNormalsData;
    }
    public void setNormalsData(float[] normalsData) {
        mNormalsData = normalsData;
    }
}
