package com.gallevio.gamelib;

import android.view.MotionEvent;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * One screen of the game: its windows and dialogs, drawn each frame and given the touches.
 * Subclasses load their textures, draw their own content and call super.render.
 */
public class GameScreen {
	private static final int BEGAN = 0;
	private static final int MOVED = 1;
	private static final int ENDED = 2;
	private static final int CANCELLED = 3;

	public GameRenderer m_gameView;
	// Set while loadTextures swaps textures; screens skip drawing meanwhile.
	protected boolean m_loadingTextures;
	protected Vector<NvWindow> m_windows = new Vector<NvWindow>();
	protected Vector<NvDialog> m_dialogs = new Vector<NvDialog>();

	public GameScreen(GameRenderer gameView) {
		m_gameView = gameView;
	}

	public void load() {
		m_windows.removeAllElements();
		m_dialogs.removeAllElements();
	}

	/**
	 * Called on a new GL context: screens recreate their textures and rebind them here.
	 */
	public void loadTextures() {
	}

	public void unload(GL10 gl) {
		m_windows.removeAllElements();
		m_dialogs.removeAllElements();
	}

	/**
	 * Windows, then held gamepad buttons, then dialogs (their slides advanced by timeDelta ms).
	 */
	public void render(GL10 gl, long timeDelta) {
		for (int i = 0; i < m_windows.size(); i++) {
			m_windows.elementAt(i).render(gl);
		}
		for (int i = 0; i < m_windows.size(); i++) {
			if (m_windows.elementAt(i) instanceof NvVirtualGamepad) {
				((NvVirtualGamepad)m_windows.elementAt(i)).pressHeldButtons();
			}
		}
		for (int i = 0; i < m_dialogs.size(); i++) {
			NvDialog dialog = m_dialogs.elementAt(i);
			dialog.animate(timeDelta);
			dialog.render(gl);
		}
	}

	// Screen life cycle hooks.
	public void onAppear() {
	}

	public void onDisappear() {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean touchesBegan(MotionEvent event) {
		return dispatch(event, BEGAN, event.getActionIndex());
	}

	public boolean touchesMoved(MotionEvent event) {
		boolean handled = false;
		for (int i = 0; i < event.getPointerCount(); i++) {
			handled |= dispatch(event, MOVED, i);
		}
		return handled;
	}

	public boolean touchesEnded(MotionEvent event) {
		return dispatch(event, ENDED, event.getActionIndex());
	}

	public boolean touchesCancelled(MotionEvent event) {
		boolean handled = false;
		for (int i = 0; i < event.getPointerCount(); i++) {
			handled |= dispatch(event, CANCELLED, i);
		}
		return handled;
	}

	/**
	 * While a dialog is visible only the visible dialogs take new touches, else the windows; the
	 * topmost (last inserted) first. A new touch goes to the first that takes it; the others go
	 * to every target, each acting only on the fingers it follows.
	 */
	private boolean dispatch(MotionEvent event, int phase, int pointerIndex) {
		Vector<NvWindow> targets = new Vector<NvWindow>();
		for (int i = 0; i < m_dialogs.size(); i++) {
			if (m_dialogs.elementAt(i).visible()) {
				targets.addElement(m_dialogs.elementAt(i));
			}
		}
		// Windows still follow the fingers they took before a dialog came up.
		if (targets.isEmpty() || phase != BEGAN) {
			targets.addAll(0, m_windows);
		}
		boolean handled = false;
		for (int i = targets.size() - 1; i >= 0; i--) {
			NvWindow target = targets.elementAt(i);
			if (phase == BEGAN) {
				if (target.touchBegan(event, pointerIndex)) {
					return true;
				}
			} else if (phase == MOVED) {
				handled |= target.touchMoved(event, pointerIndex);
			} else if (phase == ENDED) {
				handled |= target.touchEnded(event, pointerIndex);
			} else {
				handled |= target.touchCancelled(event, pointerIndex);
			}
		}
		return handled;
	}

	public void insertWindow(NvWindow window) {
		m_windows.addElement(window);
	}

	public void insertDialog(NvDialog dialog) {
		m_dialogs.addElement(dialog);
	}

	public NvWindow getWindowByName(String name) {
		for (int i = 0; i < m_windows.size(); i++) {
			if (name.equals(m_windows.elementAt(i).name())) {
				return m_windows.elementAt(i);
			}
		}
		return null;
	}

	public NvDialog getDialogByName(String name) {
		for (int i = 0; i < m_dialogs.size(); i++) {
			if (name.equals(m_dialogs.elementAt(i).name())) {
				return m_dialogs.elementAt(i);
			}
		}
		return null;
	}
}
