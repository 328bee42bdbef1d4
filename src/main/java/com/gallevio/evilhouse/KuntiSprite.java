/*
 * An enemy sprite that patrols along marked map tiles, plays walk and death animations from a grid
 * of texture cells, and shoots bullets on a timer. Each call to update advances the frame timer
 * and steps either the death frames or the walk frames. While the sprite is not exploded, update
 * then moves it and tries to fire. explode switches it to the death frames, and it hides itself
 * after the last column.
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

public class KuntiSprite extends NvSprite {
	/**
	 * Starts at -1, which matches none of the state constants, so the first moveLeft, moveRight or
	 * idle call always takes effect.
	 */
	private int m_iState = -1;
	
	private final int ENEMY_MOVE_XSPEED 			= 2;
	
	private final int ENEMY_IDLE 					= 0;
	private final int ENEMY_MOVELEFT 				= 1;	
	private final int ENEMY_MOVERIGHT 				= 2; 
	
	public int		  	m_iStrength 									= 2;
	private boolean 	m_bExploded;
	
	protected long		m_lFireTick;
	protected long		m_lFireDelay;
	
	public KuntiSprite() {
		super();
		
		m_iStrength = 2;
			
		m_iNumCellRows		= 1;
		m_iNumCellColumns	= 1;		
		m_iCellRow			= 0;
		m_iCellColumn		= 0;
		m_iCellHeight		= 1;
		m_iCellWidth		= 1;	
		
		m_bExploded = false;		
		
		m_lFireTick	= 0;
		m_lFireDelay = 1000;
	}
	
	public KuntiSprite(Texture2D spriteImage) {
		//set the default values for position and velocity
		setPosition(0.f, 0.f);
		setVelocity(0.f, 0.f);
		
		setImage(spriteImage);
		
		setFrameTick(0);
		setFrameDelay(80);
		
		setNumCellRows(2);
		setNumCellColumns(5);
		
		//set the visibility flag to true by default
		setVisible(true);
			
		m_bExploded = false;
		
		m_lFireTick	= 0;
		m_lFireDelay = 1000;
		
		m_iStrength = 2;
		
		setType(PlayingGameScreen.KUNTI);
	}
	

	public void setExploded(boolean newValue) {
		m_bExploded = newValue;
	}
	
	public boolean isExploded() {
		return m_bExploded;
	}
	
	/**
	 * m_iState is set to ENEMY_IDLE before idle() runs, so idle() changes nothing and m_vX stays
	 * at ENEMY_MOVE_XSPEED. The first non-path tile then calls moveLeft, because the state is not
	 * ENEMY_MOVELEFT.
	 */
	public void reset() {
		setCellRow(1);
		setCellColumn(0);
		m_frameTick = 0;
		setCellColumn(0);
		m_vX = ENEMY_MOVE_XSPEED; m_vY = 0;
		
		m_bExploded = false;
		
		m_lFireTick	= 0;
		m_lFireDelay = 1000;
		
		setVisible(true);
		m_iState = ENEMY_IDLE;
		idle();
	}
	
	public int getState() {
		return m_iState;
	}
	
	/**
	 * The m_bExploded guard makes the sound play once. Zeroing the frame tick gives the first
	 * death frame (column 3) a full frame delay.
	 */
	public void explode() {
		if(!m_bExploded) {
			// first time it is exploding
			setCellColumn(3);			
			m_bExploded = true;				
			m_frameTick = 0;			
			
			//...Play the sound effects
			EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_KUNTILANAKDEATH);
		}
	}
	
	/**
	 * An exploded sprite keeps animating but no longer moves or fires.
	 */
	@Override
	public void update(long timeDelta) {
		super.update(timeDelta);
		
		m_frameTick += timeDelta;
		
		if(m_frameTick > m_frameDelay) {
			//..timer expired
			//..update the cell coordination
			m_frameTick = 0;
			if(m_bExploded) {
				onExplosion();
			}
			else if(m_vX != 0 || m_vY != 0) {
				onMoving();
			}				
		}
		
		if(!m_bExploded) {
			move();
			
			//..let the enemy shoot out a bullet
			fire(timeDelta);
		}
	}
	
	/**
	 * With 5 columns and death starting at column 3, this shows columns 3 and 4 and then hides the
	 * sprite instead of stepping to column 5.
	 */
	private void onExplosion() {
		int newCol = m_iCellColumn+1;
		if(newCol == numCellColumns()) {
			setVisible(false);
		}
		else {
			m_iCellColumn = newCol;
		}
	}
	
	/**
	 * Walk frames cycle through columns 0, 1, 2 and back to 0.
	 */
	private void onMoving() {		
		m_iCellColumn++;
		if(m_iCellColumn>2)
			m_iCellColumn = 0;
	}
	
	/**
	 * Probes the first layer's block at the new x and the sprite's bottom edge (new y plus
	 * height), reading user data field 2. The new position is applied even when turning, so
	 * reversed velocity only takes effect on the next update.
	 */
	private void move() {
		float newX = m_x + m_vX,
			newY = m_y + m_vY;
		
		// check the block under the enemy's feet at the new position
		LayerViewer [] layerViewers = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers();
		LayerViewer lv = layerViewers[0];
		Layer l = lv.getLayer();
		
		int blocking = EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlock(l,
						(int)newX, 
						(int)(newY + height())).getUserData(2);
		
		// turn around unless the block is of type 10
		if(blocking != EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_ENEMYPATH) {
			// Any state other than ENEMY_MOVELEFT, idle included, turns left.
			if(m_iState==ENEMY_MOVELEFT) {
				moveRight();
			}
			else {
				moveLeft();
			}
		}
		
		m_x = newX;
		m_y = newY;
	}
	
	/**
	 * The state guard keeps repeated calls from resetting the walk animation to column 0 on every
	 * frame.
	 */
	public void moveLeft() {
		if(m_iState!=ENEMY_MOVELEFT) {
			m_iCellRow 	  = 0;
			m_iCellColumn = 0;
			m_vX = -ENEMY_MOVE_XSPEED;
			m_iState = ENEMY_MOVELEFT;
		}
	}
	
	public void moveRight() {
		if(m_iState!=ENEMY_MOVERIGHT) {
			m_iCellRow 	  = 1;
			m_iCellColumn = 0;
			m_vX = ENEMY_MOVE_XSPEED;
			m_iState = ENEMY_MOVERIGHT;
		}
	}
	
	public boolean isFaceLeft() {
		return m_iCellRow == 0;
	}
	
	public boolean isFaceRight() {
		return m_iCellRow == 1;
	}
	
	public void idle() {
		if(m_iState!=ENEMY_IDLE) {
			m_vX	= 0;
			m_vY	= 0;
			m_iState = ENEMY_IDLE;
		}
	}
	
	@Override
	public void render(GL10 gl) {
		if (visible()) {
			// sprite visible
			LayerViewer [] layerViewers = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers();
			LayerViewer lv = layerViewers[0];
			
			// Converts world coordinates to screen coordinates by subtracting the first layer's
			// pixel scroll and adding the NvUtils origin. The source rectangle selects the cell by
			// column and row.
			float screenX = NvUtils.m_relX + (m_x - lv.getPixelX());
			float screenY = NvUtils.m_relY + (m_y - lv.getPixelY());
			
			m_uiImage.bitblt(gl, NvPoint.make(screenX, screenY), 
							NvRect.make(width() * m_iCellColumn, height() * m_iCellRow,
										width(), height()));
		}
	}
	
	/**
	 * The tick resets only after a shot. While the player's cell row matches, it keeps growing, so
	 * the sprite fires as soon as the rows differ.
	 */
	private void fire(long timeDelta) {
		m_lFireTick	+= timeDelta;
		// shoot only when the player's cell row differs from the enemy's
		if(m_lFireTick >= m_lFireDelay
				&& EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.cellRow()!=cellRow()) {
			shoot();			
			m_lFireTick	= 0;
		}
	}
	
	private void shoot() {
		KuntiBulletSprite spt = new KuntiBulletSprite(EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_imgKuntiBullet);
		
		spt.setOwner(PlayingGameScreen.KUNTI);
		
		NvRect rcRelCol = NvRect.make(0,0,0,0);
		getRelCollisionRect(rcRelCol);
	
		float x, y;
		
		if(isFaceLeft()) {
			spt.setCellRow(0);
			spt.setVX(-8);		
			// Centres the bullet horizontally. For example, width 64 and bullet width 16 give x =
			// m_x + 24.
			x = ((m_x + (width() - spt.width())/2));	
			y =	m_y+35;
			spt.setCellColumn(0);
		}
		else {
			spt.setCellRow(1);
			spt.setVX(8);
			x = ((m_x + (width() - spt.width())/2));
			y =	m_y+35;
			spt.setCellColumn(1);
		}
				
		
		spt.setPosition(x, y);
		
		// Inserting at index 0 puts the bullet at the front of the game screen's sprite list.
		EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sprites.insertElementAt(spt, 0);
		
		EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_KUNTILANAKPISTOL);
	}
}
