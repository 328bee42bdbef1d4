/*
 * Shows paged story text beside an icon, on top of a blank full-size texture. Changing the page
 * word-wraps that page's text into m_vcArrangedText to the width of m_rect. render then draws the
 * background, the page's icon at (2, 2) and the wrapped lines, and the lock keeps drawing from
 * reading the line list while it is being rebuilt. Callers advance with next() and use
 * isLastPage() to stop, since next() does no bounds check.
 */
package com.gallevio.evilhouse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.Texture2D;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class StoryScreen
{
	private final Object lock = new Object();

	private Texture2D m_imgScreen;
	private Texture2D[] m_imgIcons = null;
	private NvFontEx m_font;	
	
	private NvRect m_rect;
	
	private Story[] m_stories = null;	
	private int m_iCurStoryPage = 0;
	
	private int m_iWidth = 0;
	private int m_iHeight = 0;
	
	private Vector<String> m_vcArrangedText = null;
	
	public StoryScreen()
	{
		
	}
	
	public StoryScreen(NvFontEx ft, Texture2D[] imgIcons, Story[] stories, int w, int h)
	{
		m_vcArrangedText = new Vector<String>();
		
		m_font = ft;
		m_imgIcons = imgIcons;
		m_stories = stories;
		m_iCurStoryPage = 0;		
		m_iWidth = w;
		m_iHeight = h;
		
		Bitmap bitmap = Bitmap.createBitmap(m_iWidth, m_iHeight, Bitmap.Config.RGB_565);		
		
	    Canvas canvas = new Canvas(bitmap);
	    
	    Paint fillRect = new Paint();
	    fillRect.setStyle(Paint.Style.FILL);
	    fillRect.setColor(Color.TRANSPARENT);
	    
	    canvas.drawRect(new Rect(0,0,m_iWidth,m_iHeight), fillRect);
					
		m_imgScreen = new Texture2D(bitmap);
		
		// The text area starts 5 pixels right of the first icon: a 64-pixel icon on a 480-wide
		// screen gives x 71 and width 409, so at least one icon is needed.
		float rx = 2+m_imgIcons[0].getWidth()+5;
		float ry = 2;
		float rw = m_imgScreen.getWidth()-m_imgIcons[0].getWidth()-5-2;
		float rh = m_imgScreen.getHeight()-2;
		
		m_rect = NvRect.make(rx, ry, rw, rh);
	}

	/**
	 * Replaces the font, icons and background but keeps m_rect, which still reflects the icon
	 * width from construction.
	 */
	public void resetResource(NvFontEx ft, Texture2D[] imgIcons)
	{
		m_font = ft;
		m_imgIcons = imgIcons;
		
		Bitmap bitmap = Bitmap.createBitmap(m_iWidth, m_iHeight, Bitmap.Config.RGB_565);		
		
	    Canvas canvas = new Canvas(bitmap);
	    
	    Paint fillRect = new Paint();
	    fillRect.setStyle(Paint.Style.FILL);
	    fillRect.setColor(Color.TRANSPARENT);
	    
	    canvas.drawRect(new Rect(0,0,m_iWidth,m_iHeight), fillRect);
					
		m_imgScreen = new Texture2D(bitmap);
	}
	
	/**
	 * After this, setCurrentStoryPage and render dereference the cleared fields, so the screen
	 * can't be used again.
	 */
	public void cleanUp()
	{
		m_rect = null;				
		m_vcArrangedText.removeAllElements();
		m_vcArrangedText = null;
		m_imgScreen = null;
	}
	
	public void reset()
	{
		setCurrentStoryPage(0);
	}
	
	public void setCurrentStoryPage(int iPage)
	{
		// The page index must lie within m_stories; calling next() on the last page throws
		// ArrayIndexOutOfBoundsException here.
		m_iCurStoryPage = iPage;
		synchronized (lock)
		{
			arrangeString(m_vcArrangedText, m_stories[m_iCurStoryPage].m_strText, m_font, (int)m_rect.size.width);
		}
	}

	public int getCurrentStoryPage()
	{
		return m_iCurStoryPage;
	}
	
	public boolean isLastPage()
	{
		return getCurrentStoryPage() == (m_stories.length-1);
	}
	
	public void next()
	{
		setCurrentStoryPage(getCurrentStoryPage()+1);
	}
	
	// Word-wraps the text into lines no wider than the given width; returns the widest line's width.
	private int arrangeString(Vector<String> vt, String s, NvFontEx msgFont, int width)
	{
	    int i;
	    int x2;
	    char c;
	    int top;
	    int maxw = 0;
	 	
	    vt.removeAllElements();
	    
	 	// Text that already fits is added as a single line without scanning.
	 	int stringWidth = msgFont.getWidth(s);
	 	
	 	if (stringWidth > width)
		{
	 		i = top = 0;
	
			if (width == 0)
				width = 32000;
			
			// Greedy wrap: top remembers the last space whose preceding text fit, and a line
			// breaks there once text up to a later space, or up to the end, is too wide. With one
			// unit per character and width 5, "aa bb cc" records spaces at 2 and 5, finds all 8
			// characters too wide at the end, emits "aa bb" and leaves "cc".
			while (i < s.length())
			{
				c = s.charAt(i);
				
				switch (c)
				{
				// A newline always ends a line; if that line is too wide and a fitting space
				// exists, the break moves to that space and the newline is met again on the next
				// pass.
				case '\n':				
					if ((x2=msgFont.getWidth(s.substring(0, i))) > width && top > 0)
						i = top;
					
					maxw = Math.max(maxw, x2);
					vt.addElement(s.substring(0, i));
					
					s = s.substring(i + 1);
					i = top = 0;
					break;
					
				case ' ':
					if ((x2=msgFont.getWidth(s.substring(0,i))) > width)
					{
						// With no earlier space, the over-wide word stays whole on its own line.
						if (top > 0)
							i = top;	 
						
						maxw = Math.max(maxw, msgFont.getWidth(s.substring(0,i)));
						
						vt.addElement(s.substring(0,i));
						
						s = s.substring(i+1);
						i = top = 0;
					}
					else
					{
						top = i;
						++i;
					}
					break;
					
				default:
					++i;
					break;
				}

				if (s.length() == i)
				{
					if ((x2=msgFont.getWidth(s)) > width && top > 0)
					{
						maxw = Math.max(maxw, msgFont.getWidth(s.substring(0, top)));
						vt.addElement(s.substring(0, top));

						s = s.substring(top + 1);
					}
					break;
				}
			}
		}

		vt.addElement(s);
		
		return Math.max(maxw, msgFont.getWidth(s));	 	
	}	
	
	private void drawString(GL10 gl)
	{
		float x;
		float y;
		
		float _y = m_rect.origin.y;
		
		String strBuffer;
		
		int i;
		
		synchronized (lock)
		{
			for (i = 0; i < m_vcArrangedText.size(); i++)
			{
			   strBuffer = m_vcArrangedText.elementAt(i);
			   
			   x = m_rect.origin.x;
			   // Each line is offset by its own measured height times its index.
			   y = _y + m_font.getHeight(strBuffer)*i;			   
			   			   
			   m_font.drawLeftAlignedString(gl, strBuffer, x, y);
			}
		}	
	}
	
	public void render(GL10 gl)
	{
		m_imgScreen.drawAtPoint(gl, NvPoint.make(0, 0));
		m_imgIcons[m_stories[m_iCurStoryPage].m_iconIdx].drawAtPoint(gl, NvPoint.make(2, 2));
		
		drawString(gl);		
	}
}
