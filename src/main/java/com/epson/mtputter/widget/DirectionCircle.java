/*
 * Draws a direction gauge as a custom View: a translucent half disc with radial spokes, nested
 * rings, a ring of tick dots with labels, and a marker line with past-value markers, all placed
 * from the center and radius that onLayout computes. Callers push values through
 * setDirectionCircleData or updateDirectionCircleData, which store raw angles plus copies
 * converted by GraphicMarkerUtil, and onDraw reads those fields on every pass. mSelect picks the
 * layout: 0 draws the face layout with a cup-in sector and cup icon, and any other value draws the
 * square layout turned by the club path. startMarkerAnimation reveals the gauge in two steps,
 * first stretching the marker (mMarkerLengthRate 0 to 1) and then widening the scale (mAccentRate
 * 0.1 to 1), and records per mSelect that this has played so it runs once per layout. Right-handed
 * data turns the whole drawing 180 degrees and left-handed data negates the angle terms, which
 * mirrors the gauge left to right.
 */
package com.epson.mtputter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.epson.mtputter.R;
import com.epson.mtputter.util.GraphicMarkerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 方向分析の円をあらわすView。<br>
 * View内のサイズに応じて、半円の大きさも変更する。
 */
public class DirectionCircle extends View implements IMarkerAnimator {

    /**
     * 中心X
     */
    private float mCenterX;
    /**
     * 中心Y
     */
    private float mCenterY;
    /**
     * グリッド線の角度間隔
     */
    private static final int GRIDLINE_DEGREE = 10;
    /**
     * グリッド線の色
     */
    private static final int GRIDLINES_COLOR = R.color.Mono_t3;
    /**
     * 半径
     */
    private float mRadius;
    /**
     * ネストした円の数
     */
    private static final int NESTED_CIRCLE_N = 6;
    /**
     * ネストした円の線色
     */
    private static final int NESTED_CIRCLE_LINE_COLOR = R.color.Mono;
    /**
     * 半径に対する選択マーカーの位置の比率(半径の外側の分)
     */
    private static final float SELECTED_MARKER_PLOT_X_RADIO = 0.265625f;
    /**
     * 半径に対する選択マーカーの半径の比率
     */
    private static final float SELECTED_MARKER_RADIUS_RATIO = 0.06666667f;
    /**
     * 半円の色
     */
    private static final int HARF_CIRCLE_COLOR = R.color.white;
    /**
     * パターラインの色
     */
    private static final int PUTTER_LINE_COLOR = R.color.PrimA;
    /**
     * 目盛りの色
     */
    private static final int FACE_DEGREE_COLOR = R.color.Mono_t3;
    /**
     * カップイン範囲内の目盛りの色
     */
    private static final int TARGET_FACE_DEGREE_COLOR = R.color.PrimC;
    /**
     * 許容範囲に関するPaintの色
     */
    private static final int TARGET_AREA_COLOR = R.color.PrimC;
    /**
     * 補正角に関するPaintの色
     */
    private static final int FORMED_ANGLE_COLOR = R.color.PrimA;
    /**
     * フェース表示の範囲外判定値
     */
    private static final float OUT_OF_RANGE_VALUE_TYPE_FACE = 6.0f;
    /**
     * スクエア表示の範囲外判定値
     */
    private static final float OUT_OF_RANGE_VALUE_TYPE_SQUARE = 6.0f;
    /**
     * スケールのアニメーション時間（ミリ秒）
     */
    public static final int SCALE_ANIM_DURATION = 1250;
    /**
     * マーカー伸ばしのアニメーション時間（ミリ秒）
     */
    public static final int MARKER_STRETCH_ANIM_DURATION = 850;
    /**
     * マーカーの長さの比率
     */
    private float mMarkerLengthRate;
    /**
     * 目盛り範囲の表示比率
     */
    private float mAccentRate;
    /**
     * アニメーションセット
     */
    private AnimatorSet mMarkerAnimator;

    /**
     * アニメーションがもう済んでいたかどうか
     */
    private SparseBooleanArray mMarkerAnimated = new SparseBooleanArray();

    /**
     * クラブパス
     */
    private float mImpactClubPath;
    /**
     * カップイン角度
     */
    private float mCupinDegree;

    /**
     * 右打ちかどうか
     */
    private boolean mRightHand;

    /**
     * グリッド線のPaint
     */
    private Paint mGridLinePaint = new Paint();
    /**
     * ネストしている円のPaint
     */
    private Paint mNestedCirclePaint;
    /**
     * スケールテキストのPaint
     */
    private Paint mScaleTextPaint;

    /**
     * マーカー線のPaint
     */
    private Paint mPutterLineMarkerPaint;
    /**
     * パターヘッド線のPaint
     */
    private Paint mPutterLinePutterPaint;

    /**
     * カップイン範囲内の目盛りのPaint
     */
    private Paint mCupinFaceDegreePaint;

    /**
     * カップイン範囲外の目盛りのPaint
     */
    private Paint mNotCupinFaceDegreePaint;
    /**
     * 半円のPaint
     */
    private Paint mHalfCirclePaint;
    /**
     * TargetAreaのPaint
     */
    private Paint mTargetAreaPaint;
    /**
     * 補正角ペイント
     */
    private Paint mFormedAnglePaint;
    /**
     * 0度の線のPaint
     */
    private Paint mZeroAngleLinePaint;

    /**
     * 最大スケール
     */
    private int mScaleMax;
    /**
     * 最小スケール
     */
    private int mScaleMin;

    /**
     * 選択中の表示種別(0はフェース表示、それ以外はスクエア表示)
     */
    private int mSelect;

    /**
     * 過去のデータの角度
     */
    private List<Float> mListDegree;
    /**
     * 角度
     */
    private float mDegree;
    /**
     * パターヘッドの角度
     */
    private float mPutterHeadDegree;

    /**
     * コンストラクター
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public DirectionCircle(final Context context, final AttributeSet attrs) {
        // Paints are built once here with colors from resources, and only their alpha changes
        // later at draw time. Both rates start at 1, so a view drawn before any update shows the
        // fully revealed state.
        super(context, attrs);

        mGridLinePaint.setStyle(Paint.Style.STROKE);
        mGridLinePaint.setAntiAlias(true);
        mGridLinePaint.setColor(ContextCompat.getColor(context, GRIDLINES_COLOR));

        mNestedCirclePaint = new Paint();
        mNestedCirclePaint.setAntiAlias(true);

        mScaleTextPaint = new Paint();
        mScaleTextPaint.setAntiAlias(true);
        mScaleTextPaint.setColor(Color.WHITE);
        mScaleTextPaint.setTextSize(getResources().getDimension(R.dimen.analysis_detail_sub_direction_circle_scale_text_size));

        mPutterLineMarkerPaint = new Paint();
        mPutterLineMarkerPaint.setStrokeWidth(getResources().getDimension(R.dimen.analysis_detail_sub_direction_circle_putter_line_maker_size));
        mPutterLineMarkerPaint.setAntiAlias(true);
        mPutterLineMarkerPaint.setColor(ContextCompat.getColor(context, PUTTER_LINE_COLOR));

        mPutterLinePutterPaint = new Paint();
        mPutterLinePutterPaint.setStrokeWidth(getResources().getDimension(R.dimen.analysis_detail_sub_direction_circle_putter_line_putter_size));
        mPutterLinePutterPaint.setAntiAlias(true);
        mPutterLinePutterPaint.setColor(ContextCompat.getColor(context, PUTTER_LINE_COLOR));

        mCupinFaceDegreePaint = new Paint();
        mCupinFaceDegreePaint.setAntiAlias(true);
        mCupinFaceDegreePaint.setColor(ContextCompat.getColor(context, TARGET_FACE_DEGREE_COLOR));

        mNotCupinFaceDegreePaint = new Paint();
        mNotCupinFaceDegreePaint.setAntiAlias(true);
        mNotCupinFaceDegreePaint.setColor(ContextCompat.getColor(context, FACE_DEGREE_COLOR));

        mHalfCirclePaint = new Paint();
        mHalfCirclePaint.setAntiAlias(true);
        mHalfCirclePaint.setColor(ContextCompat.getColor(context, HARF_CIRCLE_COLOR));

        mTargetAreaPaint = new Paint();
        mTargetAreaPaint.setAntiAlias(true);
        mTargetAreaPaint.setColor(ContextCompat.getColor(context, TARGET_AREA_COLOR));

        mFormedAnglePaint = new Paint();
        mFormedAnglePaint.setAntiAlias(true);
        mFormedAnglePaint.setColor(ContextCompat.getColor(context, FORMED_ANGLE_COLOR));

        mZeroAngleLinePaint = new Paint();
        // Shares the putter-head stroke width, so the zero-degree reference line is as thick as
        // the putter line.
        mZeroAngleLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.analysis_detail_sub_direction_circle_putter_line_putter_size));
        mZeroAngleLinePaint.setAntiAlias(true);
        mZeroAngleLinePaint.setColor(ContextCompat.getColor(context, FORMED_ANGLE_COLOR));

        // Starts in the face layout with no past markers; the setters replace this list rather
        // than add to it.
        mSelect = 0;
        mListDegree = new ArrayList<>();

        mMarkerLengthRate = 1F;
        mAccentRate = 1F;
    }

    /**
     * Center and radius are recomputed on every layout, so every draw helper scales with the view.
     * The radius comes from the width alone, e.g. a 380 px wide view gets a radius of about 120
     * px; the height is not considered.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCenterX = getWidth() / 2F;
        mCenterY = getHeight() / 2F;
        // 半径の長さ
        mRadius = getWidth() * 0.6315789f / 2F;
    }

    @Override
    protected void onDraw(final Canvas canvas) {

        // Rotating 180 degrees for right-handed data puts the canvas 0-degree direction, where the
        // half disc and the marker zero sit, on the left of the screen; left-handed data keeps it
        // on the right.
        float degree = 0;
        if (mRightHand) {
            degree = 180;
        }
        canvas.save();
        canvas.rotate(degree, mCenterX, mCenterY);
        // Draw order sets layering, since each helper paints over the ones before it. The scale
        // bounds are written on every pass because drawAcceptRangeArc, drawFaceDegree and
        // drawSquareDegree read them; both layouts use -50 to 50.
        if (mSelect == 0) {
            mScaleMin = -50;
            mScaleMax = 50;
            drawHalfCircle(canvas);
            drawAcceptRangeArc(canvas);
            drawGridLine(canvas);
            drawNestedCircle(canvas);
            drawFaceDegree(canvas);
            drawTargetArea(canvas);
            drawMarker(canvas);
            drawTargetCupIcon(canvas);
        } else {
            mScaleMin = -50;
            mScaleMax = 50;
            // The square layout is turned by the club path, with the sign flipped by hand so that,
            // together with the 180-degree turn above, the result stays mirrored between hands.
            canvas.save();
            if (mRightHand) {
                canvas.rotate(mImpactClubPath, mCenterX, mCenterY);
            } else {
                canvas.rotate(-mImpactClubPath, mCenterX, mCenterY);
            }
            // While the marker length is exactly 0, as right after updateDirectionCircleData
            // selects a layout that has not played yet, only the rings are shown.
            if (this.isSquareAnimation()) {
                drawHalfCircle(canvas);
                drawAcceptRangeArc(canvas);
                drawGridLine(canvas);
                drawNestedCircle(canvas);
                drawSquareDegree(canvas);
                drawMarker(canvas);
            } else {
                drawNestedCircle(canvas);
            }
            // Pairs with the save for the club-path rotation; the restore below pairs with the
            // hand rotation, keeping the saves balanced.
            canvas.restore();
        }
        canvas.restore();
    }

    /**
     * @return マーカーの長さが0でないかどうか
     */
    private boolean isSquareAnimation() {
        return mMarkerLengthRate != 0F;
    }

    /**
     * 許容範囲を描画する
     *
     * @param canvas canvas
     */
    private void drawAcceptRangeArc(final Canvas canvas) {
        // The wedge is centered on 0 degrees and scaled by mAccentRate: at rate 0.1 it spans -5 to
        // +5 degrees and at 1 it spans -50 to +50, so it widens together with the ticks. It shares
        // mHalfCirclePaint and its 0x19 alpha with drawHalfCircle, so where the two overlap the
        // white builds up and this range looks brighter than the rest of the half disc.
        final RectF rectF = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        mHalfCirclePaint.setAlpha(0x19);

        canvas.drawArc(rectF, mAccentRate * mScaleMin, mAccentRate * (mScaleMax - mScaleMin), true, mHalfCirclePaint);
    }

    /**
     * グリッド線を描画する。
     *
     * @param canvas canvas
     */
    private void drawGridLine(final Canvas canvas) {
        // Seventeen spokes from -80 to +80 degrees, 10 apart, running out to the radius. Unlike
        // the ticks, they ignore mAccentRate and stay fixed during the animation. Canvas angles
        // grow clockwise because y points down.
        for (int i = -80; i < 90; i += GRIDLINE_DEGREE) {
            final float radian = (float) Math.toRadians(i);
            canvas.drawLine(mCenterX, mCenterY, (float) (mCenterX + mRadius * Math.cos(radian)), (float) (mCenterY + mRadius
                    * Math.sin(radian)), mGridLinePaint);
        }
    }

    /**
     * ネストした円をいっぱい描画する。
     *
     * @param canvas canvas
     */
    private void drawNestedCircle(final Canvas canvas) {
        for (int i = 1; i < NESTED_CIRCLE_N; i++) {
            // Ring radius is R*(6-i)/6 for i = 1 to 5, e.g. R = 120 gives 100, 80, 60, 40 and 20;
            // the outer edge at R is not stroked by this loop. The paint color, style and shader
            // are set again on each iteration before drawing.
            final float radius = mRadius - (mRadius / NESTED_CIRCLE_N) * i;

            mNestedCirclePaint.setColor(ContextCompat.getColor(getContext(), NESTED_CIRCLE_LINE_COLOR));
            mNestedCirclePaint.setStyle(Paint.Style.STROKE);
            mNestedCirclePaint.setShader(null);
            canvas.drawCircle(mCenterX, mCenterY, radius, mNestedCirclePaint);
        }
    }

    /**
     * マーカーと補正角、ラインを描画する。
     *
     * @param canvas canvas
     */
    private void drawMarker(final Canvas canvas) {

        // Every marker is drawn at this point beyond the rim on the 0-degree axis, 1.265625 R from
        // the center (151.875 px for R = 120), and then placed by rotating the canvas about the
        // center.
        final float selectedLastPlotX = mCenterX + mRadius * (1 + SELECTED_MARKER_PLOT_X_RADIO);
        final float selectedLastPlotY = mCenterY;

        /**
         * 左打ちかどうかの判定
         */
        float leftHandRatio = mAccentRate;
        // Folds the reveal and the hand into one factor. Each unit of a converted angle is one
        // 10-degree grid step times mAccentRate, negated for left hand; at full reveal mDegree 2
        // gives +20 degrees on the 180-turned canvas for right hand and -20 for left hand, and
        // these mirror each other on screen.
        if (!mRightHand) {
            leftHandRatio = leftHandRatio * (-1);
        }


        // 過去データのマーカーを描画
        if (mMarkerLengthRate >= 1F && mListDegree.size() != 0) {
            // Past markers appear only once the marker has fully stretched. Each is drawn inside
            // its own save/restore so the rotations do not add up, at size R*6/125 (5.76 px for R
            // = 120).
            for (int i = 0; i < mListDegree.size(); i++) {
                canvas.save();
                canvas.rotate(mListDegree.get(i) * GRIDLINE_DEGREE * leftHandRatio, mCenterX, mCenterY);
                GraphicMarkerUtil.drawMarkerOfPast(getContext(), canvas, selectedLastPlotX, selectedLastPlotY, mRadius * 6 / 125);
                canvas.restore();
            }
        }

        // 補正角を表す扇型を描画
        if (mMarkerLengthRate >= 1F) {
            // Wedge of radius R/3, the same as the second ring from the center, running from 0
            // degrees to the selected angle at alpha 178 of 255, so its sweep follows the selected
            // angle and the hand sign.
            final RectF rectF = new RectF(mCenterX - mRadius / 6 * 2, mCenterY - mRadius / 6 * 2, mCenterX + mRadius / 6 * 2, mCenterY + mRadius / 6 * 2);
            mFormedAnglePaint.setAlpha(178);

            canvas.drawArc(rectF, 0, GRIDLINE_DEGREE * mDegree * leftHandRatio, true, mFormedAnglePaint);
        }

        // マーカー線の長さ
        float xaris50d = selectedLastPlotX - mCenterX;
        // The selected line grows from the center toward the marker point as mMarkerLengthRate
        // goes from 0 to 1, e.g. about 75.9 px at rate 0.5 with R = 120.
        xaris50d = xaris50d * mMarkerLengthRate;
        final float lineEndX = mCenterX + xaris50d;

        // The reference line is drawn before the rotation, so it stays on 0 degrees with length R
        // while the selected line turns.
        canvas.drawLine(mCenterX, mCenterY, mCenterX + mRadius, mCenterY, mZeroAngleLinePaint);
        // 角度の線と選択マーカーを描画
        canvas.save();
        canvas.rotate(mDegree * GRIDLINE_DEGREE * leftHandRatio, mCenterX, mCenterY);
        canvas.drawLine(mCenterX, mCenterY, lineEndX, selectedLastPlotY, mPutterLineMarkerPaint);
        // The selected marker appears only at full length, so during the stretch only the line is
        // visible.
        if (mMarkerLengthRate >= 1F) {
            GraphicMarkerUtil.drawMarkerOfSelected(getContext(), canvas, selectedLastPlotX, selectedLastPlotY, mRadius * SELECTED_MARKER_RADIUS_RATIO);
        }
        canvas.restore();

        // パターヘッドの線の角度
        float puterDegree = (mPutterHeadDegree * GRIDLINE_DEGREE * leftHandRatio) + 90F;

        // The default putter line is perpendicular (+90) to the scaled angle. Raw values above 5
        // are instead eased toward a fixed slant: the factor 1 - (1 - a)/0.9 runs from 0 at a =
        // 0.1 to 1 at a = 1. At the start of the reveal this gives p + 90, the same as the default
        // because 10p times 0.1 is p, and at full reveal it gives 150 for any p above 5; e.g. p =
        // 8 gives 98, 124 and 150 at a = 0.1, 0.55 and 1. Here the hand sign negates the whole
        // angle, +90 included.
        if (5F < mPutterHeadDegree) {
            puterDegree = mPutterHeadDegree - (mPutterHeadDegree - 60F) *
                    (1F - ((1F - mAccentRate) / 0.90F)) + 90F;
            if (!mRightHand) {
                puterDegree = puterDegree * (-1);
            }
        } else if (-5F > mPutterHeadDegree) {
            // The mirror case: at full reveal any p from -60 to -5 gives -150, which for a line
            // through the center lies on the same axis as 30, so the line settles 60 degrees from
            // perpendicular just as it does above.
            puterDegree = mPutterHeadDegree - Math.abs(mPutterHeadDegree + 60F) *
                    (1F - ((1F - mAccentRate) / 0.90F)) - 90F;
            if (!mRightHand) {
                puterDegree = puterDegree * (-1);
            }
        }
        canvas.save();
        canvas.rotate(puterDegree, mCenterX, mCenterY);
        // The putter line is a full diameter through the center scaled by mMarkerLengthRate, so it
        // stretches in both directions along with the marker line.
        canvas.drawLine(mCenterX - mRadius * mMarkerLengthRate, mCenterY, mCenterX + mRadius * mMarkerLengthRate, mCenterY, mPutterLinePutterPaint);
        canvas.restore();
    }

    /**
     * 周りの目盛りを描画する。
     *
     * @param canvas canvas
     */
    private void drawFaceDegree(final Canvas canvas) {
        // Ticks sit on a ring at R + R/6, with dot radii of 8% and 4% of R/6; for R = 120 that is
        // a 140 px ring with 1.6 px and 0.8 px dots. The loop steps by 2 from -50 to 50, giving 51
        // dots, 11 of them major.
        final float scalePlaneHeight = mRadius / 6;
        final float scaleMaxHeight = scalePlaneHeight * 0.08f;
        final float scaleMinHeight = scalePlaneHeight * 0.04f;

        // showN advances only when a label is drawn, so the 11 multiples of 10 are labelled -5 up
        // to 5, one per grid step. The tick angle is i*mAccentRate, so at rate 0.1 all ticks crowd
        // within ±5 degrees and then spread to ±50 as the scale widens.
        int showN = -5;
        for (int i = mScaleMin; i <= mScaleMax; i += 2) {
            float degnumber;
            degnumber = i * mAccentRate;
            final float degree = (float) Math.toRadians(degnumber);
            float dotRadius;
            final float basePlotX = (float) (mCenterX + (mRadius + scalePlaneHeight) * Math.cos(degree));
            final float basePlotY = (float) (mCenterY + (mRadius + scalePlaneHeight) * Math.sin(degree));

            // 10の倍数の時だけ文字を書く
            if (i % 10 == 0) {
                dotRadius = scaleMaxHeight;

                // マーカーが伸び切った時だけテキスト描画を行う。
                if (mMarkerLengthRate >= 1F) {

                    int n;

                    /**
                     * 右打ちと左打ちかどうかの判定(表示するテキストを決める)
                     *
                     */
                    n = showN;
                    if (!mRightHand) {
                        n *= (-1);
                    }
                    final String scaleStr = String.valueOf(n);

                    float lineConstHalfValue;
                    final float outerCircleEnd = mRadius;
                    // Labels sit at R + R/18, inside the dot ring. Rotating by angle - 270 turns
                    // each baseline tangent to the ring.
                    lineConstHalfValue = outerCircleEnd + scalePlaneHeight / 3;

                    final float textX = (float) (mCenterX + lineConstHalfValue * Math.cos(degree));
                    final float textY = (float) (mCenterY + lineConstHalfValue * Math.sin(degree));

                    // 正の値の文字の描画
                    if (n >= 0) {
                        // Non-negative labels are shifted back by their whole width, while
                        // negative ones are shifted only by the width of the minus sign.
                        float textWidth = mScaleTextPaint.measureText(scaleStr);

                        canvas.save();
                        canvas.rotate(degnumber - 270, textX, textY);
                        canvas.drawText(scaleStr, textX - textWidth, textY, mScaleTextPaint);
                        canvas.restore();
                    } else { // 負の値の文字の描画
                        final String addMinus = "-";
                        float textWidth = mScaleTextPaint.measureText(addMinus);

                        canvas.save();
                        canvas.rotate(degnumber - 270, textX, textY);
                        canvas.drawText(scaleStr, textX - textWidth, textY, mScaleTextPaint);
                        canvas.restore();
                    }
                    showN++;
                }
            } else {
                dotRadius = scaleMinHeight;
            }
            // カップイン範囲内の目盛りだけ色を変える。

            if (-mCupinDegree * GRIDLINE_DEGREE <= i && i <= mCupinDegree * GRIDLINE_DEGREE) {
                canvas.drawCircle(basePlotX, basePlotY, dotRadius, mCupinFaceDegreePaint);
            } else {
                canvas.drawCircle(basePlotX, basePlotY, dotRadius, mNotCupinFaceDegreePaint);
            }
        }

        // 後ろのdegをかく
        if (mMarkerLengthRate >= 1F) {
            float labelDegree;

            // The unit label goes one grid step past the last tick: at 60*a on the 180-turned
            // canvas for right hand and at -60*a for left hand, positions that mirror each other
            // on screen. The string resource is fetched on every draw.
            labelDegree = (10 + mScaleMax) * mAccentRate;
            if (!mRightHand) {
                labelDegree = (mScaleMin - 10) * mAccentRate;
            }

            final float degree = (float) Math.toRadians(labelDegree);

            final String degStr = getContext().getResources().getString(R.string.general_deg);

            // Half the width is subtracted so the unit text is centered on its anchor point.
            final float degWidthHalf = mScaleTextPaint.measureText(degStr) / 2;

            final float outerCircleEnd = mRadius;

            final float outerX;
            final float outerY;
            outerX = (float) (mCenterX + (outerCircleEnd + scalePlaneHeight / 3) * Math.cos(degree));
            outerY = (float) (mCenterY + (outerCircleEnd + scalePlaneHeight / 3) * Math.sin(degree));

            // 角度の描画
            canvas.save();
            canvas.rotate(labelDegree - 270, outerX, outerY);
            canvas.drawText(degStr, outerX - degWidthHalf, outerY, mScaleTextPaint);

            canvas.restore();
        }
    }

    /**
     * 周りの目盛りを描画する。
     *
     * @param canvas canvas
     */
    private void drawSquareDegree(final Canvas canvas) {
        // Draws the same ticks, labels -5 to 5 and unit text as drawFaceDegree, except that every
        // dot uses the out-of-range paint because this layout has no cup-in range. onDraw calls it
        // on the canvas already turned by the club path, so the whole scale turns with it.
        final float scalePlaneHeight = mRadius / 6;
        final float scaleMaxHeight = scalePlaneHeight * 0.08f;
        final float scaleMinHeight = scalePlaneHeight * 0.04f;

        int showN = -5;
        for (int i = mScaleMin; i <= mScaleMax; i += 2) {
            float degnumber;
            degnumber = i * mAccentRate;
            final float degree = (float) Math.toRadians(degnumber);
            float dotRadius;
            final float basePlotX = (float) (mCenterX + (mRadius + scalePlaneHeight) * Math.cos(degree));
            final float basePlotY = (float) (mCenterY + (mRadius + scalePlaneHeight) * Math.sin(degree));

            // 10の倍数の時だけ文字を書く
            if (i % 10 == 0) {
                dotRadius = scaleMaxHeight;

                // マーカーが伸び切った時だけテキスト描画を行う。
                if (mMarkerLengthRate >= 1F) {

                    int n;


                    /**
                     * 右打ちと左打ちかどうかの判定(表示するテキストを決める)
                     *
                     */
                    n = showN;
                    if (!mRightHand) {
                        n *= (-1);
                    }
                    final String scaleStr = String.valueOf(n);


                    float lineConstHalfValue;
                    final float outerCircleEnd = mRadius;
                    lineConstHalfValue = outerCircleEnd + scalePlaneHeight / 3;

                    final float textX = (float) (mCenterX + lineConstHalfValue * Math.cos(degree));
                    final float textY = (float) (mCenterY + lineConstHalfValue * Math.sin(degree));

                    // 正の値の文字の描画
                    if (n >= 0) {
                        float textWidth = mScaleTextPaint.measureText(scaleStr);

                        canvas.save();
                        canvas.rotate(degnumber - 270, textX, textY);
                        canvas.drawText(scaleStr, textX - textWidth, textY, mScaleTextPaint);
                        canvas.restore();
                    } else { // 負の値の文字の描画
                        final String addMinus = "-";
                        float textWidth = mScaleTextPaint.measureText(addMinus);

                        canvas.save();
                        canvas.rotate(degnumber - 270, textX, textY);
                        canvas.drawText(scaleStr, textX - textWidth, textY, mScaleTextPaint);
                        canvas.restore();
                    }
                    showN++;
                }
            } else {
                dotRadius = scaleMinHeight;
            }
            canvas.drawCircle(basePlotX, basePlotY, dotRadius, mNotCupinFaceDegreePaint);
        }

        // 後ろのDegを書く
        if (mMarkerLengthRate >= 1F) {
            float labelDegree;
            labelDegree = (10 + mScaleMax) * mAccentRate;
            if (!mRightHand) {
                labelDegree = (mScaleMin - 10) * mAccentRate;
            }

            final float degree = (float) Math.toRadians(labelDegree);

            final String degStr = getContext().getResources().getString(R.string.general_deg);

            final float degWidthHalf = mScaleTextPaint.measureText(degStr) / 2;

            final float outerCircleEnd = mRadius;

            final float outerX;
            final float outerY;
            outerX = (float) (mCenterX + (outerCircleEnd + scalePlaneHeight / 3) * Math.cos(degree));
            outerY = (float) (mCenterY + (outerCircleEnd + scalePlaneHeight / 3) * Math.sin(degree));

            // 角度の描画
            canvas.save();
            canvas.rotate(labelDegree - 270, outerX, outerY);
            canvas.drawText(degStr, outerX - degWidthHalf, outerY, mScaleTextPaint);

            canvas.restore();
        }
    }

    /**
     * 半円を描画する
     *
     * @param canvas canvas
     */
    private void drawHalfCircle(final Canvas canvas) {

        // 外円の描画

        final RectF rectF = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        // Draws the half disc from -90 degrees with a 180-degree sweep, the half on the canvas
        // 0-degree side. The 0x19 alpha is set again here because drawAcceptRangeArc uses the same
        // paint, so neither result depends on call order.
        mHalfCirclePaint.setAlpha(0x19);

        canvas.drawArc(rectF, -90, 180, true, mHalfCirclePaint);
    }

    /**
     * カップイン角度の範囲の扇形を描画する
     *
     * @param canvas canvas
     */
    private void drawTargetArea(final Canvas canvas) {

        final RectF rectF = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        // The cup-in sector is symmetric about 0 with half angle cupin*10*mAccentRate, e.g. cup-in
        // 1.5 gives ±15 degrees at full reveal and ±1.5 at the start. It is drawn after the
        // spokes, rings and ticks, so it lies over them in that sector.
        final float degree = mCupinDegree * GRIDLINE_DEGREE * mAccentRate;
        canvas.drawArc(rectF, -degree, degree * 2, true, mTargetAreaPaint);
    }

    /**
     * ターゲットカップのアイコンを描画する。
     *
     * @param canvas canvas
     */
    private void drawTargetCupIcon(final Canvas canvas) {
        float rotate = 0;
        // The icon bitmap is decoded from resources on every draw.
        Bitmap target = BitmapFactory.decodeResource(getResources(), R.drawable.im_318);
        Matrix matrix = new Matrix();

        // Sets the scale so the drawn icon is 0.39285713 R wide, about 47 px for R = 120, whatever
        // the bitmap's own size.
        float scaleSize = mRadius * 0.39285713f / target.getWidth();

        // 右打ち用の位置を設定する
        float samplePosX = mCenterX - mRadius * (1 + SELECTED_MARKER_PLOT_X_RADIO) - mRadius * SELECTED_MARKER_RADIUS_RATIO
                - scaleSize * target.getWidth();
        // Icon is centered vertically on the center. For right hand its right edge sits just past
        // the selected marker on the negative axis (marker offset plus marker radius). The extra
        // 180-degree rotation below then cancels onDraw's turn, so the icon is upright and lies
        // beyond the marker on the on-screen 0-degree side. For left hand it sits past the marker
        // on the positive axis with no extra rotation.
        float samplePosY = mCenterY - scaleSize * target.getHeight() / 2;

        if (!mRightHand) {
            samplePosX = mCenterX + mRadius * (1 + SELECTED_MARKER_PLOT_X_RADIO) + mRadius * SELECTED_MARKER_RADIUS_RATIO;
        } else {
            rotate = 180;
        }
        // setTranslate by pos/scale followed by postScale by scale maps a bitmap point p to
        // p*scale + pos, so the top-left corner lands exactly on (samplePosX, samplePosY) at the
        // scaled size.
        matrix.setTranslate(samplePosX / scaleSize, samplePosY / scaleSize);
        matrix.postScale(scaleSize, scaleSize);

        canvas.save();
        canvas.rotate(rotate, mCenterX, mCenterY);
        canvas.drawBitmap(target, matrix, null);
        canvas.restore();
    }

    /**
     * 初期データセットするためのもの
     *
     * @param cupinDegree      カップイン角度
     * @param putterHeadDegree パターヘッドの角度
     * @param listDegree       過去データの角度
     * @param rightHand        右打ちかどうか
     * @param impactClubPath   インパクト時クラブパス値
     */
    public void setDirectionCircleData(final float cupinDegree, final float putterHeadDegree,
                                       final List<Float> listDegree, final boolean rightHand, final float impactClubPath) {
        // Always converts with layout 0 and the face threshold, and leaves mSelect alone. Nothing
        // is invalidated here, so the values show on the next draw. The raw putter-head angle is
        // kept alongside the converted one because drawMarker uses the raw value for the putter
        // line.
        mCupinDegree = cupinDegree;

        mRightHand = rightHand;
        mImpactClubPath = impactClubPath;
        mPutterHeadDegree = putterHeadDegree;

        mDegree = GraphicMarkerUtil.convertOutOfRangeData(0, putterHeadDegree, OUT_OF_RANGE_VALUE_TYPE_FACE);
        mListDegree = GraphicMarkerUtil.convertOutOfRangeDataList(0, listDegree, OUT_OF_RANGE_VALUE_TYPE_FACE);
    }

    /**
     * マーカーを更新するメソッド
     *
     * @param putterHeadDegree パターヘッドの角度
     * @param listDegree       過去データの角度
     * @param select           選択されたもの
     */
    public void updateDirectionCircleData(final float putterHeadDegree, final List<Float> listDegree, final int select) {

        mSelect = select;
        mPutterHeadDegree = putterHeadDegree;

        // Both thresholds are 6.0, so the two branches differ only in the select value passed to
        // the converter.
        if (mSelect == 0) {
            mListDegree = GraphicMarkerUtil.convertOutOfRangeDataList(mSelect, listDegree, OUT_OF_RANGE_VALUE_TYPE_FACE);
            mDegree = GraphicMarkerUtil.convertOutOfRangeData(mSelect, putterHeadDegree, OUT_OF_RANGE_VALUE_TYPE_FACE);
        } else {
            mListDegree = GraphicMarkerUtil.convertOutOfRangeDataList(mSelect, listDegree, OUT_OF_RANGE_VALUE_TYPE_SQUARE);

            mDegree = GraphicMarkerUtil.convertOutOfRangeData(mSelect, putterHeadDegree, OUT_OF_RANGE_VALUE_TYPE_SQUARE);
        }

        // 実行中のアニメーションを止める
        if (mMarkerAnimator != null && mMarkerAnimator.isRunning()) {
            mMarkerAnimator.cancel();
        }

        // A layout that has already played shows its final state at once; otherwise the rates drop
        // to the start values (marker 0, scale 0.1) until startMarkerAnimation runs. This comes
        // after the cancel, so these values are the ones that remain even if the cancelled
        // animation's listener writes to the rates.
        if (mMarkerAnimated.get(mSelect)) {
            mMarkerLengthRate = 1F;
            mAccentRate = 1F;
        } else {
            mMarkerLengthRate = 0F;
            mAccentRate = 0.1F;
        }
        invalidate();
    }

    /**
     * If the current layout has already played, this returns before the listener is used, so the
     * caller gets no callback. The listener is dereferenced in both callbacks and must be
     * non-null.
     */
    @Override
    public void startMarkerAnimation(AnimatorListenerAdapter listener) {

        // 実行中のアニメーションを止める
        if (mMarkerAnimator != null && mMarkerAnimator.isRunning()) {
            mMarkerAnimator.cancel();
        }

        // アニメーション済みの場合は何もしない
        if (mMarkerAnimated.get(mSelect)) {
            return;
        }

        mMarkerAnimator = new AnimatorSet();
        mMarkerLengthRate = 0F;

        // ObjectAnimator finds setMarkerLengthRate and setAccentRate by these property names, so
        // renaming those setters stops the animation.
        ObjectAnimator markerAnimator = ObjectAnimator.ofFloat(this, "markerLengthRate", 0F, 1F);
        markerAnimator.setInterpolator(new LinearInterpolator());
        markerAnimator.setDuration(MARKER_STRETCH_ANIM_DURATION);

        mAccentRate = 0.1f;

        ObjectAnimator accentAnimator = ObjectAnimator.ofFloat(this, "accentRate", 0.1f, 1F);
        accentAnimator.setInterpolator(new LinearInterpolator());
        accentAnimator.setDuration(SCALE_ANIM_DURATION);

        // Captures the layout at start, so completion is recorded for that layout even if mSelect
        // changes before the animation ends.
        final int type = mSelect;
        mMarkerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // Snaps both rates to 1 in case the last frame stopped short, and marks the layout
                // as played before passing the event on.
                mMarkerLengthRate = 1F;
                mAccentRate = 1F;

                invalidate();

                mMarkerAnimated.put(type, true);

                listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(animation);
            }
        });

        // The stretch (850 ms) and the scale widening (1250 ms) run one after the other, 2100 ms
        // in all, both with linear timing.
        mMarkerAnimator.playSequentially(markerAnimator, accentAnimator);
        mMarkerAnimator.start();
    }

    /**
     * マーカー長さアニメーション用のメソッド
     *
     * @param markerLengthRate マーカーの長さの比率
     */
    public void setMarkerLengthRate(final float markerLengthRate) {
        // Public so ObjectAnimator can call it; every call invalidates, so each animation frame
        // leads to an onDraw.
        mMarkerLengthRate = markerLengthRate;
        invalidate();
    }

    /**
     * 目盛り範囲表示のアニメーション用メソッド
     *
     * @param accentRate 目盛り範囲の表示比率
     */
    public void setAccentRate(final float accentRate) {
        // Called by ObjectAnimator in the second step; each value also scales every tick, wedge
        // and label angle on the next draw.
        mAccentRate = accentRate;
        invalidate();
    }

    @Override
    public void drawFinishStateMarker() {
        // Jumps to the final state and marks the current layout as played before cancelling, so a
        // later startMarkerAnimation for this layout returns at once.
        mMarkerLengthRate = 1F;
        mAccentRate = 1F;

        mMarkerAnimated.put(mSelect, true);

        if (mMarkerAnimator != null && mMarkerAnimator.isRunning()) {
            mMarkerAnimator.cancel();
        }

        invalidate();
    }
}
