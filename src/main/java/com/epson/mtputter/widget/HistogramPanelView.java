/*
 * A vertical layout that inflates a sliding-up panel holding a HistogramView, a performance-score
 * block and four statistics text views. The open/close button and setShowHistogramPanel expand or
 * collapse the panel. An internal slide listener then swaps the open/close icon, starts the
 * histogram animation on expand and stops it on collapse, and passes every event on to an optional
 * user listener. Score and statistics setters store values and call invalidate, and the text views
 * are refilled from those fields in dispatchDraw. A layout listener that removes itself after its
 * first pass sizes the drag view to 40% of this view's height.
 */
package com.epson.mtputter.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.util.UnitConverterUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class HistogramPanelView extends LinearLayout {

    /**
     * Number of decimals used for statistics 2, read from the first styleable attribute and
     * defaulting to 1.
     */
    private int mDigit;

    /**
     * A negative score is drawn as "--".
     */
    private int mPerformanceScore = 0;
    private int mStatistics1 = 0;
    private double mStatistics2 = 0;
    private double mStatistics3 = 0;
    /**
     * Held as a fraction and shown as a whole percent; a negative value is drawn as "--%".
     */
    private double mStatistics4 = 0;

    private HistogramView mHistogramView;
    private LinearLayout mOpenCloseButton;
    private ObjectAnimator mSlideInAnimator;

    private TextView mPerformanceScoreView;
    private TextView mStatistics1View;
    private TextView mStatistics2View;
    private TextView mStatistics3View;
    private TextView mStatistics4View;

    private SlidingUpPanelLayout mSlidingLayout;
    private ImageView mOpenCloseIcon;
    private LinearLayout mPerformanceScoreLayout;

    /**
     * Optional outside listener. It receives all five panel events after the internal handling has
     * run.
     */
    private SlidingUpPanelLayout.PanelSlideListener mUserPanelListener;

    /**
     * Slide-in duration in milliseconds.
     */
    private static final int SLIDE_IN_ANIM_DURATION = 600;

    public HistogramPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HistogramPanelView);
        mDigit = array.getInt(0, 1);
        array.recycle();

        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.histogram_panel_view, this, true);

        mHistogramView = (HistogramView) findViewById(R.id.histogram_panel_view_histogram_view);

        mOpenCloseButton = (LinearLayout) findViewById(R.id.histogram_panel_view_open_close_button);
        mOpenCloseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only expands or collapses the panel; the icon and histogram animation are
                // updated by the panel slide callbacks.
                if (mSlidingLayout.isPanelExpanded()) {
                    mSlidingLayout.collapsePanel();
                } else {
                    mSlidingLayout.expandPanel();
                }
            }

        });

        mPerformanceScoreView = (TextView) findViewById(R.id.histogram_panel_view_performance_score_view);
        mStatistics1View = (TextView) findViewById(R.id.histogram_panel_view_statistics1_view);
        mStatistics2View = (TextView) findViewById(R.id.histogram_panel_view_statistics2_view);
        mStatistics3View = (TextView) findViewById(R.id.histogram_panel_view_statistics3_view);
        mStatistics4View = (TextView) findViewById(R.id.histogram_panel_view_statistics4_view);

        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.histogram_panel_view_sliding_layout);
        mOpenCloseIcon = (ImageView) findViewById(R.id.histogram_panel_view_open_close_icon);

        mPerformanceScoreLayout = (LinearLayout) findViewById(R.id.histogram_panel_view_performance_score_layout);

        // The internal listener stays registered on the sliding layout; outside listeners are set
        // through setPanelSlideListener, so they cannot replace it.
        mSlidingLayout.setPanelSlideListener(mPanelSlideListener);

        // The drag view height depends on this view's height, which is known only after layout.
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
            ViewGroup dragView = (ViewGroup) findViewById(R.id.histogram_panel_view_drag_view);
            ViewGroup.LayoutParams params = dragView.getLayoutParams();
            // Only a MATCH_PARENT height is replaced, so a fixed height from the layout is kept.
            // For example, a view 1000 px tall gives a drag view of 400 px.
            if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                // 画面の4割
                params.height = Math.round(getHeight() * 0.4f);
                dragView.setLayoutParams(params);
            }
            // Removing the listener makes it run once. The newer method name exists from Jelly
            // Bean on, and older releases need the deprecated one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        }

    };

    private SlidingUpPanelLayout.PanelSlideListener mPanelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            if (mUserPanelListener != null) {
                mUserPanelListener.onPanelSlide(panel, slideOffset);
            }
        }

        @Override
        public void onPanelExpanded(View panel) {
            mOpenCloseIcon.setImageResource(R.drawable.im_111);
            // The isAnimated check keeps the histogram animation from restarting on every expand.
            if (!mHistogramView.isAnimated()) {
                mHistogramView.startAnimation();
            }
            if (mUserPanelListener != null) {
                mUserPanelListener.onPanelExpanded(panel);
            }

        }

        @Override
        public void onPanelCollapsed(View panel) {
            mOpenCloseIcon.setImageResource(R.drawable.im_112);
            mHistogramView.stopAnimation();
            if (mUserPanelListener != null) {
                mUserPanelListener.onPanelCollapsed(panel);
            }

        }

        @Override
        public void onPanelAnchored(View panel) {
            if (mUserPanelListener != null) {
                mUserPanelListener.onPanelAnchored(panel);
            }
        }

        @Override
        public void onPanelHidden(View panel) {
            if (mUserPanelListener != null) {
                mUserPanelListener.onPanelHidden(panel);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the sliding layout for a fresh layout pass once this view is attached to a window.
        mSlidingLayout.requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn before the texts are refreshed from the fields, so setters only need
        // invalidate(), and a changed text shows on the following frame.
        super.dispatchDraw(canvas);

        if (mPerformanceScore < 0)
            mPerformanceScoreView.setText("--");
        else
            mPerformanceScoreView.setText(String.format("%d", mPerformanceScore));
        mStatistics1View.setText(String.format("%d", mStatistics1));
        // Statistics 2 uses the configured digit count, while statistics 3 always uses one
        // decimal.
        mStatistics2View.setText(String.format("%." + mDigit + "f", UnitConverterUtil.roundDown((float) mStatistics2, mDigit)));
        mStatistics3View.setText(String.format("%.1f", UnitConverterUtil.roundDown((float) mStatistics3, 1)));
        if (mStatistics4 < 0)
            mStatistics4View.setText("--%");
        else
            mStatistics4View.setText(String.format("%d%%",
                    (int) (UnitConverterUtil.roundDown((float) mStatistics4, 2) * 100)));
    }

    /**
     * PerformanceScoreを右からスライドインさせて表示します。
     */
    public void visiblePerformanceScoreWithAnimation(Animator.AnimatorListener listener) {
        // Runs only when the block is not already visible, so a second call neither animates nor
        // calls the listener. The block slides from one width off to the right back to 0.
        if (mPerformanceScoreLayout.getVisibility() != VISIBLE) {
            mSlideInAnimator = ObjectAnimator.ofFloat(mPerformanceScoreLayout,
                    "translationX",
                    mPerformanceScoreLayout.getWidth(),
                    0);
            mSlideInAnimator.setDuration(SLIDE_IN_ANIM_DURATION);
            if (listener != null) {
                mSlideInAnimator.addListener(listener);
            }
            // Made visible before the start so the block can be seen while it slides.
            mPerformanceScoreLayout.setVisibility(VISIBLE);
            mSlideInAnimator.start();
        }
    }

    /**
     * PerformanceScoreの表示状態を変更します。
     */
    public void setVisiblePerformanceScore(boolean visible) {
        if (mSlideInAnimator != null && mSlideInAnimator.isRunning()) {
            // Cancelling midway would leave the block partly off screen, so the translation is
            // reset to 0.
            mSlideInAnimator.cancel();
            mPerformanceScoreLayout.setTranslationX(0);
        }
        if (visible) {
            mPerformanceScoreLayout.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the block's space, so the surrounding layout does not shift and the
            // width used by the slide-in stays valid.
            mPerformanceScoreLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * パネルのスライドイベントを受け取るリスナを設定します。
     */
    public void setPanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
        this.mUserPanelListener = listener;
    }

    public boolean getShowHistogramPanel() {
        return mSlidingLayout.isPanelExpanded();
    }

    public void setShowHistogramPanel(boolean visible) {
        if (visible) {
            // Expanding sets the icon and starts the animation here as well as in onPanelExpanded,
            // and the isAnimated check keeps the two from starting it twice. Collapsing relies on
            // onPanelCollapsed.
            mSlidingLayout.expandPanel();
            mOpenCloseIcon.setImageResource(R.drawable.im_111);
            if (!mHistogramView.isAnimated()) {
                mHistogramView.startAnimation();
            }
        } else {
            mSlidingLayout.collapsePanel();
        }
    }

    public int getPerformanceScore() {
        return mPerformanceScore;
    }

    public void setPerformanceScore(int mPerformanceScore) {
        this.mPerformanceScore = mPerformanceScore;
        // invalidate triggers dispatchDraw, which rewrites the score text.
        invalidate();
    }

    public int getStatistics1() {
        return mStatistics1;
    }

    public void setStatistics1(int mStatistics1) {
        this.mStatistics1 = mStatistics1;
        invalidate();
    }

    public double getStatistics2() {
        return mStatistics2;
    }

    public void setStatistics2(double mStatistics2) {
        this.mStatistics2 = mStatistics2;
        invalidate();
    }

    public double getStatistics3() {
        return mStatistics3;
    }

    public void setStatistics3(double mStatistics3) {
        this.mStatistics3 = mStatistics3;
        invalidate();
    }

    public double getStatistics4() {
        return mStatistics4;
    }

    public void setStatistics4(double mStatistics4) {
        this.mStatistics4 = mStatistics4;
        invalidate();
    }

    public HistogramView getHistogramView() {
        // Returns the inner histogram so callers can feed it data or control it directly.
        return mHistogramView;
    }

    public SlidingUpPanelLayout getSlidingLayout() {
        // Returns the inner sliding layout; replacing its slide listener through this would bypass
        // the internal icon and animation handling.
        return mSlidingLayout;
    }

}
