/*
 * Runs the player character as a state machine over a two-row sprite sheet. Command methods such
 * as moveLeft, jump, fire, climbUp, attacked and die set a state, a velocity and a starting cell.
 * update then advances the matching on-handler once per frame delay, or after 3000 ms while idle.
 * While the player is alive, updateMisc moves the sprite, clamps it to the first map layer and
 * resolves wall and floor contact, which can end a jump, trigger a win or kill the player. Armor,
 * health and ammunition are read and written through the renderer singleton's playing screen and
 * config, and the owned gun-flash sprite is updated and drawn after the player.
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

public class PlayerSprite extends NvSprite
{
	/**
	 * Set by onDying once the death cells have finished; cleared by both constructors and by
	 * reset.
	 */
	public boolean							m_bBurried;
	
	/**
	 * State codes kept in m_iState; most command methods return early when already in their own
	 * state, so calling them every frame does not restart their animation.
	 */
	public static final int					PLAYER_IDLE = 0;
	public static final int					PLAYER_MOVELEFT = 1;
	public static final int					PLAYER_MOVERIGHT = 2;
	public static final int					PLAYER_JUMP = 3;
	public static final int					PLAYER_SHOOT = 4;
	public static final int					PLAYER_ATTACKED = 5;	
	public static final int					PLAYER_DIE = 6;
	public static final int					PLAYER_CLIMBIDLE = 7;
	public static final int					PLAYER_CLIMBUP = 8;
	public static final int					PLAYER_CLIMBDOWN = 9;
	
	/**
	 * Starts at -1 so the first idle() call, made by reset, is not skipped by its early return;
	 * until then update matches no handler.
	 */
	private int								m_iState = -1;
	/**
	 * Used as m_vY while idle; during the fall of a jump it is added to m_vY every frame delay, so
	 * the fall speed grows 6, 12, 18 and so on.
	 */
	private int								m_iGravity = 6;
	private final int						PLAYER_MOVE_XSPEED = 4;
	private final int						PLAYER_MOVE_YSPEED = 4;
	
	/**
	 * Time since the last visible/hidden toggle of the blink.
	 */
	private long							m_lBlinkTick = 0;
	/**
	 * Total time since the blink began; attacked zeroes it before enabling blinking, so the 1500
	 * ms window counts from the hit.
	 */
	private long							m_lBlinkTime = 0;
	private boolean							m_bBlinkShow = true;	
	
	private int								m_iJumpHeight;
	/**
	 * y position at takeoff; the rise ends when the distance climbed from here reaches
	 * m_iJumpHeight.
	 */
	private float							m_iOldY;
	private boolean							m_bJumpHeightReached;
	/**
	 * Cleared on takeoff and set again only when updateMisc finds a floor that is neither a door
	 * nor a fatal block.
	 */
	private boolean							m_bCanJump;

	private GunFireSprite					m_sptGunFire;
	
	/**
	 * Builds a one-cell 1x1 sprite with no image; m_sptGunFire is not created here.
	 */
	public PlayerSprite()
	{
		m_iNumCellRows = 1;
		m_iNumCellColumns = 1;
		m_iCellRow = 0;
		m_iCellColumn = 0;
		m_iCellHeight = 1;
		m_iCellWidth = 1;
		m_bCanJump = true;
		m_bBurried = false;
	}
	

	/**
	 * Sets a 2-row by 14-column sheet with an 80 ms frame delay; row 0 holds the left-facing cells
	 * and row 1 the right-facing ones, as isFaceLeft and isFaceRight read them.
	 */
	public PlayerSprite( Texture2D spriteImage, Texture2D imgGunFire)
	{
		setPosition( 0, 0);
		setVelocity( 0, 0);
		setImage( spriteImage);
		setFrameTick(0);
		setFrameDelay(80);
		setNumCellRows(2);
		setNumCellColumns(14);
		setVisible(true);
		m_bCanJump = true;
		m_bBurried = false;
		m_sptGunFire =new GunFireSprite( imgGunFire);
		m_sptGunFire.reset();	
		setType(PlayingGameScreen.PLAYER);
	}
	
	/**
	 * Swaps the textures of the player and its gun flash while keeping all position and state.
	 */
	public void resetImages( Texture2D spriteImage, Texture2D imgGunFire)
	{
		resetImage( spriteImage);
		m_sptGunFire.resetImage(imgGunFire);
	}
	
	/**
	 * Column 0 set here is later overwritten by idle() with column 1, unless the state is already
	 * PLAYER_IDLE, in which case idle() returns at once and column 0 stays.
	 */
	public void reset()
	{
		setAlive( true);
		setCellRow( 1);
		setCellColumn(0);
		m_frameTick = 0;
		setCellColumn( 0);
		m_vX = 0;
		m_vY = m_iGravity;
		setVisible( true);
		m_bCanJump = true;
		m_bBurried = false;
		setBlinking(false);
		idle();
	}

	
	public int getState()
	{
		return m_iState;
	}
	
    public void update( long timeDelta) 
    {
		super.update( timeDelta);
	
		m_lBlinkTime += timeDelta;
		if(  blinking())
		{
			if( m_lBlinkTime <= 1500)
			{
				m_lBlinkTick += timeDelta;
				if( m_lBlinkTick > 80)
				{
					m_bBlinkShow = !m_bBlinkShow ? true : false;
					m_lBlinkTick = 0;
				}				
			}
			else
			{
				setBlinking( false);		
				m_bBlinkShow = true;
			}
		}
		
		// Leftover time beyond the threshold is dropped when m_frameTick is zeroed, so each step
		// waits a full delay again.
		m_frameTick += timeDelta;
		if ( m_iState == PLAYER_IDLE)
		{
			if ( m_frameTick > 3000)
			{
				m_frameTick = 0;
				onIdle();
			}	
		}
		else if ( m_frameTick > m_frameDelay ) 
        {
			m_frameTick = 0;

			if ( m_iState ==PLAYER_MOVELEFT || m_iState == PLAYER_MOVERIGHT)
				onMoving();
			else if ( m_iState == PLAYER_JUMP)
				onJumping();
			else if ( m_iState == PLAYER_SHOOT)
				onShooting();
			else if ( m_iState == PLAYER_CLIMBIDLE)
				onClimbingIdle();
			else if ( m_iState == PLAYER_CLIMBUP || m_iState == PLAYER_CLIMBDOWN)
				onClimbing();
			else if ( m_iState == PLAYER_ATTACKED)
				onAttacked();
			else if ( m_iState == PLAYER_DIE)
				onDying();
        }    

		// Movement and collision run only while alive, so after die() the player stays in place
		// while the death cells play.
		if ( alive())	
			updateMisc();
		m_sptGunFire.update(timeDelta);
    }	

	/**
	 * Ignored while jumping, so the direction cannot change in the air; when not facing left it
	 * shows turn cell 12 first, and onMoving then sets row 0 and starts the walk at column 1.
	 */
	public void moveLeft()
	{
		if ( m_iState == PLAYER_MOVELEFT || m_iState == PLAYER_JUMP)
			return;
		m_frameTick = 0;
		if ( m_iCellRow != 0)
		{
			m_iCellRow = 0;
			m_iCellColumn = 12;
		}
		m_vX = -PLAYER_MOVE_XSPEED;
		m_iState = PLAYER_MOVELEFT;
	}
	
	/**
	 * Mirror of moveLeft with a positive speed; the turn cell is column 12 and onMoving picks row
	 * 1 from the state on its next step.
	 */
	public void moveRight()
	{
		if ( m_iState == PLAYER_MOVERIGHT || m_iState == PLAYER_JUMP)
			return;
		m_frameTick = 0;
		if ( m_iCellRow != 1)
		{
			m_iCellRow = 0;
			m_iCellColumn = 12;
		}
		m_vX = PLAYER_MOVE_XSPEED;
		m_iState = PLAYER_MOVERIGHT;
	}	
	
	/**
	 * After the turn cell it cycles columns 2 to 7: 7 steps to 8, which wraps to 2; the cycle
	 * pauses while the gun flash is visible.
	 */
	private void onMoving()
	{
		if ( m_iCellColumn == 12)
		{
			if (m_iState == PLAYER_MOVELEFT)
				m_iCellRow = 0;
			else
				m_iCellRow = 1;
			m_iCellColumn = 1;
		}
		else if ( !m_sptGunFire.visible())
		{
			m_iCellColumn++;
			if ( m_iCellColumn > 7)
				m_iCellColumn = 2;
		}
	}
	
	/**
	 * True when a stair block lies at either probe point, 22 or 65 pixels below the sprite top,
	 * and the bottom collision rect hits nothing solid.
	 */
	public boolean isOnStair()
	{
		return ( canClimbDown() || canClimbUp()) && !isStandingOnGround() ? true : false;
	}
	
	/**
	 * getBottomCollisionCoor returns -1 when no tile of the first layer is under the bottom
	 * collision rect.
	 */
	private boolean isStandingOnGround()
	{
		NvRect			rcRelCol;
		Layer			l; 
		int				coorBottom;
		LayerViewer		lv;
		
		boolean bStandOnGround = false;
	
		lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
	 	l = lv.getLayer();		
	
		rcRelCol = NvRect.make(0, 0, 0, 0);	
		getRelBottomCollisionRect( rcRelCol);
		coorBottom =  l.getBottomCollisionCoor( (int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);
		if ( coorBottom != -1)
			bStandOnGround = true;
	
		return bStandOnGround;	
	}
	
	/**
	 * Centres the sprite on the block column under its midpoint: with block width 32, sprite width
	 * 30 and the midpoint in block 3, m_x becomes 96 + 1 - 1 = 96.
	 */
	private void onClimbingIdle()
	{
		int			iBlockX , coorX;

		iBlockX = EvilHouseGameRenderer.getInstance().m_playingGameScreen.pixelXToBlockX( ( int)(m_x + width() / 2.0f));
		coorX = iBlockX * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth();
		m_x = coorX + ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth() - width()) /2.0f;
		m_x -= 1;					
	}
	
	/**
	 * Recentres each step and alternates columns 12 and 13; climbing up ends in idle once
	 * isOnStair fails, while climbing down is not ended here.
	 */
	private void onClimbing()
	{
		int			iBlockX , coorX;

		iBlockX = EvilHouseGameRenderer.getInstance().m_playingGameScreen.pixelXToBlockX( ( int)(m_x + width() / 2.0f));
		coorX = iBlockX * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth();
		m_x = coorX + ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth() - width()) /2.0f;
		m_x -= 1;					
		
		m_iCellColumn++;
		if ( m_iCellColumn > 13)
			m_iCellColumn = 12;
		if ( m_iState == PLAYER_CLIMBUP && !isOnStair())
			idle();
	}
	
	/**
	 * Both velocities are zeroed so gravity does not pull the player off the stair while holding
	 * still.
	 */
	public void climbIdle()
	{
		int		iBlockX , coorX;

		if ( m_iState == PLAYER_CLIMBIDLE)
			return;
		m_frameTick = 0;
		m_iCellRow = 0;
		m_iCellColumn = 13;
		m_vX = 0;
		m_vY = 0;
		

		iBlockX = EvilHouseGameRenderer.getInstance().m_playingGameScreen.pixelXToBlockX( ( int)(m_x + width() / 2.0f));
		coorX = iBlockX * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth();
		m_x = coorX + ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth() - width()) /2.0f;
		m_x -= 1;
		
		m_iState = PLAYER_CLIMBIDLE;
	}
	
	/**
	 * Moves up 4 pixels per update, centred on the stair column like climbIdle.
	 */
	public void climbUp()
	{
		if ( m_iState == PLAYER_CLIMBUP)
			return;
		m_frameTick = 0;
		m_iCellRow = 1;
		m_iCellColumn = 12;
		m_vX = 0;
		m_vY = -PLAYER_MOVE_YSPEED;
		
		int iBlockX , coorX;

		iBlockX = EvilHouseGameRenderer.getInstance().m_playingGameScreen.pixelXToBlockX( ( int)(m_x + width() / 2.0f));
		coorX = iBlockX * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth();
		m_x = coorX + ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth() - width()) /2.0f;
		m_x -= 1;
		
		m_iState = PLAYER_CLIMBUP;
	}
	
	public void climbDown()
	{
		if ( m_iState == PLAYER_CLIMBDOWN)
			return;
		m_frameTick = 0;
		m_iCellRow = 1;
		m_iCellColumn = 12;
		m_vX = 0;
		m_vY = PLAYER_MOVE_YSPEED;
		// only snap onto the stair when not already climbing
		if ( m_iState == PLAYER_CLIMBUP || m_iState == PLAYER_CLIMBDOWN || m_iState == PLAYER_CLIMBIDLE)
		{
			
		}
		else { 
			int iBlockX , coorX;
			// Also puts the sprite top on the top of the block row holding its feet: with block
			// height 32 and feet at y 100, block row 3 gives m_y 96.
			int iBlockY, coorY;
	
			iBlockX = EvilHouseGameRenderer.getInstance().m_playingGameScreen.pixelXToBlockX( ( int)(m_x + width() / 2.0f));
			iBlockY = EvilHouseGameRenderer.getInstance().m_playingGameScreen.pixelYToBlockY( ( int)(m_y + height()));
			
			coorX = iBlockX * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth();
			coorY = iBlockY * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight();
			m_x = coorX + ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth() - width()) /2.0f;
			m_x -= 1;
			m_y = coorY;
		}
		m_iState = PLAYER_CLIMBDOWN;		
	}	
	
	/**
	 * Probes the block 65 pixels below the sprite top at its horizontal centre and reads its user
	 * data at index 1.
	 */
	public boolean canClimbDown()
	{
		Block			block;
		Layer			l; 
		int				userData;
		LayerViewer		lv;

		lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
	 	l = lv.getLayer();		
		block = EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlock( l, (int)(m_x + width() / 2.0f), (int)(m_y + 65));
		userData = block.getUserData( 1);
		// user data 13 marks a stair block
		return userData == EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_STAIR ? true :  false;
	}
	
	/**
	 * Same probe as canClimbDown, but only 22 pixels below the top.
	 */
	public boolean canClimbUp()
	{
		Block			block;
		Layer			l; 
		int				userData;
		LayerViewer		lv;

		lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
	 	l = lv.getLayer();		
		block = EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlock( l, (int)(m_x + width() / 2.0f), (int)(m_y + 22));
		userData = block.getUserData( 1);
		// user data 13 marks a stair block
		return userData == EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_STAIR ? true : false;		
	}

	/**
	 * Starting from column 10, the hurt pose shows 10 and 11, then goes idle at 12, so it lasts
	 * two frame delays.
	 */
	private void onAttacked()
	{
		m_iCellColumn++;
		if ( m_iCellColumn > 11)
			idle();	
	}
	
	/**
	 * Armor takes the hit while its bar is above 0 and the new value is written to config; only
	 * with no armor does health drop by 1. With health still above 0 the player blinks for 1500 ms
	 * and shows the hurt cells, otherwise die() runs. Only the PLAYER_ATTACKED state blocks a new
	 * hit; the blink after it does not.
	 */
	public void attacked()
	{
		if ( m_iState == PLAYER_ATTACKED)
			return;
		if ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbarArmor.getValue() > 0)
		{
			EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbarArmor.setValue( EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbarArmor.getValue() - 1 );
			EvilHouseGameRenderer.getInstance().m_config.setArmor( (int)EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbarArmor.getValue());
			// Once armor reaches zero, the config value is clamped to 0 and config.update() is
			// called.
			if ( EvilHouseGameRenderer.getInstance().m_config.armor() <= 0)
			{	
				EvilHouseGameRenderer.getInstance().m_config.setArmor(0);
				EvilHouseGameRenderer.getInstance().m_config.update();
			}
		}
		else
			EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbar.setValue( EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbar.getValue() - 1 );		
		if ( EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbar.getValue() > 0)
		{	
			m_lBlinkTick = 0;
			m_lBlinkTime = 0;
			m_bBlinkShow = true;		
			setBlinking(true);
			
			m_frameTick = 0;
			m_iCellColumn = 10;
			m_iState = PLAYER_ATTACKED;
		}
		else
		{
			die();
		}
	}
	
	/**
	 * Holds column 11 once past it; starting at 10 this takes two steps, starting at 11 one step,
	 * and then the health bar is forced to 0.
	 */
	private void onDying()
	{
		m_iCellColumn++;
		if ( m_iCellColumn > 11)
		{
			m_iCellColumn = 11;

			m_bBurried = true;
			EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbar.setValue( 0);
		}
	}
	
	public boolean isBurried()
	{
		return m_bBurried;
	}
	
	/**
	 * Clears blinking so the death cells are always drawn, and marks the sprite not alive, which
	 * stops updateMisc.
	 */
	public void die()
	{
		if ( m_iState == PLAYER_DIE)
			return;
		setBlinking( false);
		m_frameTick = 0;
		setAlive( false);
		if ( m_iCellColumn == 10)
			m_iCellColumn = 11;
		else
			m_iCellColumn = 10;
		m_iState = PLAYER_DIE;
		EvilHouseGameRenderer.getInstance().playSound( EvilHouseGameRenderer.SOUND_PLAYERDEATH);
	}
	
	public boolean isDead()
	{
		return m_iState == PLAYER_DIE ? true : false;
	}
	
	public boolean isFaceLeft()
	{
		return m_iCellRow == 0 ? true : false;
	}
	
	public boolean isFaceRight()
	{
		return m_iCellRow == 1 ? true : false;
	}	
	
	/**
	 * Shows column 1 first; after 3000 ms onIdle switches to column 0 unless the gun flash is
	 * showing.
	 */
	public void idle()
	{
		if ( m_iState == PLAYER_IDLE)
			return;
		m_frameTick = 0;
		m_vX = 0;
		m_vY = m_iGravity;
		m_iCellColumn = 1;
		m_iState = PLAYER_IDLE;
	}
	
	private void onIdle()
	{
		if ( !m_sptGunFire.visible() && m_iCellColumn != 0)
			m_iCellColumn = 0;
	}

	/**
	 * Rises 2 pixels per update with a horizontal speed of 5 in the facing direction; m_bCanJump
	 * blocks any new jump until updateMisc finds ground.
	 */
	public void jump( int height)
	{
		if ( !m_bCanJump || m_iState == PLAYER_JUMP)
			return;
		m_frameTick = 0;
	
		m_iJumpHeight = height;
		m_iOldY = posY();
		m_bJumpHeightReached = false;
		m_vY = -2;
		if ( isFaceLeft())
			m_vX = -5;
		else
			m_vX = 5;
		m_bCanJump = false;
		m_iState = PLAYER_JUMP;
	}
	
	/**
	 * The height check runs only once per frame delay, so the rise can pass m_iJumpHeight by the
	 * pixels moved in between; at the top horizontal motion stops and the fall starts.
	 */
	private void onJumping()
	{
		if ( m_bJumpHeightReached)
			m_vY += m_iGravity;
		else
		{		
			if ( m_iOldY - posY() >= m_iJumpHeight)
			{
				m_vY = 0;
				m_vX = 0;
				m_bJumpHeightReached = true;
			}
		}
	}
	
	/**
	 * With no ammunition only the out-of-ammo sound plays. Otherwise a bullet moving 8 pixels per
	 * update is placed beside the facing side, inserted at index 0 of the screen's sprite list,
	 * and ammunition drops by 1, clamped to 0 with config.update().
	 */
	private void releaseBullet()
	{
		PistolBulletSprite		spt;
		NvRect					rcRelCol;

		if ( EvilHouseGameRenderer.getInstance().m_config.ammunition() <= 0)
		{	
			EvilHouseGameRenderer.getInstance().playSound( EvilHouseGameRenderer.SOUND_OUTOFAMMO);
		}
		else
		{
			float x, y;
			
			spt = new PistolBulletSprite( EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_imgPistolBullet);
			spt.setOwner( PlayingGameScreen.PLAYER);
						
			rcRelCol = NvRect.make(0, 0, 0, 0);
			getRelCollisionRect(rcRelCol);
			if ( isFaceLeft())
			{
				spt.setCellRow( 0);
				spt.setVX( -8);
				m_sptGunFire.setPosition( m_x - 16, m_y + 2);
				m_sptGunFire.fireLeft();
				x = m_x + m_sptGunFire.width();
				y = m_y + 15;
				
			}
			else
			{
				spt.setCellRow( 1);
				spt.setVX( 8);
				m_sptGunFire.setPosition( m_x + 51, m_y + 3);
				m_sptGunFire.fireRight();
				x = rcRelCol.origin.x + rcRelCol.size.width + m_sptGunFire.width();
				y = m_y + 15;
			}
			spt.setPosition(x, y);
			EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sprites.insertElementAt(spt, 0);
			EvilHouseGameRenderer.getInstance().playSound( EvilHouseGameRenderer.SOUND_PLAYERPISTOL);
			EvilHouseGameRenderer.getInstance().m_config.setAmmunition( EvilHouseGameRenderer.getInstance().m_config.ammunition() - 1);
			if ( EvilHouseGameRenderer.getInstance().m_config.ammunition() <= 0)
			{	
				EvilHouseGameRenderer.getInstance().m_config.setAmmunition(0);
				EvilHouseGameRenderer.getInstance().m_config.update();
			}
		}
	}
	
	/**
	 * Has no state guard, so each call restarts the shot; the velocity is left as it was.
	 */
	public void fire()
	{
		m_frameTick = 0;
		m_iCellColumn = 8;
		m_iCurShootFrame = 0;
		m_iState = PLAYER_SHOOT;
	}
	
	/**
	 * Steps taken since fire(): cell 8 to 9 releases the bullet, 10 wraps to 8, and back on 8 with
	 * a count of 2 the shot ends in idle, so one bullet per call.
	 */
	private int				m_iCurShootFrame;
	private void onShooting()
	{
		if ( m_iCellColumn == 8 && m_iCurShootFrame >= 2)
		{
			idle();
		}
		else
		{	
			m_iCurShootFrame ++;
			m_iCellColumn++;
			if ( m_iCellColumn == 9)
			{
					releaseBullet();
			}
			else if ( m_iCellColumn > 9)
				m_iCellColumn = 8;
		}
	}
	
	/**
	 * Applies velocity to get the new position, clamps it to the layer bounds, pushes the sprite
	 * back 4 pixels from walls on either side, then snaps it onto any floor and checks what that
	 * floor block is.
	 */
	private void updateMisc() 
    { 
        float				x, y, w, h;
    	float				minX, maxX, minY, maxY;
    	NvRect				rcRelCol;  
    	int					userData;
    	LayerViewer			lv;
    	Block				block; 
		Layer				l; 
		int					coorBottom;
		
		x = m_x + m_vX;
	    y = m_y + m_vY;
	    lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
	 	l = lv.getLayer();
	    minX = minY = 0;
	    w = width();
	    h = height();

 		// A non-empty collision rect lets the transparent margin left of the left collision rect
 		// and above the collision rect go past the map edge.
 		if ( m_rectCollision.size.width != 0 || m_rectCollision.size.height != 0)
 		{
 			minX = -m_rectLeftCollision.origin.x;
 			minY = -m_rectCollision.origin.y; 
 			h = m_rectCollision.origin.y + m_rectCollision.size.height;
 		}
 		// The sprite is clamped so that its width, or the bottom of the collision rect, stays
 		// inside the layer.
 		maxX = l.getWidthInPixels() - w;
	    maxY = l.getHeightInPixels() - h; 
		if( x <= minX) 
		{ 
			x = minX;  
			m_vX = 0; 
		} 
		else if( x >= maxX) 
		{ 
			x = maxX;  
			m_vX = 0; 
		} 
	
		if( y <= minY)  
			y = minY; 
		else if( y >= maxY) 
			y = maxY; 
		
		m_x = x; 
		m_y = y; 
		rcRelCol = NvRect.make(0, 0, 0, 0);	
		getRelLeftCollisionRect( rcRelCol);
		coorBottom =  l.getLeftCollisionCoor( (int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);
		if ( coorBottom != -1)
			m_x += PLAYER_MOVE_XSPEED;

		getRelRightCollisionRect( rcRelCol);
		coorBottom =  l.getRightCollisionCoor( (int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);
		if ( coorBottom != -1)
			m_x -= PLAYER_MOVE_XSPEED;	
		
		getRelBottomCollisionRect( rcRelCol);
		coorBottom =  l.getBottomCollisionCoor( (int)rcRelCol.origin.x, (int)rcRelCol.origin.y, (int)rcRelCol.size.width, (int)rcRelCol.size.height);
		if ( coorBottom != -1)
		{
			// snap to the top of the block row the player is standing on
			y = coorBottom / EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight() * EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight();
			y -= height() - 15;
		    m_y = y; 
			
			block = EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlock( l, (int)(m_x + width() / 2.0f), coorBottom);
			userData = block.getUserData( 1);
			// user data 12 marks the exit block
			if ( userData == EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_DOOR)
			{
				setVisible(false);
				EvilHouseGameRenderer.getInstance().m_playingGameScreen.win();
			}
			else
			{
				userData = block.getUserData( 1);
				// user data 11 marks a deadly block
				if (userData == EvilHouseGameRenderer.getInstance().m_playingGameScreen.USERDATA_FATALGROUND)
					die();
				else	
				{
					// Landing re-enables jumping and ends a jump in idle.
					m_bCanJump = true;
					if ( m_iState == PLAYER_JUMP)
						idle();
				}
			}
		}
    } 	
    
	/**
	 * Returns without drawing anything, gun flash included, while hidden or in the hidden half of
	 * a blink. Screen position is the map position minus the layer's scroll plus the NvUtils
	 * offset, and the source rect picks the cell by column times width and row times height.
	 */
	public void render( GL10 gl) 
	{ 
		if ( !visible() || ( blinking() && !m_bBlinkShow))
			return;
		float				x, y;
	    LayerViewer			lv; 

		lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
	 	x =  NvUtils.m_relX + (m_x - lv.getPixelX());
	 	y =  NvUtils.m_relY + (m_y - lv.getPixelY());

		m_uiImage.bitblt(gl, 
				NvPoint.make( x, y),
				NvRect.make(width() * m_iCellColumn, height() * m_iCellRow, width(), height())); 	
		m_sptGunFire.render(gl);  
	} 
}
