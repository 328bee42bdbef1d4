package com.gallevio.gamelib;

/**
 * A rectangle: top-left origin plus size, in pixels.
 */
public class NvRect {
	public NvPoint origin = new NvPoint();
	public NvSize size = new NvSize();

	public static NvRect make(float x, float y, float w, float h) {
		NvRect r = new NvRect();
		r.origin.x = x;
		r.origin.y = y;
		r.size.width = w;
		r.size.height = h;
		return r;
	}

	/**
	 * True when the two rectangles overlap; rectangles that only share an edge do not.
	 */
	public static boolean intersectsRect(NvRect a, NvRect b) {
		return a.origin.x < b.origin.x + b.size.width && b.origin.x < a.origin.x + a.size.width &&
			a.origin.y < b.origin.y + b.size.height && b.origin.y < a.origin.y + a.size.height;
	}
}
