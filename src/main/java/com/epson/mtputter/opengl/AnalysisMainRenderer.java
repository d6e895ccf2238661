/*
 * Renders a putting stroke in 3D with a camera the user can rotate. Each frame sets the projection
 * and applies the stored rotation and zoom matrices. It then draws the colored stroke path up to
 * the current index, the putter with optional fading after-images, and the floor. buildAllModel
 * must run before any frame, because it creates the floor mesh that onDrawFrame always draws. Drag
 * and pinch input arrives through handleFling and handlePinch, which edit the same two matrices
 * that onDrawFrame reads. Each change of view point, together with the side quadrant derived from
 * the rotation, is reported to a listener that implements IAnalysisMainNotificationListener.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.util.GLKUtil;

import javax.microedition.khronos.opengles.GL10;

public class AnalysisMainRenderer extends MTGolfPutterBaseRenderer {

	/**
	 * Camera distance along -Z set by setViewPoint; handlePinch keeps the distance between
	 * ZOOM_MIN and ZOOM_MAX.
	 */
	private static final float DEFAULT_ZOOM = 50.0f;
	private static final float ZOOM_MIN = 5.0f;
	private static final float ZOOM_MAX = 67f;
	/**
	 * Degrees of tilt about the X axis used for the front view.
	 */
	private static final float FRONTVIEW_XROTATOIN = 10.0f;

	/**
	 * After-images are taken at index multiples of this value, and at most AFTER_IMAGE_MAX_N of
	 * them are drawn.
	 */
	private static final int AFTER_IMAGE_SAMPLING_INTERVAL = 100;
	private static final int AFTER_IMAGE_MAX_N = 4;

	public enum VIEW_POINT {
		/** 正面 */
		FRONT,
		/** トップ */
		TOP,
	}

	/**
	 * Horizontal quadrant the camera looks from, as computed by judgetSideViewPoint; each bucket
	 * is about 90 degrees wide.
	 */
	public enum SIDE_VIEW_POINT {
		POINT1,
		POINT2,
		POINT3,
		POINT4,
	}

	private enum FLING_DIRECTION {
		NONE,
		/** フリックが縦方向の場合 */
		VERTICAL,
		/** フリックが横方向の場合 */
		HORIZONTAL,
	}
	/**
	 * Axis chosen by the first usable move of a drag. ACTION_DOWN resets it to NONE and it stays
	 * fixed until the next press, so one drag rotates about only one axis.
	 */
	private FLING_DIRECTION mFlingDirection;

	private VIEW_POINT mViewPoint;
	/**
	 * Camera orientation. setViewPoint rebuilds it and handleFling updates it; onDrawFrame and
	 * judgetSideViewPoint read it.
	 */
	private float[] mViewRotMatrix;
	/**
	 * Column-major translation whose element 14 holds the negative camera distance that
	 * handlePinch edits.
	 */
	private float[] mViewTransMatrix;

	private FloorMesh mFloorMesh;

	public AnalysisMainRenderer(Context context) {
		super(context);
		// Starting in the top view also sets up both view matrices before the first frame.
		setViewPoint(VIEW_POINT.TOP);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);

		// プロジェクション、ビューマトリックスのセットアップ
		setupProjectionMatrix(65.0f, 0.1f, 400.0f);
		setupViewMatrix(mViewTransMatrix, mViewRotMatrix);

		if (getPuttingAnalysisResultInfo() != null) {
			// 軌道
			drawStroke();

			// パター
			int currentIndex = getIndex();
			drawPutter(30, currentIndex, 1.0f);
			// 残像
			if (isEnabledAfterImage()) {

				// After-images use absolute indices at multiples of the interval, counting down
				// from the current index. With currentIndex 250, lastRoundIndex is 200 and n is 2,
				// rising to 3 because of the remainder 50. Putters are then drawn at 200, 100 and
				// 0 with alpha 0.9, 0.7 and 0.5. At exactly 300 no extra image is added, and the
				// first after-image falls on the current index itself.
				int lastRoundIndex = (currentIndex / AFTER_IMAGE_SAMPLING_INTERVAL) * AFTER_IMAGE_SAMPLING_INTERVAL;
				int n = lastRoundIndex / AFTER_IMAGE_SAMPLING_INTERVAL;
				if (currentIndex % AFTER_IMAGE_SAMPLING_INTERVAL != 0) {
					n += 1;
				}
				n = n > AFTER_IMAGE_MAX_N ? AFTER_IMAGE_MAX_N : n;

				for (int i = 0; i < n; i++) {
					int afterImageIndex = lastRoundIndex - (i * AFTER_IMAGE_SAMPLING_INTERVAL);
					float alpha = 1.0f - (currentIndex - afterImageIndex) * 0.002f;
					drawPutter(30, afterImageIndex, alpha);
				}
			}
		}

		// The floor is drawn even when there is no analysis data, so mFloorMesh must already have
		// been built.
		mFloorMesh.draw(getProjectionMatrix(), getViewMatrix());
	}

	/* (非 Javadoc)
	 * @see com.epson.mtputter.opengl.MTGolfPutterBaseRenderer#buildAllModel()
	 */
	@Override
	public void buildAllModel() {

		PuttingAnalysisResultInfo info = getPuttingAnalysisResultInfo();
		if (info != null) {
			// The end is one past the finish index, so the finish sample is included in the mesh.
			buildHeadStrokeMesh(info.getAddressIndex(), info.getFinishIndex() + 1);
		}

		mFloorMesh = new FloorMesh(getShaderList());
		// 1: 右打ち用、2: 左打ち用
		if (isRightHand()) {
			mFloorMesh.build(1);
		} else {
			mFloorMesh.build(2);
		}
		
		super.buildAllModel();
	}

	/**
	 * Draws the stroke in up to three colored phases, each from its start index to the smaller of
	 * the current index and its end index, plus one. With address 10, top 50, impact 80, finish
	 * 120 and current 60, take-back spans 10 to 51 and down-through spans 50 to 61. The
	 * follow-through is not drawn yet.
	 */
	private void drawStroke() {

		float[] modelMatrix = GLKUtil.matrix4Identity();

		// 現在の書き込みインデックス
		int currentIndex = getIndex();
		// アドレスのインデックス
		int addressIndex = getPuttingAnalysisResultInfo().getAddressIndex();
		// トップのインデックス
		int topIndex = getPuttingAnalysisResultInfo().getTopIndex();
		// インパクトのインデックス
		int impactIndex = getPuttingAnalysisResultInfo().getImpactIndex();
		// フニッシュのインデックス
		int finishIndex = getPuttingAnalysisResultInfo().getFinishIndex();

		if (currentIndex > addressIndex) {
			drawStroke(modelMatrix, addressIndex,
					Math.min(currentIndex, topIndex) + 1, STROKE_COLOR_TAKE_BACK);
		}

		if (currentIndex > topIndex) {
			drawStroke(modelMatrix, topIndex,
					Math.min(currentIndex, impactIndex) + 1, STROKE_COLOR_DOWN_THROUGH);
		}

		if (currentIndex > impactIndex) {
			drawStroke(modelMatrix, impactIndex,
					Math.min(currentIndex, finishIndex) + 1, STROKE_COLOR_FOLLOW_THROUGH);
		}
	}

	/**
	 * Resets the rotation for the chosen view and the zoom to DEFAULT_ZOOM, discarding any earlier
	 * drag or pinch. The top view turns 90 degrees about X, then half a turn about Y scaled by
	 * getHandSign(). The listener is notified before mViewTransMatrix is rebuilt, which is
	 * harmless because judgetSideViewPoint only reads the rotation.
	 */
	public void setViewPoint(VIEW_POINT viewPoint) {
		mViewPoint = viewPoint;

		mViewRotMatrix = GLKUtil.matrix4Identity();
		switch(viewPoint){
		case FRONT:
			Matrix.rotateM(mViewRotMatrix, 0, FRONTVIEW_XROTATOIN, 1, 0, 0);
			break;

		case TOP:
			Matrix.rotateM(mViewRotMatrix, 0, 90, 1, 0, 0);
			Matrix.rotateM(mViewRotMatrix, 0, -180 * getHandSign(), 0, 1, 0);
			break;

		default:
			break;
		}

		callOnViewPointChanged(mViewPoint, judgetSideViewPoint());

		mViewTransMatrix = new float[]{
				1, 0, 0, 0,
				0, 1, 0, 0,
				0, 0, 1, 0,
				0, 0, -DEFAULT_ZOOM, 1
		};
	}

	/**
	 * Works as a trackball. ACTION_DOWN clears the drag direction, each move rotates the view, and
	 * ACTION_UP settles the view point and notifies the listener.
	 */
	@Override
	public void handleFling(MotionEvent e, float distanceX, float distanceY) {

		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mFlingDirection = FLING_DIRECTION.NONE;
			return;
		}

		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (mFlingDirection == FLING_DIRECTION.HORIZONTAL) {
				// ビューポイントの方向をチェック
				callOnViewPointChanged(mViewPoint, judgetSideViewPoint());
			} else if (mFlingDirection == FLING_DIRECTION.VERTICAL) {
				//スクリーンのy軸方向ベクトル(0,1,0)@モデル座標系 をビュー座標系に変換
				float[] vBottom = {0.0f, 1.0f, 0.0f};
				// Measures how far the model Y axis has tilted. acos gives 0 to pi, and a negative
				// z component makes the angle negative.
				float[] vBottomTrans = GLKUtil.matrix4MultiplyVector3(mViewRotMatrix, vBottom);
				//ベクトルvBottom,vBottomTransの角度を求める
				float cosRadian = GLKUtil.vector3DotProduct(vBottom, vBottomTrans);
				float angle = (float)Math.acos(cosRadian);
				//z成分が負の場合は角度を負にする
				if(vBottomTrans[2] < 0.0f) {
					angle = -angle;
				}
				//角度がπ/4を超える場合トップビューへ変更
				if(angle > Math.PI / 4) {
					// Beyond 45 degrees of tilt the view counts as top; otherwise a top view
					// switches back to front. Only an actual change is reported.
					if(mViewPoint != VIEW_POINT.TOP){
						mViewPoint = VIEW_POINT.TOP;
						callOnViewPointChanged(mViewPoint, judgetSideViewPoint());
					}
				}else{
					//トップビュー→フロントビューへの変更
					if(mViewPoint == VIEW_POINT.TOP){
						float[] vFront = {0.0f, 0.0f, 1.0f};
						float[] vFrontTrans = GLKUtil.matrix4MultiplyVector3(mViewRotMatrix, vFront);
						mViewPoint = VIEW_POINT.FRONT;
						callOnViewPointChanged(mViewPoint, judgetSideViewPoint());
					}
				}

			}
			return;
		}

		// マッピング
		float[] startPosition = mapToBall(e.getX() + distanceX * 1, e.getY() + distanceY * 1);
		// The current position plus the scroll distance is used as the start point and the current
		// position as the end point, both mapped onto the unit trackball.
		float[] endPosition = mapToBall(e.getX(), e.getY());

		// 回転軸を求める
		// （コンセプトは、モデル座標系→ビュー座標系の順に回転を適用して、ビュー座標系で回転軸を求める）
		float[] axis = GLKUtil.vector3CrossProduct(startPosition, endPosition);
		axis = GLKUtil.vector3Normalize(axis);

		// zeroディバイド問題対応
		if (GLKUtil.vector3Length(axis) > 0.001) {

			// The first move with a usable axis fixes the drag as horizontal or vertical,
			// whichever distance is larger.
			if (mFlingDirection == FLING_DIRECTION.NONE) {
				// 最初のフリック方向で縦回転と横回転を決定する
				if (Math.abs(distanceX) > Math.abs(distanceY)) {
					mFlingDirection = FLING_DIRECTION.HORIZONTAL;
				} else {
					mFlingDirection = FLING_DIRECTION.VERTICAL;
				}
			}

			if (mFlingDirection == FLING_DIRECTION.HORIZONTAL) {

				// ビューマトリックスの更新

				int sign = (startPosition[0] < endPosition[0]) ? 1 : -1;

				// Horizontal drags keep only X and Z, so the angle is measured in the XZ plane;
				// the sign is positive when the drag moves right on the ball.
				float[] p1 = new float[]{startPosition[0], 0, startPosition[2]};
				p1 = GLKUtil.vector3Normalize(p1);
				float[] p2 = new float[]{endPosition[0], 0, endPosition[2]};
				p2 = GLKUtil.vector3Normalize(p2);
				axis = GLKUtil.vector3CrossProduct(p1, p2);
				if (GLKUtil.vector3Length(axis) > 0.001) {
					float cosRadian = GLKUtil.vector3DotProduct(p2, p1);
					float radian = (float) Math.acos(cosRadian);
					float[] rotVec= new float[]{0.0f, 1.0f, 0.0f};//回転軸はモデル座標系Y軸ベクトルとする

					//回転軸をモデル座標系→ビュー座標系に変換
					rotVec = GLKUtil.matrix4MultiplyVector3(mViewRotMatrix, rotVec);
					//回転ベクトルから回転行列生成
					float[] mRotMatrix = GLKUtil.matrix4Identity();
					// The rotation is about the model Y axis expressed in view space and is
					// multiplied in front of the current rotation, so the model spins about its
					// own vertical axis.
					Matrix.rotateM(mRotMatrix, 0, sign * (float) Math.toDegrees(radian), rotVec[0], rotVec[1], rotVec[2]);
					//回転後の姿勢を更新
					float[] tempViewRotMatrix = mViewRotMatrix.clone();
					Matrix.multiplyMM(mViewRotMatrix, 0, mRotMatrix, 0, tempViewRotMatrix, 0);
				}
			} else {

				// ビューマトリックスの更新

				int sign = (startPosition[1] < endPosition[1]) ? -1 : 1;

				// Vertical drags measure the angle in the YZ plane and rotate about the X axis; an
				// upward drag gives a negative sign.
				float[] p1 = new float[]{0, startPosition[1], startPosition[2]};
				p1 = GLKUtil.vector3Normalize(p1);
				float[] p2 = new float[]{0, endPosition[1], endPosition[2]};
				p2 = GLKUtil.vector3Normalize(p2);
				axis = GLKUtil.vector3CrossProduct(p1, p2);

				if (GLKUtil.vector3Length(axis) > 0.001) {
					float cosRadian = GLKUtil.vector3DotProduct(p1, p2);
					float radian = (float) Math.acos(cosRadian);

					float[] rotVec = new float[]{1.0f, 0.0f, 0.0f};//回転軸はモデル座標系X軸ベクトルとする

					//試験的にmViewRotMatrixを適用し、回転からY軸が外れる場合除外
					float[] mRotMatrix = GLKUtil.matrix4Identity();
					Matrix.rotateM(mRotMatrix, 0, sign * (float) Math.toDegrees(radian), rotVec[0], rotVec[1], rotVec[2]);
					// The candidate is composed with the current rotation and kept only if the
					// model Y axis ends up tilted between 0 and 90 degrees. Otherwise the move is
					// dropped and the old rotation stays.
					Matrix.multiplyMM(mRotMatrix, 0, mRotMatrix.clone(), 0, mViewRotMatrix, 0);

					float[] point = new float[]{0.0f, 1.0f, 0.0f};
					float[] pointTrans = GLKUtil.matrix4MultiplyVector3(mRotMatrix, point);
					float realradian = (pointTrans[2] >= 0) ? 1 : -1;
					cosRadian = GLKUtil.vector3DotProduct(point, pointTrans);
					float realangle = realradian * (float) Math.acos(cosRadian);

					if ((0 <= realangle) && (realangle <= Math.PI / 2)) {
						mViewRotMatrix = mRotMatrix;
					} else {
						return;
					}

				}
			}
		}
	}

	/**
	 * Maps a screen pixel onto the unit trackball: x of 0 and width minus 1 map to -1 and 1, and y
	 * is flipped so up is positive. Inside the unit circle the point is lifted onto the sphere, so
	 * the screen center gives (0, 0, 1). Outside it, the point is pulled to the circle edge with z
	 * 0.
	 */
	private float[] mapToBall(float x, float y) {

		float mouseX = x / ((getWidth() - 1.0f) * 0.5f) + -1.0f;
		float mouseY = -(y / ((getHeight() - 1.0f) * 0.5f) - 1.0f);

		float magSquared = mouseX * mouseX + mouseY * mouseY;
		if (magSquared < 1.0f) {
			return new float[] { mouseX, mouseY, (float)Math.sqrt(1.0f - magSquared) };
		} else {
			float magnitude = (float) (1.0f / Math.sqrt(magSquared));
			float[] pnt = new float[] { mouseX * magnitude, mouseY * magnitude , 0.0f };
			return pnt;
		}
	}

	/**
	 * Finds the horizontal quadrant the camera looks from. It takes the tilt of the model Y axis
	 * and tilts the forward vector (0, 0, 1) by the same angle about X as a reference. It then
	 * takes the angle between that reference and the actual rotated forward vector.
	 */
	private SIDE_VIEW_POINT judgetSideViewPoint() {

		SIDE_VIEW_POINT ret = SIDE_VIEW_POINT.POINT1;

		// モデル座標系Y+軸方向の単位ベクトルをビュー座標系へ回転
		float[] vec = {0, 1, 0};
		float[] planeNormalVec = GLKUtil.matrix4MultiplyVector3(mViewRotMatrix, vec);

		// planeNormalVecとvecの角度（深度=radian）を求める
		float cosRadian = GLKUtil.vector3DotProduct(vec, planeNormalVec);

		float radian = (float) Math.acos(cosRadian);
		float degree = (float) Math.toDegrees(radian);

		// サイドビューポイントは以下のベクトルで決定する
		float[] lookAt = {0, 0, 1.0f};
		// radian分回転させる
		float[] rot = GLKUtil.matrix4Identity();
		Matrix.rotateM(rot, 0, GLKUtil.matrix4Identity(), 0, degree, 1, 0, 0);

		float[] targetVec = GLKUtil.matrix4MultiplyVector3(rot, lookAt);

		// ビューポイントとのなす角を算出
		float[] currentVec = GLKUtil.matrix4MultiplyVector3(mViewRotMatrix, lookAt);
		float cosInner = GLKUtil.vector3DotProduct(targetVec, currentVec);
		// 誤差で1.0を超えるのでマキシマムミニマムで範囲に収める
		cosInner = Math.max(-1.0f, Math.min(1.0f, cosInner));

		// The angle is negated when the rotated forward vector has negative x. The split points
		// are plus and minus 45 and 135 degrees: within 45 degrees of zero is POINT1, the positive
		// side POINT2, the negative side POINT4, and beyond 135 degrees either way POINT3. For
		// example, 90 degrees gives POINT2.
		radian = (float) Math.acos(cosInner);
		// 上記で求めたなす角が0 ~ PIの範囲なのでマイナスが必要かチェック
		if (currentVec[0] < 0) {
			radian *= -1;
		}

		//サイドビューポイントを求める
		if (radian > (1.5f * Math.PI) / 2.0f) {
			ret = SIDE_VIEW_POINT.POINT3;
		} else if (radian > (1 * Math.PI) / 4.0f) {
			ret = SIDE_VIEW_POINT.POINT2;
		} else if (radian > (-1 * Math.PI) / 4.0f) {
			ret = SIDE_VIEW_POINT.POINT1;
		} else if (radian > (-1.5f * Math.PI) / 2.0f) {
			ret = SIDE_VIEW_POINT.POINT4;
		} else {
			ret = SIDE_VIEW_POINT.POINT3;
		}

		return ret;
	}

	/**
	 * Scales the camera distance by 2 minus the factor. At distance 50, a factor of 1.2 gives 40
	 * (closer) and 0.8 gives 60. The result is clamped to 5..67 and stored back as a negative Z.
	 */
	@Override
	public void handlePinch(float scaleFactor) {

		float currentZ = mViewTransMatrix[14];

		float newScale = Math.abs(currentZ) + Math.abs(currentZ) * (1 - scaleFactor);
		if (newScale < ZOOM_MIN) {
			newScale = ZOOM_MIN;
		} else if (newScale > ZOOM_MAX){
			newScale = ZOOM_MAX;
		}

		mViewTransMatrix[14] = -1 * newScale;
	}

	/**
	 * Listeners that do not implement IAnalysisMainNotificationListener are skipped.
	 */
	private void callOnViewPointChanged(VIEW_POINT viewPoint, SIDE_VIEW_POINT sideViewPoint) {
		if (getListener() != null && getListener() instanceof IAnalysisMainNotificationListener) {
			((IAnalysisMainNotificationListener) getListener()).onViewPointChanged(viewPoint, sideViewPoint);
		}
	}

	/**
	 * Switches between front and top through setViewPoint, so rotation and zoom are reset as well.
	 */
	public void toggleViewPoint() {
		VIEW_POINT viewPoint = VIEW_POINT.FRONT;
		switch(mViewPoint){
		case FRONT:
			viewPoint = VIEW_POINT.TOP;
			break;

		case TOP:
			viewPoint = VIEW_POINT.FRONT;
			break;

		default:
			break;
		}
		setViewPoint(viewPoint);
	}

	@Override
	public int getStartIndex() {
		// Needs analysis data to be set, since the result info is dereferenced directly.
		return getPuttingAnalysisResultInfo().getAddressIndex();
	}

	@Override
	public int getEndIndex() {
		return getPuttingAnalysisResultInfo().getFinishIndex();
	}

	/**
	 * Callback for view-point changes, carrying both the main view and the side quadrant.
	 */
	public interface IAnalysisMainNotificationListener extends INotificationListener {

		void onViewPointChanged(VIEW_POINT viewPoint, SIDE_VIEW_POINT sideViewPoint);

	}

}
