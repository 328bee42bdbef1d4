/*
 * Runs a walking enemy that paces back and forth on tiles marked as enemy path and plays a death
 * animation once explode is called. update advances the walk cycle (columns 0 to 6) once per frame
 * delay while the enemy has velocity, or the explosion cells once exploded. It calls move only
 * until the enemy explodes. move probes the tile just below the new position and reverses
 * direction when it is not path.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.Layer;
import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------
// JelangkungSprite class
//----------------------------------------------------

public class JelangkungSprite extends NvSprite {
	/**
	 * -1 until the first moveLeft or moveRight, so the moveLeft in reset always takes effect.
	 */
	private int m_iState = -1;
	/**
	 * Pixels added to x on every update call; the step is not scaled by timeDelta.
	 */
	private final int ENEMY_MOVE_XSPEED = 4;
	private final int ENEMY_MOVELEFT = 1;
	private final int ENEMY_MOVERIGHT = 2;
	private boolean m_bExploded = false;

	public int m_iStrength = 3;

	public JelangkungSprite() {
		super();

		m_iNumCellRows = 1;
		m_iNumCellColumns = 1;
		m_iCellRow = 0;
		m_iCellColumn = 0;
		m_iCellHeight = 1.0f;
		m_iCellWidth = 1.0f;

		m_bExploded = false;
	}

	// Constructor
	public JelangkungSprite(Texture2D spriteImage) {
		super();

		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(spriteImage);
		setFrameTick(0);
		setFrameDelay(80);
		setNumCellRows(1);
		// Nine cells: 0 to 6 form the walk cycle, 7 and 8 the explosion.
		setNumCellColumns(9);
		setVisible(true);

		m_bExploded = false;

		m_iStrength = 3;

		setType(PlayingGameScreen.JELANGKUNG);
	}

	public void setExploded(boolean newValue) {
		m_bExploded = newValue;
	}

	public boolean isExploded() {
		return m_bExploded;
	}

	///////////////////////////////////////////////////////////////////////
	// RESET

	public void reset() {
		setCellRow(0);
		setCellColumn(0);
		m_frameTick = 0;

		m_bExploded = false;

		setVisible(true);

		moveLeft();
	}

	///////////////////////////////////////////////////////////////////////
	// STATE

	public int getState() {
		return m_iState;
	}

	///////////////////////////////////////////////////////////////////////
	// EXPLODE

	public void explode() {
		// The guard keeps a second hit from restarting the explosion or replaying the death sound.
		if (m_bExploded == false) {
			setCellColumn(7);
			m_bExploded = true;
			m_frameTick = 0;

			EvilHouseGameRenderer.getInstance().playSound(
					EvilHouseGameRenderer.SOUND_JELANGKUNGDEATH);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// UPDATE

	public void update(long timeDelta) {
		super.update(timeDelta);

		// update animation frame
		m_frameTick += timeDelta;
		if (m_frameTick > m_frameDelay) {
			m_frameTick = 0;

			// Explosion takes priority over walking; an enemy with zero velocity keeps its current
			// cell.
			if (m_bExploded == true)
				onExplosion();
			else if (m_vX != 0 || m_vY != 0)
				onMoving();
		}

		// if enemy is NOT exploded
		if (m_bExploded == false)
			move();
	}

	private void onExplosion() {
		int newCol = m_iCellColumn + 1;

		// With 9 columns the explosion shows 7, then 8, and on the next step newCol reaches 9 and
		// the sprite hides instead.
		if (newCol == numCellColumns())
			setVisible(false);
		else
			// still in animation
			m_iCellColumn = newCol;
	}

	private void onMoving() {
		int newCol = m_iCellColumn + 1;
		// Wrapping from 6 back to 0 keeps the explosion cells 7 and 8 out of the walk cycle.
		if (newCol == 7)
			newCol = 0;

		m_iCellColumn = newCol;
	}

	private void move() {
		float newX = m_x + m_vX;
		float newY = m_y + m_vY;

		LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer
				.getLayerViewers()[0];
		Layer l = lv.getLayer();

		int bottomBlockType = 0;

		// Samples the tile at the new x and 15 pixels below the new y and reads user-data field 2
		// from it.
		bottomBlockType = EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlock(
				l, (int) newX, (int) newY + 15).getUserData(2);

		// turn around when the block underfoot is not walkable
		if (bottomBlockType != EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_ENEMYPATH) {
			// The direction flips but this step's position is still applied, so the enemy moves 4
			// pixels off the path and comes back on the next update.
			if (m_iState == ENEMY_MOVELEFT)
				moveRight();
			else
				moveLeft();
		}

		m_x = newX;
		m_y = newY;
	}

	public void moveLeft() {
		// Acts only on a change of direction, so repeated calls leave the velocity as it is.
		if (m_iState != ENEMY_MOVELEFT) {
			m_vX = -ENEMY_MOVE_XSPEED;
			m_vY = 0;
			m_iState = ENEMY_MOVELEFT;
		}
	}

	public void moveRight() {
		if (m_iState != ENEMY_MOVERIGHT) {
			m_vX = ENEMY_MOVE_XSPEED;
			m_vY = 0;
			m_iState = ENEMY_MOVERIGHT;
		}
	}

	///////////////////////////////////////////////////////////////////////
	// RENDER

	public void render(GL10 gl) {
		// draw enemy if it is visible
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
