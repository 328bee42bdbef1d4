/*
 * Shows the end-of-level dialog: its background cell, the level and score right-aligned at fixed
 * offsets, and its child controls. gameover and levelCompleted rearrange the first three controls,
 * treated as home, restart and next buttons. They hide or show the third and slide the other two
 * while keeping their spacing.
 */
package com.gallevio.evilhouse;

import com.gallevio.gamelib.NvButton;
import com.gallevio.gamelib.NvDialog;
import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.gamelib.NvWindowTouchListener;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class SummaryDialog extends NvDialog
{
	private NvFontEx m_font;
	private int m_iLevel;
	private int m_iScore;
	
	public SummaryDialog(Texture2D uiImage, String strName, NvWindowTouchListener touchlistener, NvWindow parentWindow, NvFontEx font)
	{
		super(uiImage, strName, touchlistener, parentWindow);
		
		m_font = font;
	}

	public void resetResource(Texture2D uiImage, NvFontEx font)
	{
		resetImage(uiImage);
		m_font = font;
	}
	
	public void gameover()
	{
		NvButton btnHome = (NvButton)m_controls.elementAt(0);
		NvButton btnRestart = (NvButton)m_controls.elementAt(1);
		NvButton btnNext = (NvButton)m_controls.elementAt(2);
		btnNext.setVisible(false);
				
		// Make some spare.		
		float dxButton = btnRestart.posX()-btnHome.posX();
				
		btnRestart.setPosX(btnNext.posX());
		btnHome.setPosX(btnRestart.posX()-dxButton);		
	}

	public void levelCompleted()
	{
		NvButton btnHome = (NvButton)m_controls.elementAt(0);
		NvButton btnRestart = (NvButton)m_controls.elementAt(1);
		NvButton btnNext = (NvButton)m_controls.elementAt(2);		
		btnNext.setVisible(true);
		
		// Then make some spare.		
		float dxButton = btnRestart.posX()-btnHome.posX();
		
		btnRestart.setPosX(btnNext.posX()-dxButton);
		btnHome.setPosX(btnRestart.posX()-dxButton);
	}
	
	public void theEnd()
	{	
		levelCompleted();
	}

	public int level()
	{
		return m_iLevel;
	}
	
	public int score()
	{
		return m_iScore;
	}
	
	public void setLevel(int newValue)
	{
		m_iLevel = newValue;
	}
	
	public void setScore(int newValue)
	{
		m_iScore = newValue;
	}
		
	public void render(GL10 gl)
	{
		if (!visible())
			return;
			
		float destX = m_x;
		float destY = m_y;
		
		// A dialog with a parent is placed relative to the parent's position.
		if (m_parent != null)
		{
			destX = m_x+m_parent.posX();
			destY = m_y+m_parent.posY();
		}
		
		m_uiImage.bitblt(gl, NvPoint.make(destX, destY), NvRect.make(width() * m_iCellColumn, height() * m_iCellRow, width(), height()));
	
		String str = String.valueOf(m_iLevel);
		
		// Both numbers end at x offset 268, with the level at y 54 and the score at y 101.
		float levelX = destX+268;
		float levelY = destY+54;
		m_font.drawRightAlignedString(gl, str, levelX, levelY);
		
		str = String.valueOf(m_iScore);
		
		levelX = destX+268;
		levelY = destY+101;
		m_font.drawRightAlignedString(gl, str, levelX, levelY);
		
		for (int i = 0; i < m_controls.size(); i++)
		{
			NvWindow control = m_controls.elementAt(i);
			control.render(gl);
		}
	}
}
