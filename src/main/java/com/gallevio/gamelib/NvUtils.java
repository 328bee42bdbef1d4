package com.gallevio.gamelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Device and surface figures shared by the whole game, and asset loading.
 */
public class NvUtils {
	// The game draws on a fixed 480x320 backing surface, scaled to the screen.
	public static float m_backingWidth = 480;
	public static float m_backingHeight = 320;
	public static float m_screenWidth;
	public static float m_screenHeight;
	// Screen pixels per backing pixel; touches are divided by these.
	public static float m_deviceScaleFactorX = 1;
	public static float m_deviceScaleFactorY = 1;
	// 3 or 4: landscape, 1 or 2: portrait.
	public static int m_deviceOrientation = 3;
	// Offset of the play area on the backing surface.
	public static float m_relX = 0;
	public static float m_relY = 0;

	/**
	 * Decodes an asset at its stored size (no density scaling). A missing asset is a build
	 * fault, so it throws.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		try (InputStream in = context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read asset " + path, e);
		}
	}
}
