package com.gallevio.gamelib;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * A named image on screen, drawn one cell at a time from a sheet of rows x columns cells. A
 * window with a parent is positioned relative to it. The touch methods get backing
 * coordinates and the pointer index; a plain window takes no touches.
 */
public class NvWindow {
	protected float m_x;
	protected float m_y;
	protected Texture2D m_uiImage;
	protected NvWindow m_parent;
	protected NvWindowTouchListener m_listener;
	protected String m_strName;
	protected boolean m_bVisible = true;
	protected boolean m_bEnabled = true;
	protected int m_iNumCellRows = 1;
	protected int m_iNumCellColumns = 1;
	protected int m_iCellRow;
	protected int m_iCellColumn;
	protected float m_iCellWidth;
	protected float m_iCellHeight;

	protected NvWindow() {
	}

	public NvWindow(Texture2D image, String name, NvWindowTouchListener listener, NvWindow parent) {
		m_strName = name;
		m_listener = listener;
		m_parent = parent;
		setImage(image);
	}

	public float posX() {
		return m_x;
	}

	public float posY() {
		return m_y;
	}

	public void setPosition(float x, float y) {
		m_x = x;
		m_y = y;
	}

	public void setPosX(float x) {
		m_x = x;
	}

	public String name() {
		return m_strName;
	}

	public boolean visible() {
		return m_bVisible;
	}

	public void setVisible(boolean visible) {
		m_bVisible = visible;
	}

	public boolean isEnabled() {
		return m_bEnabled;
	}

	public void setEnabled(boolean enabled) {
		m_bEnabled = enabled;
	}

	/**
	 * Width of one cell.
	 */
	public float width() {
		return m_iCellWidth;
	}

	/**
	 * Height of one cell.
	 */
	public float height() {
		return m_iCellHeight;
	}

	public void setImage(Texture2D image) {
		m_uiImage = image;
		updateCellSize();
	}

	/**
	 * Rebinds a recreated image (new GL context); the cell layout stays.
	 */
	public void resetImage(Texture2D image) {
		setImage(image);
	}

	public void setNumCellRows(int rows) {
		m_iNumCellRows = rows;
		updateCellSize();
	}

	public void setNumCellColumns(int columns) {
		m_iNumCellColumns = columns;
		updateCellSize();
	}

	public void setCellColumn(int column) {
		m_iCellColumn = column;
	}

	private void updateCellSize() {
		m_iCellWidth = m_uiImage.getWidth() / (float)m_iNumCellColumns;
		m_iCellHeight = m_uiImage.getHeight() / (float)m_iNumCellRows;
	}

	/**
	 * Position on the backing surface, through all parents.
	 */
	float absX() {
		return m_parent == null ? m_x : m_x + m_parent.absX();
	}

	float absY() {
		return m_parent == null ? m_y : m_y + m_parent.absY();
	}

	boolean contains(float x, float y) {
		float left = absX();
		float top = absY();
		return x >= left && x < left + m_iCellWidth && y >= top && y < top + m_iCellHeight;
	}

	public void render(GL10 gl) {
		if (m_bVisible) {
			m_uiImage.blit(gl, absX(), absY(), m_iCellWidth * m_iCellColumn, m_iCellHeight * m_iCellRow, m_iCellWidth, m_iCellHeight);
		}
	}

	/**
	 * A pointer went down; true when this window takes it.
	 */
	public boolean touchBegan(MotionEvent event, int pointerIndex) {
		return false;
	}

	/**
	 * The moved/ended/cancelled calls return true when this window was following that pointer.
	 */
	public boolean touchMoved(MotionEvent event, int pointerIndex) {
		return false;
	}

	public boolean touchEnded(MotionEvent event, int pointerIndex) {
		return false;
	}

	public boolean touchCancelled(MotionEvent event, int pointerIndex) {
		return false;
	}
}
