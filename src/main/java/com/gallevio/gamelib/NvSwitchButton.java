package com.gallevio.gamelib;

/**
 * An on/off button: row 0 of its image shows on, row 1 off. A release inside flips it before
 * the listener hears the release.
 */
public class NvSwitchButton extends NvButton {
	private boolean m_bOn = true;

	public NvSwitchButton(Texture2D image, String name, NvWindowTouchListener listener, NvWindow parent) {
		super(image, name, listener, parent);
	}

	public boolean isOn() {
		return m_bOn;
	}

	public void setOn(boolean on) {
		m_bOn = on;
		updateRow();
	}

	@Override
	protected void updateRow() {
		m_iCellRow = m_bOn ? 0 : 1;
	}

	@Override
	protected void released() {
		setOn(!m_bOn);
		super.released();
	}
}
