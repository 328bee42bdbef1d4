package com.alienfactory.javamappy;

/**
 * One map layer (BODY or LYRn): a grid of layer values resolved through the map's blocks and
 * anims, and the collision queries the sprites use. A pixel is solid when the collision flag of
 * its block quadrant is set; positions outside the layer are never solid.
 */
public class Layer
{
	private Map			m_map;
	private short []	m_data;
	private int			m_iWidth;
	private int			m_iHeight;
	private int			m_iBlockW;
	private int			m_iBlockH;
	
	public Layer(Map map, short [] data, int width, int height)
	{
		m_map = map;
		m_data = data;
		m_iWidth = width;
		m_iHeight = height;
		m_iBlockW = map.getMapHeader().getBlockWidth();
		m_iBlockH = map.getMapHeader().getBlockHeight();
	}
	
	/**
	 * The block at block position (x, y), or an empty block outside the layer.
	 */
	public Block getBlock(int x, int y)
	{
		if (x < 0 || y < 0 || x >= m_iWidth || y >= m_iHeight)
			return Map.EMPTY_BLOCK;
		return m_map.getBlockForValue(m_data[y * m_iWidth + x]);
	}
	
	public int getWidthInBlocks()
	{
		return m_iWidth;
	}
	
	public int getHeightInBlocks()
	{
		return m_iHeight;
	}
	
	public int getWidthInPixels()
	{
		return m_iWidth * m_iBlockW;
	}
	
	public int getHeightInPixels()
	{
		return m_iHeight * m_iBlockH;
	}
	
	/**
	 * For a probe on the left side: the rightmost solid pixel x inside the rect, or -1.
	 */
	public int getLeftCollisionCoor(int x, int y, int w, int h)
	{
		return findSolid(x, y, w, h, 0);
	}
	
	/**
	 * For a probe on the right side: the leftmost solid pixel x inside the rect, or -1.
	 */
	public int getRightCollisionCoor(int x, int y, int w, int h)
	{
		return findSolid(x, y, w, h, 1);
	}
	
	/**
	 * For a probe under a sprite: the topmost solid pixel y inside the rect, or -1. Callers snap
	 * with coor / blockH * blockH to the top of the block row hit.
	 */
	public int getBottomCollisionCoor(int x, int y, int w, int h)
	{
		return findSolid(x, y, w, h, 2);
	}
	
	/**
	 * Walks the solid block quadrants the pixel rect overlaps. Mode 0 returns the largest x of
	 * the overlap, 1 the smallest x, 2 the smallest y; -1 when nothing solid is overlapped.
	 */
	private int findSolid(int x, int y, int w, int h, int mode)
	{
		if (w <= 0 || h <= 0)
			return -1;
		
		int x1 = x + w - 1;
		int y1 = y + h - 1;
		int halfW = m_iBlockW / 2;
		int halfH = m_iBlockH / 2;
		int result = -1;
		
		for (int by = Math.floorDiv(y, m_iBlockH); by <= Math.floorDiv(y1, m_iBlockH); by++)
		{
			for (int bx = Math.floorDiv(x, m_iBlockW); bx <= Math.floorDiv(x1, m_iBlockW); bx++)
			{
				int flags = getBlock(bx, by).getCollisionFlags();
				if (flags == 0)
					continue;
				
				for (int q = 0; q < 4; q++)
				{
					if ((flags & (1 << q)) == 0)
						continue;
					
					// Quadrant q: bit 0 selects the right half, bit 1 the bottom half.
					int qx0 = bx * m_iBlockW + ((q & 1) != 0 ? halfW : 0);
					int qx1 = (q & 1) != 0 ? bx * m_iBlockW + m_iBlockW - 1 : qx0 + halfW - 1;
					int qy0 = by * m_iBlockH + ((q & 2) != 0 ? halfH : 0);
					int qy1 = (q & 2) != 0 ? by * m_iBlockH + m_iBlockH - 1 : qy0 + halfH - 1;
					
					int ix0 = Math.max(x, qx0);
					int ix1 = Math.min(x1, qx1);
					int iy0 = Math.max(y, qy0);
					int iy1 = Math.min(y1, qy1);
					if (ix0 > ix1 || iy0 > iy1)
						continue;
					
					if (mode == 0)
						result = Math.max(result, ix1);
					else if (mode == 1)
						result = result == -1 ? ix0 : Math.min(result, ix0);
					else
						result = result == -1 ? iy0 : Math.min(result, iy0);
				}
			}
		}
		return result;
	}
}
