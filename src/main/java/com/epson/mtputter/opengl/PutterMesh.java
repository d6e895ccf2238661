/*
 * Loads a putter mesh and a putter-head mesh, chosen from the putter's shaft mount, its head shape
 * and the golfer's swing side. It draws either mesh posed at one sample of a swing result.
 * buildModel must follow setPutterInfo and setProfileInfo, because the model type comes from both;
 * drawPutter also needs the swing result. Each draw builds a grip offset matrix and a posture
 * matrix from the swing quaternion at the index, corrected by the address posture, with the head
 * position as translation. It then combines these with the caller's projection and model-view
 * matrices and sets the lighting shader's uniforms.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtputter.dto.GLBufferData;
import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.exception.OpenGLFatalException;
import com.epson.mtputter.util.GLKUtil;

import java.util.Map;

public class PutterMesh {

	private static final String FILE_PUTTER_EXTENSION = ".obj";
	private static final String ROOT_PATH_DATA_FILE = "data/model/";
	/**
	 * Holds one row per PUTTER_MODEL_TYPE in ordinal order; every row here is the same offset of
	 * 0.18 along Y.
	 */
	private static final float[][] PUTTER_MODEL_CENTER_BUTTOM_OFFSET = {
			{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F},{0.0F,0.18F,0.0F}
	};

	/**
	 * Indexed by PUTTER_MODEL_TYPE ordinal, so the order must match the enum; for example ordinal
	 * 2 (HEAD_TYPE_MALLET_R) gives PutterR_MalletN.
	 */
	private static final String[] FILE_PUTTER_PREFIXS =
		{	"PutterR_PinN","PutterL_PinN",
			"PutterR_MalletN","PutterL_MalletN",
			"PutterR_NeomalletN","PutterL_NeomalletN",
			"PutterR_Lji","PutterL_Lji"
		};
	/**
	 * Uses the same ordinal order as FILE_PUTTER_PREFIXS, with a _Head suffix on each name.
	 */
	private static final String[] FILE_PUTTER_HEAD_PREFIXS =
		{	"PutterR_PinN_Head","PutterL_PinN_Head",
			"PutterR_MalletN_Head","PutterL_MalletN_Head",
			"PutterR_NeomalletN_Head","PutterL_NeomalletN_Head",
			"PutterR_Lji_Head","PutterL_Lji_Head"
		};
	private static final float[] PUTTER_COLOR = { 1.0F, 1.0F, 1.0F, 1.0F };

	/**
	 * Ordinals index the three tables above, so reordering these constants changes which file and
	 * offset each type uses.
	 */
	public enum PUTTER_MODEL_TYPE {
		HEAD_TYPE_PIN_R,HEAD_TYPE_PIN_L,
		HEAD_TYPE_MALLET_R,HEAD_TYPE_MALLET_L,
		HEAD_TYPE_NEO_MALLET_R,HEAD_TYPE_NEO_MALLET_L,
		HEAD_TYPE_L_R,HEAD_TYPE_L_L
	}

	private Map<MTGolfPutterBaseRenderer.SHADER_CLASS, GLShaderInfo> mShaderList;
	private Context mContext;
	private StaticMesh mPutter;
	private StaticMesh mPutterHead;

	private PuttingAnalysisResultInfo mSwingResult;
	private ProfileInfo mProfileInfo;

	private PutterInfo mPutterInfo;
	/**
	 * Read at each draw as the fourth component of the base color; starts at 1.
	 */
	private float mAlpha;
	// モデル表示倍率を指定するフィールド
	private float mModelScale;

	public PutterMesh(Context context, Map<MTGolfPutterBaseRenderer.SHADER_CLASS, GLShaderInfo> shaderList) {
		mContext = context;
		mShaderList = shaderList;
		mAlpha = 1.0F;

		// The default scale of 30 applies both to the model and to the head position translation
		// in drawPutter.
		mModelScale = 30.0F;
	}

	/**
	 * モデルの生成
	 * @throws OpenGLFatalException
	 */
	public void buildModel() throws OpenGLFatalException {
		// ---------------------------------------
		// パター・メッシュ（頂点はXYZの3要素、描画モードは4）
		GLBufferData putterData = StaticMesh.loadModelData(mContext, getPutterModelFile());
		// Example: 900 floats of vertex data give a count of 300 vertices.
		mPutter = new StaticMesh(
				putterData.getVertsData(),
				putterData.getNormalsData(),
				putterData.getVertsData().length / 3,
				4);
		mPutter.setColor(PUTTER_COLOR);

		// ---------------------------------------
		// パター・ヘッド・メッシュ
		GLBufferData putterHeadData = StaticMesh.loadModelData(mContext, getPutterHeadModelFile());
		// Loaded separately so drawPutter can show either the whole putter or the head alone from
		// the same pose matrix.
		mPutterHead = new StaticMesh(
				putterHeadData.getVertsData(),
				putterHeadData.getNormalsData(),
				putterHeadData.getVertsData().length / 3,
				4);
		mPutterHead.setColor(PUTTER_COLOR);
	}

	public void drawPutter(boolean headOnly, float[] m_pMatP, float[] m_pMatMV, int index) {
		// 左打ちの場合はアドレス時クォータニオンのX成分の符号を反転する
		float sign = 1.0f;
		boolean isRight = true;
		// Right-handed is chosen when the profile's swing type is 1 or when no profile is set; any
		// other swing type counts as left-handed.
		if (mProfileInfo != null)
		{
			isRight = mProfileInfo.getGolfSwingType() == 1 ? true : false;
			if (isRight == false)
			{
				sign = -1.0f;
			}
		}

		float matriByGrip[];

		float matriPutterCamera[];		// 指定インデックス時点の姿勢行列
		float matriQuat[];			// アドレス時のクォータニオン変換行列
		float matriRot[];			// X軸周りの補正回転行列
		float matriWork1[];
		float matriWork2[];

		float angle;

		// In column-major order its first column is the unit Z vector (0,0,1,0) and the rest are
		// zero, so the product below yields where matriQuat sends the Z axis.
		float alpha[] = { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F };

		float alphaNmat[];

		matriByGrip = GLKUtil.matrix4Identity();

		//********************************************************************
		// パター表示位置の調整
		//********************************************************************
		Matrix.rotateM(matriByGrip,0,20.0F,1.0F,0.0F,0.0F);

		//********************************************************************
		// パター表示位置の調整
		//********************************************************************
		if (isRight)
		{
			Matrix.rotateM(matriByGrip,0,90.0F,0.0F,1.0F,0.0F);
		}
		else
		{
			Matrix.rotateM(matriByGrip,0,-90.0F,0.0F,1.0F,0.0F);
		}
		float[] putterCenterButtomOffset = getPutterCenterButtomOffset();
		Matrix.translateM(matriByGrip,0,putterCenterButtomOffset[0],putterCenterButtomOffset[1],putterCenterButtomOffset[2]);
		// rotateM, translateM and scaleM post-multiply, so a vertex is scaled first, then offset,
		// then turned ±90° about Y and 20° about X; the offset is therefore not scaled by
		// mModelScale.
		Matrix.scaleM(matriByGrip, 0, mModelScale, mModelScale, mModelScale);

		// Gives the posture at the requested sample index from the shared GLGolfUtil helper, for
		// the current swing side.
		matriPutterCamera = GLKUtil.matrix4MakeWithQuaternion(MTGolfPutterBaseRenderer.GLGolfUtil.getGLQuaternion(mSwingResult, index, isRight));
		// ---------------------------------------------------------------
		// アドレス時の姿勢で、Z軸がX軸周りに回転している角度を求める
		// ---------------------------------------------------------------
		float[] quaternionAddress = mSwingResult.getQuaternionAddress();
		// Elements 1, 3, 2 and 0 are taken in that order, with element 2 negated, before
		// conversion to a matrix.
		matriQuat = GLKUtil.matrix4MakeWithQuaternion(new float[] { quaternionAddress[1] * sign, quaternionAddress[3], -quaternionAddress[2], quaternionAddress[0] });

		alphaNmat = GLKUtil.matrix4Identity();
		Matrix.multiplyMM(alphaNmat, 0, matriQuat, 0, alpha, 0);

		// Angle of the rotated Z axis in the YZ plane, from +Z toward +Y; an identity address
		// posture gives (0,0,1) and 0°, and one that sends Z to (0,1,0) gives 90°.
		angle = (float)Math.toDegrees(Math.atan2(alphaNmat[1], alphaNmat[2]));

		if (isRight)
		{
			matriRot = GLKUtil.matrix4MakeWithQuaternion(new float[] { 0.0F, 0.0F, 0.0F, 1.0F });
			// Right-handed pose = current posture × inverse(address) × rotation by -angle about X.
			Matrix.rotateM(matriRot,0,-angle,1.0f,0.0f,0.0f);
			matriWork1 = GLKUtil.matrix4Identity();
			matriWork2 = GLKUtil.matrix4Identity();
			// Transpose works as the inverse because a unit-quaternion rotation matrix is
			// orthonormal.
			Matrix.transposeM(matriWork1,0,matriQuat,0);// 逆行列
			Matrix.multiplyMM(matriWork2, 0, matriWork1, 0, matriRot, 0);
			Matrix.multiplyMM(matriWork1, 0, matriPutterCamera, 0, matriWork2, 0);
			matriPutterCamera = matriWork1.clone();
		}
		else
		{
			matriRot = GLKUtil.matrix4MakeWithQuaternion(new float[] { 0.0F, 0.0F, 0.0F, 1.0F });
			// Left-handed builds a different product: inverse(current posture) × address ×
			// rotation by +angle about X.
			Matrix.rotateM(matriRot,0,angle,1.0f,0.0f,0.0f);

			matriWork1 = GLKUtil.matrix4Identity();
			matriWork2 = GLKUtil.matrix4Identity();
			Matrix.multiplyMM(matriWork2, 0, matriQuat, 0, matriRot, 0);
			Matrix.transposeM(matriWork1,0,matriPutterCamera,0);// 逆行列
			// matriPutterCamera can be the output here because its values were first copied,
			// transposed, into matriWork1, so the output overlaps no input.
			Matrix.multiplyMM(matriPutterCamera, 0, matriWork1, 0, matriWork2, 0);
		}

		// Appends an extra 90° turn about X after the correction, in the posture's local frame.
		Matrix.rotateM(matriPutterCamera,0,90.0f, 1.0f,0.0f,0.0f);

		// ---------------------------------------------------------------
		// ヘッド位置を平行移動成分に設定
		// ---------------------------------------------------------------
		// ヘッドの位置ベクトルを取得
		float trans[] = MTGolfPutterBaseRenderer.GLGolfUtil.getGLHeadPosition(mSwingResult, index, isRight);

		// 計算
		matriPutterCamera[12] = trans[0] * mModelScale;
		// Elements 12, 13 and 14 form the translation column in column-major layout; the head
		// position is scaled to match the model, so 0.1 becomes 3.0 at the default scale of 30.
		matriPutterCamera[13] = trans[1] * mModelScale;
		matriPutterCamera[14] = trans[2] * mModelScale;

		// Final model matrix = posture × grip; the clone is needed because Android's multiplyMM
		// gives undefined results when the output overlaps an input.
		Matrix.multiplyMM(matriByGrip, 0, matriPutterCamera, 0, matriByGrip.clone(), 0);

		//***********************************************
		// モデルの描画
		//***********************************************
		if (headOnly)
		{
			// Both draw paths take the same matrix, so the head alone sits exactly where it would
			// on the full putter.
			drawPutterHeadOnly(m_pMatP,m_pMatMV,matriByGrip);
		}
		else
		{
			drawPutter(m_pMatP,m_pMatMV,matriByGrip);
		}
	}

	/**
	 * Builds model-view as m_pMatMV × matri and MVP as m_pMatP × that. Then binds the lighting
	 * color shader and loads MVP, the normal matrix from matrix4GetMatrix3 of the model-view, and
	 * the base color with mAlpha. Finally it draws the full putter mesh.
	 */
	public void drawPutter(float m_pMatP[], float m_pMatMV[], float[] matri) {
		// ---------------------------------------------------
		// 表示設定
		float[] matri2;
		float[] matri3;

		matri2 = GLKUtil.matrix4Identity();
		matri3 = GLKUtil.matrix4Identity();

		Matrix.multiplyMM(matri2, 0, m_pMatMV, 0, matri, 0);
		Matrix.multiplyMM(matri3, 0, m_pMatP, 0, matri2, 0);

		GLShaderInfo shaderInfo = mShaderList.get(MTGolfPutterBaseRenderer.SHADER_CLASS.LIGHTX_COLOR_SHADER);

		GLES20.glUseProgram(shaderInfo.getProgram());

		float color[] = { PUTTER_COLOR[0], PUTTER_COLOR[1], PUTTER_COLOR[2], mAlpha };

		GLES20.glUniformMatrix4fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX), 1, false, matri3, 0);
		GLES20.glUniformMatrix3fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.NORMAL_MATRIX), 1, false, GLKUtil.matrix4GetMatrix3(matri2), 0);
		GLES20.glUniform4fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.BASE_COLOR4), 1, color, 0);

		mPutter.draw(shaderInfo);
	}

	/**
	 * Same as the full-putter draw, except that it draws mPutterHead.
	 */
	public void drawPutterHeadOnly(float m_pMatP[], float m_pMatMV[], float[] matri) {
		// ---------------------------------------------------
		// 表示設定
		float[] matri2;
		float[] matri3;

		matri2 = GLKUtil.matrix4Identity();
		matri3 = GLKUtil.matrix4Identity();

		Matrix.multiplyMM(matri2, 0, m_pMatMV, 0, matri, 0);
		Matrix.multiplyMM(matri3, 0, m_pMatP, 0, matri2, 0);

		GLShaderInfo shaderInfo = mShaderList.get(MTGolfPutterBaseRenderer.SHADER_CLASS.LIGHTX_COLOR_SHADER);

		GLES20.glUseProgram(shaderInfo.getProgram());

		float color[] = { PUTTER_COLOR[0], PUTTER_COLOR[1], PUTTER_COLOR[2], mAlpha };

		GLES20.glUniformMatrix4fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.MODELVIEWPROJECTION_MATRIX), 1, false, matri3, 0);
		GLES20.glUniformMatrix3fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.NORMAL_MATRIX), 1, false, GLKUtil.matrix4GetMatrix3(matri2), 0);
		GLES20.glUniform4fv(shaderInfo.getUniform(MTGolfPutterBaseRenderer.UNIFORM_INDEX.BASE_COLOR4), 1, color, 0);

		mPutterHead.draw(shaderInfo);
	}

	/**
	 * Takes effect at the next drawPutter; meshes already loaded are not rebuilt.
	 */
	public void setModelScale(float modelScale) {
		mModelScale = modelScale;
	}

	public void setProfileInfo(ProfileInfo mProfileInfo) {
		this.mProfileInfo = mProfileInfo;
	}

	public void setPutterInfo(PutterInfo mPutterInfo) {
		this.mPutterInfo = mPutterInfo;
	}

	public void setSwingAnalysisResultInfo(PuttingAnalysisResultInfo mSwingResult) {
		this.mSwingResult = mSwingResult;
	}

	public void setAlpha(float alpha) {
		this.mAlpha = alpha;
	}

	/**
	 * パターモデルの、中心-底の以下ベクトルを取得
	 */
	public float[] getPutterCenterButtomOffset() {
		// The type follows the current putter and profile info, so both must be set before this
		// call.
		PUTTER_MODEL_TYPE type = getPutterObjType();
		return PUTTER_MODEL_CENTER_BUTTOM_OFFSET[type.ordinal()];
	}

	private PUTTER_MODEL_TYPE getPutterObjType() {
		// Shaft mount 10 or 20 with head 10 or 40 gives pin, head 20 gives mallet and head 30
		// gives neo-mallet. Shaft mount 30 gives the L type whatever the head. Swing type 1 picks
		// the R variant and anything else picks L. Other codes leave the result null.
		PUTTER_MODEL_TYPE retType = null;
		// シャフト取付位置とヘッド形状、右打ち(1)/左打ちからモデル種別を決定する
		switch(mPutterInfo.getShaftMountPosition()) {
		case 10:
		case 20:
			switch(mPutterInfo.getHeadShape()) {
			case 10:
			case 40:
				if (mProfileInfo.getGolfSwingType() == 1) {
					retType = PUTTER_MODEL_TYPE.HEAD_TYPE_PIN_R;
				} else {
					retType = PUTTER_MODEL_TYPE.HEAD_TYPE_PIN_L;
				}
				break;
			case 20:
				if (mProfileInfo.getGolfSwingType() == 1) {
					retType = PUTTER_MODEL_TYPE.HEAD_TYPE_MALLET_R;
				} else {
					retType = PUTTER_MODEL_TYPE.HEAD_TYPE_MALLET_L;
				}
				break;
			case 30:
				if (mProfileInfo.getGolfSwingType() == 1) {
					retType = PUTTER_MODEL_TYPE.HEAD_TYPE_NEO_MALLET_R;
				} else {
					retType = PUTTER_MODEL_TYPE.HEAD_TYPE_NEO_MALLET_L;
				}
				break;
			default:
				break;
			}
			break;
		case 30:
			if (mProfileInfo.getGolfSwingType() == 1) {
				retType = PUTTER_MODEL_TYPE.HEAD_TYPE_L_R;
			} else {
				retType = PUTTER_MODEL_TYPE.HEAD_TYPE_L_L;
			}
			break;
		default:
			break;
		}

		return retType;
	}

	private String getPutterModelFile() {
		StringBuilder buf = new StringBuilder();
		// Example: shaft 20, head 30 and swing type 2 give HEAD_TYPE_NEO_MALLET_L, ordinal 5, and
		// the path data/model/PutterL_NeomalletN.obj.
		buf.append(ROOT_PATH_DATA_FILE).append(FILE_PUTTER_PREFIXS[getPutterObjType().ordinal()]).append(FILE_PUTTER_EXTENSION);

		return buf.toString();
	}

	private String getPutterHeadModelFile() {
		StringBuilder buf = new StringBuilder();
		// Example: shaft mount 30 and swing type 1 give ordinal 6 and the path
		// data/model/PutterR_Lji_Head.obj.
		buf.append(ROOT_PATH_DATA_FILE).append(FILE_PUTTER_HEAD_PREFIXS[getPutterObjType().ordinal()]).append(FILE_PUTTER_EXTENSION);

		return buf.toString();
	}

}
