/*
 * Shows the hit-point renderer and plays a single zoom-in. The zoom jumps to half at once, then
 * after 800 ms rises linearly back to full over 500 ms. Touches are ignored while the animator is
 * started, so pinches cannot fight it. The animated-putting flag is set only if the zoom ends
 * without being cancelled, which also blocks later replays. A cancel snaps the zoom back to full,
 * and putter alpha changes are ignored.
 */
package com.epson.mtputter.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

public class AnalysisHitpointGLView extends MTGolfPutterBaseGLView {
	private static final int ANIMATION_DURATION_PER_ZOOM = 1000;

	private ValueAnimator mAnimator;

	public AnalysisHitpointGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MTGolfPutterBaseRenderer getRendererInstance() {
		return new AnalysisHitpointRenderer(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// isStarted is true during the start delay as well, so touches are blocked from the moment
		// the zoom is scheduled.
		if (mAnimator != null && mAnimator.isStarted()) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	public void setOnScaleChangedListener(AnalysisHitpointRenderer.OnZoomChangedListener listener) {
		((AnalysisHitpointRenderer) getRenderer()).setOnZoomChangedListener(listener);
	}

	@Override
	public void startGLAnimation(Animator.AnimatorListener listener) {
		if (getRenderer().isAnimatedPutting()) {
			return;
		}

		((AnalysisHitpointRenderer) getRenderer()).zoom(0.5f);
		requestRender();

		mAnimator = ValueAnimator.ofFloat(0.5f, 1.0f);
		mAnimator.setStartDelay(500 + 300);
		// 1000 * (1 - 0.5) = 500 ms, the time to go from half zoom to full.
		mAnimator.setDuration(Math.round(ANIMATION_DURATION_PER_ZOOM * (1.0f - 0.5f)));
		mAnimator.setInterpolator(new LinearInterpolator());
		if (listener != null) {
			mAnimator.addListener(listener);
		}
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float scale = (Float) animation.getAnimatedValue();
				((AnalysisHitpointRenderer) getRenderer()).zoom(scale);
				requestRender();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// Android calls onAnimationEnd after onAnimationCancel, so this flag keeps a cancelled
			// run from marking the putting as animated.
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
				((AnalysisHitpointRenderer) getRenderer()).zoom(1.0f);
				requestRender();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					getRenderer().setAnimatedPutting(true);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public void stopGLAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
	}

	@Override
	public void setPutterAlpha(float alpha) {
		// 透明度は変更しない
	}
}
