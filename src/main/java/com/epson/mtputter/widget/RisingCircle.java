/*
 * Draws a gauge for one of two modes, chosen by mSelect as 5 or 6. The gauge has concentric rings,
 * radial spokes, a ring of scale dots with labels, a shaded target wedge, dots for past values and
 * a line for the current value; mode 5 adds a line through the center for the putter head. Callers
 * feed values through setRisingCircleData or updateRisingCircleData, then call
 * startMarkerAnimation or drawFinishStateMarker, and onDraw reads the shared fields on each frame.
 * The animation has two phases: it stretches the marker length rate from 0 to 1, then widens the
 * accent rate from 0.1 to 1, which scales the drawn angles. A per-mode flag stops a finished
 * animation from playing again.
 */
package com.epson.mtputter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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
 * Implements IMarkerAnimator through startMarkerAnimation and drawFinishStateMarker. All geometry
 * comes from onLayout, so drawing relies on a layout pass having set the center and radius.
 */
public class RisingCircle extends View implements IMarkerAnimator {

    private static final int FORMED_ANGLE_COLOR = R.color.PrimA;
    private static final int HARF_CIRCLE_COLOR = R.color.white;
    private static final int PUTTER_LINE_COLOR = FORMED_ANGLE_COLOR;
    private static final int NESTED_CIRCLE_LINE_COLOR = R.color.Mono;
    private static final int NESTED_CIRCLE_N = 6;

    /**
     * Length in milliseconds of the second animation phase, in which the accent rate goes from 0.1
     * to 1. With the 850 ms first phase, a whole run lasts 2100 ms.
     */
    public static final int SCALE_ANIM_DURATION = 1250;
    public static final int MARKER_STRETCH_ANIM_DURATION = 850;

    private Paint mGridLinePaint;
    private Paint mPutterLineMarkerPaint;
    private Paint mPutterLinePutterPaint;
    private Paint mCupinDegreePaint;
    private Paint mNotCupinDegreePaint;
    private Paint mFormedAnglePaint;
    private Paint mScaleTextPaint;
    private Paint mZeroAngleLinePaint;
    private Paint mHalfCirclePaint;
    private Paint mNestedCirclePaint;
    private Paint mTargetAreaPaint;

    /**
     * Both limits are handed to GraphicMarkerUtil when values are converted. 6.0 lies one unit
     * past the outermost scale label, which reads 5 or -5.
     */
    private static final float OUT_OF_RANGE_VALUE_ATTACK = 6.0F;
    private static final float OUT_OF_RANGE_VALUE_DELTA_LOFT = 6.0F;
    /**
     * Value of mPutterHeadDegree after conversion by GraphicMarkerUtil. It sets the rotation of
     * the current marker and the sweep of the formed-angle arc, at 10 canvas degrees per unit at
     * full accent rate.
     */
    private float mDegree;
    /**
     * Converted history values, each drawn as a past marker once the marker length rate reaches 1.
     */
    private List<Float> mListDegree = new ArrayList<>();
    /**
     * Raw value as passed in, used for the putter line in mode 5, which handles values beyond plus
     * or minus 5 by itself.
     */
    private float mPutterHeadDegree;
    private boolean mRightHand;
    /**
     * mScaleMin, mScaleMax, mScaleDivision and the two target fields are set at the start of every
     * onDraw from mSelect, so they only hold meaning inside the drawing methods. Scale values are
     * in tenths: -50 to 50 covers the labels -5 to 5.
     */
    private int mScaleMax;
    private int mScaleMin;
    private int mScaleDivision;
    /**
     * Multiplier on each angle that comes from a value or from the scale. At 0.1 the gauge is
     * squeezed near the zero line; at 1 it shows at full width. For example, scale value 50 lands
     * at 5 degrees at 0.1 and at 50 degrees at 1.
     */
    private float mAccentRate;

    private static final int TARGET_DEGREE_COLOR = R.color.PrimC;
    private int mMinTargetDegree;
    private int mMaxTargetDegree;

    private static final int GRIDLINE_DEGREE = 10;

    private static final int NOT_TARGET_DEGREE_COLOR = R.color.Mono_t3;
    /**
     * Set in onLayout; all drawing is placed relative to this center and mRadius.
     */
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    private static final int SCALE_DIVISION = 2;

    private static final int TARGET_AREA_COLOR = R.color.PrimC;

    /**
     * Fraction from 0 to 1 of the marker line length. Text labels, past markers, the formed-angle
     * arc and the selected marker appear only once it reaches 1. In mode 6 a value of exactly 0
     * hides everything but the rings.
     */
    private float mMarkerLengthRate;
    /**
     * Built anew for each run in startMarkerAnimation, and cancelled before any new run or data
     * change.
     */
    private AnimatorSet mMarkerAnimator;

    /**
     * Mode number, 5 or 6; with any other value onDraw draws nothing.
     */
    private int mSelect;

    /**
     * Keyed by mode. An entry is true once that mode's animation has ended, so
     * startMarkerAnimation skips that mode and updateRisingCircleData restores the finished state
     * instead of the start state.
     */
    private SparseBooleanArray mMarkerAnimated = new SparseBooleanArray();

    public RisingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mGridLinePaint = new Paint();
        mGridLinePaint.setStyle(Paint.Style.STROKE);
        mGridLinePaint.setAntiAlias(true);
        mGridLinePaint.setColor(ContextCompat.getColor(context, NESTED_CIRCLE_LINE_COLOR));

        mScaleTextPaint = new Paint();
        mScaleTextPaint.setAntiAlias(true);
        mScaleTextPaint.setColor(Color.WHITE);
        mScaleTextPaint.setTextSize(getResources().getDimension(R.dimen.rising_circle_scale_text_size));

        mPutterLineMarkerPaint = new Paint();
        mPutterLineMarkerPaint.setStrokeWidth(getResources().getDimension(R.dimen.rising_circle_putter_line_maker_size));
        mPutterLineMarkerPaint.setAntiAlias(true);
        mPutterLineMarkerPaint.setColor(ContextCompat.getColor(context, PUTTER_LINE_COLOR));

        mPutterLinePutterPaint = new Paint();
        mPutterLinePutterPaint.setStrokeWidth(getResources().getDimension(R.dimen.rising_circle_putter_line_putter_size));
        mPutterLinePutterPaint.setAntiAlias(true);
        mPutterLinePutterPaint.setColor(ContextCompat.getColor(context, PUTTER_LINE_COLOR));

        mCupinDegreePaint = new Paint();
        mCupinDegreePaint.setAntiAlias(true);
        mCupinDegreePaint.setColor(ContextCompat.getColor(context, TARGET_DEGREE_COLOR));

        mNotCupinDegreePaint = new Paint();
        mNotCupinDegreePaint.setAntiAlias(true);
        mNotCupinDegreePaint.setColor(ContextCompat.getColor(context, NOT_TARGET_DEGREE_COLOR));

        mFormedAnglePaint = new Paint();
        mFormedAnglePaint.setAntiAlias(true);
        mFormedAnglePaint.setColor(ContextCompat.getColor(context, FORMED_ANGLE_COLOR));

        mZeroAngleLinePaint = new Paint();
        mZeroAngleLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.rising_circle_zero_line_size));
        mZeroAngleLinePaint.setAntiAlias(true);
        mZeroAngleLinePaint.setColor(ContextCompat.getColor(context, PUTTER_LINE_COLOR));

        mHalfCirclePaint = new Paint();
        mHalfCirclePaint.setAntiAlias(true);
        mHalfCirclePaint.setColor(ContextCompat.getColor(context, HARF_CIRCLE_COLOR));

        mNestedCirclePaint = new Paint();
        mNestedCirclePaint.setAntiAlias(true);

        mTargetAreaPaint = new Paint();
        mTargetAreaPaint.setAntiAlias(true);
        mTargetAreaPaint.setColor(ContextCompat.getColor(context, TARGET_AREA_COLOR));

        // The view starts in mode 5, with both rates at their animation start values.
        mSelect = 5;
        mAccentRate = 0.1f;
        mMarkerLengthRate = 0.0f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mCenterX = getWidth() / 2f;
        mCenterY = getHeight() / 2f;
        // The radius is 0.6315789 of half the width, which leaves room outside it for dots, labels
        // and markers reaching out to 1.265625 radii. Only the width sets it: a 380 px wide view
        // gets a center x of 190 and a radius of 120.
        mRadius = getWidth() * 0.6315789F / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float angle;
        // In mode 6 the gauge is drawn only once the marker length rate is not 0. Before
        // startMarkerAnimation, or after a data update for a mode not yet animated, only the rings
        // show.
        if (mSelect == 6) {
            mScaleMin = -50;
            mScaleMax = 50;
            mScaleDivision = SCALE_DIVISION;
            mMinTargetDegree = 0;
            mMaxTargetDegree = 2;

            // For a right hand the graph is turned a half turn, so that positive angles rise to
            // the left as the stroke does in the view behind it. For a left hand it is not turned;
            // every angle below flips its sign through rate or !mRightHand instead, which mirrors
            // labels and markers.
            angle = !mRightHand ? 0.0F : 180.0F;
            canvas.save();
            canvas.rotate(angle, mCenterX, mCenterY);
            if (isAttackAnimation()) {
                drawAttackHalfCircle(canvas);
                drawAttackAcceptRangeArc(canvas);
                drawNestedCircle(canvas);
                drawAttackGridLine(canvas);
                drawAttackTargetArea(canvas);
                drawAttackDegree(canvas);
                drawAttackMarker(canvas);
            } else {
                drawNestedCircle(canvas);
            }
            canvas.restore();
        } else if (mSelect == 5) {
            mScaleMin = -50;
            mScaleMax = 50;
            mScaleDivision = SCALE_DIVISION;
            mMinTargetDegree = -1;
            mMaxTargetDegree = 1;

            // Rotating by 270 degrees maps the canvas's 0 degree direction, the positive x axis,
            // onto straight up. The half circle drawn from -90 to 90 degrees thus becomes the
            // upper half, and positive angles lean to the right. Both hands share this turn; the
            // left hand is mirrored by sign instead.
            angle = 270.0F;
            canvas.save();
            canvas.rotate(angle, mCenterX, mCenterY);
            // The call order sets the stacking: backgrounds first, then rings, spokes, target
            // wedge and scale, with the markers drawn last on top.
            drawDeltaLoftHalfCircle(canvas);
            drawDeltaLoftAcceptRangeArc(canvas);
            drawNestedCircle(canvas);
            drawDeltaLoftGridLine(canvas);
            drawDeltaLoftTargetArea(canvas);
            drawDeltaLoftDegree(canvas);
            drawDeltaLoftMarker(canvas);
            canvas.restore();
        }
    }

    /**
     * True as soon as the first phase has moved the marker length off 0. In mode 6 this gates the
     * whole graph.
     */
    private boolean isAttackAnimation() {
        return mMarkerLengthRate != 0;
    }

    // <editor-fold defaultstate="collapsed" desc="デルタロフトマーカー フォーカス時のグラフ描画">
    private void drawDeltaLoftMarker(Canvas canvas) {
        // x position of the marker tips, 1.265625 radii out along the unrotated zero direction.
        // Each marker is drawn there and then turned into place by rotating the canvas. With a 120
        // px radius it lies 151.875 px out.
        float measure = mCenterX + mRadius * 1.265625F;
        float top = mCenterY;
        // A negative accent rate for a left hand mirrors every rotation below about the zero line.
        float rate = !mRightHand ? -1.0F * mAccentRate : mAccentRate;
        if (mMarkerLengthRate >= 1F) {
            if (mListDegree.size() != 0) {
                for (int i = 0; i < mListDegree.size(); i++) {
                    canvas.save();
                    // With mScaleDivision 2 the divisor is 1, so a value of 3 turns 30 degrees at
                    // full accent rate and 3 degrees at 0.1. Each turn is wrapped in save and
                    // restore so the markers' rotations do not add up.
                    canvas.rotate(mListDegree.get(i) * 10.0F * rate / (mScaleDivision / 2.0F), mCenterX, mCenterY);
                    float markerRadius = mRadius * 0.054545455F;
                    GraphicMarkerUtil.drawMarkerOfPast(getContext(), canvas, measure, top, markerRadius);
                    canvas.restore();
                }
            }
        }
        if (mMarkerLengthRate >= 1F) {
            // Square bounding a circle of one third of the radius. The arc inside it shades the
            // wedge between the zero line and the current value.
            RectF formedAngleRect = new RectF(mCenterX - mRadius / 6F * 2F, mCenterY - mRadius / 6F * 2F, mCenterX + mRadius / 6F * 2F, mCenterY + mRadius / 6F * 2F);
            mFormedAnglePaint.setAlpha(178);
            // The sweep equals the current marker's rotation below, so the wedge ends right under
            // the marker.
            canvas.drawArc(formedAngleRect, 0.0F, mDegree * rate * 10.0F / (mScaleDivision / 2.0F), true, mFormedAnglePaint);
        }
        canvas.drawLine(mCenterX, mCenterY, mCenterX + mRadius, top, mZeroAngleLinePaint);
        float frgMarkerRadius = mRadius * 0.07272727F;
        canvas.save();
        canvas.rotate(mDegree * rate * 10.0F / (mScaleDivision / 2.0F), mCenterX, mCenterY);
        // During the first phase the line grows from the center out to the marker position. At
        // rate 0.5 it reaches halfway, 0.6328125 radii.
        canvas.drawLine(mCenterX, mCenterY, (measure - mCenterX) * mMarkerLengthRate + mCenterX, top, mPutterLineMarkerPaint);
        if (mMarkerLengthRate >= 1F) {
            GraphicMarkerUtil.drawMarkerOfSelected(getContext(), canvas, measure, top, frgMarkerRadius);
        }
        canvas.restore();

        // Within plus or minus 5, the line lies 90 degrees past the value direction, at 10 canvas
        // degrees per unit times the signed accent rate. Value 2 at full rate gives 110.
        float formedAngle = mPutterHeadDegree * 10F * (rate / (mScaleDivision / 2F)) + 90F;
        // Above 5, the factor 1 - (1 - rate) / 0.9 runs from 0 at rate 0.1 to 1 at rate 1. The
        // angle therefore blends from value + 90 to 150, the same angle the in-range formula gives
        // for 6. Value 8 gives 98 at rate 0.1 and 150 at rate 1. This branch uses the unsigned
        // accent rate, so a left hand needs the explicit sign flip.
        if (5.0F < mPutterHeadDegree) {
            formedAngle = mPutterHeadDegree - (mPutterHeadDegree - 60F) * (1F - (1F - mAccentRate) / 0.9F) + 90F;
            if (!mRightHand) {
                formedAngle *= -1F;
            }
        } else if (mPutterHeadDegree < -5.0F) {
            formedAngle = mPutterHeadDegree - Math.abs(mPutterHeadDegree + 60) * (1F - (1F - mAccentRate) / 0.9F) - 90F;
            if (!mRightHand) {
                formedAngle *= -1F;
            }
        }
        canvas.save();
        canvas.rotate(formedAngle, mCenterX, mCenterY);
        // The line spans the whole diameter, grown from the center by the marker length rate, so
        // adding 180 degrees to its rotation draws the same line.
        canvas.drawLine(mCenterX - mRadius * mMarkerLengthRate, mCenterY, mCenterX + mRadius * mMarkerLengthRate, mCenterY, mPutterLinePutterPaint);
        canvas.restore();
    }

    // 180° 円
    private void drawDeltaLoftHalfCircle(Canvas canvas) {
        // Pie from -90 to 90 degrees at low alpha. In the frame turned by 270 degrees this is the
        // upper half.
        RectF halfRect = new RectF(this.mCenterX - mRadius, this.mCenterY - mRadius, this.mCenterX + mRadius, this.mCenterY + mRadius);
        mHalfCirclePaint.setAlpha(25);
        canvas.drawArc(halfRect, -90.0F, 180.0F, true, this.mHalfCirclePaint);
    }

    private void drawDeltaLoftAcceptRangeArc(Canvas canvas) {
        RectF arcRect = new RectF(mCenterX - this.mRadius, mCenterY - this.mRadius, mCenterX + this.mRadius, mCenterY + this.mRadius);
        // Drawn with the same faint paint on top of the half circle, so the fill builds up where
        // the two overlap. The range -50 to 50 is scaled by the accent rate and covers 100 degrees
        // at full rate.
        this.mHalfCirclePaint.setAlpha(25);
        float startAngle = mScaleMin * mAccentRate;
        float sweepAngle = (mScaleMax - mScaleMin) * mAccentRate;
        canvas.drawArc(arcRect, startAngle, sweepAngle, true, this.mHalfCirclePaint);
    }

    // 同心円
    private void drawNestedCircle(Canvas canvas) {
        // Five rings, for i 1 to 5, at radii from 5/6 down to 1/6 of mRadius; the outer edge is
        // not drawn as a ring. With a 120 px radius the rings fall at 100, 80, 60, 40 and 20 px.
        float interval = mRadius / NESTED_CIRCLE_N;
        for (int i = 1; i < NESTED_CIRCLE_N; i++) {
            float radius = this.mRadius - interval * i;
            // The paint is set on each pass because the constructor gives mNestedCirclePaint
            // nothing but antialiasing.
            mNestedCirclePaint.setColor(ContextCompat.getColor(getContext(), NESTED_CIRCLE_LINE_COLOR));
            mNestedCirclePaint.setStyle(Paint.Style.STROKE);
            mNestedCirclePaint.setShader(null);
            canvas.drawCircle(mCenterX, mCenterY, radius, mNestedCirclePaint);
        }
    }

    // 10°グラデーション
    private void drawDeltaLoftGridLine(Canvas canvas) {
        float startX = this.mCenterX;
        float startY = this.mCenterY;
        float stopX = mCenterX + mRadius;
        float stopY = mCenterY + mRadius;

        // Seventeen spokes from -80 to 80 degrees in 10 degree steps. Unlike the scale they ignore
        // the accent rate, so they stay fixed while the scale widens.
        for (int i = -8 * GRIDLINE_DEGREE; i < 9 * GRIDLINE_DEGREE; i += GRIDLINE_DEGREE) {
            float angle = (float) Math.toRadians(i);
            startX = this.mCenterX;
            startY = this.mCenterY;
            stopX = (float) (this.mCenterX + Math.cos(angle) * this.mRadius);
            stopY = (float) (this.mCenterY + Math.sin(angle) * this.mRadius);
            canvas.drawLine(startX, startY, stopX, stopY, mGridLinePaint);
        }
    }

    // 狙い目枠
    private void drawDeltaLoftTargetArea(Canvas canvas) {
        // Half width of the target wedge. With mMaxTargetDegree 1 this is 10 degrees at full rate,
        // so the wedge spans -10 to 10 degrees, matching values -1 to 1.
        float currentDegree = mMaxTargetDegree * GRIDLINE_DEGREE * mAccentRate;
        RectF targetArea = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        canvas.drawArc(targetArea, -currentDegree, currentDegree * 2, true, this.mTargetAreaPaint);
    }

    // 目盛
    private void drawDeltaLoftDegree(Canvas canvas) {
        // scaleValue steps by mScaleDivision and radDegree by 2 in lockstep, placing 51 dots from
        // -50 to 50. With mScaleDivision 2 both hold the same number, and each dot sits at
        // radDegree times the accent rate, in degrees.
        int scaleValue = mScaleMin;
        int radDegree = mScaleMin / (mScaleDivision / 2);
        while (scaleValue <= mScaleMax) {
            float angle = (float) Math.toRadians(radDegree * mAccentRate);
            // Labels and colors use itemValue, which flips sign for a left hand, while the
            // position still uses radDegree, so the left-hand gauge reads mirrored.
            int itemValue = !mRightHand ? scaleValue * -1 : scaleValue;
            float radius = mRadius * 0.006666667F;
            // Every tenth scale value, -50, -40 and so on through 50, gets a larger dot and a
            // label of that value divided by 10, from -5 to 5.
            if (itemValue % (mScaleDivision * 5) == 0) {
                radius = mRadius * 0.013333334F;
                if (mMarkerLengthRate >= 1F) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(itemValue / 10);
                    String stringDegree = builder.toString();
                    float textRadius = mRadius * 1.0520834F;
                    float xValue = (float) (mCenterX + Math.cos(angle) * textRadius);
                    float yValue = (float) (mCenterY + Math.sin(angle) * textRadius);

                    // A non-negative label is centered on the point. A negative one is shifted
                    // only by the width of the minus sign, so its digits start at the point and
                    // the sign sits before it.
                    float decPrefixIfMinus;
                    if (itemValue >= 0) {
                        decPrefixIfMinus = mScaleTextPaint.measureText(stringDegree) / 2f;
                    } else {
                        decPrefixIfMinus = mScaleTextPaint.measureText("-");
                    }
                    canvas.save();
                    // Rotating about the text anchor by the point's angle plus 90 lays the label
                    // along the circle rather than along a radius.
                    canvas.rotate(radDegree * mAccentRate + 90.0F, xValue, yValue);
                    canvas.drawText(stringDegree, xValue - decPrefixIfMinus, yValue, mScaleTextPaint);
                    canvas.restore();
                }
            }
            float distance = mRadius * 1.1666666F;
            float stopX = (float) (mCenterX + Math.cos(angle) * distance);
            float stopY = (float) (mCenterY + Math.sin(angle) * distance);
            Paint useCircle;
            // Dots whose value in label units lies within the target range get the target color;
            // here that range is -1 to 1, so scale values -10 to 10. The rest get the muted color.
            if (mMinTargetDegree <= itemValue / 10f && itemValue / 10f <= mMaxTargetDegree) {
                useCircle = mCupinDegreePaint;
            } else {
                useCircle = mNotCupinDegreePaint;
            }
            canvas.drawCircle(stopX, stopY, radius, useCircle);

            scaleValue += mScaleDivision;
            radDegree += 2;
        }

        // Unit text from R.string.general_deg sits one label step beyond the end of the scale, on
        // the side where the labels read 5. That is 60 degrees at full rate for a right hand and
        // -60 for a left hand.
        if (mMarkerLengthRate >= 1F) {
            int scaleUnit = 10;
            float degree = (mScaleMax + scaleUnit) * mAccentRate;
            if (!mRightHand) {
                degree = (mScaleMin - scaleUnit) * mAccentRate;
            }

            // アクセントレート・ラジアン変換
            float rad = (float) Math.toRadians(degree);
            float radius = mRadius * 1.0416666F;
            float xValue = (float) (mCenterX + Math.cos(rad) * radius);
            float yValue = (float) (mCenterY + Math.sin(rad) * radius);
            String string = getContext().getResources().getString(R.string.general_deg);
            float decPrefixIfMinus = mScaleTextPaint.measureText(string) / 2F;
            canvas.save();
            canvas.rotate(degree + 90F, xValue, yValue);
            canvas.drawText(string, xValue - decPrefixIfMinus, yValue, mScaleTextPaint);
            canvas.restore();
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="アタック角マーカー フォーカス時のグラフ描画">
    private void drawAttackHalfCircle(Canvas canvas) {
        RectF rect = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        mHalfCirclePaint.setAlpha(25);
        // Same half circle as in mode 5. Mode 6 turns the canvas by 0 or 180 degrees, so the half
        // circle falls on the right or the left half.
        canvas.drawArc(rect, -90f, 180f, true, mHalfCirclePaint);
    }

    private void drawAttackAcceptRangeArc(Canvas canvas) {
        RectF rect = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        mHalfCirclePaint.setAlpha(25);
        float startAngle = mScaleMin * mAccentRate;
        float sweepAngle = (mScaleMax - mScaleMin) * mAccentRate;
        canvas.drawArc(rect, startAngle, sweepAngle, true, mHalfCirclePaint);
    }

    private void drawAttackTargetArea(Canvas canvas) {
        RectF rect = new RectF(mCenterX - mRadius, mCenterY - mRadius, mCenterX + mRadius, mCenterY + mRadius);
        // The wedge runs from the zero line to mMaxTargetDegree units, 20 degrees at full rate, on
        // the side set by the hand. The mode 6 target thus covers values 0 to 2 rather than a band
        // around zero.
        float sweepAngle = mMaxTargetDegree * 10.0F * mAccentRate;
        if (!mRightHand) {
            sweepAngle *= -1F;
        }
        canvas.drawArc(rect, 0, sweepAngle, true, mTargetAreaPaint);
    }

    private void drawAttackGridLine(Canvas canvas) {
        float startX = mCenterX;
        float startY = mCenterY;
        float stopX = mCenterX + mRadius;
        float stopY = mCenterY + mRadius;
        // Same seventeen fixed spokes as drawDeltaLoftGridLine, written with a literal 10.
        for (int i = -8 * 10; i < 9 * 10; i += 10) {
            float angle = (float) Math.toRadians(i);
            startX = mCenterX;
            startY = mCenterY;
            stopX = (float) (mCenterX + Math.cos(angle) * mRadius);
            stopY = (float) (mCenterY + Math.sin(angle) * mRadius);
            canvas.drawLine(startX, startY, stopX, stopY, mGridLinePaint);
        }
    }

    private void drawAttackDegree(Canvas canvas) {
        int scaleValue = mScaleMin;
        int radDegree = mScaleMin / (mScaleDivision / 2);
        while (scaleValue <= mScaleMax) {
            float angle = (float) Math.toRadians(radDegree * mAccentRate);
            float radius = mRadius * 0.006666667F;
            // Labels are chosen from the unflipped scaleValue. The flip keeps multiples of 10 as
            // multiples of 10, so the same dots get labels as in mode 5.
            if (scaleValue % (mScaleDivision * 5) == 0) {
                radius = mRadius * 0.013333334F;
                int itemValue = !mRightHand ? scaleValue * -1 : scaleValue;
                if (mMarkerLengthRate >= 1F) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(itemValue / 10);
                    String stringDegree = builder.toString();
                    float r = mRadius * 1.0416666F;
                    float xValue = (float) (mCenterX + Math.cos(angle) * r);
                    float yValue = (float) (mCenterY + Math.sin(angle) * r);

                    float decPrefixIfMinus;
                    if (itemValue >= 0) {
                        decPrefixIfMinus = mScaleTextPaint.measureText(stringDegree) / 2f;
                    } else {
                        decPrefixIfMinus = mScaleTextPaint.measureText("-");
                    }
                    canvas.save();
                    canvas.rotate(radDegree * mAccentRate + 90F, xValue, yValue);
                    canvas.drawText(stringDegree, xValue - decPrefixIfMinus, yValue, mScaleTextPaint);
                    canvas.restore();
                }
            }

            float distance = mRadius * 1.1666666F;
            float stopX = (float) (mCenterX + Math.cos(angle) * distance);
            float stopY = (float) (mCenterY + Math.sin(angle) * distance);
            float max = mMaxTargetDegree;
            float min = mMinTargetDegree;
            // For a left hand the target range is mirrored, so that it matches the mirrored
            // labels.
            if (!mRightHand) {
                max = -mMinTargetDegree;
                min = -mMaxTargetDegree;
            }
            Paint useCircle;
            // scaleValue is unflipped, so for a left hand this test lights the dots at positions
            // -20 to 0, whose labels read 2 to 0.
            if (min <= scaleValue / 10f && scaleValue / 10f <= max) {
                useCircle = mCupinDegreePaint;
            } else {
                useCircle = mNotCupinDegreePaint;
            }
            canvas.drawCircle(stopX, stopY, radius, useCircle);

            scaleValue += mScaleDivision;
            radDegree += 2;
        }

        if (mMarkerLengthRate >= 1F) {
            int scaleUnit = 10;
            float degree = (mScaleMax + scaleUnit) * mAccentRate;
            if (!mRightHand) {
                degree = (mScaleMin - scaleUnit) * mAccentRate;
            }

            // アクセントレート・ラジアン変換
            float rad = (float) Math.toRadians(degree);
            float radius = mRadius * 1.0416666F;
            float xValue = (float) (mCenterX + Math.cos(rad) * radius);
            float yValue = (float) (mCenterY + Math.sin(rad) * radius);
            String string = getContext().getResources().getString(R.string.general_deg);
            float decPrefixIfMinus = mScaleTextPaint.measureText(string) / 2F;
            canvas.save();
            canvas.rotate(degree + 90F, xValue, yValue);
            canvas.drawText(string, xValue - decPrefixIfMinus, yValue, mScaleTextPaint);
            canvas.restore();
        }
    }

    /**
     * Places the past markers, formed-angle arc and current marker the same way as in mode 5, but
     * draws no putter line.
     */
    private void drawAttackMarker(Canvas canvas) {
        float measure = mCenterX + mRadius * 1.265625F;
        float top = mCenterY;
        float rate = !mRightHand ? -1.0F * mAccentRate : mAccentRate;
        if (mMarkerLengthRate >= 1f) {
            if (mListDegree.size() != 0) {
                for (int i = 0; i < mListDegree.size(); i++) {
                    canvas.save();
                    canvas.rotate(mListDegree.get(i) * 10.0F * rate / (mScaleDivision / 2f), mCenterX, mCenterY);
                    GraphicMarkerUtil.drawMarkerOfPast(getContext(), canvas, measure, top, mRadius * 0.054545455F);
                    canvas.restore();
                }
            }
        }

        if (mMarkerLengthRate >= 1f) {
            RectF formedAngleRect = new RectF(mCenterX - mRadius / 6F * 2F, mCenterY - mRadius / 6F * 2F, mCenterX + mRadius / 6F * 2F, mCenterY + mRadius / 6F * 2F);
            canvas.drawArc(formedAngleRect, 0.0F, mDegree * 10.0F * rate / (mScaleDivision / 2.0F), true, mFormedAnglePaint);
        }
        canvas.drawLine(mCenterX, mCenterY, mCenterX + mRadius, top, mZeroAngleLinePaint);
        float frgMarkerRadius = mRadius * 0.07272727F;
        canvas.save();
        canvas.rotate(mDegree * 10.0F * rate / (mScaleDivision / 2.0F), mCenterX, mCenterY);
        canvas.drawLine(mCenterX, mCenterY, (measure - mCenterX) * mMarkerLengthRate + mCenterX, top, mPutterLineMarkerPaint);
        if (mMarkerLengthRate >= 1F) {
            GraphicMarkerUtil.drawMarkerOfSelected(getContext(), canvas, measure, top, frgMarkerRadius);
        }
        canvas.restore();
    }
    // </editor-fold>

    @Override
    public void startMarkerAnimation(AnimatorListenerAdapter listener) {
        // Cancelling a running set calls the earlier listener's onAnimationCancel. As
        // Animator.cancel does, it then also calls onAnimationEnd, which marks the earlier run's
        // mode as done.
        if (mMarkerAnimator != null && mMarkerAnimator.isRunning()) {
            mMarkerAnimator.cancel();
        }

        // A mode that has already finished returns here without calling the listener, so the
        // caller gets no end callback in that case.
        if (mMarkerAnimated.get(mSelect)) {
            return;
        }
        mMarkerAnimator = new AnimatorSet();
        // Both rates are reset before the set starts so the first frame shows the start state, not
        // stale values.
        mMarkerLengthRate = 0.0f;
        // ObjectAnimator finds setMarkerLengthRate and setAccentRate through these property names,
        // so renaming either setter stops the animation from reaching this view.
        ObjectAnimator markerAnim = ObjectAnimator.ofFloat(this, "markerLengthRate", 0.0f, 1.0f);
        markerAnim.setInterpolator(new LinearInterpolator());
        markerAnim.setDuration(MARKER_STRETCH_ANIM_DURATION);

        mAccentRate = 0.1f;
        ObjectAnimator rateAnim = ObjectAnimator.ofFloat(this, "accentRate", 0.1f, 1.0f);
        rateAnim.setInterpolator(new LinearInterpolator());
        rateAnim.setDuration(SCALE_ANIM_DURATION);

        // The mode is captured now, so a run that ends after a mode change still marks the mode it
        // animated.
        final int select = mSelect;
        mMarkerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Final values are forced so the gauge ends at exactly full length and width,
                // whatever the last animated frame held.
                mMarkerLengthRate = 1.0f;
                mAccentRate = 1.0f;
                invalidate(); // onDrawへ
                mMarkerAnimated.put(select, true);
                listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(animation);
            }
        });
        // Played in sequence: the marker line grows first, then the scale widens, for 2100 ms in
        // all.
        mMarkerAnimator.playSequentially(markerAnim, rateAnim);
        mMarkerAnimator.start();
    }

    /**
     * Called by markerAnim on each frame; invalidate makes onDraw pick up the new length.
     */
    public void setMarkerLengthRate(float markerLengthRate) {
        mMarkerLengthRate = markerLengthRate;
        invalidate(); // onDrawへ x, y 位置再計算
    }

    /**
     * Called by rateAnim on each frame. Almost every angle depends on this rate, so the whole
     * gauge is redrawn.
     */
    public void setAccentRate(float accentRate) {
        mAccentRate = accentRate;
        invalidate(); // onDrawへ
    }

    /**
     * Converts with mode 5 settings whatever mSelect holds. Unlike updateRisingCircleData, it does
     * not redraw, stop the animation or change the mode.
     */
    public void setRisingCircleData(float mPutterHeadDegree, List<Float> historyDegree, boolean isRightHand) {
        this.mRightHand = isRightHand;
        this.mPutterHeadDegree = mPutterHeadDegree;
        this.mDegree = GraphicMarkerUtil.convertOutOfRangeData(5, mPutterHeadDegree, OUT_OF_RANGE_VALUE_DELTA_LOFT);
        this.mListDegree = GraphicMarkerUtil.convertOutOfRangeDataList(5, historyDegree, OUT_OF_RANGE_VALUE_DELTA_LOFT);
    }

    /**
     * Switches mode and converts the values with that mode's limit; any mode but 5 is treated as
     * 6. It then stops a running animation and restores the new mode's finished or start state
     * before redrawing. The hand stays as setRisingCircleData left it.
     */
    public void updateRisingCircleData(float mPutterHeadDegree, List<Float> historyDegree, int mSelect) {
        this.mSelect = mSelect;
        this.mPutterHeadDegree = mPutterHeadDegree;
        if (mSelect == 5) {
            this.mListDegree = GraphicMarkerUtil.convertOutOfRangeDataList(5, historyDegree, OUT_OF_RANGE_VALUE_DELTA_LOFT);
            this.mDegree = GraphicMarkerUtil.convertOutOfRangeData(5, mPutterHeadDegree, OUT_OF_RANGE_VALUE_DELTA_LOFT);
        } else {
            this.mListDegree = GraphicMarkerUtil.convertOutOfRangeDataList(6, historyDegree, OUT_OF_RANGE_VALUE_ATTACK);
            this.mDegree = GraphicMarkerUtil.convertOutOfRangeData(6, mPutterHeadDegree, OUT_OF_RANGE_VALUE_ATTACK);
        }

        // Cancelling also fires the earlier run's end handler, which marks the mode captured when
        // that run started, while the check below uses the new mode.
        if (mMarkerAnimator != null && mMarkerAnimator.isRunning()) {
            mMarkerAnimator.cancel();
        }

        // A mode that never finished goes back to the start state. In mode 6 that hides everything
        // but the rings until startMarkerAnimation runs.
        if (mMarkerAnimated.get(mSelect)) {
            mAccentRate = 1f;
            mMarkerLengthRate = 1f;
        } else {
            mAccentRate = 0.1f;
            mMarkerLengthRate = 0.0f;
        }

        invalidate(); // onDrawへ
    }

    @Override
    public void drawFinishStateMarker() {
        // Jumps straight to the end state and records the mode as animated, so a later
        // startMarkerAnimation for this mode returns at once.
        mAccentRate = 1f;
        mMarkerLengthRate = 1f;
        mMarkerAnimated.put(mSelect, true);

        // Cancelling after these assignments means the ended run's handler sets the same full
        // values and reports both cancel and end to its listener.
        if (mMarkerAnimator != null && mMarkerAnimator.isRunning()) {
            mMarkerAnimator.cancel();
        }
        invalidate(); // onDrawへ
    }
}
