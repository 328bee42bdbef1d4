package com.alienfactory.javamappy.viewer.render;

import android.graphics.Bitmap;

import com.alienfactory.javamappy.Map;
import com.alienfactory.javamappy.MapHeader;
import com.gallevio.gamelib.GameRenderer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds the map's tile sheet as a Texture2D and draws graphic g at a screen point. Tiles are read
 * row-major, (image width / block width) per row; graphic 0 is blank and never drawn. With
 * bColourKey the map header's colour key (r, g, b) becomes transparent when the sheet loads.
 */
public class Renderer
{
	private Map			m_map;
	private Texture2D	m_tiles;
	private boolean		m_bColourKey;
	private int			m_iBlockW;
	private int			m_iBlockH;
	private int			m_iTilesPerRow;
	
	public Renderer(GameRenderer gameRenderer, Map map, String tileSheetAsset, boolean bColourKey)
	{
		m_map = map;
		m_bColourKey = bColourKey;
		m_iBlockW = map.getMapHeader().getBlockWidth();
		m_iBlockH = map.getMapHeader().getBlockHeight();
		resetImage(gameRenderer, tileSheetAsset);
	}
	
	/**
	 * Makes a new texture from the asset, as needed after the GL context is lost.
	 */
	public void resetImage(GameRenderer gameRenderer, String tileSheetAsset)
	{
		Bitmap bitmap = NvUtils.getBitmapFromAsset(gameRenderer.m_context, tileSheetAsset);
		if (m_bColourKey)
			bitmap = applyColourKey(bitmap, m_map.getMapHeader());
		m_tiles = new Texture2D(bitmap);
		m_iTilesPerRow = Math.max(1, m_tiles.getWidth() / m_iBlockW);
	}
	
	public Texture2D getImage()
	{
		return m_tiles;
	}
	
	/**
	 * Draws graphic g with its top-left corner at screen point (x, y).
	 */
	public void drawGraphic(GL10 gl, int g, int x, int y)
	{
		if (g <= 0)
			return;
		int sx = (g % m_iTilesPerRow) * m_iBlockW;
		int sy = (g / m_iTilesPerRow) * m_iBlockH;
		m_tiles.bitblt(gl, NvPoint.make(x, y), NvRect.make(sx, sy, m_iBlockW, m_iBlockH));
	}
	
	private static Bitmap applyColourKey(Bitmap bitmap, MapHeader header)
	{
		Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int key = (header.m_iColourKeyR << 16) | (header.m_iColourKeyG << 8) | header.m_iColourKeyB;
		int w = copy.getWidth();
		int h = copy.getHeight();
		int [] pixels = new int[w * h];
		copy.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int i = 0; i < pixels.length; i++)
		{
			if ((pixels[i] & 0xFFFFFF) == key)
				pixels[i] = 0;
		}
		copy.setPixels(pixels, 0, w, 0, 0, w, h);
		return copy;
	}
}
