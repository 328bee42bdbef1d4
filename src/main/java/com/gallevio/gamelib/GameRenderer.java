package com.gallevio.gamelib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's GL renderer: sets up a 480x320 top-left-origin projection, switches screens
 * between frames, renders the current screen with the frame time and hands it the touches.
 * Frames, touches and screen switches are serialised on this object, so screens never see a
 * touch in the middle of a frame.
 */
public abstract class GameRenderer implements GLSurfaceView.Renderer {
	public static GameRenderer m_instance;

	public Context m_context;
	public GameScreen m_currentGameScreen;
	public LoadingGameScreen m_loadingGameScreen;
	// While an ad shows, the game stands still.
	public volatile boolean m_bShowingAd;

	private GameScreen m_pendingGameScreen;
	private boolean m_bGameInitialized;
	private long m_lLastFrameTime;
	private boolean m_bFirstFrameDone;

	public GameRenderer(Context context) {
		m_instance = this;
		m_context = context;
		m_loadingGameScreen = new LoadingGameScreen(this);
	}

	/**
	 * Called on the first GL surface: load what the game needs and set the first screen.
	 */
	protected abstract void onInitGame();

	public abstract void playSound(int index);

	public abstract void pause();

	public abstract void resume();

	/**
	 * Loading listener hook; the base has nothing of its own to load.
	 */
	public void onLoading(GL10 gl, String tag) {
	}

	/**
	 * Safe from any thread: the switch happens at the start of the next frame.
	 */
	public synchronized void setGameScreen(GameScreen screen) {
		m_pendingGameScreen = screen;
	}

	public synchronized void releaseMe() {
		m_currentGameScreen = null;
		m_pendingGameScreen = null;
	}

	@Override
	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (!m_bGameInitialized) {
			m_bGameInitialized = true;
			onInitGame();
		} else if (m_currentGameScreen != null) {
			// New GL context: the old texture names are gone.
			m_currentGameScreen.loadTextures();
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0, NvUtils.m_backingWidth, NvUtils.m_backingHeight, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Bitmaps are uploaded with premultiplied alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glClearColor(0, 0, 0, 1);
		gl.glColor4f(1, 1, 1, 1);
	}

	@Override
	public synchronized void onDrawFrame(GL10 gl) {
		long now = SystemClock.uptimeMillis();
		long timeDelta = m_bFirstFrameDone ? now - m_lLastFrameTime : 0;
		m_lLastFrameTime = now;
		m_bFirstFrameDone = true;
		if (m_bShowingAd) {
			return;
		}
		if (m_pendingGameScreen != null) {
			GameScreen screen = m_pendingGameScreen;
			m_pendingGameScreen = null;
			if (m_currentGameScreen != null) {
				m_currentGameScreen.onDisappear();
				m_currentGameScreen.unload(gl);
			}
			m_currentGameScreen = screen;
			screen.onAppear();
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if (m_currentGameScreen != null) {
			m_currentGameScreen.render(gl, timeDelta);
		}
	}

	/**
	 * Gives the current screen a touch event already in backing coordinates.
	 */
	public synchronized boolean onTouchEvent(MotionEvent event) {
		if (m_currentGameScreen == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			return m_currentGameScreen.touchesBegan(event);
		case MotionEvent.ACTION_MOVE:
			return m_currentGameScreen.touchesMoved(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			return m_currentGameScreen.touchesEnded(event);
		case MotionEvent.ACTION_CANCEL:
			return m_currentGameScreen.touchesCancelled(event);
		default:
			return false;
		}
	}

	/**
	 * A full-surface black quad at p; transparency 0 is opaque black, 255 leaves what is below.
	 */
	public void drawBlackTextureWithAlpha(GL10 gl, NvPoint p, int transparency) {
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glColor4f(0, 0, 0, (255 - transparency) / 255.0f);
		Texture2D.drawQuad(gl, p.x, p.y, NvUtils.m_backingWidth, NvUtils.m_backingHeight, 0, 0, 0, 0);
		gl.glColor4f(1, 1, 1, 1);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
	}
}
