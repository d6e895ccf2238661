package com.epson.mtputter.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView that draws with OpenGL ES through a Renderer, as GLSurfaceView does: the renderer
 * runs on a GL thread of its own, which makes an EGL context and a window surface on the view's
 * SurfaceTexture once it is available. Until a surface comes the thread only runs queued events;
 * it stops when the view leaves its window and starts again when it comes back.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	/** Draws only when requestRender() is called. */
	public static final int RENDERMODE_WHEN_DIRTY = 0;
	/** Draws again and again. */
	public static final int RENDERMODE_CONTINUOUSLY = 1;

	/**
	 * This is the key of the context attribute list passed to eglCreateContext. It is only sent
	 * when a client version was set.
	 */
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

	/** Draws the frames; all three methods run on the GL thread. */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);
	}

	/** Picks the EGL configuration of the surface. */
	public interface EGLConfigChooser {
		EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
	}

	private Renderer mGLRenderer;
	private EGLConfigChooser mConfigChooser;
	private int mClientVersion;
	/**
	 * Without a setRenderMode() call, frames are drawn in a loop.
	 */
	private int mRenderMode = RENDERMODE_CONTINUOUSLY;
	private GLThread mGLThread;
	private SurfaceTexture mSurface;
	private int mWidth;
	private int mHeight;
	/**
	 * This is set when the view leaves its window, after the GL thread was told to exit.
	 * onAttachedToWindow() then knows to start a new thread.
	 */
	private boolean mDetached;

	public GLTextureView(Context context) {
		this(context, null);
	}

	public GLTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	public void setEGLContextClientVersion(int version) {
		mClientVersion = version;
	}

	public void setEGLConfigChooser(EGLConfigChooser configChooser) {
		mConfigChooser = configChooser;
	}

	/** Sets the renderer once, and starts the GL thread. */
	public void setRenderer(Renderer renderer) {
		mGLRenderer = renderer;
		mGLThread = new GLThread();
		mGLThread.start();
	}

	public void setRenderMode(int renderMode) {
		// The GL thread reads mRenderMode under this same lock, and notifyAll() wakes it to check
		// again.
		synchronized (mGLThread) {
			mRenderMode = renderMode;
			mGLThread.notifyAll();
		}
	}

	public void requestRender() {
		if (mGLThread != null) {
			synchronized (mGLThread) {
				mGLThread.mRequestRender = true;
				mGLThread.notifyAll();
			}
		}
	}

	/** Runs the event on the GL thread. */
	public void queueEvent(Runnable event) {
		synchronized (mGLThread) {
			mGLThread.mEvents.add(event);
			mGLThread.notifyAll();
		}
	}

	/** Resumes drawing, with the activity. */
	public void onResume() {
		synchronized (mGLThread) {
			mGLThread.mPaused = false;
			mGLThread.mRequestRender = true;
			mGLThread.notifyAll();
		}
	}

	/** Pauses drawing and gives up the EGL context, with the activity. */
	public void onPause() {
		synchronized (mGLThread) {
			mGLThread.mPaused = true;
			mGLThread.notifyAll();
		}
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// These fields are written under the thread's lock because run() reads them under it. The
		// two flags make the next pass call onSurfaceChanged and draw even in
		// RENDERMODE_WHEN_DIRTY.
		synchronized (mGLThread) {
			mSurface = surface;
			mWidth = width;
			mHeight = height;
			mGLThread.mSizeChanged = true;
			mGLThread.mRequestRender = true;
			mGLThread.notifyAll();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		synchronized (mGLThread) {
			mWidth = width;
			mHeight = height;
			mGLThread.mSizeChanged = true;
			mGLThread.mRequestRender = true;
			mGLThread.notifyAll();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture, so the GL thread must
		// first drop its EGL surface on it. The loop waits in steps of 100 ms until mHasSurface is
		// false. It gives up if the thread has died, since no one would clear the flag.
		synchronized (mGLThread) {
			mSurface = null;
			mGLThread.notifyAll();
			while (mGLThread.mHasSurface && mGLThread.isAlive()) {
				try {
					mGLThread.wait(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view that a ViewPager removed and added again gets a new GL thread.
		if (mDetached && mGLRenderer != null) {
			// The new thread keeps the paused state of the old one, so a paused activity stays
			// paused.
			boolean paused = mGLThread.mPaused;
			mGLThread = new GLThread();
			mGLThread.mPaused = paused;
			mGLThread.start();
		}
		mDetached = false;
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mGLThread != null) {
			synchronized (mGLThread) {
				// run() returns at its next check of mExit, and its finally block releases EGL.
				mGLThread.mExit = true;
				mGLThread.notifyAll();
			}
		}
		mDetached = true;
		super.onDetachedFromWindow();
	}

	/** The GL thread: events, EGL set-up on the current surface, and drawing. */
	private class GLThread extends Thread {
		final List<Runnable> mEvents = new ArrayList<Runnable>();
		boolean mPaused;
		boolean mExit;
		/**
		 * Both flags start true, so the first surface is set up and drawn without a
		 * requestRender().
		 */
		boolean mRequestRender = true;
		boolean mSizeChanged = true;
		boolean mHasSurface;
		private EGL10 mEgl;
		private EGLDisplay mDisplay;
		private EGLConfig mConfig;
		private EGLContext mContext;
		private EGLSurface mEglSurface;
		private GL10 mGL;

		GLThread() {
			super("GLThread");
			// As a daemon, the thread never keeps the process alive by itself.
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (true) {
					Runnable event = null;
					boolean draw = false;
					boolean changed = false;
					SurfaceTexture surface;
					int width;
					int height;
					synchronized (this) {
						while (true) {
							if (mExit) {
								return;
							}
							// Queued events come before drawing. Each one runs outside the lock,
							// so queueEvent() callers are not blocked while it runs.
							if (!mEvents.isEmpty()) {
								event = mEvents.remove(0);
								break;
							}
							surface = mSurface;
							// A paused view or a lost texture gives up EGL at once. notifyAll()
							// wakes onSurfaceTextureDestroyed, which waits for mHasSurface to turn
							// false.
							if ((mPaused || surface == null) && mHasSurface) {
								releaseEgl();
								notifyAll();
							}
							if (!mPaused && surface != null
									&& (mRequestRender || mRenderMode == RENDERMODE_CONTINUOUSLY)) {
								draw = true;
								// A newly made EGL surface always gets onSurfaceChanged before its
								// first frame, even when the size is unchanged.
								changed = mSizeChanged || !mHasSurface;
								mRequestRender = false;
								mSizeChanged = false;
								break;
							}
							wait();
						}
						// These are read again because the event branch leaves surface unassigned.
						// All three are copied under the lock, so a frame uses one consistent set.
						surface = mSurface;
						width = mWidth;
						height = mHeight;
					}
					if (event != null) {
						event.run();
						continue;
					}
					if (draw) {
						if (!mHasSurface) {
							mGL = createEgl(surface);
							// On EGL failure mRequestRender is already cleared. In
							// RENDERMODE_WHEN_DIRTY the thread waits for the next request, and in
							// continuous mode it tries again on the next pass.
							if (mGL == null) {
								continue;
							}
							mHasSurface = true;
							mGLRenderer.onSurfaceCreated(mGL, mConfig);
						}
						if (changed) {
							mGLRenderer.onSurfaceChanged(mGL, width, height);
						}
						mGLRenderer.onDrawFrame(mGL);
						swapBuffers();
					}
				}
			} catch (InterruptedException e) {
				// the view is gone
			} finally {
				// This runs however run() ends, including an exception from the renderer. EGL is
				// released and any onSurfaceTextureDestroyed still waiting is woken.
				synchronized (this) {
					releaseEgl();
					notifyAll();
				}
			}
		}

		/** Makes the EGL context and the window surface on the texture; null when EGL fails. */
		private GL10 createEgl(SurfaceTexture surface) {
			mEgl = (EGL10) EGLContext.getEGL();
			mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			// The returned EGL version numbers are not used.
			mEgl.eglInitialize(mDisplay, new int[2]);
			if (mConfigChooser != null) {
				mConfig = mConfigChooser.chooseConfig(mEgl, mDisplay);
			} else {
				// This picks the first config with a depth buffer of at least 16 bits. If none
				// matches, configs[0] stays null and the context or surface creation below fails.
				EGLConfig[] configs = new EGLConfig[1];
				mEgl.eglChooseConfig(mDisplay, new int[] {EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE},
						configs, 1, new int[1]);
				mConfig = configs[0];
			}
			// A null attribute list leaves the client version to EGL's default, which is OpenGL ES
			// 1.
			int[] attributes = mClientVersion == 0 ? null
					: new int[] {EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL10.EGL_NONE};
			mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT, attributes);
			mEglSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, null);
			// Any failed step releases what was made so far. The caller gets null and mHasSurface
			// stays false.
			if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT
					|| mEglSurface == null || mEglSurface == EGL10.EGL_NO_SURFACE
					|| !mEgl.eglMakeCurrent(mDisplay, mEglSurface, mEglSurface, mContext)) {
				releaseEgl();
				return null;
			}
			return (GL10) mContext.getGL();
		}

		private void swapBuffers() {
			mEgl.eglSwapBuffers(mDisplay, mEglSurface);
		}

		/**
		 * This can be called more than once. The context is unbound before the surface and context
		 * are destroyed, and mHasSurface goes false so the next draw builds EGL anew.
		 */
		private void releaseEgl() {
			if (mEgl != null) {
				mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				if (mEglSurface != null && mEglSurface != EGL10.EGL_NO_SURFACE) {
					mEgl.eglDestroySurface(mDisplay, mEglSurface);
				}
				if (mContext != null && mContext != EGL10.EGL_NO_CONTEXT) {
					mEgl.eglDestroyContext(mDisplay, mContext);
				}
				mEgl.eglTerminate(mDisplay);
				mEgl = null;
			}
			mEglSurface = null;
			mContext = null;
			mGL = null;
			mHasSurface = false;
		}
	}
}
