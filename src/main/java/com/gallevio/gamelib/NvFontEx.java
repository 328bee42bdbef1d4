package com.gallevio.gamelib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

/**
 * A bitmap font: glyphs blitted from a texture, laid out by an AngelCode BMFont text file
 * ("common lineHeight=", "char id= x= y= width= height= xoffset= yoffset= xadvance=",
 * optional "kerning first= second= amount="). Strings are drawn with y as the top of the line.
 */
public class NvFontEx {
	private Texture2D m_image;
	private int m_iLineHeight;
	private int m_iCharSpacing;
	private int m_iSpaceWidth;
	// Per character code: x, y, width, height, xoffset, yoffset, xadvance.
	private int[][] m_glyphs = new int[256][];
	// (first << 16 | second) -> amount; filled only when kerning is asked for.
	private HashMap<Integer, Integer> m_kernings = new HashMap<Integer, Integer>();

	/**
	 * bKerning applies the file's kerning pairs; charSpacing is added to every glyph's advance;
	 * a space advances spaceWidth.
	 */
	public NvFontEx(Context context, Texture2D image, String fntAsset, boolean bKerning, int charSpacing, int spaceWidth) {
		m_image = image;
		m_iCharSpacing = charSpacing;
		m_iSpaceWidth = spaceWidth;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fntAsset), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				HashMap<String, String> v = new HashMap<String, String>();
				String[] tokens = line.trim().split("\\s+");
				for (String token : tokens) {
					int eq = token.indexOf('=');
					if (eq > 0) {
						v.put(token.substring(0, eq), token.substring(eq + 1));
					}
				}
				if (tokens[0].equals("common")) {
					m_iLineHeight = Integer.parseInt(v.get("lineHeight"));
				} else if (tokens[0].equals("char")) {
					int id = Integer.parseInt(v.get("id"));
					if (id < m_glyphs.length) {
						m_glyphs[id] = new int[] { Integer.parseInt(v.get("x")), Integer.parseInt(v.get("y")),
							Integer.parseInt(v.get("width")), Integer.parseInt(v.get("height")),
							Integer.parseInt(v.get("xoffset")), Integer.parseInt(v.get("yoffset")),
							Integer.parseInt(v.get("xadvance")) };
					}
				} else if (tokens[0].equals("kerning") && bKerning) {
					m_kernings.put(Integer.parseInt(v.get("first")) << 16 | Integer.parseInt(v.get("second")), Integer.parseInt(v.get("amount")));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read font " + fntAsset, e);
		}
	}

	private int[] glyph(char c) {
		return c < m_glyphs.length ? m_glyphs[c] : null;
	}

	/**
	 * Pen advance over c; a space or a character the font lacks advances the space width.
	 */
	private int advance(char c) {
		int[] g = glyph(c);
		return (c == ' ' || g == null) ? m_iSpaceWidth : g[6] + m_iCharSpacing;
	}

	/**
	 * Pen shift between prev and c (0 without a kerning pair or when kerning is off).
	 */
	private int kerning(char prev, char c) {
		Integer amount = m_kernings.get(prev << 16 | c);
		return amount == null ? 0 : amount;
	}

	public int getWidth(String s) {
		int width = 0;
		char prev = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			width += kerning(prev, c) + advance(c);
			prev = c;
		}
		return width;
	}

	/**
	 * The line height (one line of text).
	 */
	public int getHeight(String s) {
		return m_iLineHeight;
	}

	public void drawLeftAlignedString(GL10 gl, String s, float x, float y) {
		char prev = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int[] g = glyph(c);
			x += kerning(prev, c);
			if (c != ' ' && g != null) {
				m_image.blit(gl, x + g[4], y + g[5], g[0], g[1], g[2], g[3]);
			}
			x += advance(c);
			prev = c;
		}
	}

	/**
	 * x is the right edge of the string.
	 */
	public void drawRightAlignedString(GL10 gl, String s, float x, float y) {
		drawLeftAlignedString(gl, s, x - getWidth(s), y);
	}
}
