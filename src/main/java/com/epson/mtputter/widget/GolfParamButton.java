/*
 * A compound widget that shows a label, a numeric value, a unit and a PSIndicator, all inflated
 * from a layout. Clicks on its inner button are passed to an outside listener, with this widget as
 * the source. setValue rounds a float down to a given number of digits and prints it, or shows the
 * no-data text for NaN; it also enables or disables the direct children to match. The performance
 * score goes to the indicator either directly or through a ValueAnimator that counts up from 0.
 * Both paths first cancel any running animator, so only one source drives the indicator at a time.
 */
package com.epson.mtputter.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.util.UnitConverterUtil;

/**
 * ゴルフ用のボタン（ボタン、ラベル、値を含む）
 *
 */
public class GolfParamButton extends FrameLayout {

    private Button mButton;
    private TextView mValueTextView;
    private TextView mUnitTextView;
    private PSIndicator mPSIndicator;

    private int mUnitType;
    private OnClickListener mListener;
    private ValueAnimator mAnimator;

    private static final int ANIMATION_DURATION_PER_1POINT = 7;

    public GolfParamButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // レイアウトの読み込み
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.golf_param_button, this, true);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.GolfParamButton);
        // Attributes are read by position in the GolfParamButton styleable array, so these indexes
        // follow the order of its declared attributes. The unit type falls back to 0 when it is
        // not set.
        String label = array.getString(1);
        mUnitType = array.getInt(4, 0);
        array.recycle();

        // ボタン
        mButton = (Button) findViewById(R.id.golf_param_button_button);
        // Clicks are taken from the inner button, not from this frame; see the overridden
        // setOnClickListener below.
        mButton.setOnClickListener(mButtonClickListener);

        // ラベル
        TextView label_text = (TextView) findViewById(R.id.golf_param_button_label_text);
        label_text.setText(label);

        // 数値
        mValueTextView= (TextView) findViewById(R.id.golf_param_button_value_text);
        // The widget starts in the no-data state until setValue is called.
        mValueTextView.setText(context.getString(R.string.analysis_no_data));

        // 単位
        mUnitTextView= (TextView) findViewById(R.id.golf_param_button_unit_text);
        mUnitTextView.setText(UnitConverterUtil.convertUnitTypeToLabel(getContext(), mUnitType));

        // PSのインジケータ
        mPSIndicator = (PSIndicator) findViewById(R.id.golf_param_button_indicator);

    }

    private OnClickListener mButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                // The widget itself, not the inner button, is passed on, so a listener shared by
                // several of these widgets can tell them apart.
                mListener.onClick(GolfParamButton.this);
            }
        }

    };

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Only stores the listener and does not register it on the frame, so taps reach it only
        // through the inner button.
        mListener = listener;
    }

    public void setValue(float value) {
        setValue(value, 1);
    }

    /**
     * A NaN value marks the unmeasured state. Otherwise digit builds the format string: digit 2
     * gives "%.2f", applied to the value after UnitConverterUtil.roundDown with the same digit
     * count.
     */
    public void setValue(float value, int digit) {
        boolean enabled = !Float.isNaN(value);
        if (enabled) {
            mValueTextView.setText(String.format("%." + digit + "f", UnitConverterUtil.roundDown(value, digit)));
        } else {
            // 未測定時処理
            mValueTextView.setText(getContext().getString(R.string.analysis_no_data));
            // The indicator colour is reset only for NaN; a valid value leaves the indicator to
            // setPerformanceScore.
            mPSIndicator.drawNonePsScoreColor();
        }
        // すべての子viewの明暗を切り替え(enable)
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are toggled, so a disabled inner button stops delivering clicks
            // until a non-NaN value re-enables it.
            getChildAt(i).setEnabled(enabled);
        }

    }

    /**
     * PerformanceScore を設定します。
     * @param performanceScore 0-100 (-1:未測定状態)
     */
    public void setPerformanceScore(int performanceScore) {
        // Cancels a running count-up so its update listener cannot overwrite the score set
        // directly here.
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mPSIndicator.setPerformanceScore(performanceScore);
    }

    /**
     * アニメーション付きでPerformanceScore を設定します。
     * @param performanceScore 0-100 (-1:未測定状態)
     */
    public void setPerformanceScoreWithAnimation(int performanceScore,
            Animator.AnimatorListener listener) {

        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }

        // A negative score such as -1 (unmeasured) skips the animation. onAnimationEnd is still
        // called so the caller's completion step runs, which means the listener must accept a null
        // Animator.
        if (performanceScore < 0) {
            mPSIndicator.setPerformanceScore(performanceScore);
            if (listener != null) {
                listener.onAnimationEnd(null);
            }
            return;
        }

        // Counts from 0 up to the score at 7 ms per point. For example, a score of 80 runs for 560
        // ms, and a score of 0 gets zero duration.
        mAnimator = ValueAnimator.ofInt(0, performanceScore);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(ANIMATION_DURATION_PER_1POINT * performanceScore);
        if(listener != null) {
            mAnimator.addListener(listener);
        }

        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an Integer because the animator was built with ofInt.
                mPSIndicator.setPerformanceScore((Integer) animation
                        .getAnimatedValue());
            }

        });
        mAnimator.start();
    }

}
