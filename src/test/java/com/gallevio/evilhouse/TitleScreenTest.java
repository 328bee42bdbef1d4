/*
 * Checks the title screen's buttons through GameDriver taps. Play opens the main menu, and credits
 * slides a dialog in and out that names the ad state. The achievements button signs in on its
 * first tap and opens the achievements view on its second. credits swaps the dialog's font for
 * RecordingFont, which keeps each left-aligned string and draws nothing, then reads what one frame
 * draws.
 */
package com.gallevio.evilhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.Texture2D;
import com.google.android.gms.games.GamesClient;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {
	/** Font 1 as the title loads it, keeping the strings drawn. */
	static class RecordingFont extends NvFontEx {
		final List<String> m_strings = new ArrayList<String>();

		RecordingFont(Context context, Texture2D image) {
			super(context, image, "fonts/font1.fnt", true, -2, 8);
		}

		@Override
		public void drawLeftAlignedString(GL10 gl, String s, float x, float y) {
			m_strings.add(s);
		}
	}

	/**
	 * Runs one frame on the title before any tap.
	 */
	static GameDriver title() {
		GameDriver driver = new GameDriver();
		assertTrue(driver.runUntil(TitleGameScreen.class, 3500));
		driver.frame();
		return driver;
	}

	static Texture2D image(GameDriver driver, String asset) {
		return new Texture2D(NvUtils.getBitmapFromAsset(driver.activity, asset));
	}

	/** Taps credits, lets the dialog slide in and returns the strings its next frame draws. */
	static List<String> credits(GameDriver driver) {
		// The credits button; 600 ms lets the dialog slide in to y 60.
		driver.tap(455, 295);
		driver.frames(600);
		CreditsDialog dialog = (CreditsDialog) driver.screen().getDialogByName("creditsdialog");
		assertEquals(60, dialog.posY(), 0.01);
		RecordingFont font = new RecordingFont(driver.activity, image(driver, "fonts/font1.png"));
		// New textures and the recording font replace the dialog's resources, so the next frame's
		// strings land in the list.
		dialog.resetResource(image(driver, "ui/dialog_credits.png"), image(driver, "logo.png"), font);
		driver.frame();
		return font.m_strings;
	}

	@Test
	public void playOpensTheMainMenu() {
		GameDriver driver = title();
		driver.tap(240, 218);
		assertTrue(driver.runUntil(LevelSelectionGameScreen.class, 100));
	}

	@Test
	public void creditsShowVersionAndAdsThenSlideOut() {
		GameDriver driver = title();
		assertTrue(credits(driver).contains("Version 1.0 (With Ads)"));

		// Closing slides the dialog to y -200 and hides it.
		driver.tap(240, 239);
		driver.frames(600);
		CreditsDialog dialog = (CreditsDialog) driver.screen().getDialogByName("creditsdialog");
		assertFalse(dialog.visible());
		assertEquals(-200, dialog.posY(), 0.01);

		// Marks billing as paid before removeAds, so the next credits show the version without
		// ads.
		new MainMenuTest.Billing(driver.activity).m_bPaid = true;
		driver.activity.removeAds();
		assertTrue(credits(driver).contains("Version 1.0 (Without Ads)"));
	}

	@Test
	public void achievementsSignInFirstThenOpen() {
		GameDriver driver = title();
		driver.tap(25, 295);
		assertTrue(driver.activity.isSignedIn());
		// The first tap only signs in; no activity is started.
		assertNull(shadowOf(driver.activity).getNextStartedActivityForResult());

		driver.tap(25, 295);
		assertEquals(GamesClient.ACTION_VIEW_ACHIEVEMENTS,
				shadowOf(driver.activity).getNextStartedActivityForResult().intent.getAction());
	}
}
