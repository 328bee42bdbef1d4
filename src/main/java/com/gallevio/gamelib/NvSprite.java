package com.gallevio.gamelib;

/**
 * A game object on the map (no name, no listener): velocity, frame timing, a type, alive and
 * blinking flags, and collision rects relative to its top-left (zero size = not set, the whole
 * cell is used instead). Subclasses animate, move and draw themselves.
 */
public class NvSprite extends NvWindow {
	public float m_vX;
	public float m_vY;
	protected long m_frameTick;
	protected long m_frameDelay;
	protected boolean m_bAlive = true;
	protected NvRect m_rectCollision = NvRect.make(0, 0, 0, 0);
	protected NvRect m_rectLeftCollision = NvRect.make(0, 0, 0, 0);
	protected NvRect m_rectRightCollision = NvRect.make(0, 0, 0, 0);
	protected NvRect m_rectTopCollision = NvRect.make(0, 0, 0, 0);
	protected NvRect m_rectBottomCollision = NvRect.make(0, 0, 0, 0);
	private int m_iType;
	private boolean m_bBlinking;

	public NvSprite() {
	}

	public void setVelocity(float vX, float vY) {
		m_vX = vX;
		m_vY = vY;
	}

	public void setVX(float vX) {
		m_vX = vX;
	}

	public void setFrameTick(long frameTick) {
		m_frameTick = frameTick;
	}

	public void setFrameDelay(long frameDelay) {
		m_frameDelay = frameDelay;
	}

	public int numCellColumns() {
		return m_iNumCellColumns;
	}

	public void setCellRow(int row) {
		m_iCellRow = row;
	}

	public int cellRow() {
		return m_iCellRow;
	}

	public int cellColumn() {
		return m_iCellColumn;
	}

	public void setAlive(boolean alive) {
		m_bAlive = alive;
	}

	public boolean alive() {
		return m_bAlive;
	}

	public void setType(int type) {
		m_iType = type;
	}

	public int getType() {
		return m_iType;
	}

	public void setBlinking(boolean blinking) {
		m_bBlinking = blinking;
	}

	public boolean blinking() {
		return m_bBlinking;
	}

	/**
	 * The current cell at the sprite's position.
	 */
	public void getRect(NvRect out) {
		out.origin.x = m_x;
		out.origin.y = m_y;
		out.size.width = m_iCellWidth;
		out.size.height = m_iCellHeight;
	}

	public boolean isCollidedWith(NvSprite other) {
		NvRect a = new NvRect();
		NvRect b = new NvRect();
		getRelCollisionRect(a);
		other.getRelCollisionRect(b);
		return NvRect.intersectsRect(a, b);
	}

	public void setCollisionRect(float x, float y, float w, float h) {
		m_rectCollision = NvRect.make(x, y, w, h);
	}

	public void setLeftCollisionRect(float x, float y, float w, float h) {
		m_rectLeftCollision = NvRect.make(x, y, w, h);
	}

	public void setRightCollisionRect(float x, float y, float w, float h) {
		m_rectRightCollision = NvRect.make(x, y, w, h);
	}

	public void setTopCollisionRect(float x, float y, float w, float h) {
		m_rectTopCollision = NvRect.make(x, y, w, h);
	}

	public void setBottomCollisionRect(float x, float y, float w, float h) {
		m_rectBottomCollision = NvRect.make(x, y, w, h);
	}

	public void getRelCollisionRect(NvRect out) {
		toMap(m_rectCollision, out);
	}

	public void getRelLeftCollisionRect(NvRect out) {
		toMap(m_rectLeftCollision, out);
	}

	public void getRelRightCollisionRect(NvRect out) {
		toMap(m_rectRightCollision, out);
	}

	public void getRelBottomCollisionRect(NvRect out) {
		toMap(m_rectBottomCollision, out);
	}

	/**
	 * rect moved to the sprite's map position, or the whole cell when rect is not set.
	 */
	private void toMap(NvRect rect, NvRect out) {
		if (rect.size.width == 0 && rect.size.height == 0) {
			getRect(out);
		} else {
			out.origin.x = m_x + rect.origin.x;
			out.origin.y = m_y + rect.origin.y;
			out.size.width = rect.size.width;
			out.size.height = rect.size.height;
		}
	}

	/**
	 * Hook for the subclasses, which animate and move themselves; the base adds no movement.
	 */
	public void update(long timeDelta) {
	}
}
