/*
 * Drives one enemy sprite through idle, waking, jumping and exploding. Each update call first
 * ticks the parent sprite. While idle it then checks how close the player is; otherwise, once per
 * frame delay, it advances the waking, jumping or explosion animation. Unless exploded, updateMisc
 * then moves it by its velocity and resolves map collisions. Waking plays columns down to 0 and
 * starts a jump, and landing starts another jump, while fatal ground or a layer edge explodes it;
 * rendering and the proximity check read the renderer singleton's playing screen, player and first
 * map layer.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.Block;
import com.alienfactory.javamappy.Layer;
import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class PocongSprite extends NvSprite
{	
	/**
	 * Starts at -1, which matches no state, so the first idle() call applies its setup.
	 */
	private int m_iState = -1;
	/**
	 * Serves both as the resting downward velocity and as the amount added to the vertical speed
	 * on each frame tick while falling.
	 */
	private int m_iGravity = 6;
	
	private float m_iOldY;
	private int m_iJumpHeight;
	
	private boolean m_bJumpHeightReached;
	
	public static final int ENEMY_IDLE = 0;
	public static final int ENEMY_WAKEUP = 1;
	public static final int ENEMY_JUMP = 2;
		
	private final int ENEMY_MOVE_XSPEED = 2;
	private final int ENEMY_MOVE_YSPEED = 2;
	
	public int m_iStrength = 6;
	
	/**
	 * Cleared by jump() and set again only on landing in updateMisc, so jump() does nothing while
	 * the sprite is airborne.
	 */
	private boolean m_bCanJump;
	private boolean m_bExploded;
	
	public PocongSprite()
	{
		m_iNumCellRows = 1;
		m_iNumCellColumns = 1;
		m_iCellRow = 0;
		m_iCellColumn = 0;
		m_iCellHeight = 1;
		m_iCellWidth = 1;
		
		m_bCanJump = true;
		m_bExploded = false;
	}
			
	public PocongSprite(Texture2D spriteImage)
	{
		super();
		
		setPosition(0,0);	
		setVelocity(0,0);
		setImage(spriteImage);
		setFrameTick(0L);
		setFrameDelay(80);
		// Row 0 faces left and row 1 faces right; columns 0 to 3 cycle during jumps, 6 is the idle
		// frame and 7 the explosion frame.
		setNumCellRows(2);
		setNumCellColumns(8);
		setVisible(true);
		
		m_bCanJump = true;
		m_bExploded = false;
		
		m_iStrength = 6;
		setType(PlayingGameScreen.POCONG);
	}
	
	public void setExploded(boolean newValue)
	{
		m_bExploded = newValue;
	}
	
	public boolean isExploded()
	{
		return m_bExploded;
	}
		
	public boolean isIdle()
	{
		return m_iState == ENEMY_IDLE;
	}
	
	public void reset()
	{
		setAlive(true);
		
		setCellRow(0);
		setCellColumn(0);
		m_frameTick = 0;
		setCellColumn(0);
		m_vX = 0;
		m_vY = m_iGravity;
		setVisible(true);
		m_bCanJump = true;
		m_bExploded = false;
		
		// idle() resets velocity and the idle column only when the state is not already idle.
		idle();
	}
	
	public int getState()
	{
		return m_iState;
	}
	
	public void explode()
	{
		if (!m_bExploded)
		{
			// onExplosion hides the sprite once the next column equals the column count, so with 8
			// columns the step from 7 to 8 hides it after one frame delay.
			setCellColumn(7);
			m_bExploded = true;
			m_frameTick = 0;
			
			EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_POCONGDEATH);
		}
	}
	
	public void update(long timeDelta)
	{
		super.update(timeDelta);
		
		
		// An exploded sprite skips onIdle and takes the timed branch, so its explosion still
		// advances even in the idle state.
		if (m_iState == ENEMY_IDLE && !m_bExploded)
		{			
			onIdle();
		}
		else
		{			
			m_frameTick += timeDelta;
			if (m_frameTick > m_frameDelay)
			{
				m_frameTick = 0;
				
				if (m_bExploded)
					onExplosion();
				else if (m_iState == ENEMY_WAKEUP)						
					onWakingUp();
				else if (m_iState == ENEMY_JUMP)
					onJumping();				
			}
		}
		
		// Exploded sprites no longer move or collide.
		if (!m_bExploded)
			updateMisc();
	}
	
	private void onExplosion()
	{
		int newCol = m_iCellColumn;
		newCol++;
		
		if (newCol == numCellColumns())
			setVisible(false);
		else
			m_iCellColumn = newCol;
	}
	
	public void wakeUp()
	{
		if (m_iState != ENEMY_WAKEUP)
		{
			m_frameTick = 0;
			m_iState = ENEMY_WAKEUP;
		}
		
	}
		
	public boolean hasWokeup()
	{
		// idle() parks the sprite on column 6, so any other column means waking has begun.
		return m_iCellColumn != 6;
	}
	
	private void onWakingUp()
	{
		// Runs once per frame delay: from column 6 it takes six ticks to reach 0, then jumps 32
		// pixels.
		m_iCellColumn--;		
		if (m_iCellColumn <= 0)
		{
			m_iCellColumn = 0;
			jump(32);
		}
	}
	
	public boolean isFaceLeft()
	{
		return m_iCellRow == 0;
	}
	
	public boolean isFaceRight()
	{
		return m_iCellRow == 1;
	}
	
	public void idle()
	{
		if (m_iState != ENEMY_IDLE)
		{
			m_frameTick = 0;
			
			m_vX = 0;
			m_vY = m_iGravity;
			m_iCellColumn = 6;
			
			m_iState = ENEMY_IDLE;
		}
	}
	
	private void onIdle()
	{
		// Wakes only when the player's leading edge is within two block widths horizontally and
		// less than one block height vertically, and sets the facing row opposite to the player's
		// facing.
		if (EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.isFaceRight())
		{
			float playerRight = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.posX() + EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.width();
			
			if (Math.abs(m_x - playerRight) < EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth()*2)
				if (Math.abs(m_y - EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.posY()) < EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight())
				{
					m_iCellRow = 0;		// Left!
					wakeUp();
				}
		}
		else if (EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.isFaceLeft())
		{
			float thisRight = m_x + width();
			if (Math.abs(thisRight - EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.posX()) < EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth()*2)
				if (Math.abs(m_y - EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.posY()) < EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight())
				{
					m_iCellRow = 1;		// Right!
					wakeUp();
				}
		}
	}
	
	public void jump(int height)
	{		
		if (!m_bCanJump)
			return;
		
		m_frameTick = 0;
		
		m_iJumpHeight = height;
		m_iOldY = posY();								// Provide a reference from which we will compare later on.
		m_bJumpHeightReached = false;
		m_vY = -ENEMY_MOVE_YSPEED;						// 2 is the speed from which we will go up first.
		
		if (isFaceLeft())
			m_vX = -ENEMY_MOVE_XSPEED;
		else
			m_vX = ENEMY_MOVE_XSPEED;
		
		m_bCanJump = false;
				
		m_iState = ENEMY_JUMP;
	}
	
	private void onJumping()
	{
		// Cycles columns 0 to 3 as the jump animation.
		m_iCellColumn++;
		if (m_iCellColumn > 3)
			m_iCellColumn = 0;
		
		// After the apex, vertical speed grows by 6 each frame tick, giving 6, 12 and then 18
		// pixels per update.
		if (m_bJumpHeightReached)
		{			
			// It is falling... gravity here!
			m_vY += m_iGravity;
		}
		else
		{
			// The rise is checked only once per frame delay while updateMisc moves the sprite on
			// every update, so it can climb past the requested height before stopping.
			if (m_iOldY - posY() >= m_iJumpHeight)
			{
				// Then jump height has been reached, it is at its highest.
				m_vY = 0;
				m_vX = 0;
				m_bJumpHeightReached = true;  // Cancel the ascension.
			}
		}
	}
	
	private void updateMisc()
	{
		float new_x = m_x + m_vX;	
		float new_y = m_y + m_vY;
				
		LayerViewer layerViewer = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
		Layer layer = layerViewer.getLayer();
		
		float minWidth = 0;
		float minHeight = 0;
		float maxWidth = 0;
		float maxHeight = 0;
		
		// With a collision rect set, the left limit comes from the left collision rect's x offset
		// and the vertical limits from the collision rect; otherwise the full sprite box is used.
		if (m_rectCollision.size.width != 0 || m_rectCollision.size.height != 0)
		{
			minWidth = -m_rectLeftCollision.origin.x;
			minHeight = -m_rectCollision.origin.y;
			
			maxWidth = width();
			maxHeight = m_rectCollision.origin.y + m_rectCollision.size.height;
		}
		else
		{
			minWidth = 0;
			minHeight = 0;
			
			maxWidth = width();
			maxHeight = height();
		}
		
		// Turns extents into the largest allowed position: a 640-pixel layer and a 32-pixel width
		// give a right limit of 608, and touching any limit explodes the sprite.
		maxWidth = layer.getWidthInPixels() - maxWidth;
		maxHeight =  layer.getHeightInPixels()- maxHeight;
		
		if (new_x <= minWidth)
		{
			new_x =  minWidth;
			m_vX = 0;
			
			explode();
		}
		else if (new_x >= maxWidth)
		{
			new_x =  maxWidth;
			m_vX = 0;
			
			explode();
		}
		
		if (new_y <= minHeight)
		{
			new_y = minHeight;
			
			explode();
		}
		else if (new_y >= maxHeight)
		{
			new_y = maxHeight;
			
			explode();
		}
		
		
		
		m_x = new_x;
		m_y = new_y;
		
		NvRect rcRelCol = NvRect.make(0,0,0,0);
		getRelLeftCollisionRect(rcRelCol);
		// A result of -1 means no contact; a wall on either side pushes the sprite back 2 pixels.
		int coorLeft = layer.getLeftCollisionCoor((int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);
		if (coorLeft != -1)
			m_x += ENEMY_MOVE_XSPEED;
		
		getRelRightCollisionRect(rcRelCol);
		int coorRight = layer.getRightCollisionCoor((int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);
		if (coorRight != -1)
			m_x -= ENEMY_MOVE_XSPEED;
		
		getRelBottomCollisionRect(rcRelCol);
		int coorBottom = layer.getBottomCollisionCoor((int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);

		if (coorBottom != -1)
		{
			// Puts the bottom edge 4 pixels past the computed line: a line at 96 and a height of
			// 32 give y 68, so the bottom is at 100.
			float posy = (coorBottom / EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight()) * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight();
			
			// Make it stand on the surface
			posy -= (height()-4);				
			
			m_y = posy;
			
			
			Block block = EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlock(layer, (int)(m_x + width()/2), coorBottom);
			
			// Only a landing during a jump reacts: fatal ground (user data 1) explodes the sprite,
			// and any other ground re-arms m_bCanJump and bounces it another 32 pixels.
			if (m_iState == ENEMY_JUMP)
			{
				
				if (block.getUserData(1) == EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_FATALGROUND)
				{
					explode();
				}		
				else
				{
					m_bCanJump = true;
					jump(32);
				}
			}
		}
	}
	
	public void render(GL10 gl)
	{
		if (!visible())
			return;
		
		
		LayerViewer layerViewer = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];		
		
		// Converts map position to screen position by subtracting the first layer's scroll and
		// adding the global offset; the blit then picks the cell at the current column and row.
		float x = NvUtils.m_relX + (m_x-layerViewer.getPixelX());
		float y = NvUtils.m_relY + (m_y-layerViewer.getPixelY());
		
		m_uiImage.bitblt(gl, NvPoint.make(x, y), NvRect.make(width() * m_iCellColumn, height() * m_iCellRow, width(), height()));
	}
}
