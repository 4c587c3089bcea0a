package com.pelviren.biser_lib;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera's preview between onResume and onPause; onPause releases the camera.
 */
public class CameraSurfaceView extends SurfaceView
{	private Camera Camera1;
	/**
	 * The preview needs the surface, so onResume waits for surfaceCreated.
	 */
	private boolean SurfaceReady;

	public CameraSurfaceView(Context context)
	{	super(context);
		getHolder().addCallback(new SurfaceHolder.Callback()
		{	public void surfaceCreated(SurfaceHolder holder) { SurfaceReady = true; onResume(); }
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
			// The camera is released before the surface goes, so it is not left on a destroyed
			// surface.
			public void surfaceDestroyed(SurfaceHolder holder) { SurfaceReady = false; onPause(); }
		});
	}

	/** Opens the camera and starts its preview once the surface is there. */
	public void onResume()
	{	if (Camera1 != null || !SurfaceReady) return;
		Camera1 = Camera.open();
		// If the preview can't be set, the camera is released at once so a later onResume can open
		// it again.
		try
		{	Camera1.setPreviewDisplay(getHolder());
			Camera1.startPreview();
		} catch (IOException e)
		{	onPause();
		}
	}

	public void onPause()
	{	if (Camera1 == null) return;
		Camera1.stopPreview();
		Camera1.release();
		Camera1 = null;
	}
}
