/*
 * Checks NvButton, NvSwitchButton, NvDialog, NvVirtualGamepad and NvSprite on a bare GameScreen
 * built in setUp. The test class is itself the listener for windows, dialog animations and the
 * gamepad. Each callback appends a line to m_heard, so a test asserts one ordered list of what
 * happened. touch builds a MotionEvent in screen pixels and hands it to the GameGLSurfaceView,
 * whose renderer holds the screen; render calls advance time in milliseconds.
 */
package com.gallevio.gamelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.gallevio.standin.StandInGL10;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework's rules the game's screens rest on, on a small screen built here. Every touch
 * goes through the GL view with screen pixels 2x / 1.5x the backing ones, so each test also
 * needs the view's scaling into backing coordinates.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest implements NvWindowTouchListener, NvDialogAnimListener, NvVirtualGamepadListener {
	/**
	 * Pointer index 1 in the action's index bits: the second finger going down or up.
	 */
	private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

	private final List<String> m_heard = new ArrayList<String>();
	private final GL10 m_gl = StandInGL10.create();
	private GameScreen m_screen;
	private GameGLSurfaceView m_view;

	@Before
	public void setUp() {
		// A renderer with no game; playSound records the index, so a dialog's sound shows in
		// m_heard.
		GameRenderer renderer = new GameRenderer(RuntimeEnvironment.getApplication()) {
			protected void onInitGame() {
			}

			public void playSound(int index) {
				m_heard.add("sound " + index);
			}

			public void pause() {
			}

			public void resume() {
			}
		};
		m_screen = new GameScreen(renderer);
		renderer.m_currentGameScreen = m_screen;
		m_view = new GameGLSurfaceView(RuntimeEnvironment.getApplication());
		m_view.m_Renderer = renderer;
		// The scale factors are static, so tearDown must set them back to 1 for later tests.
		NvUtils.m_deviceScaleFactorX = 2;
		NvUtils.m_deviceScaleFactorY = 1.5f;
	}

	@After
	public void tearDown() {
		NvUtils.m_deviceScaleFactorX = 1;
		NvUtils.m_deviceScaleFactorY = 1;
	}

	@Test
	public void buttonHearsAReleaseOnlyInsideAndNothingWhileDisabled() {
		NvButton ok = new NvButton(image(40, 40), "ok", this, null);
		ok.setPosition(100, 50);
		m_screen.insertWindow(ok);
		NvSwitchButton music = new NvSwitchButton(image(40, 40), "music", this, null);
		music.setPosition(200, 50);
		m_screen.insertWindow(music);

		// Cells are 40x20: (100,50) to (140,70). A finger that slides off and lifts just past the
		// right edge is no release.
		touch(MotionEvent.ACTION_DOWN, 110, 60);
		touch(MotionEvent.ACTION_MOVE, 140, 60);
		touch(MotionEvent.ACTION_UP, 140, 60);
		// The lower-right inner corner, (139,69), still counts as inside.
		tap(139, 69);
		// The switch reports off at its release and stays off.
		tap(215, 55);
		ok.setEnabled(false);
		// Disabled, the button hears neither press nor release.
		tap(110, 60);

		assertEquals(List.of("pressed ok", "pressed ok", "released ok", "pressed music", "released music off"), m_heard);
		assertFalse(music.isOn());
	}

	@Test
	public void visibleDialogTakesTouchesAndSlidesToItsDestination() {
		NvButton under = new NvButton(image(40, 40), "under", this, null);
		under.setPosition(100, 100);
		m_screen.insertWindow(under);
		NvDialog dialog = new NvDialog(image(200, 100), "dialog", this, null);
		dialog.setPosition(50, -100);
		dialog.setVisible(false);
		m_screen.insertDialog(dialog);
		NvButton yes = new NvButton(image(40, 40), "yes", this, dialog);
		yes.setPosition(10, 60);
		dialog.addControl(yes);

		// While the dialog is hidden, the tap reaches the button under it.
		tap(110, 110);
		dialog.setVisible(true);
		// moveTo plays sound 7 at once. After 400 ms of 500, the dialog is 144 of its 180 px
		// along: -100 + 144 = 44.
		dialog.moveTo(NvPoint.make(50, 80), 500, this, "open", 7);
		for (int i = 0; i < 4; i++) {
			m_screen.render(m_gl, 100);
		}
		assertEquals(44, dialog.posY(), 0.01f);
		assertEquals(List.of("pressed under", "released under", "sound 7"), m_heard);
		// Past 500 ms it stops exactly at 80 and reports the animation done.
		m_screen.render(m_gl, 100);
		m_screen.render(m_gl, 100);
		assertEquals(80, dialog.posY(), 0);

		// The dialog now covers (50,80) to (250,180): the button beneath gets nothing, and yes
		// sits at (60,140) through its parent.
		tap(110, 110);
		tap(65, 145);
		assertEquals(List.of("pressed under", "released under", "sound 7", "anim open", "pressed yes", "released yes"), m_heard);
	}

	@Test
	public void gamepadFollowsEachFingerOnItsButtons() {
		// d-pad and A/B/C cells are 40x40; right is at (90,230), B at (420,260), hidden C at (420,200).
		NvVirtualGamepad pad = new NvVirtualGamepad(image(120, 120), image(160, 40), image(120, 40), this, null);
		pad.setButtonVisible(6, false);
		m_screen.insertWindow(pad);

		// Taps on the hidden C button are ignored.
		tap(430, 210);
		touch(MotionEvent.ACTION_DOWN, 100, 240);
		m_screen.render(m_gl, 16);
		m_screen.render(m_gl, 16);
		// A second finger on B leaves the first finger holding right.
		touch(SECOND_DOWN, 100, 240, 430, 270);
		m_screen.render(m_gl, 16);
		touch(SECOND_UP, 100, 240, 430, 270);
		m_screen.render(m_gl, 16);
		// Sliding the first finger onto left and then off every button releases right, then taps
		// left once and lifts it.
		touch(MotionEvent.ACTION_MOVE, 20, 240);
		touch(MotionEvent.ACTION_MOVE, 200, 100);
		m_screen.render(m_gl, 16);
		touch(MotionEvent.ACTION_UP, 200, 100);
		// A finger still lifts its button after a dialog (the pause dialog) has come up.
		touch(MotionEvent.ACTION_DOWN, 100, 240);
		m_screen.insertDialog(new NvDialog(image(200, 100), "pause", this, null));
		// The dialog inserted meanwhile does not swallow the release of the held button.
		touch(MotionEvent.ACTION_UP, 100, 240);
		m_screen.render(m_gl, 16);

		assertEquals(List.of("once right", "held right", "held right", "once b", "held right", "held b", "up b",
				"held right", "up right", "once left", "up left", "once right", "up right"), m_heard);
	}

	@Test
	public void spritesCollideByTheirCollisionRectsOrElseTheirWholeCells() {
		NvSprite player = new NvSprite();
		player.setImage(image(64, 64));
		player.setPosition(100, 50);
		NvSprite enemy = new NvSprite();
		enemy.setImage(image(32, 32));
		enemy.setPosition(145, 50);
		// Without a collision rect, the whole 64x64 and 32x32 cells overlap.
		assertTrue(player.isCollidedWith(enemy));

		// The player's rect lies at (123,53) to (140,115).
		player.setCollisionRect(23, 3, 17, 62);
		assertFalse(player.isCollidedWith(enemy));
		// At x 140 the enemy only touches the rect's right edge, which is no collision.
		enemy.setPosition(140, 50);
		assertFalse(enemy.isCollidedWith(player));
		// Overlapping the rect by one column and its bottom 15 rows collides from either side.
		enemy.setPosition(139, 100);
		assertTrue(player.isCollidedWith(enemy));
		assertTrue(enemy.isCollidedWith(player));
	}

	private static Texture2D image(int w, int h) {
		return new Texture2D(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** One event through the GL view; xy holds each finger's backing point, pointer ids 0, 1, ... */
	private void touch(int action, float... xy) {
		// Points are scaled up here so the view's own scaling brings each one back to backing
		// pixels.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i] * NvUtils.m_deviceScaleFactorX;
			coords[i].y = xy[2 * i + 1] * NvUtils.m_deviceScaleFactorY;
		}
		// All pointers go in one event, with precision 1 and zero for the flags and device fields.
		MotionEvent event = MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		m_view.onTouchEvent(event);
		// Returns the event to its pool after the view has handled it.
		event.recycle();
	}

	public void onNvWindowTouchPressed(NvWindow window, String data) {
		m_heard.add("pressed " + data);
	}

	public void onNvWindowTouchReleased(NvWindow window, String data) {
		m_heard.add("released " + data + (window instanceof NvSwitchButton ? ((NvSwitchButton) window).isOn() ? " on" : " off" : ""));
	}

	public void onAnimFinished(NvWindow window, String data) {
		m_heard.add("anim " + data);
	}

	public void gamepadPressed(NvButton btn) {
		m_heard.add("held " + btn.name());
	}

	public void gamepadPressedOnce(NvButton btn) {
		m_heard.add("once " + btn.name());
	}

	public void gamepadReleased(NvButton btn) {
		m_heard.add("up " + btn.name());
	}
}
