/*
 * Holds one story page: an icon index and its text.
 */
package com.gallevio.evilhouse;

class Story
{
	public int m_iconIdx;
	public String m_strText;

	public Story()
	{
		m_iconIdx = 0;
		m_strText = "";
	}
	
	public Story(int iconIdx, String strText)
	{
		m_iconIdx = iconIdx;
		m_strText = strText;
	}
}
