/*
 * Shows one putt's analysis and routes this screen's buttons to other screens. readIntent() picks
 * the putt and show() loads it into every view: the GL view, the seek bar, the four indicator
 * buttons and the score view. Opening the detail screen passes along any states it handed back
 * earlier for the same putt. A RESULT_OK result replaces those states, and show() clears them
 * whenever a putt is loaded. The navigation buttons pass on the request code this screen received,
 * and the measure button first asks IabHelper whether the putter function was bought.
 */
package com.epson.mtputter.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.commons.IabCommonParameter;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.exception.OpenGLFatalException;
import com.epson.mtputter.opengl.AnalysisMainGLView;
import com.epson.mtputter.opengl.AnalysisMainRenderer;
import com.epson.mtputter.purchase.util.IabException;
import com.epson.mtputter.purchase.util.IabHelper;
import com.epson.mtputter.purchase.util.IabResult;
import com.epson.mtputter.widget.GolfParamButton;
import com.epson.mtputter.widget.PSInfoView;
import com.epson.mtputter.widget.SwingProgressSeekBar;

/**
 * 分析メイン画面（ANALYSIS_MAIN）
 *
 * Shows one putt, the one the page chose or else the latest: its stroke in 3-D with the seek bar,
 * the indicator buttons, which open the detail screen at their page, and the total score. Its
 * buttons send the page's screens back to MTPutterMainActivity, with the request code it was
 * given; the measure button goes through the purchase check.
 */
public class AnalysisMainActivity extends AnalysisBaseActivity {

    /**
     * Request code for the detail screen; onActivityResult keeps the result only when this code
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_DETAIL = 1;

    private AnalysisMainGLView mGLView;
    private SwingProgressSeekBar mSeekBar;
    private PSInfoView mPSInfoView;
    /**
     * show() fills these slots through AnalysisDetailActivity's *_VIEW_INDEX constants, and each
     * click opens the page equal to its slot, so the array order and those constants must agree.
     */
    private GolfParamButton[] mParamButtons;
    private TextView mNoPuttView;

    /**
     * Set only by show(), which readIntent() always calls from onCreate, so openDetail() and
     * toPage() read it without a null check.
     */
    private PuttingInfoForAnalysis mPutting;
    /** The detail screen's states it handed back, for the putt shown. */
    private Intent mDetailStates;
    /**
     * -1 when the intent has no request code; every toPage() button forwards it as received.
     */
    private int mRequestCode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analysis_main);

        mGLView = (AnalysisMainGLView) findViewById(R.id.analysis_main_glview);
        mSeekBar = (SwingProgressSeekBar) findViewById(R.id.analysis_main_seekbar);
        mPSInfoView = (PSInfoView) findViewById(R.id.analysis_main_ps_info);
        mNoPuttView = (TextView) findViewById(R.id.analysis_main_no_putt_text);
        // in the order of the detail screen's pages
        mParamButtons = new GolfParamButton[] {
                (GolfParamButton) findViewById(R.id.analysis_main_face_button),
                (GolfParamButton) findViewById(R.id.analysis_main_hitpoint_button),
                (GolfParamButton) findViewById(R.id.analysis_main_speed_button),
                (GolfParamButton) findViewById(R.id.analysis_main_loft_button)};
        for (int i = 0; i < mParamButtons.length; i++) {
            // A final copy of the loop index for the listener, so each button keeps its own page;
            // the third button (i = 2) opens page 2.
            final int page = i;
            mParamButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isClickable()) {
                        return;
                    }
                    startPreventDoubleClickTimer();
                    openDetail(page);
                }
            });
        }

        mGLView.setEnabledAfterImage(true);
        mGLView.setINotificationListener(new AnalysisMainRenderer.IAnalysisMainNotificationListener() {
            @Override
            public void onError(final OpenGLFatalException exception) {
                // The dialog is posted with runOnUiThread, so it is built on the UI thread
                // whichever thread reports the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSimpleDialog(R.string.msg_title_error, R.string.msg_body_unexpected_error, null);
                    }
                });
            }

            @Override
            public void onBuilt() {
                // Asks for a frame once the models are built; the view-point callback below does
                // the same for a new camera.
                mGLView.requestRender();
            }

            @Override
            public void onViewPointChanged(AnalysisMainRenderer.VIEW_POINT viewPoint,
                    AnalysisMainRenderer.SIDE_VIEW_POINT sideViewPoint) {
                mGLView.requestRender();
            }
        });
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);

        setOnClick(R.id.analysis_main_view_point_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGLView.toggleViewPoint();
            }
        });
        // Only the library and info buttons pass true, so only they carry the shown putt's swing
        // id.
        setOnClick(R.id.analysis_main_menu_button, toPage("com.epson.mtputter.intent.action.MENU", false));
        setOnClick(R.id.analysis_main_library_button, toPage("com.epson.mtputter.intent.action.LIBRARY", true));
        setOnClick(R.id.analysis_main_info_button, toPage("com.epson.mtputter.intent.action.PATTING_INFO", true));
        setOnClick(R.id.analysis_main_add_putter_button, toPage("com.epson.mtputter.intent.action.ADD_PUTTER", false));
        setOnClick(R.id.analysis_main_login_button, toPage("com.epson.mtputter.intent.action.LOGIN", false));
        setOnClick(R.id.analysis_main_measure_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickable()) {
                    return;
                }
                startPreventDoubleClickTimer();
                checkPurchaseAndMeasure();
            }
        });

        // Runs last because show() uses every view and listener set up above.
        readIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent() calls see this one.
        setIntent(intent);
        readIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        // The stored purchase record is refreshed on each return to this screen.
        refreshPurchase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is stopped and the play button unchecked before the GL view pauses, so the
        // button matches a stopped animation when the screen comes back.
        mGLView.stopGLAnimation();
        mSeekBar.setPlayButtonChecked(false);
        mGLView.onPause();
    }

    @Override
    protected int getCustomTitle() {
        return R.string.analysis_main_title;
    }

    /** Leaving this screen with the back key ends the app, as the page does. */
    @Override
    public void onBackPressed() {
        // REORDER_TO_FRONT brings an existing instance of that screen forward.
        startActivity(new Intent("com.epson.mtputter.intent.action.APP_FINISH")
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as RESULT_CANCELED, keeps the states saved before.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            mDetailStates = data;
        }
    }

    /** The putt the page chose (a library swing), the one shown (a cancelled library), or the latest. */
    private void readIntent(Intent intent) {
        // Three cases: a swing id loads that putt; a cancel flag with a putt already shown keeps
        // it and its detail states; otherwise the latest putt loads. A cancel flag on the first
        // call finds mPutting null and still loads the latest.
        mRequestCode = intent.getIntExtra(MTPutterMainActivity.EXTRA_REQUEST_CODE, -1);
        if (intent.hasExtra(MTPutterMainActivity.EXTRA_SWING_ID)) {
            // The default 0 is never used, because hasExtra() was checked first.
            show(loadPutting(intent.getIntExtra(MTPutterMainActivity.EXTRA_SWING_ID, 0)));
        } else if (!intent.getBooleanExtra(MTPutterMainActivity.EXTRA_CANCEL_LIBRARY, false) || mPutting == null) {
            show(loadLatestPutting());
        }
    }

    private void show(PuttingInfoForAnalysis putting) {
        mPutting = putting;
        // Detail states belong to the previous putt, so the detail screen for this one starts with
        // its reset flag true.
        mDetailStates = null;
        // Stops the previous putt's playback before the views change.
        mGLView.stopGLAnimation();
        mSeekBar.setPlayButtonChecked(false);
        boolean exists = putting.existsPutting();
        mNoPuttView.setVisibility(exists ? View.GONE : View.VISIBLE);
        mPSInfoView.setVisibility(exists ? View.VISIBLE : View.INVISIBLE);
        mSeekBar.setEnabled(exists);
        // With no putt, the buttons get NaN with score -1, the seek bar is disabled and cleared,
        // and the GL view is left as it was.
        if (!exists) {
            for (GolfParamButton button : mParamButtons) {
                button.setValue(Float.NaN);
                button.setPerformanceScore(-1);
            }
            mSeekBar.setPuttingAnalysisResultInfo(null);
            return;
        }
        PuttingAnalysisResultInfo result = putting.getPuttingResult();
        mGLView.setProfileInfo(putting.getProfileInfo());
        mGLView.setPutterInfo(putting.getPutterInfo());
        mGLView.setPuttingAnalysisResultInfo(result);
        // Models are built before setIndex(), so the first frame drawn is the impact frame, and
        // the seek bar below is moved to the same index.
        mGLView.buildAllModel();
        mGLView.setIndex(result.getImpactIndex());
        mGLView.requestRender();
        mSeekBar.setPuttingAnalysisResultInfo(result);
        mSeekBar.setProgress(result.getImpactIndex());

        mParamButtons[AnalysisDetailActivity.DETAIL_DIRECTION_VIEW_INDEX].setValue(result.getImpactFaceAngle());
        mParamButtons[AnalysisDetailActivity.DETAIL_DIRECTION_VIEW_INDEX]
                .setPerformanceScore(result.getImpactFaceAnglePerformanceScore());
        // the hit point is kept in mm and shown in cm
        mParamButtons[AnalysisDetailActivity.DETAIL_HITPOINT_VIEW_INDEX].setValue(result.getHorizontalHitPoint() / 10);
        mParamButtons[AnalysisDetailActivity.DETAIL_HITPOINT_VIEW_INDEX]
                .setPerformanceScore(result.getHorizontalHitPointPerformanceScore());
        // Head speed gets no performance score here, so -1 is passed, as for a missing putt.
        mParamButtons[AnalysisDetailActivity.DETAIL_STROKE_VIEW_INDEX].setValue(result.getImpactHeadSpeed(), 2);
        mParamButtons[AnalysisDetailActivity.DETAIL_STROKE_VIEW_INDEX].setPerformanceScore(-1);
        mParamButtons[AnalysisDetailActivity.DETAIL_RISING_VIEW_INDEX].setValue(result.getDeltaLoftAngle());
        mParamButtons[AnalysisDetailActivity.DETAIL_RISING_VIEW_INDEX]
                .setPerformanceScore(result.getDeltaLoftAnglePerformanceScore());
        mPSInfoView.setPerformanceScore(result.getTotalPerformanceScore());
    }

    private void openDetail(int page) {
        // Without a putt the indicator buttons do nothing.
        if (!mPutting.existsPutting()) {
            return;
        }
        // The reset flag is true only when no states came back for this putt; otherwise every
        // extra of the returned intent is merged in for the detail screen to restore.
        Intent intent = new Intent("com.epson.mtputter.intent.action.ANALYSIS_DETAIL")
                .putExtra(AnalysisDetailActivity.KEY_FIRST_VIEW_INDEX, page)
                .putExtra(AnalysisDetailActivity.KEY_CURRENT_SWING_ID, mPutting.getSwingId())
                .putExtra(AnalysisDetailActivity.KEY_RESET_DETAIL_STATE, mDetailStates == null);
        if (mDetailStates != null) {
            intent.putExtras(mDetailStates);
        }
        startActivityForResult(intent, REQUEST_DETAIL);
    }

    /** A button that brings the page back to show one of its screens. */
    private View.OnClickListener toPage(final String action, final boolean withSwing) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isClickable()) {
                    return;
                }
                startPreventDoubleClickTimer();
                // REORDER_TO_FRONT brings an existing instance of the target forward instead of
                // stacking a new one.
                Intent intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra(MTPutterMainActivity.EXTRA_REQUEST_CODE, mRequestCode);
                // With no putt, even the library and info buttons send no swing id.
                if (withSwing && mPutting.existsPutting()) {
                    intent.putExtra(MTPutterMainActivity.EXTRA_SWING_ID, mPutting.getSwingId());
                }
                startActivity(intent);
            }
        };
    }

    /** The stored purchase follows what billing reports; IabHelper asks it once a day. */
    private void refreshPurchase() {
        // Setup failures and errors are dropped here; the measure button runs its own check.
        final IabHelper helper = IabHelper.getInstance(this, IabCommonParameter.PURCHASE_BASE64_PUBLIC_KEY);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                helper.updateLatestPurchaseInfo(new IabHelper.registerPutterFunctionPurchaseInfoListener() {
                    @Override
                    public void onDetectError(IabException e) {
                        // silent: the measure button's check reports a record it cannot read
                    }

                    @Override
                    public void onSuccess(int purchaseState) {
                    }
                }, false);
            }
        });
    }

    /** Measuring needs the putter function bought: else the purchase screen opens. */
    private void checkPurchaseAndMeasure() {
        // Three outcomes: setup failure opens the purchase screen at once; a read purchase opens
        // measuring when bought and purchasing otherwise; a read error shows the error dialog.
        final IabHelper helper = IabHelper.getInstance(this, IabCommonParameter.PURCHASE_BASE64_PUBLIC_KEY);
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    startActivity(new Intent("com.epson.mtputter.intent.action.PURCHASE"));
                    return;
                }
                helper.getPutterFunctionPurchaseInfo(new IabHelper.getPutterFunctionPurchaseInfoListener() {
                    @Override
                    public void onSuccess(final boolean purchased) {
                        // The result is posted to the UI thread before the screen is started.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startActivity(new Intent(purchased
                                        ? "com.epson.mtputter.intent.action.MEASUREMENT_MAIN"
                                        : "com.epson.mtputter.intent.action.PURCHASE"));
                            }
                        });
                    }

                    @Override
                    public void onDetectError(IabException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSimpleDialog(R.string.msg_title_error, R.string.msg_body_unexpected_error, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only drags by the user move the GL frame; progress set by code, such as the animation
     * updates below and show(), arrives with fromUser false and does not feed back.
     */
    private SwingProgressSeekBar.OnSwingProgressSeekBarChangeListener mSeekBarListener =
            new SwingProgressSeekBar.OnSwingProgressSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mGLView.setIndex(progress);
                mGLView.requestRender();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Grabbing the bar unchecks the play button before the drag moves the frame.
            mSeekBar.setPlayButtonChecked(false);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onPlayStateChanged(boolean playing) {
            if (!playing) {
                mGLView.stopGLAnimation();
                return;
            }
            // Playback starts from the bar's current frame. Its end unchecks the play button, and
            // each update moves the bar to the frame index the animator gives as an Integer.
            mGLView.startGLAnimation(mSeekBar.getProgress(), new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSeekBar.setPlayButtonChecked(false);
                }
            }, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mSeekBar.setProgress((Integer) animation.getAnimatedValue());
                }
            });
        }
    };

    /**
     * Binds a listener to the view with this id in the current layout.
     */
    private void setOnClick(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }
}
