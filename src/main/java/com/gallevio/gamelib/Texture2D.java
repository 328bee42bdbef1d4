package com.gallevio.gamelib;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image for drawing with GL. It keeps its bitmap and uploads it into a power-of-two texture
 * the first time it is drawn with a GL (so it can be built on any thread), and again when drawn
 * with another GL, i.e. a new context.
 */
public class Texture2D {
	// Shared quad arrays; all drawing happens on the one rendering thread.
	private static final FloatBuffer s_vertices = newFloatBuffer(8);
	private static final FloatBuffer s_texCoords = newFloatBuffer(8);

	private Bitmap m_bitmap;
	private int m_iTexWidth;
	private int m_iTexHeight;
	private int m_iName;
	private GL10 m_gl;

	public Texture2D(Bitmap bitmap) {
		m_bitmap = bitmap;
		m_iTexWidth = Integer.highestOneBit(bitmap.getWidth() * 2 - 1);
		m_iTexHeight = Integer.highestOneBit(bitmap.getHeight() * 2 - 1);
	}

	public int getWidth() {
		return m_bitmap.getWidth();
	}

	public int getHeight() {
		return m_bitmap.getHeight();
	}

	public void drawAtPoint(GL10 gl, NvPoint p) {
		blit(gl, p.x, p.y, 0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
	}

	/**
	 * Draws the part src (image pixels) of the image at dest, unscaled.
	 */
	public void bitblt(GL10 gl, NvPoint dest, NvRect src) {
		blit(gl, dest.x, dest.y, src.origin.x, src.origin.y, src.size.width, src.size.height);
	}

	/**
	 * Deletes the texture name when it belongs to this GL; a name from a lost context is gone
	 * already and may be reused by the new one.
	 */
	public void release(GL10 gl) {
		if (m_iName != 0 && gl == m_gl) {
			gl.glDeleteTextures(1, new int[] { m_iName }, 0);
		}
		m_iName = 0;
		m_gl = null;
	}

	void blit(GL10 gl, float dx, float dy, float sx, float sy, float sw, float sh) {
		if (m_iName == 0 || gl != m_gl) {
			int[] names = new int[1];
			gl.glGenTextures(1, names, 0);
			m_iName = names[0];
			m_gl = gl;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iName);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			// An empty power-of-two texture in the bitmap's format, then the bitmap at its top-left.
			int format = GLUtils.getInternalFormat(m_bitmap);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, format, m_iTexWidth, m_iTexHeight, 0, format, GLUtils.getType(m_bitmap), null);
			GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, m_bitmap);
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, m_iName);
		}
		drawQuad(gl, dx, dy, sw, sh, sx / m_iTexWidth, sy / m_iTexHeight, (sx + sw) / m_iTexWidth, (sy + sh) / m_iTexHeight);
	}

	/**
	 * Draws a w x h quad at (x,y) with texture coordinates (u0,v0) top-left to (u1,v1)
	 * bottom-right, using whatever texture and colour are current.
	 */
	static void drawQuad(GL10 gl, float x, float y, float w, float h, float u0, float v0, float u1, float v1) {
		s_vertices.put(0, x).put(1, y).put(2, x + w).put(3, y).put(4, x).put(5, y + h).put(6, x + w).put(7, y + h);
		s_texCoords.put(0, u0).put(1, v0).put(2, u1).put(3, v0).put(4, u0).put(5, v1).put(6, u1).put(7, v1);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, s_vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, s_texCoords);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static FloatBuffer newFloatBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
