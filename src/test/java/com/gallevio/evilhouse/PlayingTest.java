/*
 * Drives the whole game through GameDriver, from the title screen into a level, with taps at
 * screen coordinates. It checks play by reading the playing screen's fields, sprites, HUD and
 * sound pool, some of them through reflection. Each test either writes a save file with save and
 * then continues it through start(true), or starts a new game at level 1 with startLevel1. Time
 * passes only when the test runs frames, so every wait is a number of milliseconds of frames. As
 * these waits show, the game state field reads 1 while playing, 2 after the player is buried and 4
 * once the exit door is reached.
 */
package com.gallevio.evilhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.MotionEvent;

import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.Texture2D;

import java.io.OutputStream;
import java.util.Vector;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The playing screen's jobs, driven from the main menu with gamepad touches. */
@RunWith(RobolectricTestRunner.class)
public class PlayingTest {
	// Centres of the gamepad buttons and the pause button (game coordinates).
	static final int[] LEFT = { 30, 250 }, RIGHT = { 110, 250 }, UP = { 70, 210 }, DOWN = { 70, 290 },
			A = { 385, 285 }, B = { 445, 285 }, PAUSE = { 240, 290 };

	/** The save file NvRegister reads: saved level score lives music sound removeAds ammo armor 4 artifacts progression. */
	static void save(int level, int score, int lives, int ammo, int armor) throws Exception {
		// Mode 0 is MODE_PRIVATE, so any earlier save is replaced. This must run before start
		// builds the GameDriver, whose config reads the file. For example, save(2, 0, 5, 1, 50)
		// writes 1|2|0|5|1|1|0|1|50|0|0|0|0|0: saved, level 2, score 0, five lives, music and
		// sound on, ads kept, one round, 50 armor and no artifacts or progression.
		OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("csehfreev130.nyr", 0);
		out.write(("1|" + level + "|" + score + "|" + lives + "|1|1|0|" + ammo + "|" + armor + "|0|0|0|0|0").getBytes());
		out.close();
	}

	/** Title -> main menu -> new game (level 1, stories left open) or continue (the saved level, through its ad). */
	static GameDriver start(boolean continueSaved) {
		GameDriver d = new GameDriver();
		// runUntil gives false when the screen has not come within the given milliseconds, so a
		// broken path fails here instead of in a later step.
		assertTrue(d.runUntil(TitleGameScreen.class, 4000));
		// The play button; the same spot opens the main menu in TitleScreenTest.
		d.tap(240, 218);
		assertTrue(d.runUntil(LevelSelectionGameScreen.class, 1000));
		// On the main menu row at y 108, x 240 continues the saved game and x 135 starts a new
		// one.
		d.tap(continueSaved ? 240 : 135, 108);
		if (continueSaved) {
			// Continuing shows an ad before loading, and the level only loads once the ad is
			// skipped.
			skipAd(d);
		}
		assertTrue(d.runUntil(PlayingGameScreen.class, 3000));
		return d;
	}

	/** Level 1 with its stories closed. */
	static GameDriver startLevel1() {
		GameDriver d = start(false);
		// Each press of A turns one story page, and the press on the last page closes the stories,
		// which ends the loop.
		while ((Boolean) ReflectionHelpers.getField(game(d), "m_bDisplayStories")) {
			press(d, A);
		}
		return d;
	}

	/** The ad lets itself be skipped after 31 s; skip shows the interstitial, which closes at once. */
	static void skipAd(GameDriver d) {
		// Fails if no ad is up, so callers may only use this where the flow shows one.
		assertTrue(d.renderer.m_bShowingAd);
		d.frames(31000);
		d.activity.findViewById(R.id.btnSkip).performClick();
		assertFalse(d.renderer.m_bShowingAd);
	}

	static PlayingGameScreen game(GameDriver d) {
		return d.renderer.m_playingGameScreen;
	}

	static PlayerSprite player(GameDriver d) {
		return game(d).m_sptPlayer;
	}

	static void press(GameDriver d, int[] b) {
		d.tap(b[0], b[1]);
	}

	/**
	 * Keeps a finger down for ms of frames; the closing frame lets the release take effect before
	 * the caller reads positions.
	 */
	static void hold(GameDriver d, int[] b, long ms) {
		d.touch(MotionEvent.ACTION_DOWN, b[0], b[1]);
		d.frames(ms);
		d.touch(MotionEvent.ACTION_UP, b[0], b[1]);
		d.frame();
	}

	@SuppressWarnings("unchecked")
	static <T extends NvSprite> Vector<T> sprites(GameDriver d, Class<T> c) {
		Vector<T> v = new Vector<T>();
		for (NvSprite s : game(d).m_sprites) {
			if (c.isInstance(s)) {
				v.add((T) s);
			}
		}
		return v;
	}

	static boolean played(GameDriver d, int rawId) {
		SoundPool pool = ReflectionHelpers.getField(d.renderer, "m_soundPool");
		// Robolectric's SoundPool shadow remembers every raw resource played, so this tells
		// whether a sound was ever played, not whether it is playing now.
		return shadowOf(pool).wasResourcePlayed(rawId);
	}

	static int armor(GameDriver d) {
		// Both bars hold floats; the cast drops any fraction.
		return (int) game(d).m_progressbarArmor.getValue();
	}

	static int lives(GameDriver d) {
		return (int) game(d).m_progressbar.getValue();
	}

	@Test
	public void newGameLoadsLevelOneAndEveryButtonTurnsAStoryPage() {
		GameDriver d = new GameDriver();
		d.runUntil(TitleGameScreen.class, 4000);
		d.tap(240, 218);
		d.runUntil(LevelSelectionGameScreen.class, 1000);
		d.tap(135, 108);
		// Right after the tap the loading screen is current, before the playing screen arrives.
		assertSame(d.renderer.m_loadingGameScreen, d.screen());
		assertTrue(d.runUntil(PlayingGameScreen.class, 3000));

		PlayingGameScreen g = game(d);
		// Level 1 spawn points: player at (96,271), the jelangkung at (448,256) and three goodies,
		// the first a health pickup at x 224.
		assertEquals(96, player(d).posX(), 0);
		assertEquals(271, player(d).posY(), 0);
		JelangkungSprite jel = sprites(d, JelangkungSprite.class).get(0);
		assertEquals(448, jel.posX(), 0);
		assertEquals(256, jel.posY(), 0);
		Vector<GoodiesSprite> goods = sprites(d, GoodiesSprite.class);
		assertEquals(3, goods.size());
		assertTrue(goods.get(0).isHealth());
		assertEquals(224, goods.get(0).posX(), 0);
		assertEquals(2, goods.get(2).cellColumn());
		assertEquals(192, goods.get(2).posY(), 0);

		StoryScreen story = ReflectionHelpers.getField(g, "m_storyScreen");
		// Every one of the six buttons turns a page: after the i-th press the story is on page i +
		// 1.
		int[][] buttons = { LEFT, RIGHT, UP, DOWN, A, B };
		for (int i = 0; i < buttons.length; i++) {
			press(d, buttons[i]);
			assertEquals(i + 1, story.getCurrentStoryPage());
		}
		while (!story.isLastPage()) {
			press(d, B);
		}
		// The pages took the presses: nobody walked, jumped or fired.
		assertEquals(96, player(d).posX(), 0);
		assertEquals(271, player(d).posY(), 0);
		assertEquals(500, d.renderer.m_config.ammunition());
		assertEquals(448, jel.posX(), 0);
		// On the last page A closes the stories instead of firing, so ammunition is still 500
		// afterwards.
		press(d, A);
		assertFalse((Boolean) ReflectionHelpers.getField(g, "m_bDisplayStories"));
		assertEquals(500, d.renderer.m_config.ammunition());
		d.frames(200);
		// Enemies move only once the stories close: within 200 ms the jelangkung walks from 448 to
		// below 440.
		assertTrue(jel.posX() < 440);
	}

	@Test
	public void dpadWalksAndScrollsClimbsTheStairAndBJumps() {
		GameDriver d = startLevel1();
		PlayerSprite p = player(d);
		d.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
		// Loops frame by frame with right held and no frame cap, so a player stopped before x 816
		// would hang the test.
		while (p.posX() < 816) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);
		d.frame();
		// The map scrolls to keep the player 176 px from the view's left edge: 816 - 176 = 640.
		assertEquals(816 - 176, game(d).m_mapViewer.getPixelX());

		press(d, B);
		// After a press of B, holding up for 1.5 s climbs the stair from y 271 to 175 (96 px) with
		// the player at x 815; holding down brings it back to 271.
		hold(d, UP, 1500);
		assertEquals(815, p.posX(), 0);
		assertEquals(175, p.posY(), 0);

		hold(d, DOWN, 1500);
		assertEquals(815, p.posX(), 0);
		assertEquals(271, p.posY(), 0);

		press(d, B);
		// Tracks the smallest y over 40 frames to find the jump's peak: 271 - 34 = 237.
		float top = p.posY();
		for (int i = 0; i < 40; i++) {
			d.frame();
			top = Math.min(top, p.posY());
		}
		assertEquals(271 - 34, top, 0);
		d.frames(600);
		assertEquals(271, p.posY(), 0);
		// The jump also carries the player more than one 32 px cell to the right of 815.
		assertTrue(p.posX() > 815 + 32);
	}

	@Test
	public void aFiresABulletThatDiesOffScreenAndSpendsTheLastRound() throws Exception {
		// Level 2 with exactly one round, so the first shot spends the last of it.
		save(2, 0, 5, 1, 50);
		GameDriver d = start(true);
		// Turns the player left, so the bullet flies toward smaller x.
		press(d, LEFT);
		press(d, A);
		d.frames(200);
		Vector<PistolBulletSprite> bullets = sprites(d, PistolBulletSprite.class);
		assertEquals(1, bullets.size());
		float x = bullets.get(0).posX();
		d.frame();
		// Bullets move 8 px left per frame.
		assertEquals(x - 8, bullets.get(0).posX(), 0);
		assertEquals(0, d.renderer.m_config.ammunition());
		assertTrue(played(d, R.raw.pistol));
		d.frames(300);
		// Off screen the bullet dies and the game removes it from its sprite list; the reference
		// held here still reads as dead.
		assertFalse(bullets.get(0).alive());
		assertTrue(sprites(d, PistolBulletSprite.class).isEmpty());

		assertFalse(played(d, R.raw.outofammo));
		// With no rounds, A plays the out-of-ammo sound, spawns no bullet and leaves ammunition at
		// 0 rather than going negative.
		press(d, A);
		d.frames(300);
		assertTrue(played(d, R.raw.outofammo));
		assertTrue(sprites(d, PistolBulletSprite.class).isEmpty());
		assertEquals(0, d.renderer.m_config.ammunition());
	}

	@Test
	public void enemiesWalkTheirPathsShootWakeAndJump() throws Exception {
		// Level 9 with full ammunition and armor, so the player survives the waits.
		save(9, 0, 5, 500, 250);
		GameDriver d = start(true);
		PlayerSprite p = player(d);
		JelangkungSprite jel = sprites(d, JelangkungSprite.class).get(0);
		KuntiSprite kunti = sprites(d, KuntiSprite.class).get(0);
		float jx = jel.posX(), kx = kunti.posX();
		d.frames(2500);
		// Each walks its own path in 32 px cells: the jelangkung between cells 12 and 20 (384 to
		// 640, with 4 px slack) and the kunti between cells 24 and 33, which also shoots.
		assertTrue(jel.posX() != jx && jel.posX() >= 12 * 32 - 4 && jel.posX() <= 20 * 32 + 4);
		assertTrue(kunti.posX() != kx && kunti.posX() >= 24 * 32 - 2 && kunti.posX() <= 33 * 32 + 2);
		assertTrue(played(d, R.raw.kuntibullet));

		KucingSprite cat = sprites(d, KucingSprite.class).get(0);
		// Put 72 px right of the player at ground level y 294, the cat switches to its jump state
		// within 60 frames and rises above 294.
		cat.setPosition(p.posX() + 64 + 8, 294);
		for (int i = 0; i < 60 && cat.getState() != KucingSprite.ENEMY_JUMP; i++) {
			d.frame();
		}
		assertEquals(KucingSprite.ENEMY_JUMP, cat.getState());
		assertTrue(played(d, R.raw.catjump));
		d.frames(150);
		assertTrue(cat.posY() < 294);

		PocongSprite pocong = sprites(d, PocongSprite.class).get(0);
		// Put 84 px right of the player, the pocong wakes in one frame, then jumps toward the
		// player: left and up from y 260.
		pocong.setPosition(p.posX() + 64 + 20, 260);
		d.frame();
		assertFalse(pocong.isIdle());
		for (int i = 0; i < 60 && pocong.getState() != PocongSprite.ENEMY_JUMP; i++) {
			d.frame();
		}
		float px = pocong.posX();
		d.frames(150);
		assertTrue(pocong.posX() < px && pocong.posY() < 260);
	}

	@Test
	public void pickupsAddALifeAndArtifactsAndDeadlyGroundKills() throws Exception {
		// Three lives, so taking the health pickup shows as four.
		save(2, 0, 3, 500, 50);
		GameDriver d = start(true);
		PlayingGameScreen g = game(d);
		PlayerSprite p = player(d);
		GoodiesSprite health = sprites(d, GoodiesSprite.class).get(0);
		assertTrue(health.isHealth());
		// Moved onto the player; one frame is enough for the pickup to be taken and removed.
		health.setPosition(p.posX() + 16, 288);
		d.frame();
		assertEquals(4, lives(d));
		assertFalse(health.alive());
		assertTrue(played(d, R.raw.pickhealth));

		// With the health gone, index 0 is now the artifact in column 3. It adds 10 points and
		// counts toward m_iArtifact3 only.
		GoodiesSprite artifact = sprites(d, GoodiesSprite.class).get(0);
		assertEquals(3, artifact.cellColumn());
		artifact.setPosition(p.posX() + 16, 288);
		d.frame();
		assertEquals(10, g.m_iScore);
		assertEquals(1, (int) (Integer) ReflectionHelpers.getField(g, "m_iArtifact3"));
		assertEquals(0, (int) (Integer) ReflectionHelpers.getField(g, "m_iArtifact1"));
		assertTrue(played(d, R.raw.pickartifak));

		// Walking left for 600 ms on level 2 reaches deadly ground.
		hold(d, LEFT, 600);
		assertTrue(p.isDead());
		assertTrue(played(d, R.raw.playerdeath));
	}

	/** Records the strings the HUD draws. */
	static class RecordingFont extends NvFontEx {
		final Vector<String> drawn = new Vector<String>();
		/**
		 * Set while a right-aligned string is being drawn. If the superclass draws that string
		 * through drawLeftAlignedString, this keeps it from being recorded twice.
		 */
		boolean m_bInner;

		RecordingFont(GameDriver d) {
			// Uses the playing screen's own font image and font file, so its metrics match the
			// font it replaces.
			super(d.activity, ReflectionHelpers.getField(game(d), "m_fontImage1"), "fonts/font1.fnt", true, -2, 8);
		}

		@Override
		public void drawLeftAlignedString(javax.microedition.khronos.opengles.GL10 gl, String s, float x, float y) {
			if (!m_bInner) {
				drawn.add(s);
			}
			super.drawLeftAlignedString(gl, s, x, y);
		}

		@Override
		public void drawRightAlignedString(javax.microedition.khronos.opengles.GL10 gl, String s, float x, float y) {
			drawn.add(s);
			m_bInner = true;
			super.drawRightAlignedString(gl, s, x, y);
			m_bInner = false;
		}
	}

	@Test
	public void hudShowsAmmunitionScoreLevelLifeAndArmor() throws Exception {
		save(4, 30, 4, 120, 25);
		GameDriver d = start(true);
		RecordingFont font = new RecordingFont(d);
		// Swapping the private font field sends the next frame's HUD text through the recorder.
		ReflectionHelpers.setField(game(d), "m_font1", font);
		d.frame();
		// Each value is drawn before its label: 120 rounds with an x, score 30, level 4.
		assertEquals(java.util.Arrays.asList("120x", "30", "Score:", "4", "Level:"), font.drawn);
		assertEquals(4, lives(d));
		assertEquals(25, armor(d));

		press(d, A);
		d.frames(300);
		font.drawn.clear();
		d.frame();
		// One shot later, the ammunition counter is the first string drawn and reads 119x.
		assertEquals("119x", font.drawn.get(0));
	}

	@Test
	public void pauseStopsPlayNoResumesYesShowsAnAdThenTheTitle() {
		GameDriver d = startLevel1();
		PlayerSprite p = player(d);
		JelangkungSprite jel = sprites(d, JelangkungSprite.class).get(0);
		// Taken before pausing; this same dialog object becomes visible.
		com.gallevio.gamelib.NvDialog dlg = game(d).getDialogByName("quitconfirmdialog");
		press(d, PAUSE);
		d.frames(500);
		assertTrue(dlg.visible());
		// Half a second after the pause, the quit dialog has slid to y 85.
		assertEquals(85, dlg.posY(), 0);
		float jx = jel.posX();
		// While paused, neither the player nor the jelangkung moves.
		hold(d, RIGHT, 300);
		assertEquals(96, p.posX(), 0);
		assertEquals(jx, jel.posX(), 0);

		// The No button resumes play; the dialog slides away within 520 ms.
		d.tap(127, 214);
		d.frames(520);
		assertFalse(dlg.visible());
		hold(d, RIGHT, 300);
		assertTrue(p.posX() > 96);
		assertTrue(jel.posX() != jx);

		// Captured before leaving: the player sheet, the face bar and the map renderer's image.
		Texture2D[] used = { game(d).m_imgPlayer, game(d).m_imgFacebar, game(d).m_mapViewer.getRenderer().getImage() };
		press(d, PAUSE);
		d.frames(500);
		// The Yes button leads through an ad to the title.
		d.tap(353, 214);
		skipAd(d);
		assertTrue(d.runUntil(TitleGameScreen.class, 700));
		// Leaving the level gives its textures back to GL
		for (Texture2D t : used) {
			assertEquals(0, (int) (Integer) ReflectionHelpers.getField(t, "m_iName"));
		}
	}

	@Test
	public void gameOverBannerThenSummaryRestartReloadsHomeGoesToTitle() throws Exception {
		// One life and no armor, so a single death ends the game on level 2 with score 30.
		save(2, 30, 1, 500, 0);
		GameDriver d = start(true);
		SummaryDialog dlg = (SummaryDialog) game(d).getDialogByName("summarydialog");
		d.touch(MotionEvent.ACTION_DOWN, LEFT[0], LEFT[1]);
		// Stops walking as soon as the player is buried, capped at 60 frames.
		for (int i = 0; i < 60 && !player(d).isBurried(); i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, LEFT[0], LEFT[1]);
		// 2900 ms after burial the state is 2 but the summary is still hidden; 150 ms later it
		// appears, and after another 520 ms it has slid to y 60.
		d.frames(2900);
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(game(d), "m_iGameState"));
		assertFalse(dlg.visible());
		d.frames(150);
		assertTrue(dlg.visible());
		d.frames(520);
		assertEquals(60, dlg.posY(), 0);
		assertEquals(2, dlg.level());
		assertEquals(30, dlg.score());
		// The third control is hidden after a loss; after a win it shows.
		assertFalse(dlg.controls().get(2).visible());
		// Signed out: the score waits in the outbox.
		assertEquals(30, d.activity.mOutbox.m_lLeaderboard);

		// This is the same spot as on a win, but after a loss it restarts the level: a new summary
		// dialog, the player back at x 96 and the level's one kunti respawned.
		d.tap(353, 239);
		skipAd(d);
		assertTrue(d.runUntil(com.gallevio.gamelib.LoadingGameScreen.class, 700));
		assertTrue(d.runUntil(PlayingGameScreen.class, 3000));
		assertNotSame(dlg, game(d).getDialogByName("summarydialog"));
		assertEquals(96, player(d).posX(), 0);
		assertEquals(1, sprites(d, KuntiSprite.class).size());

		// The player dies again on the same ground; then the Home button at x 284 leads through an
		// ad to the title.
		hold(d, LEFT, 300);
		d.frames(4500);
		d.tap(284, 239);
		skipAd(d);
		assertTrue(d.runUntil(TitleGameScreen.class, 700));
	}

	/** Holds right until the level is won (or the player dies). */
	static void walkToTheDoor(GameDriver d) {
		d.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
		for (int i = 0; i < 1000 && (Integer) ReflectionHelpers.getField(game(d), "m_iGameState") == 1; i++) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);
		assertEquals(4, (int) (Integer) ReflectionHelpers.getField(game(d), "m_iGameState"));
	}

	@Test
	public void exitDoorCompletesTheLevelSavesProgressAndNextLoadsLevelTwo() {
		GameDriver d = startLevel1();
		walkToTheDoor(d);
		// At the door the player is hidden near x 1440, and the win is saved at once: next level
		// 2, score 10, five lives, one of artifact 1 and progression 2.
		assertFalse(player(d).visible());
		assertEquals(1440, player(d).posX(), 4);
		NvRegister cfg = d.renderer.m_config;
		assertEquals(2, cfg.level());
		assertEquals(1, cfg.saved());
		assertEquals(10, cfg.score());
		assertEquals(5, cfg.live());
		assertEquals(1, cfg.artifact1());
		assertEquals(2, cfg.progression());
		// Signed out, the win's score and achievement totals wait in the outbox instead of being
		// sent.
		MainActivity.GameServiceOutbox box = d.activity.mOutbox;
		assertEquals(10, box.m_lLeaderboard);
		assertEquals(1, box.m_lAchievements[0]);
		assertEquals(0, box.m_lAchievements[1]);
		assertEquals(2, box.m_lAchievements[4]);

		SummaryDialog dlg = (SummaryDialog) game(d).getDialogByName("summarydialog");
		// The summary is still hidden 2900 ms after the win; 700 ms more brings it to y 60 with
		// the third control visible.
		d.frames(2900);
		assertFalse(dlg.visible());
		d.frames(700);
		assertEquals(60, dlg.posY(), 0);
		assertEquals(1, dlg.level());
		assertEquals(10, dlg.score());
		assertTrue(dlg.controls().get(2).visible());

		// After a win this button goes on: level 2 loads with the score of 10 carried over.
		d.tap(353, 239);
		skipAd(d);
		assertTrue(d.runUntil(com.gallevio.gamelib.LoadingGameScreen.class, 700));
		assertTrue(d.runUntil(PlayingGameScreen.class, 3000));
		assertEquals(2, (int) (Integer) ReflectionHelpers.getField(game(d), "m_iLevel"));
		assertEquals(10, game(d).m_iScore);
		assertEquals(1, sprites(d, KuntiSprite.class).size());
	}

	/**
	 * Walks left out of the tongue's reach, then briefly right so the player faces the boss again
	 * for shooting.
	 */
	static void stepOut(GameDriver d, BossSprite boss) {
		hold(d, LEFT, 400);
		hold(d, RIGHT, 120);
		assertTrue(player(d).isFaceRight());
		assertFalse(boss.isPlayerNear());
	}

	@Test
	public void levelTenBossIsShotThroughItsTongueAndTheEndLeadsToTheTitle() throws Exception {
		// Level 10 holds the boss; full lives, ammunition and armor for the long fight.
		save(10, 0, 5, 500, 250);
		GameDriver d = start(true);
		PlayerSprite p = player(d);
		BossSprite boss = sprites(d, BossSprite.class).get(0);
		d.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
		// Stops at x 2012, near the boss but out of its tongue's reach.
		while (p.posX() < 2012) {
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);
		// Out of its reach, wait for the tongue to come out and go back.
		for (int i = 0; i < 800 && !boss.apakahLagiJulurinLidah(); i++) {
			d.frame();
		}
		assertTrue(played(d, R.raw.devilmelet));
		for (int i = 0; i < 100 && boss.apakahLagiJulurinLidah(); i++) {
			d.frame();
		}
		assertEquals(5, lives(d));
		// Near, a bullet does 5; the player steps out of the tongue's reach before it comes out.
		while (boss.m_iStrength > 250) {
			// Once the boss's frame tick passes 9000, the player first retreats and waits for
			// state 1 and the tongue's return, so the tongue never lands and lives stay 5.
			if ((Long) ReflectionHelpers.getField(boss, "m_frameTick") > 9000) {
				stepOut(d, boss);
				while (boss.getState() != 1) {
					d.frame();
				}
				while (boss.apakahLagiJulurinLidah()) {
					d.frame();
				}
			}
			d.touch(MotionEvent.ACTION_DOWN, RIGHT[0], RIGHT[1]);
			while (!boss.isPlayerNear()) {
				d.frame();
			}
			d.touch(MotionEvent.ACTION_UP, RIGHT[0], RIGHT[1]);
			press(d, A);
			d.frames(260);
		}
		assertEquals(5, lives(d));
		// From out of reach, a hit while the tongue is out cuts it; then it never comes again.
		stepOut(d, boss);
		// Fires up to 50 times from out of reach until a shot hits while the tongue is out; the
		// death sound plays with the cut.
		for (int i = 0; i < 50 && !boss.apakahLidahSudahTerpotong(); i++) {
			press(d, A);
			d.frames(260);
		}
		assertTrue(played(d, R.raw.devildeath));
		// Back in range, shooting goes on until the boss explodes, which brings the score to 50.
		hold(d, RIGHT, 300);
		for (int i = 0; i < 100 && !boss.isExploded(); i++) {
			press(d, A);
			d.frames(260);
		}
		assertTrue(boss.apakahLidahSudahTerpotong());
		assertTrue(boss.isExploded());
		assertEquals(50, game(d).m_iScore);

		d.frames(1000);
		walkToTheDoor(d);
		// Level 10 stays the saved level after its win, and the summary still shows the third
		// control, which leads to the title.
		assertEquals(10, d.renderer.m_config.level());
		d.frames(3600);
		SummaryDialog dlg = (SummaryDialog) game(d).getDialogByName("summarydialog");
		assertEquals(60, dlg.posY(), 0);
		assertTrue(dlg.controls().get(2).visible());
		d.tap(353, 239);
		skipAd(d);
		assertTrue(d.runUntil(TitleGameScreen.class, 700));
	}
}
