package com.gallevio.gamelib;

/**
 * A point in backing-surface (or map) pixels; (0,0) is the top-left corner.
 */
public class NvPoint {
	public float x;
	public float y;

	public static NvPoint make(float x, float y) {
		NvPoint p = new NvPoint();
		p.x = x;
		p.y = y;
		return p;
	}
}
