/*
 * Drives playback of a putting stroke on a GL surface. A ValueAnimator steps an integer frame
 * index from the renderer's start index to its end index, and each step pushes the index into the
 * AnalysisStrokeRenderer and requests a redraw. When playback ends without being canceled, the
 * renderer is flagged as having finished its animated putting, and after that later start calls
 * return at once. The listener and target-run setters pass their values straight through to the
 * renderer.
 */
package com.epson.mtputter.opengl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

public class AnalysisStrokeGLView extends MTGolfPutterBaseGLView {

    private static final int ANIMATION_DURATION_PER_INDEX = 2; // アニメーション時間(1frame当たり何ミリ秒か)

    private ValueAnimator mAnimator; // 再生アニメーション

    public AnalysisStrokeGLView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected MTGolfPutterBaseRenderer getRendererInstance() {

        MTGolfPutterBaseRenderer renderer = new AnalysisStrokeRenderer(getContext());
        // After-images are switched on here, so the renderer draws faded earlier putter poses
        // alongside the current one.
        renderer.setEnabledAfterImage(true); // 残像ON

        return renderer;
    }

    /**
     * The cast relies on getRenderer returning the AnalysisStrokeRenderer built by
     * getRendererInstance; the same holds for setTargetRun.
     */
    public void setOnIndexChangedListener(AnalysisStrokeRenderer.OnIndexChangedListener listener) {

        ((AnalysisStrokeRenderer)getRenderer()).setOnIndexChangedListener(listener);
    }

    public void setTargetRun(float targetRun) {

        ((AnalysisStrokeRenderer)getRenderer()).setTargetRun(targetRun);
    }

    @Override
    public void setPutterAlpha(float alpha) {

        // 今のところなにもしない
    }

    /**
     * アニメーション再生を開始します。
     * @param listener アニメーションリスナー
     */
    @Override
    public void startGLAnimation(Animator.AnimatorListener listener) {

        // Any running animator is canceled first so that two animators never write indexes to the
        // same renderer.
        stopGLAnimation();

        // Once an earlier playback has finished, the renderer holds the end pose, so replaying is
        // skipped.
        if(getRenderer().isAnimatedPutting()) {
            return;
        }

        // アニメーション指定開始/終了indexの取得
        int startIndex = getRenderer().getStartIndex(); // 開始index
        int endIndex = getRenderer().getEndIndex();     // 終了index

        // アニメーション設定
        mAnimator = ValueAnimator.ofInt(startIndex, endIndex);
        // Two milliseconds per frame index, so start 200 and end 500 give 600 ms; endIndex must
        // not be below startIndex, because setDuration rejects a negative duration.
        mAnimator.setDuration(ANIMATION_DURATION_PER_INDEX * (endIndex - startIndex));
        mAnimator.setInterpolator(new LinearInterpolator());

        if (listener != null) {
            // 公開リスナー登録
            mAnimator.addListener(listener);
        }
        // 終了時に内部フラグを調整するリスナー
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // Canceling an Android animator also delivers onAnimationEnd, so this flag tells a
            // cancel apart from a normal finish.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                getRenderer().setAnimatedPutting(true);
                requestRender();
            }
        });
        // 時間経過でindexを更新するリスナー
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int index = (int) animation.getAnimatedValue();
                // The renderer's setIndex also notifies its OnIndexChangedListener with this same
                // index.
                getRenderer().setIndex(index);
                requestRender();
            }
        });

        mAnimator.start();
    }

    /**
     * アニメーション再生を停止します。
     */
    @Override
    public void stopGLAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
    }
}
