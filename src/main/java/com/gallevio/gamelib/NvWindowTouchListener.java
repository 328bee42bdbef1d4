package com.gallevio.gamelib;

/**
 * Told when a window (a button) is pressed and when it is released inside.
 */
public interface NvWindowTouchListener {
	void onNvWindowTouchPressed(NvWindow window, String data);

	void onNvWindowTouchReleased(NvWindow window, String data);
}
