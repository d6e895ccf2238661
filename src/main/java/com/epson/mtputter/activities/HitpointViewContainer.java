package com.epson.mtputter.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.opengl.AnalysisHitpointGLView;
import com.epson.mtputter.opengl.AnalysisHitpointRenderer;
import com.epson.mtputter.widget.HitpointCircle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hit Point analysis feature implementation.
 */
public final class HitpointViewContainer extends DetailViewContainer {
    private HitpointCircle mHitpointCircle;

    private boolean mHitpointAnimated;

    private boolean mNeedsOpenHistogram;

    private Date mAnimStartDate;

    /**
     * Hit Point Analysis View Container
     */
    public HitpointViewContainer(Context context,
                                 int pageId,
                                 AnalysisBaseActivity.PuttingInfoForAnalysis putting,
                                 List<Float> filteringHitpointList,
                                 List<Float> markerHitpointList) {
        super(context, pageId, putting);

        // Unit conversion from [mm] to [cm]
        float hitpoint = putting.getPuttingResult().getHorizontalHitPoint() / 10.0f;

        // Unit conversion from [mm] to [cm]
        List<Float> neddleHitpointList = new ArrayList<Float>();
        for (Float filterHitpoint : filteringHitpointList) {
            neddleHitpointList.add(filterHitpoint / 10.0f);
        }

        // Register left needle value for Indicator Page Area
        getIndicatorPageArea().setLeftValue(hitpoint, 2);

        // Needle values are in cm but the circle below takes the raw mm value and unconverted
        // marker list.
        setCommonViewParameter(hitpoint, neddleHitpointList);

        mHitpointCircle = (HitpointCircle)getDetailView().findViewById(R.id.analysis_detail_sub_hitpoint_circle);
        // Receives millimetre values, unlike the needle and indicator above.
        mHitpointCircle.setHitpointCircleData(putting.getPuttingResult().getHorizontalHitPoint(), markerHitpointList,
                                              putting.isRightHand());

        AnalysisHitpointGLView glView = (AnalysisHitpointGLView)getGLView();
        // Set change zoom listener
        glView.setOnScaleChangedListener(new AnalysisHitpointRenderer.OnZoomChangedListener() {
            @Override
            public void onZoomChanged(float scale) {
                // Get scale of OpenGL and send it to Hit Point Circle
                mHitpointCircle.setZoom(scale);
            }
        });

        // Set TextureView listener for updating parles position when OpenGL surface is updated
        glView.setGLSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // Do nothing
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // Do nothing
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Do nothing
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                // Request to update parles position (do not request UI thread here. This method is already working in UI thread.)
                mHitpointCircle.invalidate();
            }
        });
    }

    @Override
    public void onActive() {
        super.onActive();
        refresh(getIndicatorPageArea().getSelection());
    }

    @Override
    public void onInActive() {
        super.onInActive();

        if (getHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
            // Stop already displaying animation immediately because these graph animations of owned histogram panels say bad to following performance score animation
            getHistogramPanelView().getHistogramView().stopAnimation();
        }

        // Leaving the page always shows the end state, whatever the selection.
        displayAtEndTime(2);
    }

    @Override
    protected void refresh(int pageId) {
        // If hit point animation has already started, do not start again, but display it at end time
        if (mHitpointAnimated) {
            displayAtEndTime(2);
        } else {
            startAnimation(2);
            // Set at start, so a cancelled animation is still treated as played on later
            // refreshes.
            mHitpointAnimated = true;
        }
    }

    @Override
    protected DetailViewContainer.CommonViewParameter getCommonViewParameter() {
        int score = getPutting().getPuttingResult().getHorizontalHitPointPerformanceScore();
        // Range is -2 to 2 cm with back needles at plus and minus 0.5 cm.
        return new DetailViewContainer.CommonViewParameter(-2.0f,
                                                           2.0f,
                                                           -0.5f,
                                                           0.5f,
                                                           score,
                                                           0.2f,
                                                           3);
    }

    @Override
    public ViewState saveViewState() {
        // The hit point state goes in the left slots; right slots are always false.
        return new ViewState(mHitpointAnimated,
                             false,
                             getHistogramPanelView().getSlidingLayout().isPanelExpanded(),
                             false,
                             getHistogramPanelView().getHistogramView().isAnimated(),
                             false);
    }

    @Override
    public void restoreViewState(ViewState viewState, boolean forceInit) {
        // A null state must come with forceInit true, because the else branch below reads
        // viewState.
        if (viewState != null) {
            mHitpointAnimated = viewState.isLAnimated();
            mNeedsOpenHistogram = viewState.isLHistogramOpened();
        } else {
            mHitpointAnimated = false;
            mNeedsOpenHistogram = false;
        }

        if (forceInit) {
            mHitpointAnimated = false;
            mNeedsOpenHistogram = false;
            getHistogramPanelView().getHistogramView().setAnimated(false);
        } else {
            getHistogramPanelView().getHistogramView().setAnimated(viewState.isLHistogramAnimated());

            // The histogram panel was open in the saved state, forcibly put it on animation
            if (mNeedsOpenHistogram) {
                getHistogramPanelView().getHistogramView().setAnimated(true);
            }
            getHistogramPanelView().setShowHistogramPanel(mNeedsOpenHistogram);
        }
    }

    private void startAnimation(final int pageId) {
        mAnimStartDate = new Date();

        getGLView().setInitType(pageId, false);
        getGLView().startGLAnimation(new AnimatorListenerAdapter() {
            // Shared by both stages so a cancel in either stops what follows.
            private boolean mCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // Hide Histogram Panel Performance Score View
                getHistogramPanelView().setVisiblePerformanceScore(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                mAnimStartDate = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If animation was canceled, do nothing
                if (mCancelled) {
                    return;
                }

                // Display Histogram Panel Performance Score View with Animation
                getHistogramPanelView().visiblePerformanceScoreWithAnimation(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mCancelled = true;
                    }
                });
                // Cleared after the score animation is requested, closing the slide window.
                mAnimStartDate = null;
            }
        });
    }

    private void displayAtEndTime(int pageId) {
        // Stop first so a running animation cannot overwrite the end frame.
        getGLView().stopGLAnimation();

        getGLView().setInitType(pageId, true);

        mHitpointCircle.drawFinishStateMarker();

        // Display Histogram Panel Performance Score View without Animation
        getHistogramPanelView().setVisiblePerformanceScore(true);

        // Reopen a panel saved as open only once, then clear the request.
        if (mNeedsOpenHistogram) {
            getHistogramPanelView().setShowHistogramPanel(true);
            mNeedsOpenHistogram = false;
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);

        // Check if the point of time is over from histogram panel is opened after animation was started
        if (mAnimStartDate != null) {
            Long animationTime = new Date().getTime() - mAnimStartDate.getTime();
            // Slides over 500 ms after the animation started count as a user action and drop the
            // pending reopen.
            if ((animationTime > 500L)) {
                mNeedsOpenHistogram = false;
            }
        }
    }
}
