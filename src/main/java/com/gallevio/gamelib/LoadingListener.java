package com.gallevio.gamelib;

import javax.microedition.khronos.opengles.GL10;

/**
 * Called by the loading screen, once its loading frame is on screen, to do the loading.
 */
public interface LoadingListener {
	void onLoading(GL10 gl, String tag);
}
