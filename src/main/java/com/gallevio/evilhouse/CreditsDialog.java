/*
 * Draws a credits dialog: its background cell, a logo at the top-left, then a column of
 * horizontally centered text lines, and finally its child controls. Position is relative to the
 * parent window when one is set. The version line reads the app version and the ad-removal
 * purchase state from the renderer singleton.
 */
package com.gallevio.evilhouse;

import com.gallevio.gamelib.NvDialog;
import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.gamelib.NvWindowTouchListener;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class CreditsDialog extends NvDialog {
    private Texture2D m_imgLogo;
    private NvFontEx m_font;

	public CreditsDialog(Texture2D uiImage, String strName, NvWindowTouchListener touchlistener, NvWindow parentWindow, Texture2D imgLogo, NvFontEx font) {
		super(uiImage, strName, touchlistener, parentWindow);
        m_imgLogo = imgLogo;
        m_font = font;
	}

	/**
	 * Swaps the background texture, logo and font in place, leaving position and controls as they
	 * are.
	 */
	public void resetResource(Texture2D uiImage, Texture2D imgLogo, NvFontEx font) {
		resetImage(uiImage);
		m_imgLogo = imgLogo;	
		m_font = font;
	}
	
	@Override
	public void render(GL10 gl) {
		if (visible()) {
            float destX = m_x;
            float destY = m_y;

            // m_x and m_y are offsets inside the parent, so the parent's position is added to get
            // screen coordinates.
            if (m_parent != null) {
            	destX = m_x + m_parent.posX();
            	destY = m_y + m_parent.posY();
			}

            m_uiImage.bitblt(gl, NvPoint.make(destX, destY), NvRect.make(width()*m_iCellColumn, height()*m_iCellRow, width(), height()));

            float x1 = destX + 5;
            float y1 = destY + 5;
            m_imgLogo.drawAtPoint(gl, NvPoint.make(x1, y1));

            // each line is centered horizontally and stacked below the previous one
            String text = "Acme Games";
            // Centering example: a width of 300 and a text width of 100 give x1 = destX + 100, and
            // the string is drawn at destX + 105 because every line adds 5. The first line sits at
            // destY + 25, and each later line moves down by its own height plus 1.
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += 20;
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);

            text = "Evil House";
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += (m_font.getHeight(text)+1);
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);

            // Only the exact PURCHASE_NO_ADS value selects the "Without Ads" label; any other
            // value shows "With Ads".
            if (EvilHouseGameRenderer.getInstance().m_config.removeAds() == NvRegister.PURCHASE_NO_ADS) {
                text = "Version "+EvilHouseGameRenderer.getInstance().getVersionName()+" (Without Ads)";
            } else {
                text = "Version "+EvilHouseGameRenderer.getInstance().getVersionName()+" (With Ads)";
            }
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += (m_font.getHeight(text)+1);
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);

            text = "Developed by Example Dev Team";
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += (m_font.getHeight(text)+1);
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);

            text = "Thanks to Jane Doe, dkk";
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += (m_font.getHeight(text)+1);
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);

            text = "Copyright 2015 Acme Games";
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += (m_font.getHeight(text)+1);
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);

            text = "www.acmegames.example";
            x1 = destX + (width()- m_font.getWidth(text))/2.0f;
            y1 += (m_font.getHeight(text)+1);
            m_font.drawLeftAlignedString(gl, text, x1 + 5, y1);


            // Controls are drawn after the text, so they appear above it.
            for(int i=0; i < m_controls.size(); i++) {
                NvWindow control = m_controls.elementAt(i);
                control.render(gl);
            }
		}		
	}
}
