/*
 * Draws a histogram of swing values over a numeric scale, with bars inside the target range
 * colored differently, a vertical line with a marker at one selected value, and labels and dots
 * along the bottom. setHistogramData sorts the values into bins and requests a redraw. onLayout
 * fixes the graph rectangle as fractions of the view size, and onDraw paints background, grid,
 * scale, marker and then bars. Bars appear only while an animation is in flight or once the view
 * is marked animated. startAnimation grows the bars and then blinks the marker by driving
 * setBinGrowthRate and setMarkerAlpha by property name, and its end listener calls
 * setAnimated(true).
 */
package com.epson.mtputter.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.epson.mtputter.R;
import com.epson.mtputter.util.GraphicMarkerUtil;

import java.util.Arrays;
import java.util.List;

/**
 * A custom view : Histogram with putter swing result.
 * <ul>
 * <li>Draw Histogram.</li>
 * <li>Provide animation.</li>
 * </ul>
 */
public class HistogramView extends View {

    private static final int HISTOGRAM_BG_COLOR = R.color.Mono_d1;
    private static final int GRIDLINES_COLOR = R.color.Mono_d1;
    private static final int SCALE_ZONE_BG_COLOR = R.color.white;
    private static final int SCALE_ZONE_COLOR = R.color.Mono;
    private static final int SCALE_ZONE_TEXT_COLOR = R.color.white;
    private static final int PUTTER_LINE_COLOR = R.color.primarya;
    private static final float PUTTER_LINE_MAKER_WIDTH = 5.0f;
    private static final int BIN_GOOD_ZONE_FRAME_COLOR = R.color.black;
    private static final int BIN_GOOD_ZONE_COLOR = R.color.PrimC;
    private static final int BIN_OTHER_ZONE_FRAME_COLOR = R.color.white;
    private static final int BIN_OTHER_ZONE_COLOR = R.color.black;

    private static final int BIN_GROWTH_ANIM_DURATION = 800;
    /**
     * Length in ms of the marker blink that follows the 800 ms bar growth, so a full animation
     * runs 2800 ms.
     */
    public static final int MARKER_FLUSH_ANIM_DURATION = 2000;

    private float mGraphX;
    private float mGraphY;
    private float mGraphWidth;
    private float mGraphHeight;
    /**
     * Stays null until setHistogramData runs, and onDraw draws nothing while it is null.
     */
    private int[] mBinCountArray;
    private float mBinStepSize;
    private float mSelectData;
    private float mScaleMax;
    private float mScaleMin;
    private float mTargetMax;
    private float mTargetMin;
    private String mUnitText;
    /**
     * Fraction from 0 to 1 of the tallest bin that any bar may reach during growth.
     */
    private float mBinGrowthRate = 0;
    private int mMarkerAlpha = 0xff;

    /**
     * Non-null only while an animation runs; the end listener clears it.
     */
    private AnimatorSet mAnimator;
    /**
     * Set true when an animation ends or by a caller; onDraw shows bars if this is true or
     * mAnimator is non-null.
     */
    private boolean mAnimated;

    private Paint mHistogramBgPaint = new Paint();
    private Paint mScaleZoneBgPaing;
    private Paint mGridLinesPaint;
    private Paint mScaleTextPaint;
    private Paint mScalePaint;
    private Paint mBinFramePaint;
    private Paint mBinFillPaint;
    private Paint mLineDataPlot;

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHistogramBgPaint.setStyle(Paint.Style.FILL);
        mHistogramBgPaint.setAntiAlias(true);
        mHistogramBgPaint.setColor(ContextCompat.getColor(context, HISTOGRAM_BG_COLOR));

        mScaleZoneBgPaing = new Paint();
        mScaleZoneBgPaing.setStyle(Paint.Style.FILL);
        mScaleZoneBgPaing.setAntiAlias(true);
        mScaleZoneBgPaing.setColor(ContextCompat.getColor(context, SCALE_ZONE_BG_COLOR));

        mGridLinesPaint = new Paint();
        mGridLinesPaint.setStyle(Paint.Style.STROKE);
        mGridLinesPaint.setStrokeWidth(getResources().getDimension(R.dimen.histogram_view_scale_grid_line_size));
        mGridLinesPaint.setAntiAlias(true);
        mGridLinesPaint.setColor(ContextCompat.getColor(context, GRIDLINES_COLOR));

        mScaleTextPaint = new Paint();
        mScaleTextPaint.setAntiAlias(true);
        mScaleTextPaint.setTextSize(getResources().getDimension(R.dimen.histogram_view_scale_text_size));
        mScaleTextPaint.setColor(ContextCompat.getColor(context, SCALE_ZONE_TEXT_COLOR));

        mScalePaint = new Paint();
        mScalePaint.setAntiAlias(true);
        mScalePaint.setColor(ContextCompat.getColor(context, SCALE_ZONE_COLOR));

        mBinFramePaint = new Paint();
        mBinFramePaint.setAntiAlias(true);
        mBinFramePaint.setStyle(Paint.Style.STROKE);
        mBinFramePaint.setStrokeWidth(getResources().getDimension(R.dimen.histogram_view_scale_bin_stroke_size));

        mBinFillPaint = new Paint();
        mBinFillPaint.setAntiAlias(true);
        mBinFillPaint.setStyle(Paint.Style.FILL);

        mLineDataPlot = new Paint();
        mLineDataPlot.setStrokeWidth(PUTTER_LINE_MAKER_WIDTH);
        mLineDataPlot.setAntiAlias(true);
        mLineDataPlot.setColor(ContextCompat.getColor(context, PUTTER_LINE_COLOR));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The graph spans 10% to 90% of the width. For a height of 260, mGraphY is 70 and
        // mGraphHeight is 150, which leaves space above for the marker and below for the scale.
        mGraphX = 0.1f * getWidth();
        mGraphWidth = 0.8f * getWidth();
        mGraphY = 0.26923078f * getHeight();
        mGraphHeight = 0.5769231f * getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBinCountArray == null) {
            return;
        }

        drawBackground(canvas);
        drawGraphFrame(canvas);
        drawVerticalScaleText(canvas);
        drawSelectDataPlot(canvas);
        // Before any animation starts the bars are hidden, so the growth animation visibly starts
        // from empty.
        if (mAnimator != null || mAnimated) {
            drawHistogram(canvas);
        }
    }

    private void drawSelectDataPlot(Canvas canvas) {
        // Maps the selected value to an x offset. With scale 0 to 10, graph width 400 and selected
        // 2.5, moveX is 100. A value below mScaleMin gets a negative offset and lands left of the
        // graph.
        float scaleRange = Math.abs(mScaleMin - mScaleMax);
        float moveX = (mGraphWidth / scaleRange) * Math.abs(mScaleMin - mSelectData);
        if (mSelectData < mScaleMin) {
            moveX *= -1;
        }
        // The line starts 20% of the graph height above the graph top, which is where the marker
        // is drawn.
        canvas.drawLine(
                mGraphX + moveX,
                mGraphY - mGraphHeight * 0.2f,
                mGraphX + moveX,
                mGraphY + mGraphHeight,
                mLineDataPlot
        );
        // Marker size is one thirtieth of the graph width; its alpha follows the blink animation.
        GraphicMarkerUtil.drawMarkerOfSelected(getContext(), canvas,
                mGraphX + moveX, mGraphY - mGraphHeight * 0.2f,
                mGraphWidth * 0.033333335f, mMarkerAlpha);
    }

    private void drawBackground(Canvas canvas) {
        //draw out of histogram area background
        canvas.drawRect(0, mGraphY, getWidth(), mGraphY + mGraphHeight, mHistogramBgPaint);
        //draw histogram area background
        mScaleZoneBgPaing.setAlpha(51);
        canvas.drawRect(mGraphX, mGraphY, mGraphX + mGraphWidth, mGraphY + mGraphHeight, mScaleZoneBgPaing);
        //draw out of scale left area
        mScaleZoneBgPaing.setAlpha(25);
        // Each margin is shortened by the grid stroke width so it does not cover the edge grid
        // lines.
        canvas.drawRect(0, mGraphY, mGraphX - mGridLinesPaint.getStrokeWidth(), mGraphY + mGraphHeight, mScaleZoneBgPaing);
        //draw out of scale right area
        canvas.drawRect(mGraphX + mGraphWidth + mGridLinesPaint.getStrokeWidth(), mGraphY, getWidth(), mGraphY + mGraphHeight, mScaleZoneBgPaing);
    }

    private void drawGraphFrame(Canvas canvas) {
        float verticalLine = mGraphX;

        // Draws one grid line every two bins, starting at the left edge. With 10 bins the loop
        // draws 5 lines, at bin boundaries 0, 2, 4, 6 and 8, and none at the right edge.
        for (int i = 2; i <= mBinCountArray.length; i = i + 2) {
            canvas.drawLine(verticalLine, mGraphY, verticalLine, mGraphY + mGraphHeight, mGridLinesPaint);
            verticalLine = verticalLine + (mGraphWidth / mBinCountArray.length) * 2;
        }
    }

    private void drawVerticalScaleText(Canvas canvas) {

        //draw scale minimum text
        String minText = ((int) mScaleMin == mScaleMin) ? String.valueOf((int) mScaleMin) : String.valueOf(mScaleMin);

        Rect boundsScaleMin = new Rect();
        mScaleTextPaint.getTextBounds(minText, 0, minText.length(), boundsScaleMin);

        // Each label is centered on its x position, and its baseline sits one text height plus a
        // margin below the graph.
        canvas.drawText(minText, mGraphX - boundsScaleMin.width() / 2.0f,
                mGraphY + mGraphHeight + boundsScaleMin.height() + getResources().getDimension(R.dimen.histogram_view_scale_text_margin_top), mScaleTextPaint);

        //draw scale middle text
        float middleValue = (mScaleMin + mScaleMax) / 2.0f;
        String middleText = ((int) middleValue == middleValue) ?
                String.valueOf((int) middleValue) : String.valueOf(middleValue);
        Rect boundsScaleMiddle = new Rect();
        mScaleTextPaint.getTextBounds(middleText, 0, middleText.length(), boundsScaleMiddle);

        canvas.drawText(middleText, mGraphX + mGraphWidth / 2 - boundsScaleMiddle.width() / 2.0f,
                mGraphY + mGraphHeight + boundsScaleMiddle.height() + getResources().getDimension(R.dimen.histogram_view_scale_text_margin_top), mScaleTextPaint);

        //draw scale max text
        String maxText = ((int) mScaleMax == mScaleMax) ? String.valueOf((int) mScaleMax) : String.valueOf(mScaleMax);
        Rect boundsScaleMax = new Rect();
        mScaleTextPaint.getTextBounds(maxText, 0, maxText.length(), boundsScaleMax);

        canvas.drawText(maxText, mGraphX + mGraphWidth - boundsScaleMax.width() / 2.0f,
                mGraphY + mGraphHeight + boundsScaleMax.height() + getResources().getDimension(R.dimen.histogram_view_scale_text_margin_top), mScaleTextPaint);

        //draw scale measure unit text
        canvas.drawText(mUnitText, mGraphX + mGraphWidth + getResources().getDimension(R.dimen.histogram_view_scale_unit_text_margin_left),
                mGraphY + mGraphHeight + boundsScaleMax.height() + getResources().getDimension(R.dimen.histogram_view_scale_text_margin_top), mScaleTextPaint);

        int scaleCount = mBinCountArray.length;
        float addDrawX = mGraphWidth / scaleCount;

        // The dot row sits half a label height plus the margin below the graph bottom.
        float addDrawY = boundsScaleMax.height() / 2.0f + getResources().getDimension(R.dimen.histogram_view_scale_text_margin_top);

        //draw scale point
        //if the number of scales is odd, add one more point so that the number of points becomes even.
        if (scaleCount % 2 == 1) {
            scaleCount++;
        }
        int halfScaleCount = scaleCount / 2;
        for (int i = 0; i < scaleCount; i++) {

            if (i != 0 && i != halfScaleCount) {
                canvas.drawCircle(mGraphX + i * addDrawX, mGraphY + mGraphHeight + addDrawY,
                        (i % 2 == 0) ? getResources().getDimension(R.dimen.histogram_view_scale_size_large)
                                : getResources().getDimension(R.dimen.histogram_view_scale_size_small), mScalePaint);
            }
        }
    }

    private void drawHistogram(Canvas canvas) {

        // find maxValue
        int maxValue = 0;
        // The tallest bin sets the vertical scale, so a bar with maxValue fills mGraphHeight.
        for (int i = 0; i < mBinCountArray.length; i++) {
            maxValue = Math.max(maxValue, mBinCountArray[i]);
        }

        boolean[] isGoodZone = new boolean[mBinCountArray.length];
        Arrays.fill(isGoodZone, false);
        // Equal target bounds mean no good zone. With scaleMin 0, step 1 and targets 2 to 5,
        // startIndex is 2 and endIndex is 5. Bin 5 starts exactly at targetMax, so it is excluded,
        // which leaves bins 2, 3 and 4. endIndex is clamped to the last bin.
        if (mTargetMin != mTargetMax) {
            int startIndex = (int) (Math.abs(mScaleMin - mTargetMin) / mBinStepSize);
            int endIndex = Math.min((int) (Math.abs(mScaleMin - mTargetMax) / mBinStepSize), mBinCountArray.length - 1);
            for (int i = startIndex; i <= endIndex; i++) {
                isGoodZone[i] = true;
                if (i == endIndex && (mScaleMin + i * mBinStepSize) == mTargetMax) {
                    isGoodZone[i] = false;
                }
            }
        }

        float addDrawX = mGraphWidth / mBinCountArray.length;

        float left = mGraphX;
        float right = mGraphX + addDrawX;
        float top = mGraphY;
        float bottom = mGraphY + mGraphHeight;

        // The frame is inset by half its stroke so the outline stays inside the filled rectangle.
        float canvasOffset = mBinFramePaint.getStrokeWidth() / 2;
        for (int i = 0; i < mBinCountArray.length; i++) {
            // Each bar is capped at rate × max. With max 8 at rate 0.5, every bar is capped at 4.
            // A bin of 3 reaches full height at rate 0.375, and all bars are complete at rate 1.
            float drawableValue = Math.min(mBinCountArray[i], mBinGrowthRate * maxValue);
            float binHeight = mGraphHeight * (drawableValue / maxValue);
            top = bottom - binHeight;

            if (isGoodZone[i]) {
                // The fill and frame paints are shared across bars, so both colors are set for
                // every bar.
                mBinFillPaint.setColor(ContextCompat.getColor(this.getContext(), BIN_GOOD_ZONE_COLOR));
                mBinFramePaint.setColor(ContextCompat.getColor(this.getContext(), BIN_GOOD_ZONE_FRAME_COLOR));
            } else {
                mBinFillPaint.setColor(ContextCompat.getColor(this.getContext(), BIN_OTHER_ZONE_COLOR));
                mBinFramePaint.setColor(ContextCompat.getColor(this.getContext(), BIN_OTHER_ZONE_FRAME_COLOR));
            }
            canvas.drawRect(left, top, right, bottom, mBinFillPaint);
            canvas.drawRect(left + canvasOffset, top + canvasOffset, right - canvasOffset, bottom - canvasOffset, mBinFramePaint);

            left = right;
            right += addDrawX;
        }
    }

    public void setHistogramData(float scaleMin,
                                 float scaleMax,
                                 float binStepSize,
                                 float targetMin,
                                 float targetMax,
                                 String unitText,
                                 float selectData,
                                 List<Float> swingDataList) {

        mScaleMin = scaleMin;
        mScaleMax = scaleMax;
        mBinStepSize = binStepSize;
        mTargetMin = targetMin;
        mTargetMax = targetMax;
        mSelectData = selectData;
        mUnitText = unitText;

        // The bin count is the range divided by the step, truncated. 0 to 10 with step 0.5 gives
        // 20 bins. 0 to 10 with step 3 gives 3 bins, and values from 9 to 10 fall into the last
        // bin.
        int scaleRange = (int) (Math.abs(mScaleMin - mScaleMax) / mBinStepSize);
        mBinCountArray = new int[scaleRange];

        for (int i = 0; i < swingDataList.size(); i++) {

            float value = swingDataList.get(i);
            // Values outside the inclusive scale are dropped; values equal to either end are kept.
            if (mScaleMin > value || mScaleMax < value) {
                continue;
            }

            int scaleIndex = (int) (Math.abs(mScaleMin - value) / mBinStepSize);
            // A value equal to mScaleMax, or one in the remainder after truncation, would index
            // past the end and is counted in the last bin.
            if (scaleIndex >= mBinCountArray.length) {
                scaleIndex = mBinCountArray.length - 1;
            }
            mBinCountArray[scaleIndex]++;
        }

        // Bars stay hidden after this redraw until startAnimation or setAnimated(true) is called.
        invalidate();
    }

    public void startAnimation() {
        // A call while the set is running is ignored rather than restarting it.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }

        mBinGrowthRate = 0;
        // ObjectAnimator finds setBinGrowthRate and setMarkerAlpha through these property names,
        // so renaming either setter stops the animation.
        ObjectAnimator graphGrowthAnim = ObjectAnimator.ofFloat(this, "binGrowthRate", 0f, 1f);
        graphGrowthAnim.setInterpolator(new LinearInterpolator());
        graphGrowthAnim.setDuration(BIN_GROWTH_ANIM_DURATION);

        mMarkerAlpha = 0xff;
        // The keyframes blink the marker three times over 2000 ms and end fully opaque.
        ObjectAnimator markerFlushAnim = ObjectAnimator.ofInt(this, "markerAlpha", 0xff, 0, 0xff, 0, 0xff, 0, 0xff);
        markerFlushAnim.setInterpolator(new LinearInterpolator());
        markerFlushAnim.setDuration(MARKER_FLUSH_ANIM_DURATION);

        mAnimator = new AnimatorSet();
        // The bars finish growing before the marker starts blinking.
        mAnimator.playSequentially(graphGrowthAnim, markerFlushAnim);
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing mAnimator here is safe because setAnimated(true) keeps onDraw showing
                // the bars.
                mAnimator = null;
                setAnimated(true);
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            // Animator.cancel also delivers onAnimationEnd, so stopping mid-way goes through the
            // listener. That listener marks the view animated and shows full-height bars.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    /**
     * Passing false only clears the flag; the growth rate stays as it is and no redraw is
     * requested.
     */
    public void setAnimated(boolean animated) {
        mAnimated = animated;
        if (mAnimated) {
            mBinGrowthRate = 1;
            mMarkerAlpha = 0xff; // keep marker fully visible
            invalidate();
        }
    }

    public boolean isAnimated() {
        return mAnimated;
    }

    /**
     * Called on each animation frame; every call triggers a redraw.
     */
    public void setBinGrowthRate(float rate) {
        mBinGrowthRate = rate;
        invalidate();
    }

    /**
     * Expects 0 to 255, matching the keyframes; each call triggers a redraw.
     */
    public void setMarkerAlpha(int alpha) {
        mMarkerAlpha = alpha;
        invalidate();
    }
}
