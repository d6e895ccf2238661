/*
 * Plays the main analysis stroke by stepping the renderer's frame index from a given index to the
 * renderer's end index, redrawing on each step. View-point changes are forwarded to the main
 * renderer. Caller listeners are registered before the internal update listener, so they run first
 * on each frame. The one-argument startGLAnimation does nothing, and putter alpha changes are
 * ignored.
 */
package com.epson.mtputter.opengl;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class AnalysisMainGLView extends MTGolfPutterBaseGLView {
	private static final int ANIMATION_DURATION_PER_INDEX = 4;

	private ValueAnimator mAnimator;

	public AnalysisMainGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected MTGolfPutterBaseRenderer getRendererInstance() {
		return new AnalysisMainRenderer(getContext());
	}

	public void setViewPoint(AnalysisMainRenderer.VIEW_POINT point) {
		((AnalysisMainRenderer) getRenderer()).setViewPoint(point);
	}

	/**
	 * Unlike setViewPoint, toggling requests a redraw straight away.
	 */
	public void toggleViewPoint() {
		((AnalysisMainRenderer) getRenderer()).toggleViewPoint();
		requestRender();
	}

	public void startGLAnimation(int idx, Animator.AnimatorListener animatorListener, ValueAnimator.AnimatorUpdateListener updateListener) {

		int startIndex = 0;
		int endIndex = getRenderer().getEndIndex();

		// 終端にいる場合は先頭から再生する
		if (idx == endIndex) {
			startIndex = getRenderer().getStartIndex();
		} else {
			startIndex = idx;
		}

		mAnimator = ValueAnimator.ofInt(startIndex, endIndex);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setDuration((endIndex - startIndex) * ANIMATION_DURATION_PER_INDEX);
		if (animatorListener != null) {
			mAnimator.addListener(animatorListener);
		}
		if (updateListener != null) {
			mAnimator.addUpdateListener(updateListener);
		}
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				getRenderer().setIndex((Integer) animation.getAnimatedValue());
				requestRender();
			}
		});
		mAnimator.start();
	}

	@Override
	public void stopGLAnimation() {
		if (mAnimator != null) {
			// No start delay is set here, so isRunning covers the whole animation.
			if (mAnimator.isRunning()) {
				mAnimator.cancel();
			}
		}
	}

	@Override
	public void setPutterAlpha(float alpha) {
		// 透明度は変更しない
	}

	@Override
	public void startGLAnimation(Animator.AnimatorListener listener) {
	}
}
