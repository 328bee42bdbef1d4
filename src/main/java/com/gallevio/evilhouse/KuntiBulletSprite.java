/*
 * Runs a projectile that loops four animation cells and moves by its velocity on each update. It
 * turns itself invisible and not alive once it leaves the area shown by the first layer viewer.
 * Owner and power are only stored here.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class KuntiBulletSprite extends NvSprite {

	/**
	 * Written by setOwner and read by getOwner; nothing else in this class uses it.
	 */
	private int m_iOwner;

	public int m_iPower = 1;

	public KuntiBulletSprite() {
		super();

		m_iNumCellRows = 2;
		m_iNumCellColumns = 4;
		m_iCellRow = 0;
		m_iCellColumn = 0;
		m_iCellHeight = 1.0f;
		m_iCellWidth = 1.0f;

		m_iPower = 1;
	}

	// Constructor
	public KuntiBulletSprite(Texture2D spriteImage) {
		super();

		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(spriteImage);
		setFrameTick(0);
		setFrameDelay(80);
		setNumCellRows(2);
		setNumCellColumns(4);
		setCellRow(0);
		setCellColumn(0);
		setVisible(true);

		m_iPower = 1;

		setType(PlayingGameScreen.KUNTI_BULLET);
	}

	void setOwner(int newValue) {
		m_iOwner = newValue;
	}

	int getOwner() {
		return m_iOwner;
	}

	///////////////////////////////////////////////////////////////////////
	// UPDATE

	public void update(long timeDelta) {
		super.update(timeDelta);

		// animate bullet
		m_frameTick += timeDelta;
		if (m_frameTick > m_frameDelay) {
			m_iCellColumn++;
			// Wraps after column 3, so the animation loops for as long as the bullet lives.
			if (m_iCellColumn >= m_iNumCellColumns)
				m_iCellColumn = 0; // reset to 0
			m_frameTick = 0; // reset timer
		}

		move();
	}

	private void move() {
		float newX = m_x + m_vX;
		float newY = m_y + m_vY;

		// The visible area runs from the viewer's scroll position to that position plus the
		// backing size. Subtracting the bullet's width and height on the near sides removes it
		// only once it is fully off screen.
		LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer
				.getLayerViewers()[0];

		// bullet leaving the visible screen area is removed
		if (newX <= lv.getPixelX() - width()
				|| newX >= lv.getPixelX() + NvUtils.m_backingWidth
				|| newY <= lv.getPixelY() - height()
				|| newY >= lv.getPixelY() + NvUtils.m_backingHeight) {
			// Position keeps its last on-screen value when the bullet is removed.
			m_vY = 0;
			m_bVisible = false;
			m_bAlive = false;
		} else {
			m_x = newX;
			m_y = newY;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// RENDER

	public void render(GL10 gl) {
		// draw bullet if it is visible
		if (visible()) {
			LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer
					.getLayerViewers()[0];

			float x = NvUtils.m_relX + (m_x - lv.getPixelX());
			float y = NvUtils.m_relY + (m_y - lv.getPixelY());

			m_uiImage
					.bitblt(gl, NvPoint.make(x, y), NvRect.make(width()
							* m_iCellColumn, height() * m_iCellRow, width(),
							height()));
		}
	}
}
