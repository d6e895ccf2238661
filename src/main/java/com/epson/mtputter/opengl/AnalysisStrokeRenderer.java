/*
 * Renders the stroke analysis view of a putt in one of two modes chosen by the type value. Type 3
 * plays from the address index to the top index, and type 4 plays from top to finish.
 * getStartIndex and getEndIndex report those bounds to the GL view that animates the index. Each
 * frame sets up projection and view, then draws the putter at the current index, faded after-image
 * poses sampled every 100 frames, the take-back head line, and a sphere built from parameters
 * chosen by the target run. setTargetRun must be called before buildAllModel for the sphere to
 * match it.
 */
package com.epson.mtputter.opengl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.epson.mtputter.commons.PuttingInfoParameter;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.util.GLKUtil;

import javax.microedition.khronos.opengles.GL10;

public class AnalysisStrokeRenderer extends MTGolfPutterBaseRenderer {

    // 残像カードのサンプリング間隔
    private static final int AFTER_IMAGE_SAMPLING_INTERVAL = 100;
    // 残像カードの結果出力インデックス最大枚数(テイクバックからトップ間)
    private static final int AFTER_IMAGE_UNTIL_TOP_MAX_N = 4;
    // 残像カードの結果出力インデックス最大枚数(トップからインパクト間)
    private static final int AFTER_IMAGE_UNTIL_IMPACT_MAX_N = 4;
    // 残像カードの結果出力インデックス最大枚数(インパクトからフォロースルー間)
    private static final int AFTER_IMAGE_UNTIL_FINISH_MAX_N = 4;

    private SphereMesh mSphere; // 球体

    private float mTargetRun; // ターゲットラン

    private OnIndexChangedListener mListener; // index変更リスナー

    /**
     * Called from setIndex each time the index changes, which includes every animation step.
     */
    public interface OnIndexChangedListener {
        public void onIndexChanged(int index);
    }

    public AnalysisStrokeRenderer(Context context) {

        super(context);
        // Type 4 selects the speed drawing in onDrawFrame and the top-to-finish index range.
        setType(4);
    }

    @Override
    public void buildAllModel() {

        // ヘッド軌跡作成
        PuttingAnalysisResultInfo puttingAnalysisResultInfo = getPuttingAnalysisResultInfo();
        if (puttingAnalysisResultInfo != null) {
            // テイクバック部分のラインだけを描画したいので
            buildHeadStrokeMesh(puttingAnalysisResultInfo.getAddressIndex(), puttingAnalysisResultInfo.getTopIndex() + 1);
        }

        // 球体作成
        mSphere = new SphereMesh(getShaderList());
        // Picks the first TARGET_RUN_LIST entry not below mTargetRun and builds the sphere from
        // the matching entries of the two parallel lists; for example, a max of 30 and a division
        // of 6 give build(5, 6). If mTargetRun is above every entry, build is not called.
        for (int i = 0; i < PuttingInfoParameter.TARGET_RUN_LIST.length; i++) {
            if (mTargetRun <= PuttingInfoParameter.TARGET_RUN_LIST[i]) {
                float maxLength = PuttingInfoParameter.DETAIL_TYPE_BACK_SPAN_CIRCLE_MAX_LIST[i];
                float rotationValue = PuttingInfoParameter.DETAIL_TYPE_BACK_SPAN_CIRCLE_DIVISION_LIST[i];
                mSphere.build((int)(maxLength / rotationValue), (int)rotationValue);
                break;
            }
        }

        super.buildAllModel();
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        super.onDrawFrame(gl);

        // Column-major matrix whose last column moves the camera back along z by
        // getPerspectiveZ(60).
        float[] cameraMatrix = new float[] {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, -getPerspectiveZ(60.0f), 1.0f,
        };
        float[] viewMatrix = GLKUtil.matrix4Identity();
        // Tilts the view 6 degrees about the x axis.
        Matrix.rotateM(viewMatrix, 0, 6.0f, 1, 0, 0);

        // 射影変換・視界変換
        setupProjectionMatrix(65.0f, 0.1f, 400.0f);
        setupViewMatrix(cameraMatrix, viewMatrix);

        // Until result info is set, only the base frame is drawn; type values other than 3 and 4
        // draw nothing more here either.
        if(getPuttingAnalysisResultInfo() != null) {
            // パッティングタイプ別描画
            switch (getType()) {
                case 3:
                    drawTypeSpanBack();
                    break;
                case 4:
                    drawTypeSpeed();
                    break;
            }
        }
    }

    // スパン&バックの描画
    private void drawTypeSpanBack() {

        int index = getIndex();

        // After playback has ended, the pose is held at the end index.
        if(isAnimatedPutting()) {
            // アニメーション再生
            index = getEndIndex();
        }

        float position = 30.0f;

        // スパンライン描画
        drawStroke(GLKUtil.matrix4Identity(), getPuttingAnalysisResultInfo().getAddressIndex(), index, STROKE_COLOR_TAKE_BACK);

        // パター+グリップ(手前)描画
        float opacity = 1.0f;
        drawPutter(position, index, opacity);

        if(isEnabledAfterImage()) {
            // パターの残像(手前)
            int n = index / AFTER_IMAGE_SAMPLING_INTERVAL * AFTER_IMAGE_SAMPLING_INTERVAL;
            int maxN = n / AFTER_IMAGE_SAMPLING_INTERVAL;
            if (index % AFTER_IMAGE_SAMPLING_INTERVAL != 0) {
                maxN++;
            }
            if(maxN > AFTER_IMAGE_UNTIL_TOP_MAX_N) {
                maxN = AFTER_IMAGE_UNTIL_TOP_MAX_N;
            }
            for(int i = 0; i < maxN; i++) {
                int curIndex = n - i * AFTER_IMAGE_SAMPLING_INTERVAL;
                opacity = 1.0f - (index - curIndex) * 0.002f;
                drawPutter(position, curIndex, opacity);
            }
        }

        // 仮想手領域
        mSphere.draw(getProjectionMatrix(), getViewMatrix());
    }

    // スピードの描画
    private void drawTypeSpeed() {

        int index = getIndex();

        if(isAnimatedPutting()) {
            // アニメーション再生
            index = getEndIndex();
        }

        float position = 30.0f;

        // パター+グリップ(手前)描画
        float opacity = 1.0f;
        // Poses after impact are drawn at 0.2 opacity.
        if(index <= getPuttingAnalysisResultInfo().getImpactIndex()) {
            // トップ～インパクト
            opacity = 1.0f;
        } else {
            // インパクト～フォロースルー
            opacity = 0.2f;
        }
        drawPutter(position, index, opacity);

        if(isEnabledAfterImage()) {
            // パターの残像(手前)
            int imtRow = getPuttingAnalysisResultInfo().getImpactIndex();
            // Ghosts before impact are capped at the impact frame; once the index reaches impact,
            // the impact pose itself is drawn again at full opacity.
            int n = Math.min(index, imtRow);
            if(n == getPuttingAnalysisResultInfo().getImpactIndex()) {
                // インパクトフレームは残像なしで描画
                opacity = 1.0f;
                drawPutter(position, imtRow, opacity);
            }
            int stRow = getStartIndex();
            // Samples here are counted from the start index (top for type 4) rather than from
            // zero, and any sample below the top index stops the loop. With top 1000, impact 1250
            // and index 1300: n = 1250, diff = 250, m = 200, baseN = 2, maxN = 3, and poses are
            // drawn at 1200, 1100 and 1000 with opacity 0.9, 0.7 and 0.5.
            int diff = n - stRow;
            int m = diff / AFTER_IMAGE_SAMPLING_INTERVAL * AFTER_IMAGE_SAMPLING_INTERVAL;
            int baseN = m / AFTER_IMAGE_SAMPLING_INTERVAL;
            int maxN = baseN;
            if (diff % AFTER_IMAGE_SAMPLING_INTERVAL != 0) {
                maxN++;
            }
            if(maxN > AFTER_IMAGE_UNTIL_IMPACT_MAX_N) {
                maxN = AFTER_IMAGE_UNTIL_IMPACT_MAX_N;
            }
            for(int i = 0; i < maxN; i++) {
                int curIndex = m - i * AFTER_IMAGE_SAMPLING_INTERVAL + stRow;
                if(curIndex < getPuttingAnalysisResultInfo().getTopIndex()) {
                    break;
                }
                opacity = 1.0f - (n - curIndex) * 0.002f;
                drawPutter(position, curIndex, opacity);
            }

            // インパクト以降の残像
            // 最初にサンプリング間隔1つ分空き、そこからサンプリング間隔毎に残像出力
            diff = index - (imtRow + 1 * AFTER_IMAGE_SAMPLING_INTERVAL);
            m = diff / AFTER_IMAGE_SAMPLING_INTERVAL * AFTER_IMAGE_SAMPLING_INTERVAL;
            // 枚数はトップ～インパクト間の基準枚数から求める
            maxN = baseN;
            if (diff % AFTER_IMAGE_SAMPLING_INTERVAL != 0) {
                maxN++;
            }
            if(maxN > AFTER_IMAGE_UNTIL_FINISH_MAX_N) {
                maxN = AFTER_IMAGE_UNTIL_FINISH_MAX_N;
            }
            for(int i = 0; i < maxN; i++) {
                int curIndex = m - i * AFTER_IMAGE_SAMPLING_INTERVAL + imtRow;
                if(curIndex < imtRow) {
                    break;
                }
                drawPutter(position, curIndex, 0.2f);
            }
        }


        // テイクバックライン描画(深度テストなし)
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        drawStroke(GLKUtil.matrix4Identity(), getPuttingAnalysisResultInfo().getAddressIndex(), getPuttingAnalysisResultInfo().getTopIndex()+1, STROKE_COLOR_TAKE_BACK);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        // 仮想手領域
        mSphere.draw(getProjectionMatrix(), getViewMatrix());
    }

    public void setOnIndexChangedListener(OnIndexChangedListener listener) {

        mListener = listener;
    }

    public void setTargetRun(float targetRun) {

        mTargetRun = targetRun;
    }

    /**
     * super is called first so the stored index is updated before the listener hears of it.
     */
    @Override
    public void setIndex(int index) {

        super.setIndex(index);
        if(mListener != null) {
            mListener.onIndexChanged(index);
        }
    }

    @Override
    public int getStartIndex() {

        // -1 is returned for any type other than 3 or 4; for types 3 and 4 the result info must
        // already be set.
        int index = -1;
        switch (getType()) {
            case 3:
                index = getPuttingAnalysisResultInfo().getAddressIndex();
                break;
            case 4:
                index = getPuttingAnalysisResultInfo().getTopIndex();
                break;
            default:
                break;
        }

        return index;
    }

    @Override
    public int getEndIndex() {

        int index = -1;
        switch (getType()) {
            case 3:
                index = getPuttingAnalysisResultInfo().getTopIndex();
                break;
            case 4:
                index = getPuttingAnalysisResultInfo().getFinishIndex();
                break;
            default:
                break;
        }

        return index;
    }
}
