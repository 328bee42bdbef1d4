/*
 * Draws the frame image, then blits the value image at the same absolute position, showing only
 * the left part of it that matches the value's share of the maximum.
 */
package com.gallevio.gamelib;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bar: the frame image, with the value image over it cut to value/max of its width.
 */
public class NvProgressBar extends NvWindow {
	private Texture2D m_valueImage;
	private float m_fMaxValue = 1.0f;
	private float m_fValue;

	public NvProgressBar(Texture2D frameImage, Texture2D valueImage, String name, NvWindowTouchListener listener, NvWindow parent) {
		super(frameImage, name, listener, parent);
		m_valueImage = valueImage;
	}

	public void setMaxValue(float maxValue) {
		m_fMaxValue = maxValue;
	}

	/**
	 * Clamped to 0..max.
	 */
	public void setValue(float value) {
		// With max 100, a value of 150 stores 100 and -5 stores 0.
		m_fValue = Math.max(0.0f, Math.min(value, m_fMaxValue));
	}

	public float getValue() {
		return m_fValue;
	}

	public void resetImages(Texture2D frameImage, Texture2D valueImage) {
		resetImage(frameImage);
		m_valueImage = valueImage;
	}

	@Override
	public void render(GL10 gl) {
		if (m_bVisible) {
			super.render(gl);
			// For an image 200 wide, value 30 and max 120, this blits 50 pixels from the image's
			// left edge.
			m_valueImage.blit(gl, absX(), absY(), 0, 0, m_valueImage.getWidth() * m_fValue / m_fMaxValue, m_valueImage.getHeight());
		}
	}
}
