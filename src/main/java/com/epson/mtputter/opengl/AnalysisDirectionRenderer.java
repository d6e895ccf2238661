/*
 * Draws the direction analysis seen from a camera 10 units up the y axis, looking at the origin,
 * in a mode chosen by getType(). Type 0 draws only the putter head, turned by the impact face
 * angle. Type 1 draws the stroke line and the head at the current frame index with up to four
 * fading after-images. Once animated putting is flagged, type 1 instead draws the full stroke and
 * a head turned by club path plus path face angle. The type-1 start and end indices come from
 * GLGolfUtil, scaled by the near-plane width of the current view matrix.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.Matrix;

import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.util.GLKUtil;

import javax.microedition.khronos.opengles.GL10;

public class AnalysisDirectionRenderer extends MTGolfPutterBaseRenderer {
	public static final float PUTTER_DEFAULT_ALPHA = 0.8f;
	public static final float PUTTER_ANIMATED_ALPHA = 0.3f;

	/**
	 * 残像のサンプリング間隔
	 */
	private static final int AFTER_IMAGE_SAMPLING_INTERVAL = 30;

	/**
	 * 残像の最大パターン数
	 */
	private static final int AFTER_IMAGE_MAX_N = 4;

	private static final float[] LOOKUP_EYE = { 0.0f, 10.0f, 0.0f };
	private static final float[] LOOKUP_CENTER = { 0.0f, 0.0f, 0.0f };
	private static final float[] LOOKUP_TOP = { 0.0f, 0.0f, 1.0f };

	public AnalysisDirectionRenderer(Context context) {
		super(context);
		setPutterAlpha(PUTTER_DEFAULT_ALPHA);
	}

	@Override
	public void buildAllModel() {
		PuttingAnalysisResultInfo info = getPuttingAnalysisResultInfo();
		if (info != null) {
			// Skipped when no analysis result is set; the head stroke mesh is built before the
			// base models.
			buildHeadStrokeMesh(info.getAddressIndex(), info.getFinishIndex() + 1);
		}
		super.buildAllModel();
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		// カメラ
		float[] viewMatrix = GLKUtil.matrix4Identity();
		Matrix.setLookAtM(viewMatrix, 0, LOOKUP_EYE[0], LOOKUP_EYE[1], LOOKUP_EYE[2], LOOKUP_CENTER[0], LOOKUP_CENTER[1], LOOKUP_CENTER[2], LOOKUP_TOP[0], LOOKUP_TOP[1], LOOKUP_TOP[2]);
		// The 65-degree field of view here is the same 65 that getStartIndex and getEndIndex pass
		// when computing the near-plane width.
		setupProjectionMatrix(65.0f, 0.1f, 400.0f);
		setupViewMatrix(viewMatrix);

		//	描画
		if (getPuttingAnalysisResultInfo() == null) {
			return;
		}
		switch (getType()) {
			case 0:
				drawTypeFace();
				break;
			case 1:
				drawTypeSquare();
				break;
			default:
				break;
		}
	}

	private void drawTypeFace() {
		// モデルの位置調整用Matrix
		float[] modelMatrix = GLKUtil.matrix4Identity();

		// 回転
		float angle = getPuttingAnalysisResultInfo().getImpactFaceAngle();
		// With a hand sign of 1 and a face angle of 2, the head turns 88 degrees about the y axis;
		// a sign of -1 gives -88.
		Matrix.rotateM(modelMatrix, 0, getHandSign() * 90.0f - getHandSign() * angle, 0.0f, 1.0f, 0.0f);
		// 移動
		float[] offset = getPutterCenterButtomOffset();
		// Each Matrix call right-multiplies, so vertices are scaled by 30, then shifted by the
		// offset, then rotated, which means the offset turns with the angle.
		Matrix.translateM(modelMatrix, 0, offset[0], offset[1], offset[2]);
		// ローカル座標系をスケーリング
		Matrix.scaleM(modelMatrix, 0, 30.0f, 30.0f, 30.0f);

		//	描画
		drawPutterHeadOnly(modelMatrix, getPutterAlpha());
	}

	private void drawTypeSquare() {
		// 残像表示時の処理
		if (isAnimatedPutting()) {
			// 軸線
			drawStroke(GLKUtil.matrix4Identity(), getStartIndex(), getEndIndex(), STROKE_COLOR_DOWN_THROUGH);
			// モデルの位置調整用Matrix
			float[] modelMatrix = GLKUtil.matrix4Identity();
			PuttingAnalysisResultInfo info = getPuttingAnalysisResultInfo();
			// 回転
			float angle = info.getImpactClubPath() + info.getImpactPathFaceAngle();
			Matrix.rotateM(modelMatrix, 0, getHandSign() * 90.0f - getHandSign() * angle, 0.0f, 1.0f, 0.0f);
			// 移動
			float[] offset = getPutterCenterButtomOffset();
			Matrix.translateM(modelMatrix, 0, offset[0], offset[1], offset[2]);
			// ローカル座標系をスケーリング
			Matrix.scaleM(modelMatrix, 0, 30.0f, 30.0f, 30.0f);

			//	描画
			drawPutterHeadOnly(modelMatrix, getPutterAlpha());
		} else {
			//	通常表示時の処理
			// 軸線
			drawStroke(GLKUtil.matrix4Identity(), getStartIndex(), getIndex(), STROKE_COLOR_DOWN_THROUGH);
			// パター
			drawPutterHeadOnly(30.0f, getIndex(), 1.0f);
			// 残像(等間隔でサンプリングを行う)
			if (isEnabledAfterImage()) {
				int start = getStartIndex();
				int end = getIndex();
				int len = end - start;
				// Example with start 100 and index 175: len is 75, sampled is 60 and cnt is 2. The
				// remainder makes cnt 3, giving targets 160, 130 and 100. The loop counts down
				// from the newest sample, so the cap of four keeps the four nearest the head.
				int sampled = len / AFTER_IMAGE_SAMPLING_INTERVAL * AFTER_IMAGE_SAMPLING_INTERVAL;
				int cnt = sampled / AFTER_IMAGE_SAMPLING_INTERVAL;

				// 端数がある場合は1つ追加し、残像の指定上限を超える場合は指定上限にあわせる
				if (len % AFTER_IMAGE_SAMPLING_INTERVAL != 0) {
					++cnt;
				}
				if (cnt > AFTER_IMAGE_MAX_N) {
					cnt = AFTER_IMAGE_MAX_N;
				}
				// サンプリング間隔をあけて残像を描画
				for (int i = 0; i < cnt; ++i) {
					int target = start + sampled - i * AFTER_IMAGE_SAMPLING_INTERVAL;
					// Alpha drops by about 1/150 per frame behind the current index, so targets
					// 15, 45 and 75 frames back get about 0.9, 0.7 and 0.5.
					drawPutterHeadOnly(30.0f, target, 1.0f - (end - target) * 0.006666667f);
				}
			}
		}
	}

	@Override
	public int getStartIndex() {
		// Only type 1 has a stroke range; every other type reports -1.
		if (getType() != 1) {
			return -1;
		}
		// Element 14 of the column-major view matrix is its z translation. The near width it
		// yields with the 65-degree field of view is divided by 60 and passed to GLGolfUtil, so
		// the range follows the view matrix most recently set.
		return GLGolfUtil.getBusinessStartIndex(getPuttingAnalysisResultInfo(), isRightHand(), getPerspectiveWidthNear(65.0f, getViewMatrix()[14]) / 60.0f);
	}

	@Override
	public int getEndIndex() {
		if (getType() != 1) {
			return -1;
		}
		return GLGolfUtil.getBusinessEndIndex(getPuttingAnalysisResultInfo(), isRightHand(), getPerspectiveWidthNear(65.0f, getViewMatrix()[14]) / 60.0f);
	}

	@Override
	public void setInitAlpha() {
		// Keeps the faded 0.3 after the animation has finished, instead of returning to 0.8.
		if (isAnimatedPutting()) {
			setPutterAlpha(PUTTER_ANIMATED_ALPHA);
		} else {
			setPutterAlpha(PUTTER_DEFAULT_ALPHA);
		}
	}
}
