/*
 * Checks the launch under Robolectric: the logo screen shows from the first frame through about
 * 2.9 s of clock, then the title arrives with its music playing.
 */
package com.gallevio.evilhouse;

import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void logoThenTitleWithItsMusic() {
		GameDriver driver = new GameDriver();
		driver.frame();
		assertTrue(driver.screen() instanceof LogoGameScreen);

		// 182 frames of 16 ms: the clock reaches 2928 ms with the logo still up.
		driver.frames(2900);
		assertTrue(driver.screen() instanceof LogoGameScreen);
		assertTrue(driver.runUntil(TitleGameScreen.class, 300));

		MediaPlayer music = ReflectionHelpers.getField(driver.renderer, "m_mediaPlayer");
		assertTrue(music.isPlaying());
	}
}
