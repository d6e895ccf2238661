/*
 * Custom FrameLayout that draws a putting-measurement screen in five scenes, swapping a full-size
 * background bitmap and showing, hiding or enabling buttons, labels and a progress bar for each.
 * On every layout pass whose bounds changed, it builds the standby background on the calling
 * thread and the other four backgrounds on a worker thread. Each one is scaled to the view width
 * and cropped around its vertical centre to the view height, and the handedness flag picks which
 * of two image sets is used. switchScene records the scene id and hands off to one method per
 * scene, while the setters format the distance, green speed, putter and stroke-count labels.
 * Clicks on the five controls pass through one shared debounced listener that forwards them to the
 * registered OnClickListener.
 */
package com.epson.mtputter.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.util.CodeConverterUtil;
import com.epson.mtputter.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MeasurementLayouter extends FrameLayout {
    /**
     * Upper bound used by setStrokeCount: larger counts are clamped to it, and it is always
     * printed as the denominator.
     */
    private static final int STROKE_COUNT_MAX = 300;
    /**
     * Scene ids understood by switchScene; any other value is stored as the scene but leaves every
     * view as it was.
     */
    public static final int SCENE_STANBY = 0;
    public static final int SCENE_CALIBRATION = 1;
    public static final int SCENE_ADDRESS = 2;
    public static final int SCENE_PUTT = 3;
    public static final int SCENE_READY = 4;
    private ImageView mBGImageView;
    private View mDistanceButton;
    private View mGreenSpeedButton;
    private View mPutterButton;
    private ImageView mDistanceButtonImage;
    private ImageView mGreenSpeedButtonImage;
    private ImageView mPutterButtonImage;
    private TextView mDistanceTextView;
    private TextView mGreenSpeedTextView;
    private TextView mPutterTextView;
    private TextView mStrokeCountTextView;

    private LinearLayout mTopShortDescLayout;
    private LinearLayout mTopLongDescLayout;
    private TextView mTopShortDescTextView;
    private TextView mTopLongDescTextView;

    private ImageView mCenterDescBGImageView;
    private TextView mCenterDescTextView;
    private ProgressBar mProgressBar;
    private ImageButton mStartButton;
    private FrameLayout mStartButtonLayout;
    private ImageButton mStopButton;
    private FrameLayout mStopButtonLayout;
    private OnClickListener mListener;
    /**
     * Last id passed to switchScene, kept even when no scene method matched it; getScene returns
     * it.
     */
    private int mScene;
    /**
     * Scene backgrounds already cut to the view size, null until a changed layout has produced
     * them; the standby one is built on the UI thread, the other four on the worker thread.
     */
    private Bitmap mStanbyBitmap;
    private Bitmap mCalibrationBitmap;
    private Bitmap mAddressBitmap;
    private Bitmap mPuttBitmap;
    private Bitmap mReadyBitmap;
    /**
     * Read only inside loadBitmapInThread, so a new value takes effect on the next layout pass
     * whose bounds changed.
     */
    private boolean mRightHand;
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Debounce flag shared by all five controls: once set, every further click is dropped
        // until the timer clears it.
        private boolean mClicked;

        @Override
        public void onClick(View v) {
            // With no listener registered, clicks are ignored and the debounce is not armed.
            if (mListener == null) {
                return;
            }

            if (mClicked) {
                return;
            }
            mClicked = true;
            // Clears the flag on a timer thread after 1000 ms; for example, taps at 0 ms and 300
            // ms forward only the first, while a tap at 1200 ms goes through.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mClicked = false;
                }
            }, 1000L);
            // Matches the clicked view's id against each wired control, so each of the five
            // controls maps to one callback.
            if (v.getId() == mDistanceButton.getId()) {
                mListener.onDistanceButtonClick();
            } else if (v.getId() == mGreenSpeedButton.getId()) {
                mListener.onGreenSpeedButtonClick();
            } else if (v.getId() == mPutterButton.getId()) {
                mListener.onPutterButtonClick();
            } else if (v.getId() == mStartButton.getId()) {
                mListener.onStartButtonClick();
            } else if (v.getId() == mStopButton.getId()) {
                mListener.onStopButtonClick();
            }
        }
    };

    /**
     * Inflates the layout into this frame and caches its children; every id looked up here must
     * exist in that layout, because the wiring below dereferences the results.
     */
    public MeasurementLayouter(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.measurement_layouter, this);
        mBGImageView = (ImageView)findViewById(R.id.measurement_layouter_image_background);

        mDistanceButton = findViewById(R.id.measurement_layouter_button_distance);
        mDistanceButtonImage = (ImageView)findViewById(R.id.measurement_layouter_button_distance_image);
        mGreenSpeedButton = findViewById(R.id.measurement_layouter_button_green_speed);
        mGreenSpeedButtonImage = (ImageView)findViewById(R.id.measurement_layouter_button_green_speed_image);
        mPutterButton = findViewById(R.id.measurement_layouter_button_putter);
        mPutterButtonImage = (ImageView)findViewById(R.id.measurement_layouter_button_putter_image);

        mDistanceTextView = (TextView)findViewById(R.id.measurement_layouter_textview_distance);
        mGreenSpeedTextView = (TextView)findViewById(R.id.measurement_layouter_textview_greenspeed);
        mPutterTextView = (TextView)findViewById(R.id.measurement_layouter_textview_putter);
        mStrokeCountTextView = (TextView)findViewById(R.id.measurement_layouter_textview_stroke_count);

        mTopShortDescLayout = (LinearLayout)findViewById(R.id.measurement_layouter_image_top_layout_short);
        mTopLongDescLayout = (LinearLayout)findViewById(R.id.measurement_layouter_image_top_layout_long);
        mTopShortDescTextView = (TextView)findViewById(R.id.measurement_layouter_textview_top_description_short);
        mTopLongDescTextView = (TextView)findViewById(R.id.measurement_layouter_textview_top_description_long);

        mCenterDescBGImageView = (ImageView)findViewById(R.id.measurement_layouter_image_center_description_bg);
        mCenterDescTextView = (TextView)findViewById(R.id.measurement_layouter_textview_center_description);
        mProgressBar = (ProgressBar)findViewById(R.id.measurement_layouter_progressbar);
        mStartButton = (ImageButton)findViewById(R.id.measurement_layouter_button_start);
        mStartButtonLayout = (FrameLayout)findViewById(R.id.measurement_layouter_start_layout);
        mStopButton = (ImageButton)findViewById(R.id.measurement_layouter_button_stop);
        mStopButtonLayout = (FrameLayout)findViewById(R.id.measurement_layouter_stop_layout);

        // All five controls share one listener instance, so a click on any of them also blocks
        // clicks on the others for the debounce period.
        mDistanceButton.setOnClickListener(mOnClickListener);
        mGreenSpeedButton.setOnClickListener(mOnClickListener);
        mPutterButton.setOnClickListener(mOnClickListener);
        mStartButton.setOnClickListener(mOnClickListener);
        mStopButton.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Every background depends on getWidth and getHeight, so the bitmaps are rebuilt only when
        // the bounds actually changed, not on every layout pass.
        if (changed) {
            // The worker is started first, so it decodes the four scene images while the standby
            // image is decoded here; both use the current size.
            loadBitmapInThread();
            // On the first sized layout the standby scene is applied right away as the initial
            // scene. Later size changes only replace the field and do not re-apply any scene, so
            // the screen keeps its old image until the next switchScene.
            if (mStanbyBitmap == null) {
                mStanbyBitmap = getBitmapAdjustedViewBounds(R.drawable.im_329);
                switchScene(SCENE_STANBY);
            } else {
                mStanbyBitmap = getBitmapAdjustedViewBounds(R.drawable.im_329);
            }

        }
    }

    /**
     * Writes the four scene fields from a separate thread; a scene shown before its bitmap is
     * ready gets the field's earlier value, which is null on the first run.
     */
    private void loadBitmapInThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCalibrationBitmap = getBitmapAdjustedViewBounds(R.drawable.im_334);
                if (mRightHand) {
                    mAddressBitmap = getBitmapAdjustedViewBounds(R.drawable.im_338);
                    mPuttBitmap = getBitmapAdjustedViewBounds(R.drawable.im_330);
                    mReadyBitmap = getBitmapAdjustedViewBounds(R.drawable.im_332);
                } else {
                    mAddressBitmap = getBitmapAdjustedViewBounds(R.drawable.im_339);
                    mPuttBitmap = getBitmapAdjustedViewBounds(R.drawable.im_331);
                    mReadyBitmap = getBitmapAdjustedViewBounds(R.drawable.im_333);
                }
            }
        }).start();
    }

    /**
     * Returns a bitmap as wide as the view (up to rounding) and as tall as the view, taken from
     * the vertical centre of the scaled resource, or null if an IOException occurs. Example: a
     * 1080x1500 view and a 720x1600 image give a ratio of 1.5, a 1080x2400 scaled copy, top = 1200
     * - 750 = 450, and the region (0, 450, 1080, 1950). The JPEG round trip exists because
     * BitmapRegionDecoder reads encoded bytes, not a Bitmap.
     */
    private Bitmap getBitmapAdjustedViewBounds(int id) {
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        Bitmap cropBitmap = null;
        ByteArrayOutputStream baos = null;

        try {
            bitmap = BitmapFactory.decodeResource(getResources(), id, null);

            // 1. 解像度に関わらず、Viewの幅と等しい幅を持つBitmapに縮小する
            float ratio = (float)this.getWidth() / (float)bitmap.getWidth();
            // Rounding keeps the scaled size integral; with ratio 1.5 a 1600 px height becomes
            // exactly 2400.
            int scaledWidth = Math.round((float)bitmap.getWidth() * ratio);
            int scaledHeight = Math.round((float)bitmap.getHeight() * ratio);
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);

            baos = new ByteArrayOutputStream();
            // Quality 100 keeps the re-encoded copy as close as JPEG allows to the scaled pixels
            // the crop is taken from.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            BitmapRegionDecoder brd = BitmapRegionDecoder.newInstance(byteArray, 0, byteArray.length, false);

            // 2. Bitmapの縦の中心を基準に、必要なだけ切り取る
            int top = (int) ((scaledBitmap.getHeight() / 2.0f) - (this.getHeight() / 2.0f));
            // The rectangle spans the full scaled width and exactly the view height, starting at
            // the centred top.
            Rect rect = new Rect(0, top, scaledBitmap.getWidth(), top + this.getHeight());

            // The cropped bitmap is the only one returned; the source and scaled bitmaps are
            // recycled in the finally block whether or not decoding succeeded.
            cropBitmap = brd.decodeRegion(rect, null);

        } catch (IOException e) {
            // The exception is only logged, so cropBitmap stays null and the caller receives null.
            LogUtil.d("M-Tracer", e.getMessage(), e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    LogUtil.d("M-Tracer", e.getMessage(), e);
                }
            }
            // The isRecycled checks also cover createScaledBitmap returning the source instance
            // itself when the size is unchanged, so that one bitmap is not recycled twice.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
                scaledBitmap.recycle();
            }
        }

        return cropBitmap;
    }

    public int getScene() {
        return mScene;
    }

    /**
     * The id is stored before the dispatch, so getScene reflects it even if no branch matches.
     */
    public void switchScene(int sceneId) {
        mScene = sceneId;
        switch (sceneId) {
            case SCENE_STANBY:
                switchStanbyScene();
                break;
            case SCENE_CALIBRATION:
                switchCalibrationScene();
                break;
            case SCENE_ADDRESS:
                switchAddressScene();
                break;
            case SCENE_PUTT:
                switchPuttScene();
                break;
            case SCENE_READY:
                switchReadyScene();
                break;
            default:
                break;
        }
    }

    /**
     * Standby is the only scene that shows the start button and leaves the three setting buttons
     * enabled, with their standby icons.
     */
    private void switchStanbyScene() {

        mBGImageView.setImageBitmap(mStanbyBitmap);

        mTopShortDescLayout.setVisibility(View.INVISIBLE);
        mTopLongDescLayout.setVisibility(View.GONE);

        mCenterDescBGImageView.setVisibility(View.INVISIBLE);
        mCenterDescTextView.setVisibility(View.INVISIBLE);

        mStopButtonLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.INVISIBLE);

        mStartButtonLayout.setVisibility(View.VISIBLE);
        mStrokeCountTextView.setVisibility(View.VISIBLE);

        mDistanceButton.setVisibility(View.VISIBLE);
        mGreenSpeedButton.setVisibility(View.VISIBLE);
        mPutterButton.setVisibility(View.VISIBLE);

        mDistanceButton.setEnabled(true);
        mGreenSpeedButton.setEnabled(true);
        mPutterButton.setEnabled(true);

        mDistanceButtonImage.setImageResource(R.drawable.im_319);
        mGreenSpeedButtonImage.setImageResource(R.drawable.im_320);
        mPutterButtonImage.setImageResource(R.drawable.im_321);
    }

    /**
     * Calibration hides the three setting buttons and the start button, and shows the short top
     * message, the centre message, the stop button and the progress bar. It does not change the
     * buttons' enabled state.
     */
    private void switchCalibrationScene() {
        mBGImageView.setImageBitmap(mCalibrationBitmap);

        mTopLongDescLayout.setVisibility(View.GONE);

        mStartButtonLayout.setVisibility(View.GONE);
        mDistanceButton.setVisibility(View.INVISIBLE);
        mGreenSpeedButton.setVisibility(View.INVISIBLE);
        mPutterButton.setVisibility(View.INVISIBLE);

        mTopShortDescLayout.setVisibility(View.VISIBLE);
        mCenterDescBGImageView.setVisibility(View.VISIBLE);
        mCenterDescTextView.setVisibility(View.VISIBLE);

        mStopButtonLayout.setVisibility(View.VISIBLE);
        mStrokeCountTextView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mTopShortDescTextView.setText(R.string.measurement_main_message_hand);
        mCenterDescTextView.setText(R.string.measurement_main_message_calibration);

    }

    /**
     * Address shows the setting buttons but disables them and gives them the second icon set; it
     * uses the long top message instead of the short one and enables the stop button.
     */
    private void switchAddressScene() {
        mBGImageView.setImageBitmap(mAddressBitmap);

        mTopShortDescLayout.setVisibility(View.GONE);

        mStartButtonLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.INVISIBLE);

        mTopLongDescLayout.setVisibility(View.VISIBLE);
        mCenterDescBGImageView.setVisibility(View.VISIBLE);
        mCenterDescTextView.setVisibility(View.VISIBLE);

        mStopButtonLayout.setVisibility(View.VISIBLE);
        mStrokeCountTextView.setVisibility(View.VISIBLE);

        mDistanceButton.setVisibility(View.VISIBLE);
        mGreenSpeedButton.setVisibility(View.VISIBLE);
        mPutterButton.setVisibility(View.VISIBLE);

        mDistanceButton.setEnabled(false);
        mGreenSpeedButton.setEnabled(false);
        mPutterButton.setEnabled(false);

        mDistanceButtonImage.setImageResource(R.drawable.im_335);
        mGreenSpeedButtonImage.setImageResource(R.drawable.im_336);
        mPutterButtonImage.setImageResource(R.drawable.im_337);

        mStopButton.setEnabled(true);
        mTopLongDescTextView.setText(R.string.measurement_main_message_square);
        mCenterDescTextView.setText(R.string.measurement_main_message_stop);
    }

    /**
     * Putt matches address except that both top messages are hidden and the centre text asks for
     * the putt.
     */
    private void switchPuttScene() {
        mBGImageView.setImageBitmap(mPuttBitmap);

        mTopShortDescLayout.setVisibility(View.INVISIBLE);
        mTopLongDescLayout.setVisibility(View.GONE);

        mStartButtonLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.INVISIBLE);

        mCenterDescBGImageView.setVisibility(View.VISIBLE);
        mCenterDescTextView.setVisibility(View.VISIBLE);

        mStopButtonLayout.setVisibility(View.VISIBLE);
        mStrokeCountTextView.setVisibility(View.VISIBLE);

        mDistanceButton.setVisibility(View.VISIBLE);
        mGreenSpeedButton.setVisibility(View.VISIBLE);
        mPutterButton.setVisibility(View.VISIBLE);

        mDistanceButton.setEnabled(false);
        mGreenSpeedButton.setEnabled(false);
        mPutterButton.setEnabled(false);
        mDistanceButtonImage.setImageResource(R.drawable.im_335);
        mGreenSpeedButtonImage.setImageResource(R.drawable.im_336);
        mPutterButtonImage.setImageResource(R.drawable.im_337);

        mStopButton.setEnabled(true);
        mCenterDescTextView.setText(R.string.measurement_main_message_putt);
    }

    /**
     * Ready keeps the setting buttons disabled with the second icon set, shows the progress bar
     * and sets the centre text to the processing message.
     */
    private void switchReadyScene() {
        mBGImageView.setImageBitmap(mReadyBitmap);

        mTopShortDescLayout.setVisibility(View.INVISIBLE);
        mTopLongDescLayout.setVisibility(View.GONE);

        mStartButtonLayout.setVisibility(View.GONE);
        mCenterDescBGImageView.setVisibility(View.VISIBLE);
        mCenterDescTextView.setVisibility(View.VISIBLE);
        mStopButton.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mStrokeCountTextView.setVisibility(View.VISIBLE);

        mDistanceButton.setVisibility(View.VISIBLE);
        mGreenSpeedButton.setVisibility(View.VISIBLE);
        mPutterButton.setVisibility(View.VISIBLE);

        mDistanceButton.setEnabled(false);
        mGreenSpeedButton.setEnabled(false);
        mPutterButton.setEnabled(false);

        mDistanceButtonImage.setImageResource(R.drawable.im_335);
        mGreenSpeedButtonImage.setImageResource(R.drawable.im_336);
        mPutterButtonImage.setImageResource(R.drawable.im_337);

        mStopButtonLayout.setEnabled(false);
        mCenterDescTextView.setText(R.string.measurement_main_message_processing);
    }

    /**
     * Overloads View's setter with the nested interface type, so the view's own click handling is
     * untouched; passing null turns every control click into a no-op.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setDistance(float distance, int unitType) {
        // The cast truncates toward zero, so 12.8 is shown as "12" followed by the general_meter
        // string.
        String disStr = String.format(Locale.getDefault(), "%d %s", (int) distance, getResources().getString(R.string.general_meter));
        mDistanceTextView.setText(disStr);
    }

    public void setGreenSpeed(int greenSpeed) {
        // The integer code is turned into display text by CodeConverterUtil using this view's
        // context.
        String greenSpeedCode = CodeConverterUtil.convertGreenSpeed(getContext(), greenSpeed);
        mGreenSpeedTextView.setText(greenSpeedCode);
    }

    /**
     * A non-null, non-empty putter name wins; otherwise the label is derived from the head shape
     * and shaft mount position. putterInfo itself must not be null.
     */
    public void setPutterInfo(PutterInfo putterInfo) {
        if (putterInfo.getPutterName() != null && !"".equals(putterInfo.getPutterName())) {
            mPutterTextView.setText(putterInfo.getPutterName());
        } else {
            mPutterTextView.setText(CodeConverterUtil.convertPutterType(getContext(), putterInfo.getHeadShape(),
                    putterInfo.getShaftMountPosition()));
        }
    }

    public void setStrokeCount(int strokeCount) {
        // Clamps to STROKE_COUNT_MAX, so 350 is shown as "300 / 300" followed by the stroke label.
        strokeCount = Math.min(strokeCount, STROKE_COUNT_MAX);
        SpannableString ss = new SpannableString(strokeCount + " / " + STROKE_COUNT_MAX + " " +
                getResources().getString(R.string.measurement_main_stroke));

        // Enlarges only the count digits; for 42 the span covers indices 0 to 2.
        ss.setSpan(
                new RelativeSizeSpan(1.3F),
                0,
                String.valueOf(strokeCount).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Shrinks the text from the end of "42 / 300" (index 8) to the end of the string, which is
        // the space and the stroke label; " / 300" keeps the normal size.
        ss.setSpan(
                new RelativeSizeSpan(0.7F),
                String.valueOf(strokeCount + " / " + STROKE_COUNT_MAX).length(),
                String.valueOf(ss).length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mStrokeCountTextView.setText(ss);
    }

    public void setRightHand(boolean isRightHand) {
        // invalidate only redraws the view; the new hand's images are decoded the next time
        // onLayout runs with changed bounds.
        mRightHand = isRightHand;
        invalidate();
    }

    /**
     * Receives the five control clicks once they pass the shared one-second debounce; the
     * callbacks run on the thread that delivered the click.
     */
    public interface OnClickListener {
        public abstract void onDistanceButtonClick();
        public abstract void onGreenSpeedButtonClick();
        public abstract void onPutterButtonClick();
        public abstract void onStartButtonClick();
        public abstract void onStopButtonClick();
    }
}
