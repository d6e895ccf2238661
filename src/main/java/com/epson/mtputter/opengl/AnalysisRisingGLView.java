/*
 * Drives animation for the rising-analysis renderer. Type 6 plays the stroke frame by frame; type
 * 5 jumps straight to the finished state. Either way, a fade of the putter alpha follows. The
 * steps run one after another in an AnimatorSet, which stopGLAnimation can cancel.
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

public class AnalysisRisingGLView extends MTGolfPutterBaseGLView {

	private static final int ANIMATION_DURATION_PER_INDEX = 4;
	private AnimatorSet mAnimatorSet;

	/* (非 Javadoc)
	 * @see com.epson.mtputter.opengl.MTGolfPutterBaseGLView#getRendererInstance()
	 */
	@Override
	protected MTGolfPutterBaseRenderer getRendererInstance() {
		AnalysisRisingRenderer renderer = new AnalysisRisingRenderer(getContext());
		// After-images are switched on for the stroke playback.
		renderer.setEnabledAfterImage(true);
		return renderer;
	}

	public AnalysisRisingGLView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void startGLAnimation(Animator.AnimatorListener listener) {
		// Once the finished state is shown, nothing replays and the listener is not called.
		if (getRenderer().isAnimatedPutting()) {
			// パターイメージ時のモーションは再生しない
			return;
		}

		List<Animator> animatorList = new ArrayList<Animator>();
		int start = getRenderer().getStartIndex();
		int end = getRenderer().getEndIndex();

		int type = getRenderer().getType();
		switch (type) {
		// デルタロフト
		case 5:
			// Nothing is animated here: the finished state is shown at once, and the listener
			// receives the end right away with a null animator.
			getRenderer().setAnimatedPutting(true);
			requestRender();
			if (listener != null) {
				listener.onAnimationEnd(null);
			}

			break;

		// アタック
		case 6:
			// フレームアニメーション
			ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
			// Four milliseconds per index, so 100 indices play in 400 ms.
			valueAnimator.setDuration((end - start) * ANIMATION_DURATION_PER_INDEX);
			valueAnimator.setInterpolator(new LinearInterpolator());
			if (listener != null) {
				// The caller's listener is attached to this step only, so its end callback fires
				// before the alpha fade.
				valueAnimator.addListener(listener);
			}
			valueAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					getRenderer().setAnimatedPutting(true);
					requestRender();
				}
			});

			valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					getRenderer().setIndex((Integer)animation.getAnimatedValue());
					requestRender();
				}
			});

			animatorList.add(valueAnimator);
			break;

		default:
			break;
		}

		// パターアルファ
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(AnalysisRisingRenderer.PUTTER_DEFAULT_ALPHA, AnalysisRisingRenderer.PUTTER_ANIMATED_ALPHA);
		// Fades from 0.8 to 0.3 over 1250 ms after a delay of 850 ms. Because the set plays
		// sequentially, the fade starts only after any stroke playback ends.
		valueAnimator.setStartDelay(850);
		valueAnimator.setDuration(1250);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float)animation.getAnimatedValue();
				getRenderer().setPutterAlpha(value);
				requestRender();
			}
		});
		animatorList.add(valueAnimator);

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playSequentially(animatorList);
		mAnimatorSet.start();
	}

	@Override
	public void stopGLAnimation() {
		if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
			mAnimatorSet.cancel();
		}
	}
}
