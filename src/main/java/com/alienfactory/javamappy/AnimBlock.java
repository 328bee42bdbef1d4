package com.alienfactory.javamappy;

/**
 * One ANDT animation record. Offsets are indices into the map's frame array (FMP 1.0), and the
 * frames are block indices.
 */
public class AnimBlock
{
	public static final int	AN_NONE = 0;
	public static final int	AN_LOOPF = 1;
	public static final int	AN_LOOPR = 2;
	public static final int	AN_ONCE = 3;
	/** A once anim that has played through rests on its first frame. */
	public static final int	AN_ONCES = 9;
	
	public int		m_iType;
	public int		m_iDelay;
	public int		m_iCount;
	public int		m_iUser;
	public int		m_iCurOff;
	public int		m_iStartOff;
	public int		m_iEndOff;
	
	/**
	 * Counts down once; below 0 the counter restarts at the delay and the frame steps.
	 */
	public void update()
	{
		m_iCount--;
		if (m_iCount >= 0)
			return;
		m_iCount = m_iDelay;
		
		if (m_iEndOff <= m_iStartOff)
			return;
		
		switch (m_iType)
		{
		case AN_LOOPF:
			m_iCurOff++;
			if (m_iCurOff >= m_iEndOff)
				m_iCurOff = m_iStartOff;
			break;
		case AN_LOOPR:
			if (m_iCurOff <= m_iStartOff)
				m_iCurOff = m_iEndOff;
			m_iCurOff--;
			break;
		case AN_ONCE:
			m_iCurOff++;
			if (m_iCurOff >= m_iEndOff)
			{
				m_iCurOff = m_iStartOff;
				m_iType = AN_ONCES;
			}
			break;
		default:
			break;
		}
	}
}
