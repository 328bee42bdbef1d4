package com.alienfactory.javamappy;

/**
 * A loaded FMP map: header, block structures, animations and layers (BODY first, then the LYRn
 * chunks present, in number order).
 */
public class Map
{
	private MapHeader		m_header;
	private Block []		m_blocks;
	private AnimBlock []	m_anims;
	private int []			m_animFrames;
	private Layer []		m_layers;
	
	/** Returned for positions outside the map and for indices with no block. */
	public static final Block	EMPTY_BLOCK = new Block();
	
	public Map(MapHeader header, Block [] blocks, AnimBlock [] anims, int [] animFrames)
	{
		m_header = header;
		m_blocks = blocks;
		m_anims = anims;
		m_animFrames = animFrames;
		m_layers = new Layer[0];
	}
	
	public MapHeader getMapHeader()
	{
		return m_header;
	}
	
	public Layer [] getLayers()
	{
		return m_layers;
	}
	
	public void setLayers(Layer [] layers)
	{
		m_layers = layers;
	}
	
	/**
	 * Resolves a layer value: v >= 0 is a block index, v = -n is anim n showing its current
	 * frame.
	 */
	public Block getBlockForValue(int v)
	{
		int index = v;
		if (v < 0)
		{
			int anim = -v - 1;
			if (anim >= m_anims.length)
				return EMPTY_BLOCK;
			int off = m_anims[anim].m_iCurOff;
			if (off < 0 || off >= m_animFrames.length)
				return EMPTY_BLOCK;
			index = m_animFrames[off];
		}
		if (index < 0 || index >= m_blocks.length)
			return EMPTY_BLOCK;
		return m_blocks[index];
	}
	
	public void updateAnims()
	{
		for (int i = 0; i < m_anims.length; i++)
			m_anims[i].update();
	}
}
