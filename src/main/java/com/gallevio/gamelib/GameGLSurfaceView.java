package com.gallevio.gamelib;

import android.content.Context;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game's GL view: subclasses create m_Renderer and set it. Touches are scaled from screen
 * pixels into backing-surface coordinates and handed to the renderer; pausing and resuming the
 * view pauses and resumes the game.
 */
public class GameGLSurfaceView extends GLSurfaceView {
	public GameRenderer m_Renderer;

	public GameGLSurfaceView(Context context) {
		super(context);
	}

	public GameGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MotionEvent scaled = MotionEvent.obtain(event);
		Matrix matrix = new Matrix();
		matrix.setScale(1.0f / NvUtils.m_deviceScaleFactorX, 1.0f / NvUtils.m_deviceScaleFactorY);
		scaled.transform(matrix);
		m_Renderer.onTouchEvent(scaled);
		scaled.recycle();
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		m_Renderer.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		m_Renderer.resume();
	}

	public void releaseMe() {
		m_Renderer.releaseMe();
	}
}
