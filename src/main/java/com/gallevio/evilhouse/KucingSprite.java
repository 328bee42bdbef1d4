/*
 * Runs a cat enemy that sits idle until the player comes near, then wakes, leaps up and to the
 * left once, and dies when it lands after the leap or touches a map edge. The state goes from
 * ENEMY_IDLE to ENEMY_WAKEUP through onIdle, then to ENEMY_JUMP when onWakingUp calls jump.
 * m_bExploded overrides every state with the explosion on row 2. Until the cat explodes, update
 * calls updateMisc, which applies velocity, clamps to the map and resolves tile collisions.
 */
package com.gallevio.evilhouse;

import com.alienfactory.javamappy.Layer;
import com.alienfactory.javamappy.viewer.LayerViewer;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------
// KucingSprite class
//----------------------------------------------------

public class KucingSprite extends NvSprite {
	private int m_iState = -1;
	public static final int ENEMY_IDLE = 0;
	public static final int ENEMY_WAKEUP = 1;
	public static final int ENEMY_JUMP = 2;
	/**
	 * Added to the downward speed once per frame delay while falling; idle uses it as a constant
	 * fall of 6 pixels per update.
	 */
	private int m_iGravity = 6;
	private int m_iJumpHeight;
	private float m_iOldY;
	private boolean m_bJumpHeightReached;
	private final int ENEMY_MOVE_XSPEED = 4;
	private final int ENEMY_MOVE_YSPEED = 4;
	/**
	 * Cleared by the first jump and set again only by reset, so the cat jumps once per reset.
	 */
	private boolean m_bCanJump = true;
	private boolean m_bExploded = false;

	public int m_iStrength = 1;

	public KucingSprite() {
		super();

		m_iNumCellRows = 1;
		m_iNumCellColumns = 1;
		m_iCellRow = 0;
		m_iCellColumn = 0;
		m_iCellHeight = 1.0f;
		m_iCellWidth = 1.0f;

		m_bCanJump = true;
		m_bExploded = false;
	}

	// Constructor
	public KucingSprite(Texture2D spriteImage) {
		super();

		setPosition(0, 0);
		setVelocity(0, 0);
		setImage(spriteImage);
		setFrameTick(0);
		setFrameDelay(80);
		// Row 0 faces left, row 1 faces right and row 2 holds the explosion.
		setNumCellRows(3);
		setNumCellColumns(5);
		setVisible(true);

		m_bCanJump = true;
		m_bExploded = false;

		m_iStrength = 1;

		setType(PlayingGameScreen.KUCING);
	}

	public void setExploded(boolean newValue) {
		m_bExploded = newValue;
	}

	public boolean isExploded() {
		return m_bExploded;
	}

	///////////////////////////////////////////////////////////////////////
	// RESET

	public void reset() {
		setAlive(true);
		setCellRow(0);
		setCellColumn(0);
		m_frameTick = 0;

		setCellColumn(0);
		m_vX = 0;
		// An idle cat falls at gravity speed until a bottom collision snaps it onto the floor.
		m_vY = m_iGravity;
		setVisible(true);

		m_bCanJump = true;
		m_bExploded = false;

		// idle acts only if the state is not already idle, which is why the fields above are also
		// set directly.
		idle();
	}

	///////////////////////////////////////////////////////////////////////
	// IDLE

	public boolean isIdle() {
		return (m_iState == ENEMY_IDLE);
	}

	///////////////////////////////////////////////////////////////////////
	// STATE

	public int getState() {
		return m_iState;
	}

	///////////////////////////////////////////////////////////////////////
	// EXPLODE

	public void explode() {
		if (m_bExploded == false) {
			// The explosion plays columns 1 to 4 of row 2; onExplosion hides the cat when the
			// column would reach 5.
			m_iCellRow = 2;
			setCellColumn(1);
			m_bExploded = true;
			m_frameTick = 0;

			EvilHouseGameRenderer.getInstance().playSound(
					EvilHouseGameRenderer.SOUND_CATDEATH);
		}
	}

	///////////////////////////////////////////////////////////////////////
	// UPDATE

	public void update(long timeDelta) {
		super.update(timeDelta);

		// The proximity check runs on every call, not once per frame delay.
		if (m_iState == ENEMY_IDLE && m_bExploded == false) {
			onIdle();
		} else {
			// update animation frame
			m_frameTick += timeDelta;
			if (m_frameTick > m_frameDelay) {
				m_frameTick = 0;

				if (m_bExploded == true)
					onExplosion();
				else if (m_iState == ENEMY_WAKEUP)
					onWakingUp();
				else if (m_iState == ENEMY_JUMP)
					onJumping();
			}
		}

		if (m_bExploded == false)
			updateMisc();
	}

	private void onExplosion() {
		int newCol = m_iCellColumn + 1;

		if (newCol == numCellColumns())
			setVisible(false);
		else
			// still in animation
			m_iCellColumn = newCol;
	}

	public void wakeUp() {
		if (m_iState != ENEMY_WAKEUP) {
			m_frameTick = 0;
			m_iState = ENEMY_WAKEUP;
		}
	}

	public boolean hasWokeup() {
		return m_iCellColumn != 0;
	}

	private void onWakingUp() {
		m_iCellColumn++;
		// Trace: the first step moves column 0 to 1; the second gives 2, which is clamped back to
		// 1, and the jump starts.
		if (m_iCellColumn > 1) {
			m_iCellColumn = 1;
			jump(48);
		}
	}

	public boolean isFaceLeft() {
		return m_iCellRow == 0;
	}

	public boolean isFaceRight() {
		return m_iCellRow == 1;
	}

	public void idle() {

		if (m_iState != ENEMY_IDLE) {
			m_frameTick = 0;
			m_vX = 0;
			m_vY = m_iGravity;
			m_iCellRow = 0;
			m_iCellColumn = 0;
			m_iState = ENEMY_IDLE;
		}
	}

	private void onIdle() {
		float playerRight = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer
				.posX()
				+ EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer
						.width();

		// Wakes when the cat's x is within one block width of the player's right edge and its y is
		// within two block heights of the player's y.
		if (Math.abs(m_x - playerRight) < 
				EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockWidth() && 
			Math.abs(m_y - 
			EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_sptPlayer.posY()) < 
			EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight()*2)
		{
			wakeUp();
		}
	}

	public void jump(int height) {
		// The cat can only jump once until it is reset
		if (m_bCanJump == true) {
			m_frameTick = 0;
			m_iJumpHeight = height;
			m_iOldY = posY();
			m_bJumpHeightReached = false;
			// Both speeds are 4, so the cat rises and moves left by 4 pixels per update.
			m_vY = -ENEMY_MOVE_YSPEED;
			m_vX = -ENEMY_MOVE_XSPEED;

			m_bCanJump = false;
			m_iState = ENEMY_JUMP;

			EvilHouseGameRenderer.getInstance().playSound(
					EvilHouseGameRenderer.SOUND_CATJUMP);
		}
	}

	/**
	 * Runs once per frame delay, so the height check can lag: at 4 pixels per update the cat
	 * reaches 48 after 12 updates but stops climbing only at the next frame step.
	 */
	private void onJumping() {
		m_iCellColumn++;
		if (m_iCellColumn > 4) {
			m_iCellColumn = 4;
		}

		// are we falling?
		if (m_bJumpHeightReached == true) {
			// Apply gravity for when we're falling
			m_vY += m_iGravity;
		}
		// or going up?
		else {
			// Check if the jump height has been met
			if (m_iOldY - posY() >= m_iJumpHeight) {
				// Clearing x speed at the peak makes the fall straight down, gaining 6 per frame
				// delay: 6, 12, 18 pixels per update.
				m_vY = 0;
				m_vX = 0;
				m_bJumpHeightReached = true;
			}
		}
	}

	private void updateMisc() {
		// Update enemy position
		float newX = m_x + m_vX;
		float newY = m_y + m_vY;

		LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer
				.getLayerViewers()[0];
		Layer l = lv.getLayer();

		float minX = 0, minY = 0, maxX, maxY;

		float charW = width();
		float charH = height();

		// With a collision rect set, the lower bounds become the negated rect offsets and the
		// height becomes the rect's bottom; the width stays the full cell width.
		if (m_rectCollision.size.width != 0
				|| m_rectCollision.size.height != 0) {
			// char is using collision-rect
			// adjust the variables so they'll get updated properly
			minX = -m_rectLeftCollision.origin.x;
			minY = -m_rectCollision.origin.y;
			charH = m_rectCollision.origin.y + m_rectCollision.size.height;
		}

		maxX = l.getWidthInPixels() - charW;
		maxY = l.getHeightInPixels() - charH;

		// _______________
		// check for screen di luar

		if (newX <= minX) {
			// Touching any map edge clamps the position and also kills the cat.
			newX = minX;
			m_vX = 0;
			// kalau udah keluar layar, kasi dead sekalian

			explode();
		} else if (newX >= maxX) {
			newX = maxX;
			m_vX = 0;
			// kalau udah keluar layar, kasi dead sekalian

			explode();
		}

		if (newY <= minY) {
			newY = minY;
			explode();
		} else if (newY >= maxY) {
			newY = maxY;
			explode();
		}

		m_x = newX;
		m_y = newY;

		NvRect rcRelCol = NvRect.make(0, 0, 0, 0);
		getRelLeftCollisionRect(rcRelCol);

		int coorLeft = l.getLeftCollisionCoor((int) rcRelCol.origin.x,
				(int) rcRelCol.origin.y, (int) rcRelCol.size.width,
				(int) rcRelCol.size.height);

		// left-collision
		if (coorLeft != -1) {
			// -1 means no tile hit; a hit pushes the cat back by its horizontal speed, not to the
			// tile edge.
			m_x += ENEMY_MOVE_XSPEED;
		}

		getRelRightCollisionRect(rcRelCol);

		int coorRight = l.getRightCollisionCoor((int) rcRelCol.origin.x,
				(int) rcRelCol.origin.y, (int) rcRelCol.size.width,
				(int) rcRelCol.size.height);

		// right-collision
		if (coorRight != -1) {
			m_x -= ENEMY_MOVE_XSPEED;
		}

		getRelBottomCollisionRect(rcRelCol);

		int coorBottom = l.getBottomCollisionCoor((int) rcRelCol.origin.x,
				(int) rcRelCol.origin.y, (int) rcRelCol.size.width,
				(int) rcRelCol.size.height);
		// bottom-collision
		if (coorBottom != -1) {
			// With integer block heights the division truncates, snapping to a block boundary: 70
			// with 32-pixel blocks gives 64.
			float posy = coorBottom / 
					EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight() 
					* EvilHouseGameRenderer.getInstance().m_playingGameScreen.getBlockHeight();

			// This leaves the sprite's bottom 6 pixels below that boundary: with a 32-pixel cell
			// and boundary 64, y becomes 38.
			posy -= height() - 6;
			// Only the landing after the peak kills the cat; an idle cat resting on the floor is
			// unaffected.
			m_y = posy;

			if (m_iState == ENEMY_JUMP && m_bJumpHeightReached == true)
				explode();
		}
	}

	///////////////////////////////////////////////////////////////////////
	// RENDER

	public void render(GL10 gl) {
		// draw enemy if it is visible
		if (visible()) {
			LayerViewer lv = EvilHouseGameRenderer.getInstance().m_playingGameScreen.m_mapViewer
					.getLayerViewers()[0];

			float x = NvUtils.m_relX + (m_x - lv.getPixelX());
			float y = NvUtils.m_relY + (m_y - lv.getPixelY());

			m_uiImage
					.bitblt(gl, NvPoint.make(x, y), NvRect.make(width()
							* m_iCellColumn, height() * m_iCellRow, width(),
							height()));
		}
	}
}
