/*
 * Pickup sprite on a 1-row, 5-column sheet where the current column is the pickup's kind: column 0
 * is health and columns 1 to 4 are artifacts. update only cycles the frame timer and never changes
 * the column, so a goodie keeps the cell it was given. It renders at its world position shifted by
 * the scroll of the map's first layer.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class GoodiesSprite extends NvSprite {
    /**
     * Bare constructor with a 1x1 single-cell layout, and with no image and no type.
     */
    public GoodiesSprite() {
        m_iNumCellRows = 1;
        m_iNumCellColumns = 1;
        m_iCellRow = 0;
        m_iCellColumn = 0;
        m_iCellHeight = 1;
        m_iCellWidth = 1;     
    }

    public GoodiesSprite(Texture2D spriteImage) {
        setPosition( 0, 0 );
        setVelocity( 0, 0 );
        setImage(spriteImage);
        setFrameTick(0);
        setFrameDelay(80);
        setNumCellRows(1);
        setNumCellColumns(5);
        setCellRow(0);
        setCellColumn(0);
        setVisible(true);     

        setType(PlayingGameScreen.GOODIES);     
    }

    public boolean isHealth() {
    	if (cellColumn() == 0) { // cell0 is health
    		return true;
    	}
    		
    	return false;
    }

    /**
     * For any non-negative column, exactly one of isHealth and isArtifak is true.
     */
    public boolean isArtifak() {
		if (cellColumn() > 0) {
			return true;
		}

		return false;
    }

    @Override
    public void update(long timeDelta) {
        super.update(timeDelta);
        
        m_frameTick += timeDelta;
        if (m_frameTick > m_frameDelay) {
             m_frameTick = 0;
        }
    }

    @Override
    public void render(GL10 gl) {
        if ( visible() ) {
            LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer.getLayerViewers()[0];
            
            float x = NvUtils.m_relX + (m_x - lv.getPixelX());
            float y = NvUtils.m_relY + (m_y - lv.getPixelY());

            m_uiImage.bitblt(gl, NvPoint.make(x, y),
                    NvRect.make(width()*m_iCellColumn, height()*m_iCellRow, width(), height()));
        }
    }
}
