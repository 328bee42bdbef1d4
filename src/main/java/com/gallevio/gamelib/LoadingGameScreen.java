package com.gallevio.gamelib;

import javax.microedition.khronos.opengles.GL10;

/**
 * The loading screen: draws a black frame and, on the frame after that one is on screen, calls
 * its listener's onLoading once per appearance. The renderer keeps one and reuses it.
 */
public class LoadingGameScreen extends GameScreen {
	private LoadingListener m_listener;
	private String m_strTag;
	private boolean m_bFrameShown;
	private boolean m_bLoadingCalled;

	public LoadingGameScreen(GameRenderer gameView) {
		super(gameView);
	}

	public void setLoadingListener(LoadingListener listener, String tag) {
		m_listener = listener;
		m_strTag = tag;
	}

	@Override
	public void onAppear() {
		m_bFrameShown = false;
		m_bLoadingCalled = false;
	}

	@Override
	public void render(GL10 gl, long timeDelta) {
		m_gameView.drawBlackTextureWithAlpha(gl, NvPoint.make(0, 0), 0);
		if (m_bFrameShown && !m_bLoadingCalled) {
			m_bLoadingCalled = true;
			m_listener.onLoading(gl, m_strTag);
		}
		m_bFrameShown = true;
		super.render(gl, timeDelta);
	}
}
