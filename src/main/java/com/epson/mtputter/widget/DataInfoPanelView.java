/*
 * Shows a measurement summary panel with date, putter type, target distance and green speed,
 * inflated from datainfo_panel_view into this layout. Each setter only stores its value and calls
 * invalidate. dispatchDraw then writes the texts and visibility into the child views, so a new
 * value appears on the next draw pass.
 */
package com.epson.mtputter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.util.CodeConverterUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class DataInfoPanelView extends LinearLayout {

    private Date mMeasuredAt;
    private String mPutterType;
    private float mTargetDistance;
    private int mGreenSpeed;

    private LinearLayout mMeasuredAtLayout;

    private TextView mMeasuredAtTextView;
    private TextView mPutterTypeTextView;
    private TextView mTargetDistanceTextView;
    private TextView mGreenSpeedTextView;

    // The fixed ENGLISH locale keeps the yyyy-MM-dd output the same whatever the device locale is.
    private static final SimpleDateFormat MEASUREDAT_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    public DataInfoPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the inflated views become children of this panel, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.datainfo_panel_view, this, true);

        mMeasuredAtLayout = (LinearLayout) findViewById(R.id.datainfo_panel_view_measured_at_layout);
        mMeasuredAtTextView = (TextView) findViewById(R.id.datainfo_panel_view_measured_at_text);
        mPutterTypeTextView = (TextView) findViewById(R.id.datainfo_panel_view_putter_type_text);
        mTargetDistanceTextView = (TextView) findViewById(R.id.datainfo_panel_view_taret_distance_text);
        mGreenSpeedTextView = (TextView) findViewById(R.id.datainfo_panel_view_green_speed_text);

        // This is the green speed code shown until setGreenSpeed is called.
        mGreenSpeed = 20;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // MeasuredAt
        if (mMeasuredAt != null) {
            String measuredAtText = MEASUREDAT_FORMAT.format(mMeasuredAt);
            mMeasuredAtTextView.setText(measuredAtText);
            mMeasuredAtLayout.setVisibility(View.VISIBLE);
            mMeasuredAtTextView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the date row's space, so the other rows do not
            // shift when no date is set.
            mMeasuredAtLayout.setVisibility(View.INVISIBLE);
            mMeasuredAtTextView.setVisibility(View.INVISIBLE);
        }

        // PutterType
        mPutterTypeTextView.setText(mPutterType);

        // TargetDistance
        String targetDistanceText = String.format("%d %s",
                (int) mTargetDistance,
                getContext().getResources().getString(R.string.general_meter));
        // The cast truncates, so 2.9 is shown as "2" followed by the general_meter string. A
        // distance of exactly 0 clears both the distance and green speed texts, so green speed
        // only ever appears next to a distance.
        if (mTargetDistance != 0) {
            mTargetDistanceTextView.setText(targetDistanceText);
            mGreenSpeedTextView.setText(CodeConverterUtil.convertGreenSpeed(getContext(), mGreenSpeed));
        } else {
            mTargetDistanceTextView.setText(null);
            mGreenSpeedTextView.setText(null);
        }
    }

    public void setMeasuredAt(Date measuredAt) {
        mMeasuredAt = measuredAt;
        invalidate();
    }

    public void setPutterType(String putterType) {
        mPutterType = putterType;
        invalidate();
    }

    public void setTargetDistance(float targetDistance) {
        mTargetDistance = targetDistance;
        invalidate();
    }

    // The raw code is stored here and only converted to display text by
    // CodeConverterUtil.convertGreenSpeed during the next draw.
    public void setGreenSpeed(int greenSpeed) {
        mGreenSpeed = greenSpeed;
        invalidate();
    }

}
