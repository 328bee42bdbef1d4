package com.gallevio.evilhouse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gallevio.gamelib.GameGLSurfaceView;
import com.gallevio.gamelib.GameScreen;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.standin.StandInGL10;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the phone's part for MainActivity under Robolectric: the GL surface (onSurfaceCreated,
 * onSurfaceChanged, a frame every 16 ms of clock with the main looper's clock moved along) and
 * taps in game coordinates through the GL view's onTouchEvent.
 */
class GameDriver {
	static final long FRAME_MS = 16;

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final GameGLSurfaceView view;
	final EvilHouseGameRenderer renderer;
	GL10 gl = StandInGL10.create();
	long m_lClock = 0;

	GameDriver() {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (GameGLSurfaceView) activity.findViewById(R.id.gameGlSurfaceView);
		renderer = (EvilHouseGameRenderer) view.m_Renderer;
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, (int) NvUtils.m_backingWidth, (int) NvUtils.m_backingHeight);
	}

	GameScreen screen() {
		return renderer.m_currentGameScreen;
	}

	/** One frame: the clock moves 16 ms, the looper runs what is due, the renderer draws. */
	void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		m_lClock += FRAME_MS;
		renderer.onDrawFrame(gl);
		// The level is built on a Timer thread while the loading screen shows.
		if (screen() == renderer.m_loadingGameScreen) {
			try { Thread.sleep(5); } catch (InterruptedException e) { }
		}
	}

	void frames(long ms) {
		for (long t = 0; t < ms; t += FRAME_MS) {
			frame();
		}
	}

	/** Frames until the current screen is of the given class, for at most ms of clock. */
	boolean runUntil(Class<?> screenClass, long ms) {
		for (long t = 0; t < ms && !screenClass.isInstance(screen()); t += FRAME_MS) {
			frame();
		}
		return screenClass.isInstance(screen());
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * NvUtils.m_deviceScaleFactorX, y * NvUtils.m_deviceScaleFactorY, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	/** A finger down and up at a point in game coordinates, a frame apart. */
	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}
}
