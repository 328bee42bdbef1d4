package com.gallevio.gamelib;

/**
 * Told when a dialog has finished the slide started by NvDialog.moveTo.
 */
public interface NvDialogAnimListener {
	void onAnimFinished(NvWindow window, String data);
}
