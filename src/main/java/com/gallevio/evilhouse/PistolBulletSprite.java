/*
 * A pistol bullet sprite that moves by its velocity on each update and is killed as soon as its
 * next position would leave the part of the map now on screen. Both move and render read layer 0
 * of the playing screen's map viewer, through the renderer singleton, to compare and convert map
 * and screen coordinates. Owner and power are only stored here for other code to read.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class PistolBulletSprite extends NvSprite {
	//Power of bullet
	public int m_iPower;
	//Bullet owner
	private int m_iOwner;

	/**
	 * Sets the cell fields directly for a single 1x1 cell with no image; the other constructor
	 * sets up a textured sprite of two cell rows.
	 */
	public PistolBulletSprite() {
		m_iNumCellRows 		= 1;
		m_iNumCellColumns  	= 1;
		m_iCellRow 		   	= 0;
		m_iCellColumn 	   	= 0;
		m_iCellHeight       = 1;
		m_iCellWidth 		= 1;		
		m_iPower = 1;
	}

	public PistolBulletSprite(Texture2D spriteImage) {
		this.setPosition(0, 0);
		this.setVelocity(0, 0);
		this.setImage(spriteImage);
		this.setFrameTick(0);
		// Frame delay 80 over two rows; update here only wraps the frame tick and never changes
		// the cell row, so row 0 is drawn.
		this.setFrameDelay(80);
		this.setNumCellRows(2);
		this.setNumCellColumns(1);
		this.setCellRow(0);
		this.setCellColumn(0);
		this.setVisible(true);
		m_iPower = 1;
		this.setType(PlayingGameScreen.PISTOL_BULLET);
	}

	void setOwner(int value) {
		m_iOwner = value;
	}

	int getOwner() {
		return m_iOwner;
	}

	@Override
	public void update(long timeDelta) {
		super.update(timeDelta);

		m_frameTick += timeDelta;
		if(m_frameTick > m_frameDelay){
			m_frameTick = 0;     
		}

		move();
	}
	
	private void move() {
		float newX = m_x + m_vX;
		float newY = m_y + m_vY;
		// Example: with layer pixel X 100, bullet width 16 and backing width 800, newX must stay
		// strictly between 84 and 900, or the bullet dies.
		LayerViewer layer = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
		// Bullets leaving the visible area die
		if (newX <= layer.getPixelX() - this.width() ||
			newX >= layer.getPixelX() + NvUtils.m_backingWidth || 		
			newY <= layer.getPixelY() - this.height()||
			newY >= layer.getPixelY() + NvUtils.m_backingHeight ) { 						
			// Only vertical speed is zeroed; the bullet keeps its last position and is marked
			// invisible and not alive.
			m_vY = 0;
			
			m_bVisible = false;
			m_bAlive = false;		
		} else {
			m_x = newX;
			m_y = newY; 			
		}		
	}

	@Override
	public void render(GL10 gl) {
		if (this.visible()) {     
			LayerViewer layer = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
			
			// Map position minus the layer's scroll offset gives the screen position, shifted by
			// the global m_relX and m_relY origin.
			float x = NvUtils.m_relX + (m_x - layer.getPixelX());
			float y = NvUtils.m_relY + (m_y - layer.getPixelY());
			// The source rectangle picks the current cell: column and row times the cell width and
			// height.
			m_uiImage.bitblt(gl, 
			                 NvPoint.make(x, y), 
			                 NvRect.make(width() * m_iCellColumn, height() * m_iCellRow, width(), height()));     
        }
	}
}
