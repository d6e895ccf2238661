/*
 * Draws the whole putter in an orthographic view whose scale is held in mZoom; the constructor
 * sets type 2. Pinches multiply the zoom and clamp it to the range 23.52 to 117.6. zoom() sets the
 * zoom as a multiple of the minimum. Both report the resulting factor, relative to the minimum, to
 * the listener.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.Matrix;

import com.epson.mtputter.util.GLKUtil;

import javax.microedition.khronos.opengles.GL10;

public class AnalysisHitpointRenderer extends MTGolfPutterBaseRenderer {
	private static final float ZOOM_MIN = 23.52f;
	private static final float ZOOM_MAX = 117.6f;

	private float mZoom;
	private OnZoomChangedListener mZoomListener;

	public AnalysisHitpointRenderer(Context context) {
		super(context);
		setType(2);

		mZoom = ZOOM_MIN;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		// 投影
		float aspect = getWidth() / getHeight();
		float[] projectionMatrix = GLKUtil.matrix4Identity();
		// Vertical bounds of ±1/aspect keep x in -1 to 1 while keeping units the same size on both
		// axes.
		Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f , -1.0f / aspect , 1.0f / aspect, -1.0f, 1.0f);

		setupProjectionMatrix(projectionMatrix);

		float[] modelMatrix = GLKUtil.matrix4Identity();
		Matrix.scaleM(modelMatrix, 0, mZoom, mZoom, mZoom);

		setupViewMatrix(modelMatrix);

		//	描画
		drawPutter(GLKUtil.matrix4Identity(), 1.0f);
	}

	@Override
	public void handlePinch(float scale) {
		// Example: 23.52 * 3 = 70.56, reported as 3. A further pinch of 2 gives 141.12, which is
		// clamped to 117.6 and reported as 5.
		mZoom = Math.min(Math.max(mZoom * scale, ZOOM_MIN), ZOOM_MAX);
		if (mZoomListener != null) {
			mZoomListener.onZoomChanged(mZoom / ZOOM_MIN);
		}
	}

	public void zoom(float zoom) {
		// zoom() does not clamp, so zoom(0.5) sets 11.76, below ZOOM_MIN; the view's start
		// animation relies on this.
		mZoom = ZOOM_MIN * zoom;
		if (mZoomListener != null) {
			mZoomListener.onZoomChanged(zoom);
		}
	}

	public void setOnZoomChangedListener(OnZoomChangedListener listener) {
		mZoomListener = listener;
	}

	public interface OnZoomChangedListener {
		void onZoomChanged(float scale);
	}
}
