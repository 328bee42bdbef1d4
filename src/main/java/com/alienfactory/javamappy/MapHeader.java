package com.alienfactory.javamappy;

/**
 * The MPHD chunk of an FMP map: map and block sizes, block counts and the colour key.
 */
public class MapHeader
{
	public int		m_iVersionHigh;
	public int		m_iVersionLow;
	public boolean	m_bLsb;
	public int		m_iMapType;
	public int		m_iMapWidth;
	public int		m_iMapHeight;
	public int		m_iBlockWidth;
	public int		m_iBlockHeight;
	public int		m_iBlockDepth;
	public int		m_iBlockStrSize;
	public int		m_iNumBlockStr;
	public int		m_iNumBlockGfx;
	public int		m_iColourKeyR;
	public int		m_iColourKeyG;
	public int		m_iColourKeyB;
	
	public int getBlockWidth()
	{
		return m_iBlockWidth;
	}
	
	public int getBlockHeight()
	{
		return m_iBlockHeight;
	}
}
