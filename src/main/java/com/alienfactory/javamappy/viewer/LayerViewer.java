package com.alienfactory.javamappy.viewer;

import com.alienfactory.javamappy.Block;
import com.alienfactory.javamappy.Layer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one layer through its MapViewer: each visible block's graphic at relX/relY plus the
 * block position minus the viewer's scroll.
 */
public class LayerViewer
{
	private MapViewer	m_mapViewer;
	private Layer		m_layer;
	
	public LayerViewer(MapViewer mapViewer, Layer layer)
	{
		m_mapViewer = mapViewer;
		m_layer = layer;
	}
	
	public Layer getLayer()
	{
		return m_layer;
	}
	
	public int getPixelX()
	{
		return m_mapViewer.getPixelX();
	}
	
	public int getPixelY()
	{
		return m_mapViewer.getPixelY();
	}
	
	/**
	 * Draws the background graphics. With bTransparent false the tiles are drawn opaque (GL
	 * blending off while they draw, on again afterwards); with true blending is left as it is, so
	 * the sheet's alpha shows through.
	 */
	public void drawBackground(GL10 gl, boolean bTransparent)
	{
		if (!bTransparent)
			gl.glDisable(GL10.GL_BLEND);
		drawGraphics(gl, 0);
		if (!bTransparent)
			gl.glEnable(GL10.GL_BLEND);
	}
	
	/**
	 * Draws foreground 1 (fgoff) or 2 (fgoff2); graphic 0 is not drawn.
	 */
	public void drawForeground(GL10 gl, int which)
	{
		drawGraphics(gl, which);
	}
	
	private void drawGraphics(GL10 gl, int which)
	{
		int blockW = m_mapViewer.getMap().getMapHeader().getBlockWidth();
		int blockH = m_mapViewer.getMap().getMapHeader().getBlockHeight();
		int pixelX = m_mapViewer.getPixelX();
		int pixelY = m_mapViewer.getPixelY();
		
		int x0 = Math.max(0, Math.floorDiv(pixelX, blockW));
		int y0 = Math.max(0, Math.floorDiv(pixelY, blockH));
		int x1 = Math.min(m_layer.getWidthInBlocks() - 1, Math.floorDiv(pixelX + m_mapViewer.getViewWidth() - 1, blockW));
		int y1 = Math.min(m_layer.getHeightInBlocks() - 1, Math.floorDiv(pixelY + m_mapViewer.getViewHeight() - 1, blockH));
		
		for (int by = y0; by <= y1; by++)
		{
			for (int bx = x0; bx <= x1; bx++)
			{
				Block block = m_layer.getBlock(bx, by);
				int graphic;
				if (which == 0)
					graphic = block.m_iBgGraphic;
				else if (which == 1)
					graphic = block.m_iFgGraphic;
				else if (which == 2)
					graphic = block.m_iFgGraphic2;
				else
					graphic = block.m_iFgGraphic3;
				
				if (graphic > 0)
					m_mapViewer.getRenderer().drawGraphic(gl, graphic,
							m_mapViewer.getRelX() + bx * blockW - pixelX,
							m_mapViewer.getRelY() + by * blockH - pixelY);
			}
		}
	}
}
