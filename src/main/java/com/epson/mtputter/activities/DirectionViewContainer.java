/*
 * Drives the analysis detail page that switches between impact face angle (page 0) and impact
 * path-face angle (page 1). The constructor puts both angles on the indicator page area and gives
 * the direction circle the face data. refresh then points the shared gauge parameters, GL view,
 * histogram panel and circle at the selected page. Each page runs its chained animation (GL, then
 * circle markers, then the score reveal) once until restoreViewState clears the flags; after that
 * the page is drawn in its end state. Saved flags come back through restoreViewState, and
 * displayAtEndTime uses up any pending histogram opens.
 */
package com.epson.mtputter.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.util.PuttingIndicatorUtil;
import com.epson.mtputter.widget.DirectionCircle;

import java.util.Date;
import java.util.List;

public final class DirectionViewContainer extends DetailViewContainer {
    /**
     * The filtering lists go to setCommonViewParameter with the page's angle, and the marker lists
     * go to the direction circle; face lists serve page 0 and square lists serve page 1.
     */
    private List<Float> mFilteringFaceList;
    private List<Float> mFilteringSquareList;
    private List<Float> mMarkerFaceList;
    private List<Float> mMarkerSquareList;

    /**
     * Set as soon as a page's animation starts, so later refreshes jump straight to the end state;
     * saveViewState stores them as the L and R animated flags.
     */
    private boolean mFaceAnimated;
    private boolean mSquareAnimated;

    private DirectionCircle mDirectionCircle;

    /**
     * Histogram opens carried over from a saved state. displayAtEndTime uses the L flag when
     * selection is 0 and the R flag otherwise, then clears it; onPanelSlide can drop it earlier.
     */
    private boolean mNeedsOpenLHistogram;
    private boolean mNeedsOpenRHistogram;

    /**
     * Non-null only while an animation chain is running: set in startAnimation and nulled on any
     * cancel or once the marker animation ends; onPanelSlide reads it.
     */
    private Date mAnimStartDate;

    public DirectionViewContainer(Context context,
                                  int pageId,
                                  AnalysisBaseActivity.PuttingInfoForAnalysis putting,
                                  List<Float> filteringFaceList,
                                  List<Float> markerFaceList,
                                  List<Float> filteringSquareList,
                                  List<Float> markerSquareList) {
        super(context, pageId, putting);

        mFilteringFaceList = filteringFaceList;
        mMarkerFaceList = markerFaceList;
        mFilteringSquareList = filteringSquareList;
        mMarkerSquareList = markerSquareList;

        float faceAngle = putting.getPuttingResult().getImpactFaceAngle();
        float squareAngle = putting.getPuttingResult().getImpactPathFaceAngle();

        getIndicatorPageArea().setLeftValue(faceAngle, 1);
        getIndicatorPageArea().setRightValue(squareAngle, 1);

        // The same target degree is mirrored into the page 0 back needles in
        // getCommonViewParameter.
        float targetDegree = PuttingIndicatorUtil.convertDistanceToTargetDegree(putting.getTargetRun());

        mDirectionCircle = (DirectionCircle)getDetailView().findViewById(R.id.analysis_detail_sub_direction_circle);
        // The circle starts with face data; refresh swaps in path-face data and markers whenever
        // page 1 is selected.
        mDirectionCircle.setDirectionCircleData(targetDegree, faceAngle, markerFaceList, putting.isRightHand(),
                                                putting.getPuttingResult().getImpactClubPath());
    }

    @Override
    public void onActive() {
        super.onActive();
        // Resumes whichever page is selected, starting its animation or showing its end state.
        refresh(getIndicatorPageArea().getSelection());
    }

    @Override
    public void onInActive() {
        super.onInActive();

        if (getHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
            // Stop already displaying animation immediately because these graph animations of owned histogram panels say bad to following performance score animation
            getHistogramPanelView().getHistogramView().stopAnimation();
        }

        // Leaving the page mid-animation stops the GL animation and snaps the circle and score to
        // their end state.
        if (getIndicatorPageArea().getSelection() == 0) {
            displayAtEndTime(0);
        } else {
            displayAtEndTime(1);
        }
    }

    @Override
    protected void refresh(int pageId) {
        // Any pageId other than 0 is treated as the path-face page.
        if (pageId == 0) {
            float angle = getPutting().getPuttingResult().getImpactFaceAngle();

            setCommonViewParameter(angle, mFilteringFaceList);

            // Stop already displaying animation immediately because these graph animations of owned histogram panels say bad to following performance score animation
            getGLView().stopGLAnimation();

            // Display Histogram Panel Performance Score View
            getRHistogramPanelView().setVisiblePerformanceScore(true);

            // If the histogram panel is opened, stop the animation for it
            if (getRHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
                getRHistogramPanelView().getHistogramView().stopAnimation();
            }

            // The page index is passed with the angle and marker list so the circle redraws for
            // that page.
            mDirectionCircle.updateDirectionCircleData(angle, mMarkerFaceList, 0);

            // If face animation has already started, do not start again, but display it at end time
            if (mFaceAnimated) {
                displayAtEndTime(0);
            } else {
                // The flag is set only after starting, so a second refresh for the same page takes
                // the end-state branch instead.
                startAnimation(0);
                mFaceAnimated = true;
            }
        } else {
            float angle = getPutting().getPuttingResult().getImpactPathFaceAngle();

            setCommonViewParameter(angle, mFilteringSquareList);

            // Stop already displaying animation immediately because these graph animations of owned histogram panels say bad to following of performance score animation
            getGLView().stopGLAnimation();

            // Display Histogram Panel Performance Score View
            getLHistogramPanelView().setVisiblePerformanceScore(true);

            // If the histogram panel is opened, stop the animation for it
            if (getLHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
                getLHistogramPanelView().getHistogramView().stopAnimation();
            }

            mDirectionCircle.updateDirectionCircleData(angle, mMarkerSquareList, 1);

            // If square animation has already started, do not start again, but display it at end time
            if (mSquareAnimated) {
                displayAtEndTime(1);
            } else {
                startAnimation(1);
                mSquareAnimated = true;
            }
        }
    }

    @Override
    protected CommonViewParameter getCommonViewParameter() {
        float minValue;
        float maxValue;
        // Page 1 keeps these initial back-needle values and a score of -1, because only the page 0
        // branch overwrites them.
        float backLeftNeedle = -2.1474836E9f;
        float backRightNeedle = -2.1474836E9f;
        int score = -1;
        float leftPadding;

        // Page 0 uses a -5..5 range with back needles at plus and minus the target degree; for
        // example, a target degree of 1.5 gives needles at -1.5 and 1.5. Page 1 uses -10..10.
        if (getIndicatorPageArea().getSelection() == 0) {
            leftPadding = 0.5f;
            float targetDegree = PuttingIndicatorUtil.convertDistanceToTargetDegree(getPutting().getTargetRun());
            minValue = -5.0f;
            maxValue = 5.0f;
            backLeftNeedle = -targetDegree;
            backRightNeedle = targetDegree;
            score = getPutting().getPuttingResult().getImpactFaceAnglePerformanceScore();
        } else {
            minValue = -10.0f;
            maxValue = 10.0f;
            leftPadding = 1.0f;
        }

        return new CommonViewParameter(minValue, maxValue, backLeftNeedle, backRightNeedle, score, leftPadding, 1);
    }

    @Override
    public ViewState saveViewState() {
        // Argument order: face flag and square flag as L and R animated, then L and R panel
        // expansion, then L and R histogram animation.
        return new ViewState(mFaceAnimated,
                             mSquareAnimated,
                             getLHistogramPanelView().getSlidingLayout().isPanelExpanded(),
                             getRHistogramPanelView().getSlidingLayout().isPanelExpanded(),
                             getLHistogramPanelView().getHistogramView().isAnimated(),
                             getRHistogramPanelView().getHistogramView().isAnimated());
    }

    @Override
    public void restoreViewState(ViewState viewState, boolean forceInit) {
        // A null state resets every flag, the same as a first visit.
        if (viewState != null) {
            mFaceAnimated = viewState.isLAnimated();
            mSquareAnimated = viewState.isRAnimated();
            mNeedsOpenLHistogram = viewState.isLHistogramOpened();
            mNeedsOpenRHistogram = viewState.isRHistogramOpened();
        } else {
            mFaceAnimated = false;
            mSquareAnimated = false;
            mNeedsOpenLHistogram = false;
            mNeedsOpenRHistogram = false;
        }

        // forceInit clears all flags and histogram animation even when a saved state exists.
        if (forceInit) {
            mFaceAnimated = false;
            mSquareAnimated = false;
            mNeedsOpenLHistogram = false;
            mNeedsOpenRHistogram = false;
            getLHistogramPanelView().getHistogramView().setAnimated(false);
            getRHistogramPanelView().getHistogramView().setAnimated(false);
        } else {
            // This branch reads viewState, so callers pass a non-null state whenever forceInit is
            // false.
            getLHistogramPanelView().getHistogramView().setAnimated(viewState.isLHistogramAnimated());
            getRHistogramPanelView().getHistogramView().setAnimated(viewState.isRHistogramAnimated());

            // The histogram panel was open in the saved state, forcibly put it on animation
            if (mNeedsOpenLHistogram) {
                getLHistogramPanelView().getHistogramView().setAnimated(true);
            }
            // The panel is shown here and the flag stays set, so displayAtEndTime for the matching
            // page opens it again unless onPanelSlide has cleared it.
            getLHistogramPanelView().setShowHistogramPanel(mNeedsOpenLHistogram);

            // The histogram panel was open in the saved state, forcibly put it on animation
            if (mNeedsOpenRHistogram) {
                getRHistogramPanelView().getHistogramView().setAnimated(true);
            }
            getRHistogramPanelView().setShowHistogramPanel(mNeedsOpenRHistogram);
        }
    }

    /**
     * Chains three stages: the GL animation, then the circle marker animation, then the animated
     * score reveal. Each stage starts only if no earlier stage was cancelled.
     */
    private void startAnimation(final int pageId) {
        mAnimStartDate = new Date();

        // false selects the animated start, unlike displayAtEndTime, which passes true.
        getGLView().setInitType(pageId, false);
        getGLView().startGLAnimation(new AnimatorListenerAdapter() {
            // All three listener levels share this one flag, so a cancel at any stage blocks the
            // stages after it.
            private boolean mCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                // Hide Histogram Panel Performance Score View
                getHistogramPanelView().setVisiblePerformanceScore(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
                // Clearing the start time stops onPanelSlide from checking the 500 ms window after
                // a cancel.
                mAnimStartDate = null;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // If animation was canceled, do nothing
                if (mCancelled) {
                    return;
                }

                // The marker animation starts only after the GL animation ends without a cancel.
                mDirectionCircle.startMarkerAnimation(new AnimatorListenerAdapter() {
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
                        // The start time is cleared right after the score reveal starts, not when
                        // it finishes, so the 500 ms check ends with the marker stage.
                        mAnimStartDate = null;
                    }
                });
            }
        });
    }

    /**
     * Jumps to the final frame. The pending histogram open is chosen by the current selection, not
     * by pageId, and is cleared once it has been used.
     */
    private void displayAtEndTime(int pageId) {
        getGLView().stopGLAnimation();

        // true asks the GL view for the finished state instead of an animated start.
        getGLView().setInitType(pageId, true);

        mDirectionCircle.drawFinishStateMarker();

        // Display Histogram Panel Performance Score View without Animation
        getHistogramPanelView().setVisiblePerformanceScore(true);

        if (getIndicatorPageArea().getSelection() == 0) {
            if (mNeedsOpenLHistogram) {
                getHistogramPanelView().setShowHistogramPanel(true);
                mNeedsOpenLHistogram = false;
            }
        } else {
            if (mNeedsOpenRHistogram) {
                getHistogramPanelView().setShowHistogramPanel(true);
                mNeedsOpenRHistogram = false;
            }
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);

        // Check if the point of time is over from histogram panel is opened after animation was started
        if (mAnimStartDate != null) {
            // Milliseconds since startAnimation began.
            Long animationTime = new Date().getTime() - mAnimStartDate.getTime();
            // For example, a slide 300 ms after the start keeps the restored open pending, while a
            // slide at 800 ms drops it for the selected page, so displayAtEndTime will not reopen
            // the panel.
            if ((animationTime > 500L)) {
                if (getIndicatorPageArea().getSelection() == 0) {
                    mNeedsOpenLHistogram = false;
                } else {
                    mNeedsOpenRHistogram = false;
                }
            }
        }
    }
}
