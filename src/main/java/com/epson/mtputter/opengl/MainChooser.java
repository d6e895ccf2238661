/*
 * Picks an RGBA8888 OpenGL ES 2.0 EGL config with at least a 16-bit depth buffer. It prefers one
 * that reports EGL_DEPTH_ENCODING_NONLINEAR_NV, then one with 24 or more depth bits, and otherwise
 * takes the first match.
 */
package com.epson.mtputter.opengl;

import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class MainChooser implements GLTextureView.EGLConfigChooser {

	private static final int ARGB_BITS_NUM = 8;
	private static final int DEPTH_BITS_NUM = 16;
	private static final int DEPTH_BITS_PREF_NUM = 24;
	// EGL 拡張定数
	private static final int EGL_DEPTH_ENCODING_NV = 0x30E2;
	private static final int EGL_DEPTH_ENCODING_NONLINEAR_NV = 0x30E3;


	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
		final int[] numConfig = new int[1];
		// EGL treats EGL_DEPTH_SIZE here as a minimum, so matches may carry 16, 24 or more depth
		// bits.
		final int[] attribs = new int[] {
				EGL10.EGL_RED_SIZE, ARGB_BITS_NUM,
				EGL10.EGL_GREEN_SIZE, ARGB_BITS_NUM,
				EGL10.EGL_BLUE_SIZE, ARGB_BITS_NUM,
				EGL10.EGL_ALPHA_SIZE, ARGB_BITS_NUM,
				EGL10.EGL_DEPTH_SIZE, DEPTH_BITS_NUM,
				EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL10.EGL_NONE };

		// 一旦コンフィグ数のみ取得
		egl.eglChooseConfig(display, attribs, null, 0, numConfig);

		// コンフィグ配列生成し、生成したコンフィグ配列に対しコンフィグ情報設定
		final EGLConfig[] configs = new EGLConfig[numConfig[0]];
		egl.eglChooseConfig(display, attribs, configs, configs.length, numConfig);

		EGLConfig config = null;

		// 拡張プロパティ定義されたベストなコンフィグ検索
		final int[] buf1 = new int[1];
		// The first config in EGL's returned order that reports the attribute wins; configs whose
		// query fails are skipped.
		for (final EGLConfig item : configs) {
			if (egl.eglGetConfigAttrib(display, item, EGL_DEPTH_ENCODING_NV, buf1)) {
				if (buf1[0] == EGL_DEPTH_ENCODING_NONLINEAR_NV) {
					config = item;
					break;
				}
			}
		}

		// ベストなコンフィグが存在しない場合は、深度バッファプロパティでベストなコンフィグ検索
		final int[] buf2 = new int[1];
		if (config == null) {
			for (final EGLConfig item : configs) {
				if (egl.eglGetConfigAttrib(display, item, EGL10.EGL_DEPTH_SIZE, buf2)) {
					// Example: with matches of 16 and 24 depth bits and none NV-encoded, the
					// 24-bit config is picked.
					if (buf2[0] >= DEPTH_BITS_PREF_NUM) {
						config = item;
						break;
					}
				}
			}
		}

		// 万が一ベストなコンフィグ取得出来ない場合は先頭のコンフィグを利用
		if (config == null) {
			config = configs[0];
		}

		return config;
	}

}
