/*
 * Animates a boss enemy as a state machine over a 3-row, 6-column sprite sheet. update drives it:
 * while idle it waits on a long timer and then calls julurLidah, and in other states it advances
 * one cell per frame delay through the matching on* step method, with the exploded flag checked
 * before any state. The tongue step calls nangkapPlayer when isPlayerNear holds, and the capture
 * ends with the player buried and the progress bar at 0. Each start method resets m_frameTick and
 * the cell, so its animation begins on its first frame.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class BossSprite extends NvSprite {   
    /**
     * Starts at -1 rather than ENEMY_IDLE so the idle() call in reset() is not skipped by its
     * early return. Until then update matches no state, and only an explosion animates.
     */
    private int m_iState = -1;
    private final int ENEMY_IDLE = 0;
    private final int ENEMY_JULURLIDAH = 1;
    private final int ENEMY_NANGKAPPLAYER = 2;
    private final int ENEMY_LIDAHTERPOTONG = 3;
    public final int INIT_BOSSSTRENGTH = 1000;
    /**
     * Public strength that starts at INIT_BOSSSTRENGTH; nothing in this class lowers it, and
     * reset() does not restore it.
     */
    public int m_iStrength = INIT_BOSSSTRENGTH;  
    private int m_iDCol;
    private boolean m_bExploded;
    /**
     * Set by lidahTerpotong and cleared only by reset(); while it is true, julurLidah does
     * nothing.
     */
    private boolean m_bLidahSudahTerpotong;


    public BossSprite() {       
        m_iNumCellRows = 1;
        m_iNumCellColumns = 1;
        m_iCellRow = 0;
        m_iCellColumn = 0;
        m_iCellHeight = 1;
        m_iCellWidth = 1;
        m_bExploded = false;
    }
    
    /**
     * Sheet layout used by the step methods: row 0 holds idle and tongue frames, row 1 capture
     * frames, and row 2 cut-tongue frames in columns 0-1 and explosion frames in columns 2-5.
     */
    public BossSprite(Texture2D spriteImage) {
        setPosition( 0, 0 );
        setVelocity( 0, 0 );
        setImage(spriteImage);
        setFrameTick(0);
        setFrameDelay(80);
        setNumCellRows(3);		
        setNumCellColumns(6);
        setVisible(true);

        m_bExploded = false;
        m_bLidahSudahTerpotong = false;
        m_iStrength = INIT_BOSSSTRENGTH;

        setType(PlayingGameScreen.BOSS);     
    }

    public void setExploded(boolean newValue) {
    	m_bExploded = newValue;
    }

    public boolean isExploded() {
    	return m_bExploded;
    }

    public boolean apakahLidahSudahTerpotong() {
    	return m_bLidahSudahTerpotong;
    }

	public void reset() {
		m_frameTick = 0;
		setCellRow(0);
		setCellColumn(0);
		m_vX = 0;
		m_vY = 0;
		m_bExploded = false;
		setVisible(true);
		m_bLidahSudahTerpotong = false;       
        idle();
	}

	public int getState() {
		return m_iState;
	}

	public void idle() {
		if (m_iState == ENEMY_IDLE) {
			return;
		}

        setCellColumn(0);
        m_frameTick = 0;        
        m_iState = ENEMY_IDLE;
	}

	/**
	 * The player counts as near when its right edge is more than 48 units past m_x: with m_x at
	 * 300, a right edge of 349 gives 300+50-349 = 1 < 2, while 348 gives 2 and is not near.
	 */
	public boolean isPlayerNear() {
        float playerRight = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.posX() + EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.width();
        if (m_x + 50 - playerRight < 2)
        	return true;
        else
        	return false;
	}

	public void julurLidah() {
        if (m_bExploded || apakahLidahSudahTerpotong() || m_iState == ENEMY_JULURLIDAH) {
            return;
        }
        
        setCellColumn(1);
		m_iDCol = 1;
        m_frameTick = 0;
        m_iState = ENEMY_JULURLIDAH;
        EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_DEVILMELET);
	}

	/**
	 * With the player far: columns 1, 2, 3, 4 are shown, then the would-be 5 bounces to 3 with the
	 * step reversed, then 2 and 1 follow, and the would-be 0 returns to idle. With the player
	 * near: as soon as the next column would be 4 or more, the capture starts instead.
	 */
	private void onJulurLidah() {
		int newCol = m_iCellColumn + m_iDCol;
		if (m_iDCol > 0) {
    		if (isPlayerNear()) {
    			if (newCol >= 4) { // authorized to kill player
    				nangkapPlayer();
    				return;
    			}
    		} else {
        		if (newCol > 4) {
        			m_iDCol = -1;
    				newCol -= 2;
        		}
    		}
    	   
    	} else if (m_iDCol < 0) {
    		if (newCol < 1) {
    			idle();
    			return;
    		}
    	}
    	
    	m_iCellColumn = newCol;
	}
	
	public boolean apakahLagiJulurinLidah() {
		return (m_iState == ENEMY_JULURLIDAH);
	}

	public void nangkapPlayer() {
        if (m_bExploded || m_iState == ENEMY_NANGKAPPLAYER) {
            return;
        }

        EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.setVisible(false);
        EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.setBlinking(false);
        setCellRow(1);
        setCellColumn(0);
        m_frameTick = 0;        
        m_iState = ENEMY_NANGKAPPLAYER;
	}
	
    /**
     * Plays row 1 columns 0 to 5, then row 0 column 1 for one frame; the following step ends the
     * capture and applies the player's death.
     */
    private void onNangkapPlayer() {
    	int newCol = m_iCellColumn + 1;

    	if (newCol > 5 && m_iCellRow == 1) {
    		setCellRow(0);
    		newCol = 1;
    	} else if (newCol == 2 && m_iCellRow == 0) {
    		idle();
    		EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.m_bBurried = true;
    		EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_progressbar.setValue(0);
    		EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_PLAYERDEATH);
    		return;
    	}

    	m_iCellColumn = newCol;
	}

	public void lidahTerpotong() {
        if (m_iState == ENEMY_LIDAHTERPOTONG) {
            return;
        }

        setCellRow(2);
        setCellColumn(0);
        m_frameTick = 0;    
        m_bLidahSudahTerpotong = true;
        m_iState = ENEMY_LIDAHTERPOTONG;
        EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_DEVILDEATH);
	}
	
    /**
     * Plays row 2 columns 0 and 1, then row 0 column 1, then returns to idle.
     */
    private void onLidahTerpotong() {
    	int newCol = m_iCellColumn + 1;
    	if (newCol > 1 && m_iCellRow == 2) {
    		setCellRow(0);
    		newCol = 1;
    	} else if (newCol == 2 && m_iCellRow == 0) {
    		idle();
    		return;
    	}

    	m_iCellColumn = newCol;
	}

	/**
	 * Leaves m_iState unchanged; because update tests m_bExploded first, the explosion frames take
	 * over from whatever animation was running.
	 */
	public void explode() {
        if (m_bExploded) {
            return;
        }

        m_frameTick = 0;
        setCellRow(2);
        setCellColumn(2);
        m_bExploded = true;

        m_frameTick = 0; // pastikan bener reset.
        EvilHouseGameRenderer.getInstance().playSound(EvilHouseGameRenderer.SOUND_DEVILDEATH);
	}

    /**
     * Hides the sprite when the next column would equal numCellColumns(), which is 6 with the
     * texture constructor, so column 5 is the last frame shown.
     */
    private void onExplosion() {
        int newCol = m_iCellColumn + 1;
        if (newCol == numCellColumns() && m_iCellRow == 2) {   
        	setVisible(false);
		} else {
			m_iCellColumn = newCol;
		}
    }
    
    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        
        m_frameTick += timeDelta;
        // An exploded boss skips this branch even when idle, so its explosion still advances in
        // the branch below.
        if (m_iState == ENEMY_IDLE && !m_bExploded) {
        	if (m_frameTick > 10000) { // delay untuk nunggu jeda menjulurkan lidah boss
                 m_frameTick = 0;
                 julurLidah();
        	}
        } else if(m_frameTick > m_frameDelay) {
            m_frameTick = 0;

            if (m_bExploded) {
                onExplosion();
            } else if (m_iState == ENEMY_JULURLIDAH) {
                onJulurLidah();
            } else if (m_iState == ENEMY_NANGKAPPLAYER) {
                onNangkapPlayer();
            }  else if (m_iState == ENEMY_LIDAHTERPOTONG) {
                onLidahTerpotong();
            }
        }
    }

    @Override
    public void render(GL10 gl) {
        if ( visible() ) {
            // Maps world to screen coordinates by subtracting the scroll offset of the map's first
            // layer and adding the NvUtils offset.
            LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
            
            float x = NvUtils.m_relX + (m_x - lv.getPixelX());
            float y = NvUtils.m_relY + (m_y - lv.getPixelY());

            m_uiImage.bitblt(gl, NvPoint.make(x, y),
                    NvRect.make(width()*m_iCellColumn, height()*m_iCellRow, width(), height()));
        }
    }
}
