/*
 * Drives the detail page for two stroke indicators, impact head speed (selection 0) and back
 * stroke length, with a speed meter, tempo ratio text and a golfer image that follow the GL
 * stroke's frame index. Each indicator animates only once. startAnimation queues its histogram
 * panel to open, and the panel opens when the score animation ends or later in displayAtEndTime,
 * unless the user slides the panel more than 500 ms after the start. The end-time flags record
 * whether the end state was reached, and saveViewState uses them to mark an interrupted
 * indicator's panel as open so restoreViewState reopens it.
 */
package com.epson.mtputter.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epson.mtputter.R;
import com.epson.mtputter.opengl.AnalysisStrokeGLView;
import com.epson.mtputter.opengl.AnalysisStrokeRenderer;
import com.epson.mtputter.util.PuttingIndicatorUtil;
import com.epson.mtputter.util.UnitConverterUtil;
import com.epson.mtputter.widget.SpeedMeter;

import java.util.Date;
import java.util.List;

/**
 * Speed・BackSpanの２種類に対するViewControllerクラス
 *
 */
public final class StrokeViewContainer extends DetailViewContainer {

	/**
	 * Speedに対するフィルタリング後データ
	 */
	private List<Float> mFilteringSpeedList;

	/**
	 * BackSpanに対するフィルタリング後データ
	 */
	private List<Float> mFilteringBackSpanList;

	/**
	 * スピードメータ
	 */
	private SpeedMeter mSpeedMeter;

	/**
	 * GolferのImageSwitcher
	 */
	private ImageSwitcher mGolferImage;

	/**
	 * Speedのアニメーション済みフラグ
	 */
	private boolean mSpeedAnimated;

	/**
	 * BackSpanのアニメーション済みフラグ
	 */
	private boolean mBackSpanAnimated;

	/**
	 * 必要ならアニメーション後にOpenするLHistogram
	 */
	private boolean mNeedsOpenLHistogram;

	/**
	 * 必要ならアニメーション後にOpenするRHistogram
	 */
	private boolean mNeedsOpenRHistogram;

	/**
	 * stop animation Speedのとき end position で表示されているかどうか
	 */
	private boolean mShowSpeedEndTime;

	/**
	 * stop animation BackSpanのとき end position で表示されているかどうか
	 */
	private boolean mShowBackSpanEndTime;

	/**
	 * アニメーション開始時間
	 */
	private Date mAnimStartDate;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param type Putting解析種類
	 * @param puttngInfoForAnalysis パッティング情報
	 * @param filteringSpeedList Speedに対するフィルタリング後データ
	 * @param filteringBackSpanList BackSpanに対するフィルタリング後データ
	 */
	public StrokeViewContainer(
			final Context context,
			final int type,
			final AnalysisBaseActivity.PuttingInfoForAnalysis puttngInfoForAnalysis,
			final List<Float> filteringSpeedList,
			final List<Float> filteringBackSpanList
	) {
		super(context, type, puttngInfoForAnalysis);

		mFilteringSpeedList = filteringSpeedList;
		mFilteringBackSpanList = filteringBackSpanList;

		// The speed meter gets the whole putting result, the target run and the handedness;
		// refresh shows it only for the speed indicator.
		mSpeedMeter = (SpeedMeter) getDetailView().findViewById(R.id.analysis_detail_sub_speed_meter);
		mSpeedMeter.setPuttingAnalysisResultInfo(puttngInfoForAnalysis.getPuttingResult());
		mSpeedMeter.setTargetRun(puttngInfoForAnalysis.getTargetRun());
		mSpeedMeter.setRightHand(puttngInfoForAnalysis.isRightHand());

		// Tempo Ratio
		final float tempoRatio = UnitConverterUtil.roundDown(puttngInfoForAnalysis.getPuttingResult().getTempoRatio(), 1);

		final TextView tempoValueR = (TextView)getDetailView().findViewById(R.id.analysis_detail_sub_tempo_value_r);
		final TextView tempoValueL = (TextView)getDetailView().findViewById(R.id.analysis_detail_sub_tempo_value_l);
		final LinearLayout tempoLayoutL = (LinearLayout)getDetailView().findViewById(R.id.analysis_detail_sub_tempo_l);
		final LinearLayout tempoLayoutR = (LinearLayout)getDetailView().findViewById(R.id.analysis_detail_sub_tempo_r);

		// Right-handed putts write the tempo into the right-side text only; left-handed ones hide
		// the right layout, show the left one and write the tempo there.
		if (puttngInfoForAnalysis.isRightHand()) {
			tempoValueR.setText(String.valueOf(tempoRatio));

		} else {
			tempoLayoutR.setVisibility(View.GONE);
			tempoLayoutL.setVisibility(View.VISIBLE);
			tempoValueL.setText(String.valueOf(tempoRatio));
		}

		// Golfer Image
		final ImageSwitcher golferImageR = (ImageSwitcher)getDetailView().findViewById(R.id.analysis_detail_img_r_golfer);
		final ImageSwitcher golferImageL = (ImageSwitcher)getDetailView().findViewById(R.id.analysis_detail_img_l_golfer);
		// mGolferImage is the only switcher updated later, so it must be the visible one: the
		// right switcher by default, the left one for left-handed putts.
		mGolferImage = golferImageR;
		if (!puttngInfoForAnalysis.isRightHand()) {
			golferImageR.setVisibility(View.GONE);
			golferImageL.setVisibility(View.VISIBLE);
			mGolferImage = golferImageL;
		}

		final float rightFeature = puttngInfoForAnalysis.getPuttingResult().getBackStrokeLength();
		final float leftFeature = puttngInfoForAnalysis.getPuttingResult().getImpactHeadSpeed();

		// Left carries speed and right carries back stroke, matching selection 0 for speed in
		// refresh.
		getIndicatorPageArea().setLeftValue(leftFeature, 1);
		getIndicatorPageArea().setRightValue(rightFeature, 1);

		// 3D strokeの現在位置を Speedmeter と Golfer画像に反映させる
		final AnalysisStrokeGLView glView = (AnalysisStrokeGLView)getGLView();
		glView.setTargetRun(puttngInfoForAnalysis.getTargetRun());
		// Each frame index reported by the renderer moves the speed meter and the golfer image,
		// keeping both in step with the playing stroke.
		glView.setOnIndexChangedListener(new AnalysisStrokeRenderer.OnIndexChangedListener() {

			@Override
			public void onIndexChanged(final int index) {
				mSpeedMeter.setIndex(index);
				refreshGolferImageWithIndex(index);
			}
		});
	}

	@Override
	public void onActive() {
		super.onActive();
		// Re-applies the current selection, so only the first activation of each indicator
		// animates.
		refresh(getIndicatorPageArea().getSelection());
	}

	@Override
	public void onInActive() {
		super.onInActive();

		// stop all animations
		if (getIndicatorPageArea().getSelection() == 0) {
			/* Speed */
			displayAtEndTime(4);
			// Once the end state has shown, the histogram animation is stopped only on an expanded
			// panel; if the end state was never reached, it is stopped unconditionally.
			if (mShowSpeedEndTime) {
				if (getHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
					getHistogramPanelView().getHistogramView().stopAnimation();
				}
			} else {
				getHistogramPanelView().getHistogramView().stopAnimation();
			}

		} else {
			/* BackSpan */
			displayAtEndTime(3);
			if (mShowBackSpanEndTime) {
				if (getHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
					getHistogramPanelView().getHistogramView().stopAnimation();
				}
			} else {
				getHistogramPanelView().getHistogramView().stopAnimation();
			}
		}
	}

	@Override
	protected void refresh(final int type) {

		// type is the page selection: 0 is speed, and any other value is back stroke.
		if (type == 0) {
			/* speed */
			final float speed = getPutting().getPuttingResult().getImpactHeadSpeed();
			setCommonViewParameter(speed, mFilteringSpeedList);

			// SpeedMeterを表示
			mSpeedMeter.setVisibility(View.VISIBLE);

			// Stops the GL animation and the other indicator's histogram animation so nothing
			// carries over from the previous selection.
			getGLView().stopGLAnimation();
			getRHistogramPanelView().setVisiblePerformanceScore(true);
			if (getRHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
				getRHistogramPanelView().getHistogramView().stopAnimation();
			}
			// The first refresh for each indicator animates; later ones jump to the end state and
			// mark it shown, which saveViewState and onInActive read.
			if (mSpeedAnimated) {
				displayAtEndTime(4);
				mShowSpeedEndTime = true;
			} else {
				startAnimation(4);
				// Set right after starting, so reactivating mid-animation shows the end state
				// rather than replaying.
				mSpeedAnimated = true;
			}

		} else {
			/* back Span */
			final float backSpan = getPutting().getPuttingResult().getBackStrokeLength();
			setCommonViewParameter(backSpan, mFilteringBackSpanList);

			// SpeedMeterを非表示
			mSpeedMeter.setVisibility(View.GONE);

			getGLView().stopGLAnimation();
			getLHistogramPanelView().setVisiblePerformanceScore(true);
			if (getLHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
				getLHistogramPanelView().getHistogramView().stopAnimation();
			}
			if (mBackSpanAnimated) {
				displayAtEndTime(3);
				mShowBackSpanEndTime = true;
			} else {
				startAnimation(3);
				mBackSpanAnimated = true;
			}
		}
	}

	@Override
	protected CommonViewParameter getCommonViewParameter() {
		final float TargetMin;
		final float TargetMax;
		final float acceptMin;
		final float acceptMax;
		final float binSize;
		final int type;

		// Speed and back stroke each take their accept range and bin size from
		// PuttingIndicatorUtil for the putt's target run; both pass the same constant for the
		// target bounds and -1 as the score.
		if (getIndicatorPageArea().getSelection() == 0) {
			/* speed */
			acceptMin = PuttingIndicatorUtil.getSpeedAcceptRangeMin(getPutting().getTargetRun());
			acceptMax = PuttingIndicatorUtil.getSpeedAcceptRangeMax(getPutting().getTargetRun());
			TargetMin = -2.1474836E09F;
			TargetMax = -2.1474836E09F;
			binSize = PuttingIndicatorUtil.getSpeedBinSize(getPutting().getTargetRun());
			type = 4;

		} else {
			/* back Span */
			acceptMin = PuttingIndicatorUtil.getBackStrokeAcceptRangeMin(getPutting().getTargetRun());
			acceptMax = PuttingIndicatorUtil.getBackStrokeAcceptRangeMax(getPutting().getTargetRun());
			TargetMin = -2.1474836E09F;
			TargetMax = -2.1474836E09F;
			binSize = PuttingIndicatorUtil.getBackStrokeBinSize(getPutting().getTargetRun());
			type = 3;
		}

		return new CommonViewParameter(
				acceptMin,
				acceptMax,
				TargetMin,
				TargetMax,
				-1,
				binSize,
				type
		);
	}

	@Override
	public ViewState saveViewState() {

		// Starts from whether each panel is expanded, then marks a panel as opened when its
		// indicator animated but never reached the end state. Example: speed started and the page
		// was left before the score finished, so mSpeedAnimated is true and mShowSpeedEndTime is
		// false; LAnimated becomes true and the left panel is asked to open on restore.
		boolean LAnimated = getLHistogramPanelView().getSlidingLayout().isPanelExpanded();
		boolean RAnimated = getRHistogramPanelView().getSlidingLayout().isPanelExpanded();

		if (!mShowSpeedEndTime && mSpeedAnimated) {
			LAnimated = true;
		}
		if (!mShowBackSpanEndTime && mBackSpanAnimated) {
			RAnimated = true;
		}

		return new ViewState(
				mSpeedAnimated,
				mBackSpanAnimated,
				LAnimated,
				RAnimated,
				getLHistogramPanelView().getHistogramView().isAnimated(),
				getRHistogramPanelView().getHistogramView().isAnimated()
		);
	}

	@Override
	public void restoreViewState(final ViewState viewState, final boolean isFullAnimationForce) {
		// A null state resets the animated and open flags; the end-time flags are not changed
		// here.
		if (viewState != null) {
			mSpeedAnimated = viewState.isLAnimated();
			mBackSpanAnimated = viewState.isRAnimated();
			mNeedsOpenLHistogram = viewState.isLHistogramOpened();
			mNeedsOpenRHistogram = viewState.isRHistogramOpened();
		} else {
			mSpeedAnimated = false;
			mBackSpanAnimated = false;
			mNeedsOpenLHistogram = false;
			mNeedsOpenRHistogram = false;
		}

		// A forced full animation clears all flags and both histogram animated states, so both
		// indicators replay.
		if (isFullAnimationForce) {
			mSpeedAnimated = false;
			mBackSpanAnimated = false;
			mNeedsOpenLHistogram = false;
			mNeedsOpenRHistogram = false;

			getLHistogramPanelView().getHistogramView().setAnimated(false);
			getRHistogramPanelView().getHistogramView().setAnimated(false);
		} else {
			// Otherwise the saved animated states come back, and any panel queued to open is set
			// to animated and shown at once.
			getLHistogramPanelView().getHistogramView().setAnimated(viewState.isLHistogramAnimated());
			getRHistogramPanelView().getHistogramView().setAnimated(viewState.isRHistogramAnimated());

			if (mNeedsOpenLHistogram) {
				getLHistogramPanelView().getHistogramView().setAnimated(true);
			}
			getLHistogramPanelView().setShowHistogramPanel(mNeedsOpenLHistogram);

			if (mNeedsOpenRHistogram) {
				getRHistogramPanelView().getHistogramView().setAnimated(true);
			}
			getRHistogramPanelView().setShowHistogramPanel(mNeedsOpenRHistogram);
		}
	}

	/**
	 * Valueに対するアニメーションを実行する
	 *
	 * @param type 再生したいアニメーション種類
	 */
	private void startAnimation(final int type) {

		// Queues this indicator's histogram panel to open when the chain ends; onPanelSlide drops
		// the queue if the user moves the panel more than 500 ms after the start time set next.
		if (type == 4) {
			mNeedsOpenLHistogram = true;
		} else {
			mNeedsOpenRHistogram = true;
		}
		mAnimStartDate = new Date();

		// The second argument is false here and true in displayAtEndTime.
		getGLView().setInitType(type, false);

		// GLAnimation開始
		getGLView().startGLAnimation(new AnimatorListenerAdapter() {
			// Shared with the nested score listener, so a cancel in either stage stops the panel
			// from opening.
			private boolean mCancelled = false;
			@Override
			public void onAnimationStart(final Animator animation) {
				// アニメーション開始時
				getHistogramPanelView().setVisiblePerformanceScore(false);
			}

			@Override
			public void onAnimationCancel(final Animator animation) {
				// アニメーション中断時
				mCancelled = true;
				mAnimStartDate = null;
			}

			@Override
			public void onAnimationEnd(final Animator animation) {
				// アニメーション完了時
				if (mCancelled) {
					// A cancelled GL animation skips the score animation, leaving the score hidden
					// until displayAtEndTime or a refresh shows it.
					return;
				}

				// 評価とインジケータ値のアニメーション開始
				getHistogramPanelView().visiblePerformanceScoreWithAnimation(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationCancel(final Animator animation) {
						// アニメーション中断時
						mCancelled = true;
						mAnimStartDate = null;
					}

					@Override
					public void onAnimationEnd(final Animator animation) {
						// Cleared before the cancel check, so onPanelSlide stops acting once the
						// score animation finishes, whether it was cancelled or not.
						mAnimStartDate = null;
						if (mCancelled) {
							return;
						}

						// type is the captured argument: 4 uses the left (speed) queue, and other
						// types use the right.
						if (type == 4) {
							// ShowSpeed
							if (mNeedsOpenLHistogram) {
								getHistogramPanelView().setShowHistogramPanel(true);
								mNeedsOpenLHistogram = false;
								// Only an automatic open marks the end state as shown; if a slide
								// dropped the queue, the flag stays false.
								mShowSpeedEndTime = true;
							}
						} else {
							// ShowBackSpan
							if (mNeedsOpenRHistogram) {
								getHistogramPanelView().setShowHistogramPanel(true);
								mNeedsOpenRHistogram = false;
								mShowBackSpanEndTime = true;
							}
						}
					}
				});
			}
		});
	}

	/**
	 * 即座にアニメの最終状態を描画する
	 *
	 * @param type 描画したいアニメーション種類
	 */
	private void displayAtEndTime(final int type) {
		// Draws the final frame: the speed meter moves to the finish index for speed, and the
		// golfer image moves to the finish index for speed or to the top index for back stroke.
		getGLView().stopGLAnimation();
		getGLView().setInitType(type, true);

		if (type == 4) {
			mSpeedMeter.setIndex(getPutting().getPuttingResult().getFinishIndex());
		}

		getHistogramPanelView().setVisiblePerformanceScore(true);

		if (type == 4) {
			// Example: with top 10, impact 20 and finish 30, speed shows image level 3 and back
			// stroke shows level 1.
			refreshGolferImageWithIndex(getPutting().getPuttingResult().getFinishIndex());
		} else {
			refreshGolferImageWithIndex(getPutting().getPuttingResult().getTopIndex());
		}

		// Any queued open for this type is performed once and cleared; unlike startAnimation, this
		// method does not set the end-time flag, which refresh sets.
		if (type == 4) {
			/* speed */
			if (mNeedsOpenLHistogram) {
				getHistogramPanelView().setShowHistogramPanel(true);
				mNeedsOpenLHistogram = false;

			}
		} else {
			/* BackSpan */
			if (mNeedsOpenRHistogram) {
				getHistogramPanelView().setShowHistogramPanel(true);
				mNeedsOpenRHistogram = false;
			}
		}
	}

	@Override
	public void onPanelSlide(final View panel, final float slideOffset) {
		super.onPanelSlide(panel, slideOffset);
		// アニメーション開始から500ms以上経ってパネルが動いたら、アニメーション後に自動でOpenしない
		if (mAnimStartDate != null
				&& new Date().getTime() - mAnimStartDate.getTime() > 500) {
			// Only the selected indicator's queue is dropped, and only while a chain is running
			// (start time not null) and more than 500 ms have passed since the start.
			if (getIndicatorPageArea().getSelection() == 0) {
				// Speed
				mNeedsOpenLHistogram = false;
			} else {
				// BackSpan
				mNeedsOpenRHistogram = false;
			}
		}
	}

	/**
	 * Golferの画像を指定したframe indexにあわせて変化させる
	 *
	 * @param index 再生中のframe index
	 */
	private void refreshGolferImageWithIndex(final int index) {
		// Updates the switcher's current view, choosing the image level by stroke phase: 0 below
		// the top index, 1 below impact, 2 below finish, otherwise 3. Example: with top 10, impact
		// 20 and finish 30, index 20 gives level 2 and index 30 gives level 3.
		final ImageView currentView = (ImageView) mGolferImage.getCurrentView();
		if (index < getPutting().getPuttingResult().getTopIndex()) {
			currentView.setImageLevel(0);
		} else if (index < getPutting().getPuttingResult().getImpactIndex()) {
			currentView.setImageLevel(1);
		} else if (index < getPutting().getPuttingResult().getFinishIndex()) {
			currentView.setImageLevel(2);
		} else {
			currentView.setImageLevel(3);
		}
	}
}
