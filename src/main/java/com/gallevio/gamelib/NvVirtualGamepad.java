package com.gallevio.gamelib;

import android.view.MotionEvent;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * On-screen gamepad: a d-pad (left, right, up, down; cells of the dir sheet's columns) over its
 * background, and buttons A, B and C (columns of the abc sheet). Any number of fingers at once;
 * each finger that goes down on a button is followed and may slide onto another one.
 */
public class NvVirtualGamepad extends NvWindow {
	// 0 left, 1 right, 2 up, 3 down, 4 A (fire), 5 B (jump), 6 C
	public static String[] m_buttonNames = { "left", "right", "up", "down", "a", "b", "c" };

	// Button positions on the backing surface; the gamepad itself (the d-pad background) sits at
	// the first pair.
	private static final float PAD_X = 10;
	private static final float PAD_Y = 190;
	private static final float[] BUTTON_X = { 10, 90, 50, 50, 360, 420, 420 };
	private static final float[] BUTTON_Y = { 230, 230, 190, 270, 260, 260, 200 };

	private NvButton[] m_buttons = new NvButton[7];
	private NvVirtualGamepadListener m_gamepadListener;
	// Pointer id -> button under that finger (null while it is off the buttons).
	private HashMap<Integer, NvButton> m_pointers = new HashMap<Integer, NvButton>();

	public NvVirtualGamepad(Texture2D dirBkgImage, Texture2D dirImage, Texture2D abcImage, NvVirtualGamepadListener listener, NvWindow parent) {
		super(dirBkgImage, "NvVirtualGamepad", null, parent);
		m_gamepadListener = listener;
		setPosition(PAD_X, PAD_Y);
		for (int i = 0; i < m_buttons.length; i++) {
			boolean dir = i < 4;
			m_buttons[i] = new NvButton(dir ? dirImage : abcImage, m_buttonNames[i], null, this);
			m_buttons[i].setNumCellColumns(dir ? 4 : 3);
			m_buttons[i].setCellColumn(dir ? i : i - 4);
			m_buttons[i].setPosition(BUTTON_X[i] - PAD_X, BUTTON_Y[i] - PAD_Y);
		}
	}

	/**
	 * A hidden button is not drawn and takes no touches.
	 */
	public void setButtonVisible(int index, boolean visible) {
		m_buttons[index].setVisible(visible);
	}

	public void resetResource(Texture2D dirBkgImage, Texture2D dirImage, Texture2D abcImage) {
		resetImage(dirBkgImage);
		for (int i = 0; i < m_buttons.length; i++) {
			m_buttons[i].resetImage(i < 4 ? dirImage : abcImage);
		}
	}

	/**
	 * Called by the screen every frame: gamepadPressed for each held button.
	 */
	void pressHeldButtons() {
		for (int i = 0; i < m_buttons.length; i++) {
			if (m_buttons[i].m_bPressed) {
				m_gamepadListener.gamepadPressed(m_buttons[i]);
			}
		}
	}

	@Override
	public void render(GL10 gl) {
		if (m_bVisible) {
			super.render(gl);
			for (int i = 0; i < m_buttons.length; i++) {
				m_buttons[i].render(gl);
			}
		}
	}

	private NvButton buttonAt(float x, float y) {
		for (int i = 0; i < m_buttons.length; i++) {
			if (m_buttons[i].m_bVisible && m_buttons[i].contains(x, y)) {
				return m_buttons[i];
			}
		}
		return null;
	}

	private void press(NvButton btn) {
		if (btn != null) {
			btn.setPressed(true);
			m_gamepadListener.gamepadPressedOnce(btn);
		}
	}

	/**
	 * Releases btn unless another finger still holds it.
	 */
	private void release(NvButton btn) {
		if (btn != null && !m_pointers.containsValue(btn)) {
			btn.setPressed(false);
			m_gamepadListener.gamepadReleased(btn);
		}
	}

	@Override
	public boolean touchBegan(MotionEvent event, int pointerIndex) {
		NvButton btn = buttonAt(event.getX(pointerIndex), event.getY(pointerIndex));
		if (btn == null) {
			return false;
		}
		m_pointers.put(event.getPointerId(pointerIndex), btn);
		press(btn);
		return true;
	}

	@Override
	public boolean touchMoved(MotionEvent event, int pointerIndex) {
		int id = event.getPointerId(pointerIndex);
		if (!m_pointers.containsKey(id)) {
			return false;
		}
		NvButton btn = buttonAt(event.getX(pointerIndex), event.getY(pointerIndex));
		NvButton old = m_pointers.put(id, btn);
		if (btn != old) {
			release(old);
			press(btn);
		}
		return true;
	}

	@Override
	public boolean touchEnded(MotionEvent event, int pointerIndex) {
		int id = event.getPointerId(pointerIndex);
		if (!m_pointers.containsKey(id)) {
			return false;
		}
		release(m_pointers.remove(id));
		return true;
	}

	@Override
	public boolean touchCancelled(MotionEvent event, int pointerIndex) {
		return touchEnded(event, pointerIndex);
	}
}
