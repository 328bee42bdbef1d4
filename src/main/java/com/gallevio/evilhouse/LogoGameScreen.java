/*
 * Shows a centred logo on a black background and, once about three seconds of frame time have
 * passed, asks the renderer to load the title screen. The constructor runs load, which loads the
 * logo texture and resets the timer and the once-only flag. Each render call then adds that
 * frame's timeDelta to m_tick and checks the limit. Touch events go to the base class unchanged,
 * and the window and animation callbacks do nothing.
 */
package com.gallevio.evilhouse;

import android.view.MotionEvent;

import com.gallevio.gamelib.GameRenderer;
import com.gallevio.gamelib.GameScreen;
import com.gallevio.gamelib.NvDialogAnimListener;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.gamelib.NvWindowTouchListener;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class LogoGameScreen extends GameScreen implements NvWindowTouchListener, NvDialogAnimListener{
	/**
	 * Set once loadTitleScreen has been called, so later frames past the limit do not call it
	 * again.
	 */
	private boolean m_callBackCalled;
	private Texture2D m_imgLogo;
	/**
	 * Elapsed time summed from render's timeDelta and compared against 3000, which the comment in
	 * render treats as three seconds.
	 */
	private long m_tick;
	
	public LogoGameScreen(GameRenderer gameView) {
		super(gameView);	

		load();		
	}

	@Override
	public void load() {
		super.load();	
		
		loadTextures();		
		
		//Set defaults
		m_callBackCalled = false;
		m_tick = 0;
	}

	@Override
	public void loadTextures() {
		m_imgLogo = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "logo.png"));
	}	
	
	/**
	 * Releases the GL texture before the base class unloads; the reference is cleared, so a second
	 * call skips the release.
	 */
	public void unload(GL10 gl) {
		// Release logo image
		if (m_imgLogo != null) {
			m_imgLogo.release(gl);
			m_imgLogo = null;
		}
		
		super.unload(gl);
	}
	
	@Override
	public void onAppear() {

	}

	@Override
	public void onDisappear() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}	
	
	/**
	 * Left empty: this screen reacts to no window touches and no finished animations.
	 */
	@Override
	public void onNvWindowTouchPressed(NvWindow window, String data) {

	}
	
	@Override
	public void onNvWindowTouchReleased(NvWindow window, String data) {

	}

	/**
	 * The logo is centred; with an 800-wide backing surface and a 300-wide logo, x = (800 - 300) /
	 * 2 = 250, and y is found the same way.
	 */
	@Override
	public void render(GL10 gl, long timeDelta) {
		// Draw black background
		m_gameView.drawBlackTextureWithAlpha(gl, NvPoint.make(0.0f, 0.0f), 0);
		// Draw logo
		m_imgLogo.drawAtPoint(gl, NvPoint.make((NvUtils.m_backingWidth - m_imgLogo.getWidth())/2.0f, 
						          	(NvUtils.m_backingHeight - m_imgLogo.getHeight())/2.0f));
		
		//After three seconds go to the title screen
		m_tick += timeDelta;
		if(m_tick >=3000) {
			// Resetting the timer means the limit is reached again every 3000, but the flag below
			// stops a second title-screen load.
			m_tick = 0;	
			if (!m_callBackCalled) {
				((EvilHouseGameRenderer)m_gameView).loadTitleScreen();
				
				m_callBackCalled = true;
			}
		}
		
		super.render(gl, timeDelta);
	}
	
	@Override
	public void onAnimFinished(NvWindow window, String data) {
		
	}	
	
	@Override
	public boolean touchesBegan(MotionEvent event) {
		return super.touchesBegan(event);
	}


	@Override
	public boolean touchesMoved(MotionEvent event) {
		return super.touchesMoved(event);
	}


	@Override
	public boolean touchesEnded(MotionEvent event) {
		return super.touchesEnded(event);
		
	}

	@Override
	public boolean touchesCancelled(MotionEvent event) {
		return super.touchesCancelled(event);
	}	
}
