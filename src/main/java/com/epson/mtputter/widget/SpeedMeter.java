/*
 * Draws a curved speed gauge for one frame of a putting stroke. It has two shaded arc bands, a
 * tick per degree from 79 to 281 lit up to the current head speed, labelled subdivisions and a
 * unit label. onLayout caches the centre and the radii that all drawing uses, and onDraw turns the
 * whole canvas 180 degrees about the view centre for a left-handed player before drawing the
 * background, the scale and the unit. The scale range comes from the target run through the
 * PuttingInfoParameter tables, and the speed comes from the analysis result at mIndex.
 */
package com.epson.mtputter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.commons.PuttingInfoParameter;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.util.UnitConverterUtil;

public class SpeedMeter extends View {

    private static final int SCALE_LINE_COLOR_IN = R.color.primarya;            // 進捗度あり(濃い色)
    private static final int SCALE_LINE_COLOR_OUT = R.color.white;              // 進捗度なし(薄い色)
    private static final int AROUND_LINE_COLOR = R.color.white;                 // 直線を結ぶ線の色
    private static final int SUBSCALE_LINE_COLOR = R.color.white;               // 補助線の色

    /**
     * The scale spans these 200 degrees, measured clockwise from the positive x axis as Canvas
     * angles are. So 80 lies just below the centre, 280 just above it, and the arc bulges to the
     * left.
     */
    private static final int SCALE_LINE_START_DEGREE = 80;
    private static final int SCALE_LINE_END_DEGREE = 280;

    private Paint mBGPaint;
    private Paint mScaleLinePaint;
    private Paint mScaleTextPaint;
    private Paint mUnitTextPaint;
    /**
     * Set in onLayout; until the first layout they hold 0.
     */
    private float mCenterX, mCenterY, mRadius1, mRadius2;                       // 計算用キャッシュ

    private float mTargetRun;                                                   // 目標ラン
    private int mIndex;                                                         // 現在のインデックス
    private PuttingAnalysisResultInfo mSwingResult;                             // 解析結果
    private boolean mRightHand;                                                 // 利き手

    public SpeedMeter(Context context, AttributeSet attrs) {
        super(context, attrs);

        mBGPaint = new Paint();
        mBGPaint.setAntiAlias(true);

        // スケールラインの書式
        mScaleLinePaint = new Paint();
        mScaleLinePaint.setStyle(Paint.Style.STROKE);
        mScaleLinePaint.setAntiAlias(true);

        // 目盛の数値の書式
        mScaleTextPaint = new Paint();
        mScaleTextPaint.setAntiAlias(true);
        mScaleTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mScaleTextPaint.setTextSize(getResources().getDimension(R.dimen.speed_meter_scale_text_size));

        // 単位の書式
        mUnitTextPaint = new Paint();
        mUnitTextPaint.setAntiAlias(true);
        mUnitTextPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mUnitTextPaint.setTextSize(getResources().getDimension(R.dimen.speed_meter_unit_text_size));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 中心座標と半径を計算しておく
        mCenterX = (getWidth() / 2.0f) + (getWidth() / 2.0f) * 0.71929824f;
        mCenterY = getHeight() / 2.0f;
        // mRadius1 is the outer band's radius and mRadius2 the tick circle, both proportional to
        // the width. The centre above sits right of the middle, so the arc extending left of it
        // fills the view.
        mRadius1 = getWidth() / 2.0f * 0.6445993f;
        mRadius2 = mRadius1 * 0.9324324f;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Left-handed mode mirrors the gauge by a half turn; the text drawn later turns another
        // 180 degrees about its own middle so that it stays upright.
        float rotateAngle = mRightHand ? 0 : 180;
        canvas.save();
        canvas.rotate(rotateAngle, getWidth() / 2, getHeight() / 2);

        drawBackground(canvas);
        drawMeterWithScale(canvas);
        drawUnitText(canvas);

        canvas.restore();
    }

    // 背景描画
    private void drawBackground(Canvas canvas) {
        float radius3 = mRadius1 * 0.84324324f;     // 内側の円弧の半径

        // 外側の円弧の外接矩形
        RectF rect1 = new RectF(
                mCenterX - mRadius1,
                mCenterY - mRadius1,
                mCenterX + mRadius1,
                mCenterY + mRadius1);

        RectF rect2 = new RectF(
                mCenterX - mRadius2,
                mCenterY - mRadius2,
                mCenterX + mRadius2,
                mCenterY + mRadius2);

        // 内側の円弧の外接矩形
        RectF rect3 = new RectF(
                mCenterX - radius3,
                mCenterY - radius3,
                mCenterX + radius3,
                mCenterY + radius3);

        // 背景の描画
        Path pathOuter = new Path();
        // Outer band: a 210-degree arc from 75 on the outer circle, then back along rect2 from
        // 285. arcTo joins the ends with straight lines, so the path encloses the ring between
        // mRadius1 and mRadius2.
        pathOuter.arcTo(rect1, 75, 210);
        pathOuter.arcTo(rect2, 285, -210);

        // 右利きのときはdark -> light、左利きのときはlight -> dark のグラデーション
        SweepGradient sgShaderForRight = new SweepGradient(mCenterX, mCenterY,
                ContextCompat.getColor(getContext(), R.color.speed_meter_outer_circle_color_dark),
                ContextCompat.getColor(getContext(), R.color.speed_meter_outer_circle_color_light));

        SweepGradient sgShaderForLeft = new SweepGradient(mCenterX, mCenterY,
                ContextCompat.getColor(getContext(), R.color.speed_meter_outer_circle_color_light),
                ContextCompat.getColor(getContext(), R.color.speed_meter_outer_circle_color_dark));

        // The sweep passes its two colours clockwise from angle 0, and the order is swapped for
        // the left hand.
        Shader sgShader = mRightHand ? sgShaderForRight : sgShaderForLeft;

        mBGPaint.setShader(sgShader);

        canvas.drawPath(pathOuter, mBGPaint);

        Path pathInner = new Path();
        pathInner.arcTo(rect2, 75, 210);
        pathInner.arcTo(rect3, 285, -210);
        // The shader is cleared so the flat inner colour applies; the next draw sets a shader
        // again before using the paint.
        mBGPaint.setShader(null);
        mBGPaint.setColor(ContextCompat.getColor(getContext(), R.color.speed_meter_inner_circle_color));
        canvas.drawPath(pathInner, mBGPaint);
    }

    private void drawMeterWithScale(Canvas canvas) {
        // 最大値、最小値とスケールの単位を取得
        float meterMin = 0, meterMax = 0, scaleUnit = 0;
        // Takes the first TARGET_RUN_LIST entry at or above mTargetRun, so the order of the list
        // decides the range. Minimum and maximum are cut to integers, but the step is not.
        for (int i = 0; i < PuttingInfoParameter.TARGET_RUN_LIST.length; i++) {
            if (mTargetRun <= PuttingInfoParameter.TARGET_RUN_LIST[i]) {
                // 最大値、最小値は整数にする
                meterMin = (int) PuttingInfoParameter.SPEED_METER_MIN_LIST[i];
                meterMax = (int) PuttingInfoParameter.SPEED_METER_MAX_LIST[i];
                scaleUnit = PuttingInfoParameter.SPEED_METER_DIVISION_LIST[i];
                break;
            }
        }

        // 1度あたりの値（目盛は200度分）
        float scaleLineInterval = (Math.abs(meterMin) + meterMax) / 200.0f;

        float progress;
        // With no result, or before the address frame, the gauge shows zero.
        if (null == mSwingResult || mIndex < mSwingResult.getAddressIndex()) {
            // アドレス前は0
            progress = 0;
        } else {
            progress = mSwingResult.getHeadSpeed4Index(mIndex);

            if (mIndex == mSwingResult.getImpactIndex()) {
                // インパクト時はインパクトのヘッドスピードを使う
                progress = mSwingResult.getImpactHeadSpeed();
            }
        }

        if (!mRightHand) {
            progress = meterMax - progress;     // 左手の場合ひっくり返すので回転の都合上end値 - 現在の値にいれる
        }

        // 目盛の外周線
        Path path = new Path();

        // 目盛線の長さ
        float subScaleLineLength = 0.083333336f * mRadius2;

        // One tick per whole degree, with one extra tick beyond each end of the scale. The outer
        // ends of all ticks are joined into the rim path drawn afterwards.
        for (int degree = (SCALE_LINE_START_DEGREE - 1); degree <= (SCALE_LINE_END_DEGREE + 1); degree++) {
            double radian = Math.toRadians((double) degree);
            float x1 = mCenterX + mRadius2 * (float) Math.cos(radian);
            float y1 = mCenterY + mRadius2 * (float) Math.sin(radian);

            // 角度に応じてx軸方向にズラすのがcos, y軸方向にズラすのがsin
            float x2 = x1 - (float) Math.cos(radian) * subScaleLineLength;
            float y2 = y1 - (float) Math.sin(radian) * subScaleLineLength;

            if (mRightHand) {
                // A tick is lit when the speed reaches its value, (degree - 80) *
                // scaleLineInterval, where the interval is the range over 200 degrees. For
                // example, a 0 to 10 range gives 0.05 per degree, so a speed of 2.5 lights up to
                // degree 130. The tick at 79 has a negative value and is lit from zero.
                if (progress >= (degree - SCALE_LINE_START_DEGREE) * scaleLineInterval) {
                    // 進捗範囲内
                    mScaleLinePaint.setColor(ContextCompat.getColor(getContext(), SCALE_LINE_COLOR_IN));
                    mScaleLinePaint.setAlpha(255);
                } else {
                    // 進捗範囲外
                    mScaleLinePaint.setColor(ContextCompat.getColor(getContext(), SCALE_LINE_COLOR_OUT));
                    mScaleLinePaint.setAlpha(128);
                }
            } else {
                // Left hand: the test is inverted, so ticks at or below max minus speed stay dim.
                // The lit ticks then grow from the 280-degree end, which the half turn moves to
                // the lower side on screen.
                if (progress >= (degree - SCALE_LINE_START_DEGREE) * scaleLineInterval) {
                    // 進捗範囲外
                    mScaleLinePaint.setColor(ContextCompat.getColor(getContext(), SCALE_LINE_COLOR_OUT));
                    mScaleLinePaint.setAlpha(128);
                } else {
                    // 進捗範囲内
                    mScaleLinePaint.setColor(ContextCompat.getColor(getContext(), SCALE_LINE_COLOR_IN));
                    mScaleLinePaint.setAlpha(255);
                }
            }

            // The width is set here because the rim and subdivision drawing below change it on the
            // same paint.
            mScaleLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.speed_meter_scale_line_size));

            canvas.drawLine(x1, y1, x2, y2, mScaleLinePaint);

            if (degree == (SCALE_LINE_START_DEGREE - 1)) {
                path.moveTo(x1, y1);
            } else {
                path.lineTo(x1, y1);
            }
        }

        // 外側の線
        mScaleLinePaint.setColor(ContextCompat.getColor(getContext(), AROUND_LINE_COLOR));
        mScaleLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.speed_meter_around_line_size));
        canvas.drawPath(path, mScaleLinePaint);


        // 補助線の長さ（長・短）
        float longerScaleLength = 0.07575758f * mRadius2;
        float shortScaleLength = 0.030303031f * mRadius2;

        // テキストのx方向のオフセット
        float sub2Border = 0.053030305f * mRadius2;

        // テキストのy方向のオフセット
        float subLineTextPadding = 0.09090909f * mRadius2;

        // 補助線と目盛の数値の描画
        for (float div = meterMin; div <= meterMax; div += scaleUnit) {
            // Each subdivision sits at 80 degrees plus its value divided by the value per degree.
            double radian = Math.toRadians((SCALE_LINE_START_DEGREE + div / scaleLineInterval));

            // 円周上の点
            float x1 = mCenterX + mRadius2 * (float) Math.cos(radian);
            float y1 = mCenterY + mRadius2 * (float) Math.sin(radian);

            // 目盛線の内側の端点
            float x2 = x1 - (float) Math.cos(radian) * subScaleLineLength;
            float y2 = y1 - (float) Math.sin(radian) * subScaleLineLength;

            // 偶数番目は長い補助線、奇数番目は短い補助線
            float stopX1, stopY1;
            // Even multiples of scaleUnit get the long mark and odd ones the short mark. With a
            // step of 0.5, values 0, 1 and 2 are long, while 0.5 and 1.5 are short.
            if (div / scaleUnit % 2 == 0) {
                stopX1 = x1 - (float) Math.cos(radian) * longerScaleLength;
                stopY1 = y1 - (float) Math.sin(radian) * longerScaleLength;
            } else {
                stopX1 = x1 - (float) Math.cos(radian) * shortScaleLength;
                stopY1 = y1 - (float) Math.sin(radian) * shortScaleLength;
            }
            mScaleLinePaint.setColor(ContextCompat.getColor(getContext(), SUBSCALE_LINE_COLOR));
            mScaleLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.speed_meter_sub_scale_line_size));
            canvas.drawLine(x1, y1, stopX1, stopY1, mScaleLinePaint);

            // 整数値の位置に数値を表示
            int value = (int) div;

            // Only whole-number subdivisions get a label, placed inward from the inner end of the
            // degree tick.
            if (value == div) {
                // テキスト文字列の幅や高さの計算
                float h = Math.abs(mScaleTextPaint.ascent());
                float textX = x2 - (float) Math.cos(radian) * sub2Border;
                float textY = y2 + h / 2.0f - (float)Math.sin(radian) * subLineTextPadding;

                float rotation;

                // For the left hand, labels show max minus the value, matching the inverted
                // lighting, and turn 180 degrees about their own centre to cancel the canvas half
                // turn.
                if (mRightHand) {
                    rotation = 0.0f;
                } else {
                    rotation = 180.0f;
                    value = (int) (meterMax - div);     // 左手の場合逆にする
                }

                // スケールテキストも回転させないといけない
                canvas.save();
                float length = mScaleTextPaint.measureText(String.valueOf(value));      // 文字列サイズを計算
                float centerX = textX + length / 2.0f;                                  // 回転のx軸を求める
                float centerY = textY - h / 2.0f;
                canvas.rotate(rotation, centerX, centerY);
                canvas.drawText(String.valueOf(value), textX, textY, mScaleTextPaint);
                canvas.restore();
            }
        }
    }

    // 単位のテキスト
    private void drawUnitText(Canvas canvas) {
        // Label for unit type 4 from UnitConverterUtil. It is drawn starting at the meter centre
        // and, for the left hand, turned about its approximate middle so that it stays upright.
        String text = UnitConverterUtil.convertUnitTypeToLabel(getContext(), 4);

        float rotation = mRightHand ? 0.0f : 180.0f;

        canvas.save();
        float length = mUnitTextPaint.measureText(text);                      // 文字列サイズを計算
        float centerX = mCenterX + length / 2.0f;                             // 回転のx軸を求める
        float centerY = mCenterY - Math.abs(mScaleTextPaint.ascent()) / 2.0f;
        canvas.rotate(rotation, centerX, centerY);

        canvas.drawText(text, mCenterX, mCenterY, mUnitTextPaint);
        canvas.restore();
    }

    /**
     * Stored without invalidating; the next setIndex or setTargetRun call redraws with it.
     */
    public void setPuttingAnalysisResultInfo(PuttingAnalysisResultInfo swingResult){
        mSwingResult = swingResult;
    }

    // 目標ランの設定
    public void setTargetRun(float targetRun) {
        mTargetRun = targetRun;
        invalidate();
    }

    /**
     * A result must be set first, since this reads its impact index; frames after impact show the
     * impact frame.
     */
    public void setIndex(int index) {
        mIndex = Math.min(index, mSwingResult.getImpactIndex());      // インパクト以降はインパクト位置で止める
        invalidate();
    }

    /**
     * Takes effect at the next redraw. It decides the canvas rotation, the gradient order, the
     * lighting direction and the label values.
     */
    public void setRightHand(boolean rightHand) {
        mRightHand = rightHand;
    }
}
