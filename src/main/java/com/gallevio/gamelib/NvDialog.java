package com.gallevio.gamelib;

import android.view.MotionEvent;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * A panel holding controls positioned relative to it. It can slide to a point over a given
 * frame time (moveTo); the screen advances the slide each frame. Touches go to its controls,
 * and a touch on the panel itself is taken so nothing beneath gets it.
 */
public class NvDialog extends NvWindow {
	protected Vector<NvWindow> m_controls = new Vector<NvWindow>();

	private boolean m_bMoving;
	private float m_fromX;
	private float m_fromY;
	private NvPoint m_dest;
	private long m_lMoveTime;
	private long m_lMoveDuration;
	private NvDialogAnimListener m_animListener;
	private String m_strAnimTag;

	public NvDialog(Texture2D image, String name, NvWindowTouchListener listener, NvWindow parent) {
		super(image, name, listener, parent);
	}

	public void addControl(NvWindow control) {
		m_controls.addElement(control);
	}

	public Vector<NvWindow> controls() {
		return m_controls;
	}

	/**
	 * Plays the sound now, slides linearly to dest over ms of frame time, then calls
	 * listener.onAnimFinished(this, tag) once.
	 */
	public void moveTo(NvPoint dest, long ms, NvDialogAnimListener listener, String tag, int soundIndex) {
		GameRenderer.m_instance.playSound(soundIndex);
		m_fromX = m_x;
		m_fromY = m_y;
		m_dest = dest;
		m_lMoveTime = 0;
		m_lMoveDuration = ms;
		m_animListener = listener;
		m_strAnimTag = tag;
		m_bMoving = true;
	}

	void animate(long timeDelta) {
		if (!m_bMoving) {
			return;
		}
		m_lMoveTime += timeDelta;
		float t = m_lMoveTime >= m_lMoveDuration ? 1.0f : m_lMoveTime / (float)m_lMoveDuration;
		m_x = m_fromX + (m_dest.x - m_fromX) * t;
		m_y = m_fromY + (m_dest.y - m_fromY) * t;
		if (t >= 1.0f) {
			// Cleared first so the listener may start another slide.
			m_bMoving = false;
			m_animListener.onAnimFinished(this, m_strAnimTag);
		}
	}

	@Override
	public void render(GL10 gl) {
		if (m_bVisible) {
			super.render(gl);
			for (int i = 0; i < m_controls.size(); i++) {
				m_controls.elementAt(i).render(gl);
			}
		}
	}

	@Override
	public boolean touchBegan(MotionEvent event, int pointerIndex) {
		if (!m_bVisible) {
			return false;
		}
		for (int i = m_controls.size() - 1; i >= 0; i--) {
			if (m_controls.elementAt(i).touchBegan(event, pointerIndex)) {
				return true;
			}
		}
		return contains(event.getX(pointerIndex), event.getY(pointerIndex));
	}

	@Override
	public boolean touchMoved(MotionEvent event, int pointerIndex) {
		boolean handled = false;
		for (int i = m_controls.size() - 1; i >= 0; i--) {
			handled |= m_controls.elementAt(i).touchMoved(event, pointerIndex);
		}
		return handled;
	}

	@Override
	public boolean touchEnded(MotionEvent event, int pointerIndex) {
		boolean handled = false;
		for (int i = m_controls.size() - 1; i >= 0; i--) {
			handled |= m_controls.elementAt(i).touchEnded(event, pointerIndex);
		}
		return handled;
	}

	@Override
	public boolean touchCancelled(MotionEvent event, int pointerIndex) {
		boolean handled = false;
		for (int i = m_controls.size() - 1; i >= 0; i--) {
			handled |= m_controls.elementAt(i).touchCancelled(event, pointerIndex);
		}
		return handled;
	}
}
