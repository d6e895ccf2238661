/*
 * Draws a performance score, normally 0 to 100, as ten segments whose colour and opacity follow
 * the score. The orientation, read once from the layout attribute, selects either a horizontal row
 * of slanted segments or a vertical stack of bands under a label icon. setPerformanceScore stores
 * the score, picks a pair of colour resource IDs from it and invalidates, and onDraw then
 * dispatches on the orientation. Each draw method walks the ten segments, builds each outline in
 * the shared mPath and fills it with mFillPaint, whose shader and alpha are set again for every
 * segment. getAlpha turns a segment's score range into an opacity, with rules that differ per
 * orientation.
 */
package com.epson.mtputter.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.epson.mtputter.R;

public class PSIndicator extends View {

    /**
     * Scores above 0 and below this value use the low colour pair; from this value up, the high
     * pair.
     */
    private static final int PS_SCORE_COLOR_CANGE_VALUE = 40;

    /**
     * Every colour constant and colour field holds a colour resource ID, resolved with
     * ContextCompat.getColor only at draw time.
     */
    private static final int NONE_PS_SCORE_COLOR = R.color.black;
    private static final int LOW_PS_SCORE_BASE_COLOR = R.color.TertA;
    private static final int LOW_PS_SCORE_GRADATION_COLOR = R.color.TertA_t2;
    private static final int HIGH_PS_SCORE_BASE_COLOR = R.color.PrimA;
    private static final int HIGH_PS_SCORE_GRADATION_COLOR = R.color.PrimB;
    private static final int BEYOND_PS_SCORE_COLOR = R.color.Mono_d2;

    /**
     * Values of the orientation attribute; any other value makes onDraw draw nothing.
     */
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    private static final int HORIZONTAL_DIVISION_COUNT = 10;
    /**
     * Eleven boundaries for the ten horizontal segments: segment i covers HORIZONTAL_RANGE[i] to
     * HORIZONTAL_RANGE[i + 1].
     */
    private static final int[] HORIZONTAL_RANGE = {0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100};
    /**
     * Width of each segment's top edge as a share of the usable width. The first ten entries sum
     * to 1.0, so the row fills the width exactly. The final 1.0 is read only when the loop
     * advances past the last segment with index i + 1 = 10.
     */
    private static final float HORIZONTAL_RECT_RATIO_TOP[] = {
            0.062068965f, 0.096551724f, 0.096551724f, 0.096551724f,
            0.096551724f, 0.096551724f, 0.096551724f, 0.096551724f,
            0.096551724f, 0.16551724f, 1.0f
    };
    /**
     * Bottom-edge shares, the top table in reverse: segment 0 is 0.062 of the width at the top and
     * 0.166 at the bottom, segment 9 the opposite, which slants the end segments.
     */
    private static final float HORIZONTAL_RECT_RATIO_BOTTOM[] = {
            0.16551724f, 0.096551724f, 0.096551724f, 0.096551724f,
            0.096551724f, 0.096551724f, 0.096551724f, 0.096551724f,
            0.096551724f, 0.062068965f, 1.0f
    };

    private static final int VERTICAL_DIVISION_COUNT = 10;
    /**
     * Both values are in dp. The first is the gap between vertical bands; the second is the extra
     * rightward step from one band's lower-left corner to the next band's upper-left corner.
     */
    private static final float VERTICAL_SPACE = 1.0f;
    private static final float VERTICAL_XOFFSET = 0.5f;
    /**
     * Band i's left edge moves right by the band height divided by an entry of this table, so a
     * larger value gives a steeper edge. drawVertical reads indices 0 to 11, and index 0 is
     * applied to the icon height.
     */
    private static final float VERTICAL_SLASH_LINE_TAN[] = {   // 縦方向の斜線の傾き
            1.650000f, 1.625000f, 2.1666667f, 2.6f, 2.6f, 3.25f, 4.3333335f, 4.3333335f, 6.5f, 6.5f, 6.5f, 1.0f,
    };

    private int mOrientation;
    /**
     * A negative score means no score; drawNonePsScoreColor sets -1.
     */
    private int mPerformanceScore = 0;

    private int mBaseColor = NONE_PS_SCORE_COLOR;
    private int mGradationColor = NONE_PS_SCORE_COLOR;


    private Paint mStrokePaint;
    private Paint mFillPaint;
    private TextPaint mIconStrPaint;
    private Path mPath;
    private Bitmap mIconPS;


    public PSIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 of the PSIndicator styleable gives the orientation, defaulting to HORIZONTAL.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PSIndicator);
        mOrientation = a.getInt(0, HORIZONTAL);
        a.recycle();

        // Paint for the label over the vertical icon; centre alignment makes the x passed to
        // drawText the middle of the text.
        mIconStrPaint = new TextPaint();
        mIconStrPaint.setColor(ContextCompat.getColor(getContext(), R.color.black));
        mIconStrPaint.setFakeBoldText(true);
        mIconStrPaint.setTextAlign(Paint.Align.CENTER);

        // The white outline is drawn over each horizontal segment and separates neighbouring
        // segments; vertical bands are separated by gaps instead.
        mStrokePaint = new Paint();
        mStrokePaint.setStrokeWidth(getResources().getDimension(R.dimen.ps_indicator_horizontal_stroke_size));
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setAntiAlias(true);

        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);

        // One path is reused for every segment, so each use starts with reset.
        mPath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (mOrientation) {
            case HORIZONTAL:
                drawHorizontal(canvas);
                break;

            case VERTICAL:
                drawVertical(canvas);
                break;

            default:
                break;
        }
    }

    private void drawHorizontal(Canvas canvas) {
        final float margin = getResources().getDimension(R.dimen.ps_indicator_margin_size);

        // Width inside the margin on both sides; the ratio tables divide this width.
        float usableWidth = getWidth() - (2 * margin);
        // Running x positions: startTop and startTopCoord are the left and right ends of the
        // current top edge, and startBottom and startBottomCoord are the ends of the bottom edge.
        // All of them start from the left margin.
        float startTopCoord = margin + usableWidth * HORIZONTAL_RECT_RATIO_TOP[0];
        float startBottomCoord = margin + usableWidth * HORIZONTAL_RECT_RATIO_BOTTOM[0];
        float bottom = getHeight() - margin;
        float startTop = margin;
        float startBottom = margin;
        for (int i = 0; i < HORIZONTAL_DIVISION_COUNT; i++) {
            // Each segment is a quadrilateral with its top edge at y = margin and its bottom edge
            // at y = bottom.
            mPath.reset();
            mPath.moveTo(startTop, margin);
            mPath.lineTo(startTopCoord, margin);
            mPath.lineTo(startBottomCoord, bottom);
            mPath.lineTo(startBottom, bottom);
            mPath.close();

            // PSグラフの色変更機能
            // 以下の範囲をgetAlpha()の引数に設定
            int resourceColor = mBaseColor;
            int gradationColor = mGradationColor;

            // Opacity from the segment's 10-point range. For example, score 35 in segment 3 (30 to
            // 40) gives 153; see getAlpha.
            int alpha = getAlpha(HORIZONTAL_RANGE[i], HORIZONTAL_RANGE[i+1]);
            // 範囲外はglay表示
            if (mPerformanceScore >= 0 && mPerformanceScore < i * HORIZONTAL_DIVISION_COUNT) {
                resourceColor = gradationColor = BEYOND_PS_SCORE_COLOR;
            }
            // ｸﾞﾗﾃﾞｰｼｮﾝ終了点はﾊｲﾗｲﾄ表示色用の色を設定
            LinearGradient linearGradient = new LinearGradient(
                    startTop,
                    margin,
                    startBottomCoord,
                    margin,
                    ContextCompat.getColor(getContext(), resourceColor),
                    ContextCompat.getColor(getContext(), gradationColor),
                    Shader.TileMode.CLAMP);

            // The gradient runs along x, from the segment's top-left to its bottom-right x, and is
            // clamped beyond those points; the paint alpha set next scales the shader's output.
            mFillPaint.setShader(linearGradient);
            mFillPaint.setAlpha(alpha);

            canvas.drawPath(mPath ,mFillPaint);
            // The stroke is drawn after the fill so the white outline stays on top.
            canvas.drawPath(mPath ,mStrokePaint);

            // The next segment starts where this one ended. At i = 9 the loop reads the trailing
            // 1.0 entries, whose results are never drawn.
            startTop = startTopCoord;
            startTopCoord += usableWidth * HORIZONTAL_RECT_RATIO_TOP[i + 1];
            startBottom = startBottomCoord;
            startBottomCoord += usableWidth * HORIZONTAL_RECT_RATIO_BOTTOM[i + 1];
        }
    }

    private void drawVertical(Canvas canvas) {
        // The scaled icon is built on the first vertical draw, scaled so its width equals the view
        // width at that moment, and reused on later draws.
        if (mIconPS == null) {
            Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.im_302, null);
            Matrix matrix = new Matrix();
            float scale = (float) getWidth() / (float) src.getWidth();
            matrix.postScale(scale, scale);
            mIconPS = Bitmap.createBitmap(
                    src,
                    0,
                    0,
                    src.getWidth(),
                    src.getHeight(),
                    matrix,
                    true);
        }
        canvas.drawBitmap(mIconPS, 0, 0, null);

        String targetRunString = getContext().getResources().getString(R.string.general_ps);
        // The label's centre sits at 60% of the icon width, its text size is half the icon height
        // and its baseline is just below the icon's middle. For example, a 40 px icon gives size
        // 20 and a baseline at 20 + 8 = 28.
        float starTextX = mIconPS.getWidth() / 10.0f * 6.0f;
        float textSize = mIconPS.getHeight() / 2.0f;
        float startTextY = mIconPS.getHeight() / 2.0f + textSize / 2.5f;

        mIconStrPaint.setTextSize(textSize);
        canvas.drawText(
                targetRunString,
                starTextX,
                startTextY,
                mIconStrPaint);

        // The gap and the offset are converted from dp to pixels for this display.
        final float divideLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                VERTICAL_SPACE, getResources().getDisplayMetrics());
        final float divideGraphOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                VERTICAL_XOFFSET, getResources().getDisplayMetrics());
        // Band height is what remains below the icon after ten gaps, split ten ways. For example,
        // a 500 px view with a 40 px icon and 2 px gaps gives (500 - 40 - 20) / 10 = 44.
        final float heightGraph = (getHeight() - mIconPS.getHeight()
                - divideLineWidth * (VERTICAL_DIVISION_COUNT)) / VERTICAL_DIVISION_COUNT;
        // The first band's upper-left x is the icon height divided by the first slope. Each
        // lower-left x adds the band height divided by the next slope, so the left edge slants to
        // the right going down.
        float leftXTop = mIconPS.getHeight() / VERTICAL_SLASH_LINE_TAN[0];
        float leftXBottom = leftXTop + (heightGraph / VERTICAL_SLASH_LINE_TAN[1]);
        float rightX = getWidth();
        // The first band starts one gap below the icon.
        float topY = mIconPS.getHeight() + divideLineWidth;
        float bottomY = topY + heightGraph;              // 次の段まで分けるライン

        int firstScore;
        int lastScore;

        // Band i = 0 is the top band and covers scores 90 to 100; band 9 covers 0 to 10.
        for (int i = 0; i < VERTICAL_DIVISION_COUNT; i++) {
            mPath.reset();
            mPath.moveTo(leftXTop, topY);
            mPath.lineTo(rightX, topY);
            mPath.lineTo(rightX, bottomY);
            mPath.lineTo(leftXBottom, bottomY);
            mPath.close();

            firstScore = (VERTICAL_DIVISION_COUNT - i) * 10;      // スコアの上限。段が上にいくほど大きい。
            lastScore = Math.round((firstScore - VERTICAL_DIVISION_COUNT));        // スコアの下限

            // All bands share one colour pair; bands above the score differ only by their low
            // alpha, not by a grey colour.
            LinearGradient linearGradient = new LinearGradient(
                    leftXBottom,
                    topY,
                    rightX,
                    topY,
                    ContextCompat.getColor(getContext(), mBaseColor),
                    ContextCompat.getColor(getContext(), mGradationColor),
                    Shader.TileMode.CLAMP);
            mFillPaint.setShader(linearGradient);
            // The lower bound is passed first, matching getAlpha(first, last).
            mFillPaint.setAlpha(getAlpha(lastScore, firstScore));

            // No stroke is drawn here; the gaps separate the bands.
            canvas.drawPath(mPath, mFillPaint);

            // The next upper-left x is this band's lower-left x plus the dp offset, and its
            // lower-left x uses slope i + 2, so the last pass reads index 11.
            leftXTop = leftXBottom + divideGraphOffset;
            leftXBottom = leftXTop + (heightGraph / VERTICAL_SLASH_LINE_TAN[i + 2]);
            topY = bottomY + divideLineWidth;         // 空き。次の段が始まるﾗｲﾝ
            bottomY = topY + heightGraph;             // 次の段まで分けるライン
        }
    }

    /**
     * Returns an opacity from 0 to 255 for a segment covering first to last: 255 for a segment the
     * score fully reaches, 10% per point reached for the segment containing the score, and 25 for
     * the segments above it.
     */
    private int getAlpha(int first, int last) {
        int alpha = 0;
        switch (mOrientation) {
            case HORIZONTAL:
                // Horizontal only: with no score every segment is opaque in the none colour, and
                // score 0 makes every segment faint.
                if (mPerformanceScore < 0) {
                    alpha = 255;
                // 0点だけ薄い表示
                } else if (mPerformanceScore == 0) {
                    alpha = 25;
                } else if (first <= mPerformanceScore) {
                    if (last <= mPerformanceScore) {
                        alpha = 255;
                    } else {
                        // Partial segment: score 35 in 30 to 40 gives (35 - 30 + 1) * 10 = 60, and
                        // 60% of 255 is 153. Score 40 in 40 to 50 gives 10%, which truncates to
                        // 25.
                        alpha = (int)((float) (((mPerformanceScore - first + 1) * 10) / 100.0f * 255.0f));
                    }
                } else if (mPerformanceScore <= first) {
                    alpha = 25;
                } else {
                    alpha = 0;
                }
                break;

            case VERTICAL:
                // Vertical has no special case for negative or zero scores. A negative score
                // leaves every band at 25; score 0 gives the bottom band 25 through the partial
                // formula and the other bands 25 as well.
                if (first <= mPerformanceScore) {
                    if (last <= mPerformanceScore) {
                        alpha = 255;
                    } else {
                        alpha = (int)((float) (((mPerformanceScore - first + 1) * 10) / 100.0f * 255.0f));
                    }
                } else {
                    alpha = 25;
                }
                break;

            default:
                break;
        }
        return alpha;
    }

    public int getPerformanceScore() {
        return mPerformanceScore;
    }

    /**
     * Stores the score, picks the colour pair from it and invalidates so onDraw repaints; the new
     * pair replaces any colour set through setBaseColor.
     */
    public void setPerformanceScore(int performanceScore) {
        mPerformanceScore = performanceScore;
        
        if (mPerformanceScore < 0) {
            mBaseColor = NONE_PS_SCORE_COLOR;
            mGradationColor = NONE_PS_SCORE_COLOR;

        } else if (mPerformanceScore == 0) {
            // Score 0 is grey for the horizontal row but uses the low pair for the vertical stack.
            if (mOrientation == HORIZONTAL) {
                mBaseColor = BEYOND_PS_SCORE_COLOR;
                mGradationColor = BEYOND_PS_SCORE_COLOR;
            } else {
                mBaseColor = LOW_PS_SCORE_BASE_COLOR;
                mGradationColor = LOW_PS_SCORE_GRADATION_COLOR;
            }
        } else if (mPerformanceScore < PS_SCORE_COLOR_CANGE_VALUE) {
            mBaseColor = LOW_PS_SCORE_BASE_COLOR;
            mGradationColor = LOW_PS_SCORE_GRADATION_COLOR;

        } else {
            mBaseColor = HIGH_PS_SCORE_BASE_COLOR;
            mGradationColor = HIGH_PS_SCORE_GRADATION_COLOR;
        }

        invalidate();
    }

    public int getBaseColor() {
        return mBaseColor;
    }

    /**
     * The argument must be a colour resource ID, because drawing resolves it with
     * ContextCompat.getColor. The next setPerformanceScore call replaces it.
     */
    public void setBaseColor(int baseColor) {
        mBaseColor = baseColor;
        invalidate();
    }

    /**
     * Marks the view as having no score and switches both colours to the "none" colour.
     */
    public void drawNonePsScoreColor() {
        setPerformanceScore(-1);
    }

}
