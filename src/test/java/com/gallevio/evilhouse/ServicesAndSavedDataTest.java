/*
 * Checks what MainActivity and NvRegister keep on disk and what they send to the games client: the
 * game-services outbox, the save file, and music, sound and GL across pause, resume, a new context
 * and destroy. restart tears the old driver down through its controller and builds a new one. Only
 * what was written to files carries over, plus purchases in the static inventory that PaidHelper
 * fills and the @After method clears. NoSpace wraps a context so every file write fails, showing
 * that a failed write keeps the file before it.
 */
package com.gallevio.evilhouse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.MediaPlayer;

import com.gallevio.iab.IabHelper;
import com.gallevio.iab.IabResult;
import com.gallevio.iab.Inventory;
import com.gallevio.iab.Purchase;
import com.gallevio.standin.StandInGL10;
import com.google.android.gms.games.GamesClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServicesAndSavedDataTest {
	/** Billing that is paid: every purchase is owned (kept by the stand-in for the process). */
	static class PaidHelper extends IabHelper {
		PaidHelper(Activity a) {
			super(a, "");
			startSetup(r -> { });
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int rc, OnIabPurchaseFinishedListener l, String extra) {
			try {
				// A purchase whose JSON holds only the productId; the checked exception its
				// parsing can throw is rethrown unchecked.
				Purchase p = new Purchase("inapp", "{\"productId\":\"" + sku + "\"}", "");
				s_inventory.addPurchase(p);
				l.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "ok"), p);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		/**
		 * Replaces the static inventory; run after each test so ownership does not leak into later
		 * tests.
		 */
		static void clear() {
			s_inventory = new Inventory();
		}
	}

	@After
	public void clearOwned() {
		PaidHelper.clear();
	}

	/** Storage that is full: nothing can be written. */
	static class NoSpace extends ContextWrapper {
		NoSpace(Context base) {
			super(base);
		}

		@Override
		public FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
			throw new FileNotFoundException("no space left");
		}
	}

	static GameDriver restart(GameDriver d) {
		d.controller.pause().stop().destroy();
		return new GameDriver();
	}

	static MediaPlayer music(GameDriver d) {
		return ReflectionHelpers.getField(d.renderer, "m_mediaPlayer");
	}

	/**
	 * Maps achievement indexes 0 to 4 to the steps the client holds for each id, skipping indexes
	 * never reported. The TreeMap sorts keys so the string compares stably, for example {1=50,
	 * 4=20}.
	 */
	static String stepsByIndex(GamesClient client) {
		java.util.Map<Integer, Integer> m = new java.util.TreeMap<>();
		for (int i = 0; i < 5; i++)
			if (client.m_achievementSteps.containsKey(MainActivity.m_strAchievementIds[i]))
				m.put(i, client.m_achievementSteps.get(MainActivity.m_strAchievementIds[i]));
		return m.toString();
	}

	@Test
	public void outboxKeepsProgressAcrossRestartAndPushesItOnSignIn() {
		GameDriver d = new GameDriver();
		// A level won while signed out, as PlayingGameScreen.win submits it
		d.activity.submitHighscore(1200);
		// After sign-in only indexes 1 and 4 show steps, so the zero totals send nothing.
		int[] artifacts = { 0, 2, 0, 0, 30 };
		for (int i = 0; i < 5; i++)
			d.activity.updateAchievementProgress(i, artifacts[i]);
		// Signed out, nothing reaches the client.
		assertTrue(d.activity.getGamesClient().m_bestScores.isEmpty());

		// Only the outbox file survives the restart.
		d = restart(d);
		assertTrue(d.runUntil(TitleGameScreen.class, 4000));
		d.tap(25, 295); // achievements: signs in
		GamesClient client = d.activity.getGamesClient();
		assertEquals(1200L, (long) client.m_bestScores.get(MainActivity.m_strLeaderboardId));
		assertEquals("{1=50, 4=20}", stepsByIndex(client));
		// Signing in flushes the outbox, shows a toast and leaves the outbox empty.
		assertEquals(d.activity.getString(R.string.your_progress_will_be_uploaded), ShadowToast.getTextOfLatestToast());
		assertTrue(d.activity.mOutbox.isEmpty());

		// Signed in: straight to the client
		d.activity.submitHighscore(1500);
		// Index 3 at 1 becomes 20 steps; the earlier steps are untouched.
		d.activity.updateAchievementProgress(3, 1);
		assertEquals(1500L, (long) client.m_bestScores.get(MainActivity.m_strLeaderboardId));
		assertEquals("{1=50, 3=20, 4=20}", stepsByIndex(client));
		assertTrue(d.activity.mOutbox.isEmpty());
	}

	@Test
	public void pauseResumeNewContextAndDestroy() {
		GameDriver d = new GameDriver();
		assertTrue(d.runUntil(TitleGameScreen.class, 4000));
		d.tap(240, 218);
		assertTrue(d.runUntil(LevelSelectionGameScreen.class, 200));
		d.tap(135, 108); // new game
		assertTrue(d.runUntil(PlayingGameScreen.class, 3000));
		PlayingGameScreen game = (PlayingGameScreen) d.screen();
		// The same MediaPlayer object across pause and resume: pause stops it and resume starts it
		// again.
		MediaPlayer music = music(d);
		assertTrue(music.isPlaying());

		d.controller.pause();
		assertFalse(music.isPlaying());
		d.controller.resume();
		assertTrue(music.isPlaying());

		// A new GL context: the screen's textures are made anew and play goes on
		Object pauseImage = ReflectionHelpers.getField(game.getWindowByName("pause"), "m_uiImage");
		Object playerImage = ReflectionHelpers.getField(game.m_sptPlayer, "m_uiImage");
		// A fresh GL object and the two surface callbacks act as a lost and rebuilt context.
		d.gl = StandInGL10.create();
		d.renderer.onSurfaceCreated(d.gl, null);
		d.renderer.onSurfaceChanged(d.gl, 480, 320);
		assertNotSame(pauseImage, ReflectionHelpers.getField(game.getWindowByName("pause"), "m_uiImage"));
		assertNotSame(playerImage, ReflectionHelpers.getField(game.m_sptPlayer, "m_uiImage"));
		d.frames(500);
		d.tap(240, 290); // pause button
		// The screen is still the same playing screen and still answers the pause button.
		assertTrue(d.screen() == game && game.getDialogByName("quitconfirmdialog").visible());

		// Ammunition spent in play is written only on destroy
		d.renderer.m_config.setAmmunition(321);
		// Destroy releases the sound pool and music and writes the config, which a fresh
		// NvRegister then reads back.
		d.controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(d.renderer, "m_soundPool"));
		assertNull(music(d));
		assertEquals(321, new NvRegister(d.activity, "csehfreev130.nyr").ammunition());
	}

	@Test
	public void savedDataDefaultsThenReadBackAfterRestart() {
		GameDriver d = new GameDriver();
		NvRegister c = d.renderer.m_config;
		// First-run defaults: music and sound on, 500 rounds, 50 armor, no ads removal,
		// progression 0, nothing saved, level 1. The file is written at once.
		assertArrayEquals(new int[] { 1, 1, 500, 50, 0, 0, 0, 1 },
				new int[] { c.music(), c.sound(), c.ammunition(), c.armor(), c.removeAds(), c.progression(), c.saved(), c.level() });
		assertTrue(new File(d.activity.getFilesDir(), "csehfreev130.nyr").exists());

		assertTrue(d.runUntil(TitleGameScreen.class, 4000));
		d.tap(240, 218);
		assertTrue(d.runUntil(LevelSelectionGameScreen.class, 200));
		// On the main menu these two taps turn music and sound off.
		d.tap(455, 295); // music off
		d.tap(410, 295); // sound off
		// With billing paid, each call completes at once; after the restart ammunition is 750 and
		// armor 100.
		d.activity.mHelper = new PaidHelper(d.activity);
		d.activity.removeAds();
		d.activity.purchaseAmmunition1();
		d.activity.purchaseArmor();
		// A level won: PlayingGameScreen saves the progress
		c.setLevel(3);
		c.setProgression(12);
		c.setSaved(1);
		// update returns true when the file was written.
		assertTrue(c.update());
		// A save that cannot be written keeps the one before it
		NvRegister full = new NvRegister(new NoSpace(d.activity), "csehfreev130.nyr");
		full.setLevel(9);
		assertFalse(full.update());
		assertEquals(3, new NvRegister(d.activity, "csehfreev130.nyr").level());

		d = restart(d);
		c = d.renderer.m_config;
		// All of these are read from the file after the restart, including the settings and
		// purchases made before it.
		assertArrayEquals(new int[] { 0, 0, 750, 100, 513, 12, 1, 3 },
				new int[] { c.music(), c.sound(), c.ammunition(), c.armor(), c.removeAds(), c.progression(), c.saved(), c.level() });
		assertTrue(d.runUntil(TitleGameScreen.class, 4000));
		// With music off, the renderer makes no MediaPlayer.
		assertNull(music(d)); // music is off
	}

	@Test
	public void outboxFileFormatAndPercentCap() throws Exception {
		GameDriver d = new GameDriver();
		MainActivity a = d.activity;
		// A separate outbox on its own file, so the activity's outbox is untouched.
		MainActivity.GameServiceOutbox box = a.new GameServiceOutbox("t.gso");
		box.m_lLeaderboard = 4200;
		box.m_lAchievements[2] = 3;
		box.saveLocal(a);
		// Format: the leaderboard value, then '|', then each of the five achievement values
		// followed by '&', with -1 where nothing waits.
		assertEquals("4200|-1&-1&3&-1&-1&", new String(Files.readAllBytes(new File(a.getFilesDir(), "t.gso").toPath())));
		MainActivity.GameServiceOutbox back = a.new GameServiceOutbox("t.gso");
		back.loadLocal(a);
		assertEquals(4200, back.m_lLeaderboard);
		assertArrayEquals(box.m_lAchievements, back.m_lAchievements);
		// A failed write keeps what waits in the file
		a.new GameServiceOutbox("t.gso").saveLocal(new NoSpace(a));
		back = a.new GameServiceOutbox("t.gso");
		back.loadLocal(a);
		assertEquals(4200, back.m_lLeaderboard);
		// Pushed (-1) and missing files read back as empty
		back.m_lLeaderboard = -1;
		back.m_lAchievements[2] = -1;
		back.saveLocal(a);
		box.loadLocal(a);
		assertTrue(box.isEmpty());
		back.delete(a);
		MainActivity.GameServiceOutbox none = a.new GameServiceOutbox("t.gso");
		none.loadLocal(a);
		assertTrue(none.isEmpty());

		// Percent of the maximum, capped at 100; a total adds only what it grew by since sent,
		// and nothing under 1 percent or when negative
		a.beginUserInitiatedSignIn();
		a.updateAchievementProgress(4, 1);
		// 1 is under 1 percent and is dropped; 300 is over the maximum and is capped at 100.
		a.updateAchievementProgress(4, 300);
		a.updateAchievementProgress(0, 10);
		a.updateAchievementProgress(2, 3);
		// The second 3 did not grow and adds nothing; 4 adds only the growth of 1, bringing index
		// 2 to 66.
		a.updateAchievementProgress(2, 3);
		a.updateAchievementProgress(2, 4);
		// A negative total sends nothing, so index 1 stays absent.
		a.updateAchievementProgress(1, -5);
		assertEquals("{0=100, 2=66, 4=100}", stepsByIndex(a.getGamesClient()));
	}
}
