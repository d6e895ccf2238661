/*
 * Serves as the base of the putter 3D views, built on GLTextureView. It sets up an OpenGL ES 2.0
 * context with MainChooser, installs a renderer that subclasses create through
 * getRendererInstance, and passes profile, putter and swing data on to that renderer. Touches
 * become pinch-zoom and scroll calls on the renderer, each followed by a redraw request. This
 * happens only after the surface texture exists and a putting result is set. Surface texture
 * callbacks run the base handling first and then reach an optional outside listener.
 */
package com.epson.mtputter.opengl;

import android.animation.Animator;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.epson.mtputter.dto.ProfileInfo;
import com.epson.mtputter.dto.PutterInfo;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;

import java.util.List;

public abstract class MTGolfPutterBaseGLView extends GLTextureView {

	private final static int USE_GL_VERSION = 2;

	private MTGolfPutterBaseRenderer mRenderer;

	private GestureDetector mFlingGestureDetector;
	private ScaleGestureDetector mPinchGestureDetector;
	/**
	 * Set only by onSurfaceTextureAvailable and never cleared in this class; it gates both touch
	 * handling and buildAllModel.
	 */
	private boolean mSurfaceAvailabled;
	// Jelly Bean未満端末でのみ対応
	private boolean mNeedsSetNoAlpha;
	/**
	 * Holds one optional outside listener; each surface texture callback reaches it after the base
	 * class has handled the event.
	 */
	private TextureView.SurfaceTextureListener mSurfaceTextureListener;


	public MTGolfPutterBaseGLView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initInstance();
	}

	protected void initInstance() {
		// On API 15 and below, the view starts at alpha 0.999 and sets the flag, which the first
		// onSurfaceTextureUpdated consumes; newer versions instead post setOpaque(false), so it
		// runs after construction returns.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			// Jelly Bean未満端末でのレンダリング可能状態へ対応
			setAlpha(0.999F);
			mNeedsSetNoAlpha = true;
		} else {
			post(new Runnable() {

				@Override
				public void run() {
					setOpaque(false);
				}
			});
		}

		mPinchGestureDetector = new ScaleGestureDetector(getContext(), mPinchListener);
		mFlingGestureDetector = new GestureDetector(getContext(), mFlingListener);

		// Set the Renderer for drawing on the GLTextureView
		setEGLContextClientVersion(USE_GL_VERSION);
		setEGLConfigChooser(new MainChooser());

		// getRenderer creates the renderer here through the subclass's getRendererInstance during
		// the constructor, so the delegating setters below can use mRenderer directly.
		mRenderer = getRenderer();
		setRenderer(mRenderer);
		setRenderMode(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// SurfaceTextureが利用可能になるまではタッチ操作を受け付けない
		if (mSurfaceAvailabled == false) {
			// Before the surface exists, events are consumed and dropped; with no putting result,
			// false is returned so the touch is left for other views.
			return true;
		} else if (getRenderer().getPuttingAnalysisResultInfo() == null) {
			return false;
		}

		mPinchGestureDetector.onTouchEvent(event);
		// While a pinch is in progress the event goes no further, so a two-finger zoom is not also
		// fed to the scroll handling.
		if (mPinchGestureDetector.isInProgress()) {
			return true;
		}

		// Down and up reach handleFling with zero distance, so the renderer receives the start and
		// end of each touch with no movement attached.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mRenderer.handleFling(event, 0.0F, 0.0F);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mRenderer.handleFling(event, 0.0F, 0.0F);
		}
		mFlingGestureDetector.onTouchEvent(event);

		return true;
	}


	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// The base result is kept and returned unchanged, whatever the outside listener does.
		final boolean surfaceTextureDestroyed = super.onSurfaceTextureDestroyed(surface);
		if (mSurfaceTextureListener != null) {
			mSurfaceTextureListener.onSurfaceTextureDestroyed(surface);
		}
		return surfaceTextureDestroyed;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		super.onSurfaceTextureSizeChanged(surface, width, height);
		if (mSurfaceTextureListener != null) {
			mSurfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		super.onSurfaceTextureAvailable(surface, width, height);
		// The flag is set after the base class has handled the surface, so touches and
		// buildAllModel are accepted from here on.
		mSurfaceAvailabled = true;
		if (mSurfaceTextureListener != null) {
			mSurfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		super.onSurfaceTextureUpdated(surface);
		// Runs at most once, because the flag is cleared after the first frame update restores
		// full opacity.
		if (mNeedsSetNoAlpha) {
			// 一度アルファ設定をしてから元に戻すことで透過を正しく設定する。
			setOpaque(false);
			setAlpha(1);
			mNeedsSetNoAlpha = false;
		}
		if (mSurfaceTextureListener != null) {
			mSurfaceTextureListener.onSurfaceTextureUpdated(surface);
		}
	}

	/**
	 * Creates the renderer lazily on the first call; later calls return the same instance.
	 */
	public MTGolfPutterBaseRenderer getRenderer() {
		if (mRenderer == null) {
			mRenderer = getRendererInstance();
		}
		return mRenderer;
	}

	public void setIndex(int index) {
		mRenderer.setIndex(index);
	}

	public void setProfileInfo(ProfileInfo profileInfo) {
		mRenderer.setProfileInfo(profileInfo);
	}

	public void setPutterInfo(PutterInfo info) {
		mRenderer.setPutterInfo(info);
	}

	public void setPuttingAnalysisResultInfo(PuttingAnalysisResultInfo info) {
		mRenderer.setPuttingAnalysisResultInfo(info);
	}

	/**
	 * 参照スイングのセット。
	 * @param infos 参照スイング
	 */
	public void setRefPuttingAnalysisResultInfo(final List<PuttingAnalysisResultInfo> infos) {
		mRenderer.setRefPuttingAnalysisResultInfo(infos);
	}

	/**
	 * 3Dモデルの生成
	 */
	public void buildAllModel() {
		// SurfaceTextureが利用可能になるまで3Dモデル生成命令を受け付けない
		if (mSurfaceAvailabled == false) {
			// Calls made before the surface exists are dropped, not retried, so callers must call
			// again once it is available.
			return;
		}

		// Handed to queueEvent rather than called directly, so the build goes through the view's
		// event queue instead of running on the calling thread.
		queueEvent(new Runnable() {

			@Override
			public void run() {
				mRenderer.buildAllModel();
			}
		});
	}

	/**
	 * 残像を有効/無効にします。
	 * @param enabled trueは有効、falseは無効
	 */
	public void setEnabledAfterImage(boolean enabled) {
		mRenderer.setEnabledAfterImage(enabled);
	}

	/**
	 * 残像有効・無効状態を取得する。
	 * @return trueは有効状態、falseは無効状態
	 */
	public boolean isEnabledAfterImage() {
		return mRenderer.isEnabledAfterImage();
	}

	/**
	 * リスナー設定
	 */
	public void setINotificationListener(MTGolfPutterBaseRenderer.INotificationListener listener) {
		mRenderer.setINotificationListener(listener);
	}

	/**
	 * パター、向いている方向と、アニメーション有無を設定する。
	 * @param type 向いている方向
	 * @param animatedPutting パター表示のアニメーション効果を付けるならtrue
	 */
	public void setInitType(int type, boolean animatedPutting) {
		// Type, animation flag and initial alpha all reach the renderer before requestRender, so
		// the next frame uses all three.
		mRenderer.setType(type);
		mRenderer.setAnimatedPutting(animatedPutting);
		mRenderer.setInitAlpha();
		requestRender();
	}

	/**
	 *  GLTextureViewのSurfaceTextureListener設定
	 *  本クラスの{@link TextureView.SurfaceTextureListener}は本クラスで処理しつつ、引数リスナーでも処理
	 */
	public void setGLSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
		// Replaces any earlier listener; passing null stops the forwarding.
		mSurfaceTextureListener = listener;
	}

	/**
	 * GLRendererインスタンスを生成し、返却する。
	 */
	protected abstract MTGolfPutterBaseRenderer getRendererInstance();

	public abstract void startGLAnimation(Animator.AnimatorListener listener);

	/**
	 * Does nothing by default; a subclass may override it.
	 */
	public void setPutterAlpha(float alpha) {}

	public abstract void stopGLAnimation();

	/**
	 *	スクロール操作をレンダラーへ渡して再描画する。
	 */
	private GestureDetector.SimpleOnGestureListener mFlingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// e2 is the current move event, and distanceX/Y are the scroll since the previous
			// onScroll call, as GestureDetector reports them.
			mRenderer.handleFling(e2, distanceX, distanceY);
			requestRender();

			return true;
		}
	};

	/**
	 *	ピンチインピンチアウト操作で表示倍率を変更する。
	 */
	private ScaleGestureDetector.SimpleOnScaleGestureListener mPinchListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// getScaleFactor is relative to the previous scale event, so the renderer receives
			// incremental factors, for example 1.05 for a slight spread.
			mRenderer.handlePinch(detector.getScaleFactor());
			requestRender();
			return true;
		}
	};

}
