/*
 * Plays the direction-analysis animation. startGLAnimation builds a list of animators that play
 * one after another and ends the list with a fade of the putter alpha from the default value to
 * the animated value. For type 0 the renderer is flagged as animated-putting at once. For type 1
 * an integer animator first steps the renderer's frame index from the start index to the end
 * index, and the flag is set only when that sweep ends. The flag also acts as a guard, so once it
 * is set, later calls return without doing anything.
 */
package com.epson.mtputter.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class AnalysisDirectionGLView extends MTGolfPutterBaseGLView {
	/**
	 * Milliseconds per frame index. A sweep from index 100 to index 250 lasts 150 * 4 = 600 ms.
	 */
	private static final int ANIMATION_DURATION_PER_INDEX = 4;

	private AnimatorSet mAnimatorSet;

	public AnalysisDirectionGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MTGolfPutterBaseRenderer getRendererInstance() {
		AnalysisDirectionRenderer renderer = new AnalysisDirectionRenderer(getContext());
		renderer.setEnabledAfterImage(true);
		return renderer;
	}

	@Override
	public void startGLAnimation(Animator.AnimatorListener listener) {
		// Once the renderer shows the finished state, replay is skipped until the flag is cleared.
		if (getRenderer().isAnimatedPutting()) {
			return;
		}

		List<Animator> animatorList = new ArrayList<Animator>();

		// モデルの開始・終了indexを取得
		int startIndex = getRenderer().getStartIndex();
		int endIndex = getRenderer().getEndIndex();
		switch (getRenderer().getType()) {
			case 0:
				getRenderer().setAnimatedPutting(true);
				requestRender();
				if (listener != null) {
					// No animator runs for this type, so the listener receives null and must
					// accept a null animator.
					listener.onAnimationEnd(null);
				}
				break;
			case 1:
				ValueAnimator animationEx = ValueAnimator.ofInt(startIndex, endIndex);

				animationEx.setDuration((endIndex - startIndex) * ANIMATION_DURATION_PER_INDEX);
				animationEx.setInterpolator(new LinearInterpolator());
				if (listener != null) {
					animationEx.addListener(listener);
				}
				// Setting the flag only after the sweep switches drawTypeSquare from the growing
				// stroke with after-images to the final rotated head.
				animationEx.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						getRenderer().setAnimatedPutting(true);
						requestRender();
					}
				});
				animationEx.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						getRenderer().setIndex((Integer) animation.getAnimatedValue());
						requestRender();
					}
				});
				animatorList.add(animationEx);
				break;
		}
		ValueAnimator animationAlpha = ValueAnimator.ofFloat(AnalysisDirectionRenderer.PUTTER_DEFAULT_ALPHA, AnalysisDirectionRenderer.PUTTER_ANIMATED_ALPHA);
		// playSequentially starts this fade only after the index sweep, if there is one, has
		// ended, and then waits this 850 ms delay on top.
		animationAlpha.setStartDelay(850);
		animationAlpha.setDuration(1250);
		animationAlpha.setInterpolator(new LinearInterpolator());
		animationAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				getRenderer().setPutterAlpha((Float) animation.getAnimatedValue());
				requestRender();
			}
		});
		animatorList.add(animationAlpha);
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playSequentially(animatorList);
		mAnimatorSet.start();
	}

	@Override
	public void stopGLAnimation() {
		if (mAnimatorSet != null) {
			// isStarted is also true during the fade's start delay, so a pending fade is cancelled
			// too.
			if (mAnimatorSet.isStarted()) {
				mAnimatorSet.cancel();
			}
		}
	}
}
