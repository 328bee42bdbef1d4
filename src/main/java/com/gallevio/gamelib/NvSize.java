package com.gallevio.gamelib;

/**
 * A width and height in pixels.
 */
public class NvSize {
	public float width;
	public float height;
}
