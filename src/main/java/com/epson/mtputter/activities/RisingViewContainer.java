/*
 * Drives the detail page for two angle indicators, the delta loft angle (selection 0) and the
 * impact attack angle, which share one RisingCircle. The constructor fills in the indicator values
 * and the circle. Each activation refreshes the selected indicator: its animation plays once, and
 * after that the view jumps straight to the end state, tracked by one flag per indicator. The
 * animation runs as a chain of GL animation, then the circle's marker animation, then the
 * performance score. saveViewState and restoreViewState carry the flags and histogram panel states
 * across recreation, and displayAtEndTime consumes any pending histogram open.
 */
package com.epson.mtputter.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

import com.epson.mtputter.R;
import com.epson.mtputter.widget.RisingCircle;

import java.util.Date;
import java.util.List;

/**
 * Loft Angle・Attack Angleに対するViewControllerクラス
 *
 */
public final class RisingViewContainer extends DetailViewContainer {

	/**
	 * LoftAngleのアニメーション済みフラグ
	 */
	private boolean mDeltaloftAnimated;

	/**
	 * AttackAngleのアニメーション済みフラグ
	 */
	private boolean mAttackAnimated;

	/**
	 * 必要ならアニメーション後にOpenするLHistogram
	 */
	private boolean mNeedsOpenLHistogram;

	/**
	 * 必要ならアニメーション後にOpenするRHistogram
	 */
	private boolean mNeedsOpenRHistogram;

	/**
	 * Loft Angleに対するフィルタリング後データ
	 */
	private List<Float> mFilteringDeltaloftList;

	/**
	 * Loft Angleに対するマーカーデータ
	 */
	private List<Float> mMarkerDeltaloftList;

	/**
	 * Attack Angleに対するフィルタリング後データ
	 */
	private List<Float> mFilteringAttackList;

	/**
	 * Attack Angleに対するマーカーデータ
	 */
	private List<Float> mMarkerAttackList;

	/**
	 * LoftAngle・AttackAngle共通のRisingView
	 */
	private RisingCircle mRisingCircle;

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
	 * @param filteringDeltaloftList Loft Angleに対するフィルタリング後データ
	 * @param markerDeltaloftList Loft Angleに対するマーカーデータ
	 * @param filteringAttackList Attack Angleに対するフィルタリング後データ
	 * @param markerAttackList Attack Angleに対するマーカーデータ
	 */
	public RisingViewContainer(
			final Context context,
			final int type,
			final AnalysisBaseActivity.PuttingInfoForAnalysis puttngInfoForAnalysis,
			final List<Float> filteringDeltaloftList,
			final List<Float> markerDeltaloftList,
			final List<Float> filteringAttackList,
			final List<Float> markerAttackList
	) {
		super(context, type, puttngInfoForAnalysis);

		mFilteringDeltaloftList = filteringDeltaloftList;
		mMarkerDeltaloftList = markerDeltaloftList;
		mFilteringAttackList = filteringAttackList;
		mMarkerAttackList = markerAttackList;

		final float loftAngle = puttngInfoForAnalysis.getPuttingResult().getDeltaLoftAngle();
		final float attackAngle = puttngInfoForAnalysis.getPuttingResult().getImpactAttackAngle();

		// Both values take 1 as the second argument; left pairs with selection 0 (loft) and right
		// with the attack angle, matching the branches in refresh.
		getIndicatorPageArea().setLeftValue(loftAngle, 1);
		getIndicatorPageArea().setRightValue(attackAngle, 1);

		mRisingCircle = (RisingCircle) getDetailView().findViewById(R.id.analysis_detail_sub_rising_circle);
		// The circle starts with the loft data to match selection 0; refresh replaces it through
		// updateRisingCircleData whenever the selection is applied.
		mRisingCircle.setRisingCircleData(loftAngle, markerDeltaloftList, puttngInfoForAnalysis.isRightHand());
	}

	@Override
	public void onActive() {
		super.onActive();
		// Re-applies the current selection on each activation, so the first activation of each
		// indicator animates and later ones show the end state directly.
		refresh(getIndicatorPageArea().getSelection());
	}

	@Override
	public void onInActive() {
		super.onInActive();
		// Stops any histogram animation still running on an expanded panel, then snaps the GL view
		// and markers to their end state so nothing keeps animating while inactive.
		if (getHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
			getHistogramPanelView().getHistogramView().stopAnimation();
		}

		// stop all animations
		if (getIndicatorPageArea().getSelection() == 0) {
			/* DeltaLoft */
			displayAtEndTime(5);

		} else {
			/* Attack */
			displayAtEndTime(6);
		}
	}

	@Override
	protected void refresh(final int type) {

		// type is the indicator page selection: 0 is delta loft, and any other value is the attack
		// angle.
		if (type == 0) {
			/* DeltaLoft */
			final float loftAngle = getPutting().getPuttingResult().getDeltaLoftAngle();
			setCommonViewParameter(loftAngle, mFilteringDeltaloftList);

			// Stops the running GL animation before the new type is set, and restores the score
			// and stops the histogram animation on the other indicator's panel so no state carries
			// over from the previous selection.
			getGLView().stopGLAnimation();
			getRHistogramPanelView().setVisiblePerformanceScore(true);
			if (getRHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
				getRHistogramPanelView().getHistogramView().stopAnimation();
			}

			// The loft branch passes 5 here and to startAnimation and displayAtEndTime; the attack
			// branch uses 6 in the same places.
			mRisingCircle.updateRisingCircleData(
					loftAngle,
					mMarkerDeltaloftList,
					5
			);

			// The animated flag limits the animation to once per indicator; it is set right after
			// starting, so reactivating mid-animation shows the end state instead of replaying.
			if (mDeltaloftAnimated) {
				displayAtEndTime(5);
			} else {
				startAnimation(5);
				mDeltaloftAnimated = true;
			}
		} else {
			/* Attack */
			final float attackAngle = getPutting().getPuttingResult().getImpactAttackAngle();
			setCommonViewParameter(attackAngle, mFilteringAttackList);

			getGLView().stopGLAnimation();
			getLHistogramPanelView().setVisiblePerformanceScore(true);
			if (getLHistogramPanelView().getSlidingLayout().isPanelExpanded()) {
				getLHistogramPanelView().getHistogramView().stopAnimation();
			}

			mRisingCircle.updateRisingCircleData(
					attackAngle,
					mMarkerAttackList,
					6
			);

			if (mAttackAnimated) {
				displayAtEndTime(6);
			} else {
				startAnimation(6);
				mAttackAnimated = true;
			}
		}
	}

	@Override
	protected CommonViewParameter getCommonViewParameter() {
		final float targetMin;
		final float targetMax;
		final int performanceScore;

		// Selection 0 uses the loft score with a target range of -1 to 1; any other selection uses
		// the attack score with 0 to 2.
		if (getIndicatorPageArea().getSelection() == 0) {
			/* DeltaLoft */
			performanceScore = getPutting().getPuttingResult().getDeltaLoftAnglePerformanceScore();
			targetMin = -1.0f;
			targetMax = 1.0f;

		} else {
			/* Attack */
			performanceScore = getPutting().getPuttingResult().getAttackPerformanceScore();
			targetMin = 0.0f;
			targetMax = 2.0f;

		}

		// Both indicators share -5 to 5 and 0.5, with 1 as the last argument; in the argument
		// order StrokeViewContainer names, these are the accept range and the bin size.
		return new CommonViewParameter(
				-5.0f,
				5.0f,
				targetMin,
				targetMax,
				performanceScore,
				0.5f,
				1
		);
	}

	@Override
	public ViewState saveViewState() {
		// Records which indicators have already animated, whether each histogram panel is
		// expanded, and whether each histogram view has animated.
		return new ViewState(
				mDeltaloftAnimated,
				mAttackAnimated,
				getLHistogramPanelView().getSlidingLayout().isPanelExpanded(),
				getRHistogramPanelView().getSlidingLayout().isPanelExpanded(),
				getLHistogramPanelView().getHistogramView().isAnimated(),
				getRHistogramPanelView().getHistogramView().isAnimated()
		);
	}

	@Override
	public void restoreViewState(final ViewState viewState, final boolean isFullAnimationForce) {
		// A null state resets every flag, so each indicator animates again and no panel is queued
		// to open.
		if (viewState != null) {
			mDeltaloftAnimated = viewState.isLAnimated();
			mAttackAnimated = viewState.isRAnimated();
			mNeedsOpenLHistogram = viewState.isLHistogramOpened();
			mNeedsOpenRHistogram = viewState.isRHistogramOpened();

		} else {
			mDeltaloftAnimated = false;
			mAttackAnimated = false;
			mNeedsOpenLHistogram = false;
			mNeedsOpenRHistogram = false;
		}

		// A forced full animation discards the restored flags and marks both histogram views
		// unanimated, so everything replays from the start.
		if (isFullAnimationForce) {
			mDeltaloftAnimated = false;
			mAttackAnimated = false;
			mNeedsOpenLHistogram = false;
			mNeedsOpenRHistogram = false;

			getLHistogramPanelView().getHistogramView().setAnimated(false);
			getRHistogramPanelView().getHistogramView().setAnimated(false);

		} else {
			// Otherwise the histogram views take their saved animated state, and a panel that was
			// open is set to animated before it is shown again.
			getLHistogramPanelView().getHistogramView().setAnimated(viewState.isLHistogramAnimated());
			getRHistogramPanelView().getHistogramView().setAnimated(viewState.isRHistogramAnimated());

			// we need redraw animation
			if (mNeedsOpenLHistogram) {
				getLHistogramPanelView().getHistogramView().setAnimated(true);
			}
			getLHistogramPanelView().setShowHistogramPanel(mNeedsOpenLHistogram);

			// we need redraw animation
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
		// The start time feeds the 500 ms check in onPanelSlide; a cancel or the launch of the
		// final stage resets it to null, which turns that check off.
		mAnimStartDate = new Date();

		// The second argument is false here and true in displayAtEndTime.
		getGLView().setInitType(type, false);

		// GLAnimation開始
		getGLView().startGLAnimation(new AnimatorListenerAdapter() {
			// This flag is shared by this listener and both nested listeners, so a cancel at any
			// stage stops every later stage from starting.
			private boolean mCancelled = false;
			// The score stays hidden for the whole chain until the last stage reveals it with its
			// own animation.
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
					// After a cancel the marker animation is skipped, and the GL view stays where
					// it stopped.
					return;
				}

				// マーカーアニメーション開始
				mRisingCircle.startMarkerAnimation(new AnimatorListenerAdapter() {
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
							return;
						}

						// 評価とインジケータ値のアニメーション開始
						getHistogramPanelView().visiblePerformanceScoreWithAnimation(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationCancel(final Animator animation) {
								// アニメーション中断時
								mCancelled = true;
							}
						});

						// The start time is cleared as soon as the score animation is launched,
						// not when it ends, so panel slides during the score animation no longer
						// clear a pending open.
						mAnimStartDate = null;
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
		// Stops any running GL animation before drawing the end state with the second argument set
		// to true.
		getGLView().stopGLAnimation();
		getGLView().setInitType(type, true);

		// マーカーを描画
		mRisingCircle.drawFinishStateMarker();

		getHistogramPanelView().setVisiblePerformanceScore(true);

		// A histogram open queued for the selected indicator is performed here once and then
		// cleared, so later calls leave the panel as the user set it.
		if (getIndicatorPageArea().getSelection() == 0) {
			/* DeltaLoft */
			if (mNeedsOpenLHistogram) {
				getHistogramPanelView().setShowHistogramPanel(true);
				mNeedsOpenLHistogram = false;
			}
		} else {
			/* Attack */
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
			// Example: a slide 800 ms after the start clears the pending open for the selected
			// indicator, while a slide at 300 ms, or with a null start time, changes nothing.
			if (getIndicatorPageArea().getSelection() == 0) {
				// DeltaLoft
				mNeedsOpenLHistogram = false;
			} else {
				mNeedsOpenRHistogram = false;
			}
		}
	}
}
