package com.gallevio.evilhouse;

import com.gallevio.gamelib.GameScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs MainActivity under Robolectric for -Dseconds of game clock (default 8) with the
 * taps given as -Dtaps="x,y@ms;x,y@ms" (game coordinates, ms of game clock) and prints each game
 * screen it reaches. Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void start() {
		GameDriver driver = new GameDriver();
		long end = Long.parseLong(System.getProperty("seconds", "8")) * 1000;
		String[] taps = System.getProperty("taps", "").split(";");
		int next = 0;
		GameScreen shown = null;

		while (driver.m_lClock < end) {
			if (driver.screen() != shown) {
				shown = driver.screen();
				System.out.printf("%6.2f s  %s%n", driver.m_lClock / 1000.0, shown.getClass().getSimpleName());
			}
			if (next < taps.length && !taps[next].isEmpty() && driver.m_lClock >= Long.parseLong(taps[next].split("@")[1])) {
				String[] xy = taps[next++].split("@")[0].split(",");
				System.out.printf("%6.2f s  tap %s,%s%n", driver.m_lClock / 1000.0, xy[0], xy[1]);
				driver.tap(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			} else {
				driver.frame();
			}
		}
	}
}
