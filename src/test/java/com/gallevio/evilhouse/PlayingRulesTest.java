package com.gallevio.evilhouse;

import static com.gallevio.evilhouse.PlayingTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.gallevio.gamelib.NvSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the playing jobs rest on: damage order, scores, walls and floors, saved progress. */
@RunWith(RobolectricTestRunner.class)
public class PlayingRulesTest {
	/** Frames with the enemy kept on the player until cond holds. */
	static void touchUntil(GameDriver d, NvSprite enemy, java.util.function.BooleanSupplier cond) {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			enemy.setPosition(player(d).posX(), player(d).posY());
			d.frame();
		}
		assertTrue(cond.getAsBoolean());
	}

	@Test
	public void touchTakesArmorFirstThenLivesBlinkingThenDeath() throws Exception {
		save(2, 0, 2, 500, 1);
		GameDriver d = start(true);
		PlayerSprite p = player(d);
		KuntiSprite kunti = sprites(d, KuntiSprite.class).get(0);
		touchUntil(d, kunti, () -> armor(d) == 0);
		assertEquals(2, lives(d));
		assertEquals(0, d.renderer.m_config.armor());
		assertTrue(p.blinking());
		// Away from enemies the blinking ends after 1.5 s.
		kunti.setPosition(1000, 271);
		d.frames(1600);
		assertFalse(p.blinking());
		assertEquals(2, lives(d));
		touchUntil(d, kunti, () -> lives(d) == 1);
		assertTrue(p.blinking());
		assertFalse(p.isDead());
		touchUntil(d, kunti, () -> p.isDead());
	}

	/** Fires until the enemy explodes; returns the score it brought. */
	static int shoot(GameDriver d, NvSprite enemy, float x, float y, java.util.function.BooleanSupplier exploded) {
		int before = game(d).m_iScore;
		enemy.setPosition(x, y);
		for (int i = 0; i < 20 && !exploded.getAsBoolean(); i++) {
			press(d, A);
			d.frames(260);
		}
		assertTrue(exploded.getAsBoolean());
		return game(d).m_iScore - before;
	}

	@Test
	public void bulletsKillEachKindForItsScoreButNotWhileIdle() throws Exception {
		save(9, 0, 5, 500, 250);
		GameDriver d = start(true);
		float x = player(d).posX();
		JelangkungSprite jel = sprites(d, JelangkungSprite.class).get(0);
		assertEquals(1, shoot(d, jel, x + 150, 256, jel::isExploded));
		assertTrue(played(d, R.raw.jelangkungdeath));
		KuntiSprite kunti = sprites(d, KuntiSprite.class).get(0);
		assertEquals(3, shoot(d, kunti, x + 200, 271, kunti::isExploded));

		// An idle pocong lets the bullets pass.
		PocongSprite pocong = sprites(d, PocongSprite.class).get(0);
		pocong.setPosition(x + 250, 260);
		press(d, A);
		d.frames(600);
		assertTrue(pocong.isIdle());
		assertEquals(6, pocong.m_iStrength);
		assertEquals(2, shoot(d, pocong, x + 100, 260, pocong::isExploded));

		// A resting cat sits below the bullets' line: it is shot in its leap.
		KucingSprite cat = sprites(d, KucingSprite.class).get(0);
		int score = game(d).m_iScore;
		cat.setPosition(x + 74, 294);
		while (cat.getState() != KucingSprite.ENEMY_JUMP) {
			d.frame();
		}
		press(d, A);
		d.frames(200);
		assertEquals(0, cat.m_iStrength);
		assertEquals(score + 2, game(d).m_iScore);
		assertEquals(4, (int) (Integer) org.robolectric.util.ReflectionHelpers.getField(game(d), "m_iProgression"));
	}

	@Test
	public void wallsAndFloorsHoldThePlayer() {
		GameDriver d = startLevel1();
		PlayerSprite p = player(d);
		hold(d, LEFT, 1000);
		float x = p.posX();
		assertTrue(x > 0 && x < 96);
		hold(d, LEFT, 300);
		assertEquals(x, p.posX(), 4);
		assertEquals(271, p.posY(), 0);

		// Up the stair onto the balcony, whose floor holds; past its end the player falls to the floor.
		p.setPosition(816, 271);
		d.frame();
		press(d, B);
		hold(d, UP, 1500);
		assertEquals(175, p.posY(), 0);
		d.touch(MotionEvent.ACTION_DOWN, LEFT[0], LEFT[1]);
		while (p.posX() > 20 * 32) {
			d.frame();
			assertTrue(p.posY() < 200);
		}
		d.frames(600);
		d.touch(MotionEvent.ACTION_UP, LEFT[0], LEFT[1]);
		assertEquals(271, p.posY(), 0);
	}

	@Test
	public void progressIsSavedOnlyWhenItUnlocksAHigherLevel() throws Exception {
		save(2, 30, 5, 500, 250);
		GameDriver d = start(true);
		walkToTheDoor(d);
		NvRegister cfg = d.renderer.m_config;
		assertEquals(3, cfg.level());
		int score = cfg.score();
		assertTrue(score > 30);
		// Replaying level 2 (restart) and winning again stores nothing.
		d.frames(3600);
		d.tap(284, 239);
		skipAd(d);
		assertTrue(d.runUntil(com.gallevio.gamelib.LoadingGameScreen.class, 700));
		assertTrue(d.runUntil(PlayingGameScreen.class, 3000));
		assertEquals(score, game(d).m_iScore);
		walkToTheDoor(d);
		assertTrue(game(d).m_iScore > score);
		assertEquals(3, cfg.level());
		assertEquals(score, cfg.score());
		assertEquals(score, new NvRegister(d.activity, "csehfreev130.nyr").score());
	}
}
