package com.gallevio.gamelib;

/**
 * Receives the virtual gamepad's buttons: pressed once per touch, pressed every frame while
 * held, released when no finger holds the button any more.
 */
public interface NvVirtualGamepadListener {
	void gamepadPressed(NvButton btn);

	void gamepadPressedOnce(NvButton btn);

	void gamepadReleased(NvButton btn);
}
