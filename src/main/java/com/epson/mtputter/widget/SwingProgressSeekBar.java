/*
 * A horizontal playback bar for a recorded putting stroke: a SeekBar scrubbed over frame indices,
 * a play toggle, and four marker buttons placed at the address, top, impact and finish indices.
 * setPuttingAnalysisResultInfo stores the result here and in the nested BackgroundView, and
 * refresh sets the seek range to the finish index and slides each marker so its centre sits over
 * its index via toX. onLayout repeats refresh because toX depends on laid-out widths.
 * BackgroundView draws a rounded strip from address to finish behind the bar, coloured by
 * per-frame path-face angle, with a black line at impact. Seek, tracking and play events go to one
 * optional listener, and marker taps are reported as user changes.
 */
package com.epson.mtputter.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.epson.mtputter.R;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;

import java.util.ArrayList;
import java.util.List;

public class SwingProgressSeekBar extends LinearLayout{

    private BackgroundView              mBackgroundView;
    private SeekBar                     mSeekBar;
    private ToggleButton       mPlayButton;
    private FrameLayout                 mAddressButton;
    private FrameLayout                 mTopButton;
    private FrameLayout                 mImactButton;
    private FrameLayout                 mFinishButton;
    
    private PuttingAnalysisResultInfo          mSwingResult;
    private OnSwingProgressSeekBarChangeListener mListener;
    /**
     * Set by a marker tap just before its programmatic setProgress, so the synchronous
     * onProgressChanged that follows reports fromUser as true; it is cleared only after a listener
     * has received that change.
     */
    private boolean                     mFromIndexButton;
    
    /**
     * Adds play-state changes to the standard seek callbacks; the SeekBar passed to those
     * callbacks is the inner one, not this layout.
     */
    public interface OnSwingProgressSeekBarChangeListener extends SeekBar.OnSeekBarChangeListener {
        public void onPlayStateChanged(boolean playing);
    }
    
    public SwingProgressSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // レイアウトを設定
        this.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this makes the inflated children direct content of this LinearLayout, so
        // the findViewById calls below search them.
        inflater.inflate(R.layout.swing_progress_seekbar, this, true);

        mSeekBar = (SeekBar) this.findViewById(R.id.seekbar);
        mBackgroundView = (BackgroundView)this.findViewById(R.id.background_view);
        mPlayButton = (ToggleButton) this.findViewById(R.id.play_button);
        mAddressButton = (FrameLayout) this.findViewById(R.id.address_button);
        mTopButton = (FrameLayout) this.findViewById(R.id.top_button);
        mImactButton = (FrameLayout) this.findViewById(R.id.impact_button);
        mFinishButton = (FrameLayout) this.findViewById(R.id.finish_button);
        
        // シークバーの親指のイメージを変更
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.im_304);
        // The thumb is scaled to the dimension resources; the same thumb width later sets the
        // strip's corner radius, so the strip ends round off like the thumb.
        bitmap = Bitmap.createScaledBitmap(bitmap, 
                (int)this.getResources().getDimension(R.dimen.seekbar_thumb_width), 
                (int)this.getResources().getDimension(R.dimen.seekbar_thumb_height), true);
        mSeekBar.setThumb(new BitmapDrawable(this.getResources(), bitmap));
        // With no id, the framework's automatic state saving skips the SeekBar;
        // onSaveInstanceState stores its state in this view's own bundle instead.
        mSeekBar.setId(View.NO_ID);
        
        // BackgroundView is a static nested class, so it gets the outer instance explicitly; it
        // needs toX to line the strip up with the markers.
        mBackgroundView.mOuterClass = this;
        
        // イベントリスナを設定
        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mPlayButton.setOnCheckedChangeListener(mPlayStateChangedListener);
        mAddressButton.setOnClickListener(mIndexButtonClickListener);
        mTopButton.setOnClickListener(mIndexButtonClickListener);
        mImactButton.setOnClickListener(mIndexButtonClickListener);
        mFinishButton.setOnClickListener(mIndexButtonClickListener);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        // toX and the marker widths are only meaningful once sizes are known, so the markers are
        // repositioned on every layout pass.
        this.refresh();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The seek position is kept under its own key next to the base state;
        // onRestoreInstanceState reads back the same two keys.
        bundle.putParcelable("InstanceState", super.onSaveInstanceState());
        bundle.putParcelable("SeekBarState", mSeekBar.onSaveInstanceState());
        return bundle;
    }
    
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;
            Parcelable seekbarState = bundle.getParcelable("SeekBarState");
            mSeekBar.onRestoreInstanceState(seekbarState);
            super.onRestoreInstanceState((Parcelable) bundle.get("InstanceState"));
        } else {
            // State that is not this view's Bundle goes to the base class unchanged.
            super.onRestoreInstanceState(state);
        }
    }
    
    @Override
    public void setEnabled(boolean enabled) {
        // Enabling or disabling cascades to the seek bar, the play toggle and all four markers.
        super.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mPlayButton.setEnabled(enabled);
        mAddressButton.setEnabled(enabled);
        mTopButton.setEnabled(enabled);
        mImactButton.setEnabled(enabled);
        mFinishButton.setEnabled(enabled);
    }
    
    /**
     * Touches only the play toggle, leaving seeking and marker taps as they are.
     */
    public void setPlayButtonEnabled(boolean enabled) {
        mPlayButton.setEnabled(enabled);
    }
    
    private void refresh(){
        // Without a result there are no indices to place the markers at, so they are hidden but
        // keep their layout space.
        if(mSwingResult == null){
            mAddressButton.setVisibility(View.INVISIBLE);
            mTopButton.setVisibility(View.INVISIBLE);
            mImactButton.setVisibility(View.INVISIBLE);
            mFinishButton.setVisibility(View.INVISIBLE);
        } else {
            mAddressButton.setVisibility(View.VISIBLE);
            mTopButton.setVisibility(View.VISIBLE);
            mImactButton.setVisibility(View.VISIBLE);
            mFinishButton.setVisibility(View.VISIBLE);
    
            // ボタンを並べる
            Rect rect = new Rect();
            mSeekBar.getDrawingRect(rect);
            // The max must be set before the toX calls below, because toX divides the drawable
            // width by the current max.
            mSeekBar.setMax(mSwingResult.getFinishIndex());
            // Subtracting half the button width centres it on the index; with a drawable 400 px
            // wide in a 440 px seek bar and max 100, index 25 gives x 120, so a 40 px button
            // shifts by 100.
            mAddressButton.setTranslationX(toX(mSwingResult.getAddressIndex()) - mAddressButton.getWidth()/2);
            mTopButton.setTranslationX(toX(mSwingResult.getTopIndex()) - mTopButton.getWidth()/2);
            mImactButton.setTranslationX(toX(mSwingResult.getImpactIndex()) - mImactButton.getWidth()/2);
            mFinishButton.setTranslationX(toX(mSwingResult.getFinishIndex()) - mFinishButton.getWidth()/2);
        }
    }
    
    public void setProgress(int i) {
        mSeekBar.setProgress(i);
    }
    
    public int getProgress() {
        return mSeekBar.getProgress();
    }
    
    public void setPlayButtonChecked(boolean checked) {
        mPlayButton.setChecked(checked);
    }
    
    public boolean isPlayButtonChecked() {
        return mPlayButton.isChecked();
    }
    
    public void setPuttingAnalysisResultInfo(PuttingAnalysisResultInfo swingResult) {
        mSwingResult = swingResult;
        mBackgroundView.setPuttingAnalysisResultInfo(swingResult);
        this.refresh();
        // The result is handed over without a redraw, so the strip is invalidated here to show the
        // new data.
        mBackgroundView.invalidate();
    }
    
    public void setOnSeekBarChangeListener(OnSwingProgressSeekBarChangeListener listener) {
        mListener = listener;
    }
    
    /**
     * Maps a frame index to an x position in the seek bar: pixels per index across the progress
     * drawable's bounds, plus half the width the seek bar has beyond those bounds as a left
     * offset. For example, bounds 400 wide, seek bar 440, max 200: index 50 gives 2 × 50 + 20 =
     * 120.
     */
    private float toX(int index) {
        Rect r = mSeekBar.getProgressDrawable().copyBounds();
        float per_px = (float)r.width() / mSeekBar.getMax();
        per_px = per_px * index + (mSeekBar.getWidth() - r.width()) / 2f;
        return per_px;
    }
    
    // SeekBarChangeListenerの移譲
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(mListener != null) {
                mListener.onStopTrackingTouch(seekBar);
            }
        }
        
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if(mListener != null) {
                mListener.onStartTrackingTouch(seekBar);
            }
        }
        
        // Forwards progress changes; each also ends any pending marker-tap flag, as long as a
        // listener is set.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(mListener != null) {
                // A marker tap sets progress in code, where fromUser is false, so the flag is ORed
                // in to report it as a user seek.
                mListener.onProgressChanged(seekBar, progress, fromUser|mFromIndexButton);
                mFromIndexButton = false;
            }
        }
    };
    
    // ボタン指定用リスナ
    private OnClickListener mIndexButtonClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Must be set before setProgress, which calls onProgressChanged synchronously.
            mFromIndexButton = true;
            if(v.getId() == mAddressButton.getId()) {
                mSeekBar.setProgress(mSwingResult.getAddressIndex());
            } else if (v.getId() == mTopButton.getId()) {
                mSeekBar.setProgress(mSwingResult.getTopIndex());
            } else if (v.getId() == mImactButton.getId()) {
                mSeekBar.setProgress(mSwingResult.getImpactIndex());
            } else {
                // Any view other than the first three markers seeks to the finish index.
                mSeekBar.setProgress(mSwingResult.getFinishIndex());
            }
            
            // Seeking by marker stops playback; the toggle only calls its listener when its state
            // actually changes, so the listener gets onPlayStateChanged(false) only if it was
            // playing.
            mPlayButton.setChecked(false);
        }
    };
    
    // プレイ状態変化リスナ
    private CompoundButton.OnCheckedChangeListener mPlayStateChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The toggle's checked state is passed straight through as the playing state.
            if(mListener != null) {
                mListener.onPlayStateChanged(isChecked);
            }
        }
    };
    
    // 背景ビュー
    private static class BackgroundView extends View {
        
        private PuttingAnalysisResultInfo mSwingResult;
        private SwingProgressSeekBar mOuterClass;
        
        /**
         * Each entry is (upper, lower, colour): a value matches when lower <= value < upper, and a
         * null bound leaves that side open. onDraw takes the first match in order. For example,
         * -0.3 falls in [-0.5, 0.0), exactly -5.0 falls in [-5.0, -4.5), and exactly 5.0 fails
         * [4.5, 5.0) and lands in the last, open-topped entry.
         */
        private static final RangeColorId RANGE_COLORID_ARRAY[] = {
            new RangeColorId(null, -5.0f , R.color.swing_progress_seekbar_n50f),
            new RangeColorId(-4.5f, -5.0f, R.color.swing_progress_seekbar_n50),
            new RangeColorId(-4.0f, -4.5f, R.color.swing_progress_seekbar_n45),
            new RangeColorId(-3.5f, -4.0f, R.color.swing_progress_seekbar_n40),
            new RangeColorId(-3.0f, -3.5f, R.color.swing_progress_seekbar_n35),
            new RangeColorId(-2.5f, -3.0f, R.color.swing_progress_seekbar_n30),
            new RangeColorId(-2.0f, -2.5f, R.color.swing_progress_seekbar_n25),
            new RangeColorId(-1.5f, -2.0f, R.color.swing_progress_seekbar_n20),
            new RangeColorId(-1.0f, -1.5f, R.color.swing_progress_seekbar_n15),
            new RangeColorId(-0.5f, -1.0f, R.color.swing_progress_seekbar_n10),
            new RangeColorId(0.0f, -0.5f, R.color.swing_progress_seekbar_n05),
            new RangeColorId(0.5f, 0.0f, R.color.swing_progress_seekbar_p00),
            new RangeColorId(1.0f, 0.5f, R.color.swing_progress_seekbar_p05),
            new RangeColorId(1.5f, 1.0f, R.color.swing_progress_seekbar_p10),
            new RangeColorId(2.0f, 1.5f, R.color.swing_progress_seekbar_p15),
            new RangeColorId(2.5f, 2.0f, R.color.swing_progress_seekbar_p20),
            new RangeColorId(3.0f, 2.5f, R.color.swing_progress_seekbar_p25),
            new RangeColorId(3.5f, 3.0f, R.color.swing_progress_seekbar_p30),
            new RangeColorId(4.0f, 3.5f, R.color.swing_progress_seekbar_p35),
            new RangeColorId(4.5f, 4.0f, R.color.swing_progress_seekbar_p40),
            new RangeColorId(5.0f, 4.5f, R.color.swing_progress_seekbar_p45),
            new RangeColorId(5.0f, null , R.color.swing_progress_seekbar_p50o),
        };
        
        public BackgroundView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
        
        /**
         * Unlike View.getDefaultSize, which uses the spec size for AT_MOST, this caps AT_MOST at
         * the suggested minimum, so wrap_content yields the minimum size instead of all the room
         * offered.
         */
        private int getDefaultSize2(int suggestedSize, int measureSpec) {
            int result = 0;
            int specMode = MeasureSpec.getMode(measureSpec);
            int specSize = MeasureSpec.getSize(measureSpec);

            switch (specMode) {
                case MeasureSpec.UNSPECIFIED:
                    result = suggestedSize;
                    break;
                case MeasureSpec.AT_MOST:
                    result = Math.min(suggestedSize, specSize);
                    break;
                case MeasureSpec.EXACTLY:
                    result = specSize;
                    break;
            }
            return result;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize2(getSuggestedMinimumWidth(), widthMeasureSpec), 
                    getDefaultSize2(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas) {
            // データがなければ何もしない
            if(mSwingResult == null){
                // Without a result there are no indices or angles, so nothing is drawn, not even
                // the impact line.
                return;
            }
            
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            
            // 進行バーの領域を設定
            RectF rect = new RectF();
            // Using the outer toX puts the strip's ends at the same positions as the centres of
            // the address and finish markers.
            rect.left = mOuterClass.toX(mSwingResult.getAddressIndex());
            rect.right = mOuterClass.toX(mSwingResult.getFinishIndex());
            rect.top = 0;
            rect.bottom = getHeight();
            
            List<Integer> colorList = new ArrayList<Integer>();
            // One colour per frame from address up to, but not including, finish; address 10 and
            // finish 40 give 30 colours. The angle array must therefore hold entries up to finish
            // minus 1, and a NaN angle matches no range and adds no colour.
            for(int i=mSwingResult.getAddressIndex(); i<mSwingResult.getFinishIndex(); i++){
                for(RangeColorId rangeColorId : RANGE_COLORID_ARRAY){
                    if(rangeColorId.inRange(mSwingResult.getPathfaceAngle()[i])){
                        colorList.add(ContextCompat.getColor(getContext(), rangeColorId.mColorId));
                        break;
                    }
                }
            }
            
            // シークバーの色を指定
            if(colorList.size() >= 2) {
                // 複数の色が指定されていれば、グラデーションを指定
                int color[] = new int[colorList.size()];
                for (int i = 0; i < color.length; i++) {
                    color[i] = colorList.get(i);
                }
                // With null positions the colours are spaced evenly from the strip's left edge to
                // its right edge, and CLAMP repeats the end colours outside that span.
                paint.setShader(new LinearGradient(
                        rect.left, 0, rect.right, 0, color, null,
                        Shader.TileMode.CLAMP));
            }else{
                // With no colors (address index not below finish), the strip is left
                // transparent.
                paint.setColor(colorList.isEmpty() ? Color.TRANSPARENT : colorList.get(0));
            }
            
            // 領域を描画
            float radius = getResources().getDimension(R.dimen.seekbar_thumb_width)*0.5f;
            // The radius is half the thumb width, so a strip as tall as the thumb has semicircular
            // ends.
            canvas.drawRoundRect(rect, radius, radius, paint);
            
            // インパクトの印を描画
            float x = mOuterClass.toX(mSwingResult.getImpactIndex());
            Paint paint2 = new Paint();
            paint2.setColor(Color.BLACK);
            paint2.setStrokeWidth(getResources().getDimension(R.dimen.seekbar_impact_line_size));
            // The impact mark spans the full view height, with its stroke width taken from a
            // dimension resource.
            canvas.drawLine(x, 0, x, getHeight(), paint2);
        }
        
        /**
         * Only stores the result; the caller must invalidate to redraw.
         */
        public void setPuttingAnalysisResultInfo(PuttingAnalysisResultInfo swingResult){
            mSwingResult = swingResult;
        }
        
        private static class RangeColorId {
            private Float mUpper;
            private Float mLower;
            private int mColorId;
            public RangeColorId(Float upper, Float lower, int colorId) {
                this.mUpper = upper;
                this.mLower = lower;
                this.mColorId = colorId;
            }
            
            /**
             * When both bounds are set the range is half-open, [lower, upper); with only upper
             * set, it matches value >= upper; with only lower set, it matches value < lower; with
             * neither set, nothing matches.
             */
            public boolean inRange(float value) {
                if(mUpper != null && mLower != null){
                    return mLower <= value && value < mUpper;
                }else if(mUpper != null && mUpper <= value){
                        return true;
                }else if(mLower != null && value < mLower){
                        return true;
                }else{
                    return false;
                }
            }
        }
    }
    
}
