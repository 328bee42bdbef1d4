package com.alienfactory.javamappy;

/**
 * One BKDT block: graphic indices, the seven user data fields and the collision flags. The
 * corner flags split the block into four quadrants (0x01 top-left, 0x02 top-right, 0x04
 * bottom-left, 0x08 bottom-right); a set flag makes that quadrant solid.
 */
public class Block
{
	public static final int	COLLISION_TL = 0x01;
	public static final int	COLLISION_TR = 0x02;
	public static final int	COLLISION_BL = 0x04;
	public static final int	COLLISION_BR = 0x08;
	public static final int	TRIGGER = 0x10;
	
	public int				m_iBgGraphic;
	public int				m_iFgGraphic;
	public int				m_iFgGraphic2;
	public int				m_iFgGraphic3;
	public int []			m_userData = new int[7];
	public int				m_iFlags;
	
	/**
	 * Returns user data field 1 to 7 (user1 .. user7 of the block), 0 for other numbers.
	 */
	public int getUserData(int i)
	{
		if (i < 1 || i > 7)
			return 0;
		return m_userData[i - 1];
	}
	
	public int getCollisionFlags()
	{
		return m_iFlags & 0x0F;
	}
	
	/**
	 * True when the quadrant holding pixel (px, py) of this block is solid. The pixel is relative
	 * to the block's top-left corner.
	 */
	public boolean isSolidAt(int px, int py, int blockW, int blockH)
	{
		int flag;
		if (py < blockH / 2)
			flag = px < blockW / 2 ? COLLISION_TL : COLLISION_TR;
		else
			flag = px < blockW / 2 ? COLLISION_BL : COLLISION_BR;
		return (m_iFlags & flag) != 0;
	}
}
