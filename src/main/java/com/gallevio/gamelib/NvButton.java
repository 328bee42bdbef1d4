package com.gallevio.gamelib;

import android.view.MotionEvent;

/**
 * A push button. Its image has a row per state: 0 normal, 1 pressed, and 2 disabled when it has
 * three rows. It follows the finger that pressed it: the listener hears the press, and the
 * release only when the finger lifts inside the button.
 */
public class NvButton extends NvWindow {
	protected boolean m_bPressed;
	private int m_iPointerId = -1;

	public NvButton(Texture2D image, String name, NvWindowTouchListener listener, NvWindow parent) {
		super(image, name, listener, parent);
		setNumCellRows(2);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (!enabled) {
			m_iPointerId = -1;
			m_bPressed = false;
		}
		updateRow();
	}

	void setPressed(boolean pressed) {
		m_bPressed = pressed;
		updateRow();
	}

	protected void updateRow() {
		if (!m_bEnabled && m_iNumCellRows > 2) {
			m_iCellRow = 2;
		} else {
			m_iCellRow = m_bPressed ? 1 : 0;
		}
	}

	/**
	 * The finger lifted inside the button.
	 */
	protected void released() {
		m_listener.onNvWindowTouchReleased(this, m_strName);
	}

	@Override
	public boolean touchBegan(MotionEvent event, int pointerIndex) {
		if (!m_bVisible || !m_bEnabled || !contains(event.getX(pointerIndex), event.getY(pointerIndex))) {
			return false;
		}
		// A second finger on a pressed button is taken but ignored.
		if (m_iPointerId == -1) {
			m_iPointerId = event.getPointerId(pointerIndex);
			setPressed(true);
			m_listener.onNvWindowTouchPressed(this, m_strName);
		}
		return true;
	}

	@Override
	public boolean touchMoved(MotionEvent event, int pointerIndex) {
		if (event.getPointerId(pointerIndex) != m_iPointerId) {
			return false;
		}
		setPressed(contains(event.getX(pointerIndex), event.getY(pointerIndex)));
		return true;
	}

	@Override
	public boolean touchEnded(MotionEvent event, int pointerIndex) {
		if (event.getPointerId(pointerIndex) != m_iPointerId) {
			return false;
		}
		m_iPointerId = -1;
		setPressed(false);
		if (m_bVisible && contains(event.getX(pointerIndex), event.getY(pointerIndex))) {
			released();
		}
		return true;
	}

	@Override
	public boolean touchCancelled(MotionEvent event, int pointerIndex) {
		if (event.getPointerId(pointerIndex) != m_iPointerId) {
			return false;
		}
		m_iPointerId = -1;
		setPressed(false);
		return true;
	}
}
