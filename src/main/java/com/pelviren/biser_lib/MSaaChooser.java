/*
 * Picks an EGL config with 8-bit red, green and blue, a 16-bit depth buffer and ES 2.0 rendering.
 * It first asks for four samples a pixel and, if nothing matches, asks again with no sample
 * attributes. Only the first matching config is used.
 */
package com.pelviren.biser_lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Asks for an OpenGL ES 2.0 config with 4x multisampling, and falls back to one without
 * multisampling where the device has none.
 */
public class MSaaChooser implements GLSurfaceView.EGLConfigChooser
{	private static final int EGL_OPENGL_ES2_BIT = 4;

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
	{	EGLConfig Config = Choose(egl, display, new int[]{EGL10.EGL_SAMPLE_BUFFERS, 1, EGL10.EGL_SAMPLES, 4});
		return Config != null ? Config : Choose(egl, display, new int[0]);
	}

	private EGLConfig Choose(EGL10 egl, EGLDisplay display, int[] Samples)
	{	int[] Base = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT};
		// One extra slot holds EGL_NONE, which ends the attribute list.
		int[] Attributes = new int[Base.length + Samples.length + 1];
		System.arraycopy(Base, 0, Attributes, 0, Base.length);
		System.arraycopy(Samples, 0, Attributes, Base.length, Samples.length);
		Attributes[Attributes.length - 1] = EGL10.EGL_NONE;
		EGLConfig[] Configs = new EGLConfig[1];
		int[] Count = new int[1];
		// A null result for failure or zero matches lets chooseConfig fall back; the fallback can
		// itself return null.
		if (!egl.eglChooseConfig(display, Attributes, Configs, 1, Count) || Count[0] == 0) return null;
		return Configs[0];
	}
}
