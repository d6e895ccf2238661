/*
 * Draws one putter head from a fixed camera on the -Z axis. Type 5, set by the constructor, poses
 * the head by the delta loft angle. Type 6 poses it by the attack angle and draws the down-through
 * stroke. Before the finished flag is set, type 6 plays the stroke up to the current index with
 * fading after-images; afterwards it shows the whole path with the head at the attack angle. The
 * view fades the alpha from PUTTER_DEFAULT_ALPHA to PUTTER_ANIMATED_ALPHA.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.Matrix;

import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.util.GLKUtil;

import javax.microedition.khronos.opengles.GL10;

public class AnalysisRisingRenderer extends MTGolfPutterBaseRenderer {

	public static final float PUTTER_DEFAULT_ALPHA = 0.8f;
	public static final float PUTTER_ANIMATED_ALPHA = 0.3f;

	/**
	 * Here the interval is counted from getStartIndex, not from zero.
	 */
	private static final int AFTER_IMAGE_SAMPLING_INTERVAL = 30;
	private static final int AFTER_IMAGE_MAX_N = 4;

	private static final float[] LOOKUP_EYE = {0, 0, -10};
	private static final float[] LOOKUP_CENTER = {0, 0, 0};
	private static final float[] LOOKUP_TOP = {0, 1, 0};

	public AnalysisRisingRenderer(Context context) {
		super(context);
		// デルタロフト
		setType(5);
	}

	@Override
	public void buildAllModel() {
		PuttingAnalysisResultInfo info = getPuttingAnalysisResultInfo();
		if (info != null) {
			buildHeadStrokeMesh(info.getAddressIndex(), info.getFinishIndex() + 1);
		}

		super.buildAllModel();
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);

		// ビューマトリックスのセットアップ
		float[] viewMatrix = GLKUtil.matrix4Identity();
		// Camera at z -10 looking at the origin with Y up, rebuilt every frame.
		Matrix.setLookAtM(viewMatrix, 0,
				LOOKUP_EYE[0], LOOKUP_EYE[1], LOOKUP_EYE[2],
				LOOKUP_CENTER[0], LOOKUP_CENTER[1], LOOKUP_CENTER[2],
				LOOKUP_TOP[0], LOOKUP_TOP[1], LOOKUP_TOP[2]);

		// プロジェクションマトリックスのセットアップ
		setupProjectionMatrix(65.0f, 0.1f, 400.0f);

		// ビューマトリックスをセット
		setupViewMatrix(viewMatrix);

		switch (getType()) {
		// デルタロフト
		case 5:
			drawTypeDeltaLoft();
			break;

		// アタック
		case 6:
			drawTypeAttack();
			break;

		default:
			break;
		}
	}

	private void drawTypeDeltaLoft() {

		float[] mModelMatrix = GLKUtil.matrix4Identity();

		float deltaLoft = getPuttingAnalysisResultInfo().getDeltaLoftAngle();
		// rotateM multiplies on the right, so the head is first scaled, then shifted by the
		// offset, then turned 90 degrees about Y for the hand, and finally tilted about Z by the
		// loft angle.
		Matrix.rotateM(mModelMatrix, 0, getHandSign() * deltaLoft, 0f, 0f, 1f);
		Matrix.rotateM(mModelMatrix, 0, 90 * getHandSign(), 0f, 1f, 0f);

		float[] offset = getPutterCenterButtomOffset();
		Matrix.translateM(mModelMatrix, 0, offset[0], offset[1], offset[2]);
		Matrix.scaleM(mModelMatrix, 0, 30.0f, 30.0f, 30.0f);

		drawPutterHeadOnly(mModelMatrix, getPutterAlpha());
	}

	private void drawTypeAttack() {

		// The finished flag switches from playback to the static attack pose.
		if (isAnimatedPutting()) {
			// 軌道を描く(DownThroughをすべて描く)
			drawStroke(GLKUtil.matrix4Identity(), getStartIndex(), getEndIndex(), STROKE_COLOR_DOWN_THROUGH);

			// パター
			float[] mModelMatrix = GLKUtil.matrix4Identity();
			float attackAngle = getPuttingAnalysisResultInfo().getImpactAttackAngle();
			Matrix.rotateM(mModelMatrix, 0, getHandSign() * attackAngle, 0f, 0f, 1f);
			Matrix.rotateM(mModelMatrix, 0, 90 * getHandSign(), 0f, 1f, 0f);

			float[] offset = getPutterCenterButtomOffset();
			Matrix.translateM(mModelMatrix, 0, offset[0], offset[1], offset[2]);
			Matrix.scaleM(mModelMatrix, 0, 30.0f, 30.0f, 30.0f);

			drawPutterHeadOnly(mModelMatrix, getPutterAlpha());

		} else {
			// 軌道を描く(DownThroughのうち現在のインデックスまで描く)
			drawStroke(GLKUtil.matrix4Identity(), getStartIndex(), getIndex(), STROKE_COLOR_DOWN_THROUGH);

			// パター
			drawPutterHeadOnly(30, getIndex(), 1.0f);

			// 残像
			if (isEnabledAfterImage()) {

				int startIndex = getStartIndex();
				int currentIndex = getIndex();
				int diff = currentIndex - startIndex;

				// With start 100 and current 175: diff is 75, lastRoundIndex is 60, and n is 2,
				// rising to 3. After-images are drawn at 160, 130 and 100 with alpha 0.9, 0.7 and
				// 0.5, the factor being 1/150 per index.
				int lastRoundIndex = (diff / AFTER_IMAGE_SAMPLING_INTERVAL) * AFTER_IMAGE_SAMPLING_INTERVAL;
				int n = lastRoundIndex / AFTER_IMAGE_SAMPLING_INTERVAL;
				if (diff % AFTER_IMAGE_SAMPLING_INTERVAL != 0) {
					n += 1;
				}
				n = n > AFTER_IMAGE_MAX_N ? AFTER_IMAGE_MAX_N : n;

				for (int i = 0; i < n; i++) {
					int afterImageIndex = (lastRoundIndex - (i * AFTER_IMAGE_SAMPLING_INTERVAL)) + startIndex;
					float alpha = 1.0f - (currentIndex - afterImageIndex) * 0.006666666666666666666666666666667f;
					drawPutterHeadOnly(30, afterImageIndex, alpha);
				}
			}

		}


	}

	@Override
	public int getStartIndex() {
		// アタック以外は-1
		if (getType() != 6) {
			return -1;
		}
		// Only type 6 has a range. It comes from the analysis data, the hand, and the visible
		// width at the near plane computed from the view matrix's Z translation.
		return GLGolfUtil.getBusinessStartIndex(getPuttingAnalysisResultInfo(), isRightHand(), getPerspectiveWidthNear(65.0f, getViewMatrix()[14]) / 60.0f);
	}

	@Override
	public int getEndIndex() {
		// アタック以外は-1
		if (getType() != 6) {
			return -1;
		}
		return GLGolfUtil.getBusinessEndIndex(getPuttingAnalysisResultInfo(), isRightHand(), getPerspectiveWidthNear(65.0f, getViewMatrix()[14]) / 60.0f);
	}


	@Override
	public void setInitAlpha() {
		// Once finished, the alpha matches the fade's end value, so a redraw does not jump back to
		// the start value.
		if (isAnimatedPutting()) {
			setPutterAlpha(PUTTER_ANIMATED_ALPHA);
		} else {
			setPutterAlpha(PUTTER_DEFAULT_ALPHA);
		}
	}
}
