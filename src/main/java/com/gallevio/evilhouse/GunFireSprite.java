/*
 * Drives a muzzle-flash effect that stays hidden until fireLeft or fireRight picks a direction and
 * a starting cell and shows it. update then steps the cell column once per frame delay, downward
 * for left or upward for right, and hides the flash at the end of its second pass. render draws
 * the current cell at the map position shifted by the first layer viewer's scroll offset.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class GunFireSprite extends NvSprite {

	private final int FIRELEFT = 0;
	private final int FIRERIGHT = 1;
	/**
	 * Direction of the last shot; update steps the column down when it is FIRELEFT and up when it
	 * is FIRERIGHT.
	 */
	private int m_iState = FIRELEFT;
	/**
	 * 0 during the first pass of the sequence and 1 during the second; the end of the second pass
	 * hides the flash.
	 */
	private int m_iNumLoop = 0;

	public GunFireSprite() {
		super();

		m_iNumCellRows = 1;
		m_iNumCellColumns = 1;
		m_iCellRow = 0;
		m_iCellColumn = 0;
		m_iCellHeight = 1.0f;
		m_iCellWidth = 1.0f;
	}

	// Constructor
	public GunFireSprite(Texture2D spriteImage) {
		super();

		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(spriteImage);
		setFrameTick(0);
		setFrameDelay(80);
		setNumCellRows(1);
		// Four cells: left shots start on column 1 and step toward 0, right shots start on column
		// 2 and step toward 3.
		setNumCellColumns(4);
		setCellRow(0);
		setCellColumn(0);
		setVisible(false);

		m_iState = FIRELEFT;

		setType(PlayingGameScreen.GUNFIRE);
	}

	///////////////////////////////////////////////////////////////////////
	// RESET

	public void reset() {
		setVisible(false);
	}

	///////////////////////////////////////////////////////////////////////
	// UPDATE

	public void update(long timeDelta) {
		super.update(timeDelta);

		// update animation frame
		m_frameTick += timeDelta;
		if (m_frameTick > m_frameDelay) {
			m_frameTick = 0;

			if (m_iState == FIRELEFT) {
				m_iCellColumn--;
				// Left trace: column 1 shows first; the first step reaches 0 and jumps back to 1
				// with the loop flag set; the second step reaches 0 again and hides the flash.
				if (m_iCellColumn == 0) {
					// gun frame done
					if (m_iNumLoop == 1)
						setVisible(false); // set visibility off
					else {
						m_iCellColumn = 1;
						m_iNumLoop = 1; // reenter
					}
				}
			} else if (m_iState == FIRERIGHT) {
				m_iCellColumn++;
				if (m_iCellColumn == 3) {
					// gun frame done
					if (m_iNumLoop == 1)
						setVisible(false); // set visibility off
					else {
						m_iCellColumn = 2;
						m_iNumLoop = 1; // reenter
					}
				}
			}
		}
	}

	public void fireLeft() {
		m_iNumLoop = 0;
		// Resetting the loop count and column lets a new shot restart the sequence even while the
		// previous flash is still showing.
		m_iCellColumn = 1;
		m_iState = FIRELEFT;
		setVisible(true);
	}

	public void fireRight() {
		m_iNumLoop = 0;
		m_iCellColumn = 2;
		m_iState = FIRERIGHT;
		setVisible(true);
	}

	///////////////////////////////////////////////////////////////////////
	// RENDER

	public void render(GL10 gl) {
		// draw gun fire if it is visible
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
