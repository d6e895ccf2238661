/*
 * Shows a score as a number together with a PSIndicator, both found in the inflated ps_info_view
 * layout. The two stay in step whether the score is set directly or through a linear count-up
 * animation. A direct set cancels a running animation so that its later frames cannot overwrite
 * the value.
 */
package com.epson.mtputter.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtputter.R;

public class PSInfoView extends LinearLayout {

    private static final int ANIMATION_DURATION_PER_1POINT = 7;

    private TextView mScoreTextView;
    private PSIndicator mPSIndicator;
    private ValueAnimator mAnimator;

    public PSInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(VERTICAL);
        // The layout is inflated into this view itself, with attachToRoot true, so the lookups
        // below search its children.
        inflater.inflate(R.layout.ps_info_view, this, true);

        mScoreTextView = (TextView) findViewById(R.id.ps_info_view_label_text);
        mPSIndicator = (PSIndicator) findViewById(R.id.ps_info_view_indicator);
    }

    public void setPerformanceScore(int score) {
        // Cancelling stops further update callbacks; a listener passed to the animated setter also
        // receives the cancel and end callbacks.
        if (null != mAnimator && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        mScoreTextView.setText(String.valueOf(score));
        mPSIndicator.setPerformanceScore(score);
    }

    public void setPerformanceScoreWithAnimation(int score, Animator.AnimatorListener listener) {
        // Counts from 0 to the score linearly at 7 ms per point, so 80 takes 560 ms. The score
        // must not be negative, because setDuration rejects a negative duration.
        mAnimator = ValueAnimator.ofInt(0, score);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setDuration(score * ANIMATION_DURATION_PER_1POINT);
        if (null != listener) {
            mAnimator.addListener(listener);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator anim) {
                // Each frame pushes the current count to both the text and the indicator, so the
                // indicator's colour pair also changes as the count crosses its thresholds.
                int psScore = (Integer)anim.getAnimatedValue();
                mScoreTextView.setText(String.valueOf(psScore));
                mPSIndicator.setPerformanceScore(psScore);
            }
        });
        mAnimator.start();
    }
}
