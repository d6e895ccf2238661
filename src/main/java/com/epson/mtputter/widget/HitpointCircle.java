/*
 * Draws a zoomable hit-point target: a faint white disc, five nested rings shaded grey toward
 * their outer edges with a colored center, a horizontal scale labelled in tenths of the raw values
 * with a cm unit, and markers for past and selected hit points. setHitpointCircleData supplies the
 * values and handedness, and onLayout fixes the center and radius from the view size. onDraw
 * scales the target around its center by mZoom and then draws the markers unscaled. The markers
 * and the scale labels use the same value-to-x mapping, so a label and a marker of equal value
 * line up at any zoom.
 */
package com.epson.mtputter.widget;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.util.GraphicMarkerUtil;
import com.epson.mtputter.util.UnitConverterUtil;

import java.util.List;

public class HitpointCircle extends View implements IMarkerAnimator {

    private static final int CIRCLE_COLOR = R.color.white;

    /**
     * Number of equal radial bands the radius is split into; the rings and both marker sizes use
     * mRadius / 6, and drawScaleText uses the literal 6 for its label spacing, matching this
     * value.
     */
    private static final int NESTED_CIRCLE_N = 6;
    private static final int NESTED_CIRCLE_LINE_COLOR = R.color.Mono;
    private static final int NESTED_CIRCLE_COLOR_INNER = android.R.color.transparent;
    private static final int NESTED_CIRCLE_COLOR_OUTER = R.color.Mono;
    private static final int TARGET_ZONE_COLOR_INNER = R.color.PrimC;
    private static final int TARGET_ZONE_COLOR_OUTER = android.R.color.transparent;

    /**
     * The label loop runs HORIZONTAL_GRIDLINE_N + 3 = 11 times, one label per band edge from 5/6
     * of the radius left of center to 5/6 right of it.
     */
    private static final int HORIZONTAL_GRIDLINE_N = 8;
    private static final int SCALE_COLOR = R.color.Mono_t3;

    private Paint mCirclePaint;
    private Paint mNestedCirclePaint;
    private Paint mHorizontalLinePaint;
    private Paint mScaleTextPaint;
    private boolean mRightHand;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    /**
     * Raw scale range; with the defaults the label step is (25 + 25) / 10 = 5, and drawMarker
     * derives its full-radius value 30 from mScaleMax.
     */
    private int mScaleMin = -25;
    private int mScaleMax = 25;
    /**
     * Zoom factor applied around the view center; 1 draws the target unscaled.
     */
    private float mZoom = 1f;
    private float mFaceLine;
    /**
     * Set only through setHitpointCircleData; drawMarker reads its size, so that call must come
     * before the first draw.
     */
    private List<Float> mListFaceLine;
    private static final float OUT_OF_RANGE_VALUE_TYPE_HIT_POINT = 30f;

    /**
     * HitpointCircleを生成し、描画用のPaintを準備します.
     *
     * @param context view内でリソースを使用する為にcontextを渡します.
     * @param attrs   XMLに記述したattribute.
     */
    public HitpointCircle(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Renders this view in a software layer, which is where the ADD transfer mode and radial
        // gradients of drawNestedCircle are drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(ContextCompat.getColor(context, CIRCLE_COLOR));

        mNestedCirclePaint = new Paint();
        mNestedCirclePaint.setAntiAlias(true);

        mHorizontalLinePaint = new Paint();
        mHorizontalLinePaint.setStrokeWidth(getResources().getDimension(
                R.dimen.hitpoint_circle_scale_line_size));
        mHorizontalLinePaint.setAntiAlias(true);
        mHorizontalLinePaint.setColor(ContextCompat.getColor(context, SCALE_COLOR));

        mScaleTextPaint = new Paint();
        mScaleTextPaint.setAntiAlias(true);
        mScaleTextPaint.setColor(ContextCompat.getColor(context, SCALE_COLOR));
        mScaleTextPaint.setTextSize(getResources().getDimension(
                R.dimen.hitpoint_circle_scale_text_size));

    }

    /**
     * レイアウト時に中心座標と半径を計算します.
     *
     * @param changed true if this is a new size.
     * @param left    int left position.
     * @param top     int top position.
     * @param right   int right position.
     * @param bottom  int bottom position.
     * @return void.
     */
    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right,
                            final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCenterX = getWidth() / 2.0f;
        mCenterY = getHeight() / 2.0f;
        // The radius is about 35% of the width, e.g. a 950 px wide view gives a radius of about
        // 335 px; the height only sets the vertical center.
        mRadius = getWidth() * 0.70526314f / 2.0f;
    }

    /**
     * 拡大、縮小、平行移動されたHitPointCircleを再描画します.
     *
     * @param canvas Canvas
     * @return void.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.save();
        // Translating by c - c * zoom and then scaling pivots the zoom on the view center: a point
        // x maps to cx + (x - cx) * zoom.
        canvas.translate(mCenterX - mCenterX * mZoom, mCenterY - mCenterY * mZoom);
        canvas.scale(mZoom, mZoom);
        drawCircle(canvas);
        drawNestedCircle(canvas);
        drawScaleText(canvas);
        canvas.restore();
        // Markers are drawn after restore so their size stays fixed; drawMarker multiplies their
        // offset from center by mZoom itself.
        drawMarker(canvas);
    }

    /**
     * HitPointCircleのベースとなる白い円要素です.
     *
     * @param canvas Canvas
     * @return void.
     */
    private void drawCircle(final Canvas canvas) {
        // Evaluates to 25, so the base disc is drawn at about 10% opacity.
        float opacity = 25 * 255 / 255f;
        mCirclePaint.setAlpha((int) opacity);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
    }

    /**
     * 細い灰色の縁取りライン、グラデーションをかけた灰色や青の円要素を描画します.
     *
     * @param canvas Canvas
     * @return void.
     */
    private void drawNestedCircle(final Canvas canvas) {

        // Band width; with mRadius 300 each band is 50.
        final float radiusOfOneSpace = mRadius / NESTED_CIRCLE_N;

        // i runs 1 to 5, giving outer radii from 5/6 down to 1/6 of mRadius; the full-radius edge
        // gets no ring or outline.
        for (int i = 1; i < NESTED_CIRCLE_N; i++) {

            final float circleRadius = mRadius - i * radiusOfOneSpace;

            Path circlePath = new Path();
            // Opposite winding directions cut the inner circle out, so the path is a ring one band
            // wide; on the last pass the inner radius is 0 and the path is a full disc.
            circlePath.addCircle(mCenterX, mCenterY, circleRadius, Path.Direction.CCW);
            circlePath.addCircle(mCenterX, mCenterY, circleRadius - radiusOfOneSpace,
                    Path.Direction.CW);

            // The mode chosen here applies to both the fill and the outline of the same pass.
            if (i == NESTED_CIRCLE_N - 1) {
                mNestedCirclePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            } else {
                mNestedCirclePaint.setXfermode(null);
            }

            // 外側からグラデーション付きの円を描画していく
            if (i != NESTED_CIRCLE_N - 1) {

                int[] colors = {ContextCompat.getColor(getContext(),
                        android.R.color.transparent), ContextCompat.getColor(getContext(),
                        R.color.Mono)};
                // Stops are fractions of circleRadius: clear up to 0.8 of it, darkening to Mono at
                // its edge. For i = 1 the ring starts at (4/6) / (5/6) = 0.8, so the shade spans
                // the whole ring; for i = 4 it starts at 0.5, so its inner part stays clear.
                float[] positions = {0.8f, 1f};
                RadialGradient radialGradient = new RadialGradient(mCenterX, mCenterY,
                        circleRadius, colors, positions, Shader.TileMode.CLAMP);
                mNestedCirclePaint.setShader(radialGradient);
                mNestedCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(circlePath, mNestedCirclePaint);
            } else {
                // 最も内側の円の描画設定をする
                RadialGradient radialGradient = new RadialGradient(mCenterX, mCenterY,
                        circleRadius,
                        ContextCompat.getColor(getContext(), R.color.PrimC), ContextCompat
                        .getColor
                                (getContext(),
                                android.R.color.transparent), Shader.TileMode.CLAMP);
                // The innermost disc fades from PrimC at the center to transparent at its edge.
                mNestedCirclePaint.setShader(radialGradient);
                mNestedCirclePaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(circlePath, mNestedCirclePaint);
            }
            // 灰色の縁取りのみ
            if (i != 0) {
                // Outline at each ring's outer radius, drawn without a shader so the flat Mono
                // color shows; the next pass resets style and shader before it fills.
                mNestedCirclePaint.setColor(ContextCompat.getColor(getContext(), R.color.Mono));
                mNestedCirclePaint.setStyle(Paint.Style.STROKE);
                mNestedCirclePaint.setShader(null);
                canvas.drawCircle(mCenterX, mCenterY, circleRadius, mNestedCirclePaint);
            }
        }
    }

    /**
     * Hit Pointを示すマーカーを描画します.
     *
     * @param canvas Canvas
     * @return void.
     */
    private void drawMarker(final Canvas canvas) {
        final float radiusOfOneSpace = mRadius / NESTED_CIRCLE_N;
        // Integer arithmetic: 25 / 5 * 6 = 30, the value placed at a full mRadius. A right-hand
        // value v lands at cx - v / 30 * mRadius * mZoom; e.g. v = 10 with mRadius 300 and zoom 1
        // sits 100 px left of center.
        float scaleMax = mScaleMax / 5 * 6;

        //過去のデータを描画
        if (mListFaceLine.size() != 0) {
            for (int i = 0; i < mListFaceLine.size(); i++) {

                float pastMarkerPositionX =
                        mCenterX - ((mListFaceLine.get(i) / Math.abs(scaleMax)) * mRadius) * mZoom;


                // Left-handed data is mirrored to the other side of the center.
                if (!mRightHand) {
                    pastMarkerPositionX = mCenterX + ((mListFaceLine.get(i) / Math.abs(scaleMax))
                            * mRadius) * mZoom;
                }
                // Past markers are smaller than the selected one (about 0.39 versus 0.71 of a
                // band) and are drawn first, so the selected marker lies on top.
                float pastSelectedMarkerSize = radiusOfOneSpace * 0.39130434f;
                GraphicMarkerUtil.drawMarkerOfPast(getContext(), canvas, pastMarkerPositionX,
                        mCenterY, pastSelectedMarkerSize);
            }
        }

        //選択データを描画
        float markerPositionX = mCenterX - ((mFaceLine / Math.abs(scaleMax)) * mRadius) * mZoom;

        if (!mRightHand) {
            markerPositionX = mCenterX + ((mFaceLine / Math.abs(scaleMax)) * mRadius) * mZoom;
        }

        final float selectedMarkerSize = radiusOfOneSpace * 0.7058824f;
        GraphicMarkerUtil.drawMarkerOfSelected(getContext(), canvas, markerPositionX, mCenterY,
                selectedMarkerSize);


    }

    /**
     * 水平線上に目盛の数値(右手:大きい方から、左手:符号を反転)と単位cmを表記し、水平線を描画します.
     *
     * @param canvas Canvas
     * @return void.
     */
    private void drawScaleText(final Canvas canvas) {

        // Labels start at mScaleMax and fall by a fixed step while moving left to right.
        int dataToDraw = mScaleMax;

        final float radiusOfOneSpace = mRadius / 6;
        // Used only to push the labels below the horizontal line.
        final float scaleSizeEnd = 2.0f * mRadius / 9;

        // テキストの座標二つを用意
        float dataTextPositionX = mCenterX - mRadius + radiusOfOneSpace;
        final float textHeight = java.lang.Math.abs(mScaleTextPaint.ascent())
                + java.lang.Math.abs(mScaleTextPaint.descent());
        // The baseline sits half of scaleSizeEnd plus a quarter of the text height below the
        // center line.
        float dataTextPositionY = mCenterY + scaleSizeEnd / 2.0f + textHeight / 4.0f;
        // 値を計算しつつテキストを配置
        for (int i = 0; i < HORIZONTAL_GRIDLINE_N + 3; i++) {
            // テキストの中身(データ)の右手左手による描画設定
            int displayData = mRightHand ? dataToDraw : dataToDraw * -1;
            String dataString;
            // Labels show the value divided by 10: multiples of 10 print as integers (20 gives
            // "2"), others go through UnitConverterUtil.roundDown with one decimal place (25 gives
            // roundDown(2.5f, 1)).
            if (displayData % 10 == 0) {
                dataString = String.valueOf(displayData / 10);
            } else {
                dataString = String.valueOf(UnitConverterUtil.roundDown(displayData / 10.0f, 1));
            }
            float dataTextWidth = mScaleTextPaint.measureText(dataString);
            // Centered on its tick by subtracting half the measured width.
            canvas.drawText(dataString, dataTextPositionX - dataTextWidth / 2.0f,
                    dataTextPositionY, mScaleTextPaint);
            dataTextPositionX += radiusOfOneSpace;
            // Integer step (|max| + |min|) / 10; with the defaults it is 5, so the 11 labels read
            // 25, 20, ... -25 and land where drawMarker would place those values.
            dataToDraw -= (Math.abs(mScaleMax) + Math.abs(mScaleMin)) / 10;
        }

        // 単位のテキストを表示
        dataTextPositionX = mCenterX + mRadius;
        dataTextPositionY = mCenterY + scaleSizeEnd / 2.0f + textHeight / 4.0f;
        canvas.drawText(getResources()
                .getString(R.string.general_cm), dataTextPositionX, dataTextPositionY,
                mScaleTextPaint);

        // 水平方向の線の描画
        canvas.drawLine(mCenterX - mRadius + radiusOfOneSpace, mCenterY, mCenterX +
                mRadius - radiusOfOneSpace, mCenterY, mHorizontalLinePaint);

    }

    /**
     * No animation runs; the end callback is invoked at once with a null animator.
     */
    @Override
    public void startMarkerAnimation(AnimatorListenerAdapter increaseCaptureCountAnimator) {
        increaseCaptureCountAnimator.onAnimationEnd(null);
    }

    @Override
    public void drawFinishStateMarker() {
    }

    /**
     * HitPointのデータと利き手を設定します.
     *
     * @param hitPointData  float型のフェイスライン値
     * @param hitPointDataList  float型のフェイスラインリスト
     * @param rightHand     boolean型の利き手データ(true:右手利き、false:左手利き)
     * @return void.
     */
    public void setHitpointCircleData(float hitPointData, List<Float> hitPointDataList,
                                      boolean rightHand) {
        this.mRightHand = rightHand;
        // Both values pass through GraphicMarkerUtil with type 2 and
        // OUT_OF_RANGE_VALUE_TYPE_HIT_POINT; no redraw is requested here, unlike setZoom.
        mFaceLine = GraphicMarkerUtil.convertOutOfRangeData(2, hitPointData,
                OUT_OF_RANGE_VALUE_TYPE_HIT_POINT);
        mListFaceLine = GraphicMarkerUtil.convertOutOfRangeDataList(2, hitPointDataList,
                OUT_OF_RANGE_VALUE_TYPE_HIT_POINT);
    }

    /**
     * 拡大縮小率を設定し、View全体を再描画します.
     *
     * @param zoom float型の拡大縮小率.
     * @return void.
     */
    public void setZoom(final float zoom) {
        mZoom = zoom;
        invalidate();
    }
}
