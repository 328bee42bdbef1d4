/*
 * Drives the level selection menu of MainActivity under Robolectric, starting from a written save
 * file or from none. Each test taps menu points in game coordinates through GameDriver and waits
 * frames for dialogs to slide in or out. It then checks the current screen, the loading level,
 * alert messages, the ad layout and the save file read back from disk. Billing takes the
 * activity's IabHelper place, so store purchases are recorded and, when paid, completed at once.
 */
package com.gallevio.evilhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.View;
import android.widget.Button;

import com.gallevio.gamelib.LoadingGameScreen;
import com.gallevio.gamelib.NvDialog;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.iab.IabHelper;
import com.gallevio.iab.IabResult;
import com.gallevio.iab.Inventory;
import com.gallevio.iab.Purchase;
import com.google.android.gms.games.GamesClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	/**
	 * Name of the activity's private save file: menu writes it before the title starts, and saved
	 * reads it back.
	 */
	static final String SAVE = "csehfreev130.nyr";
	// saved|level|score|live|music|sound|removeAds|ammunition|armor|artifacts 1-4|progression
	static final String SAVED_LEVEL_3 = "1|3|1200|2|1|1|0|9500|250|0|0|0|0|0";

	/** Billing that records the skus asked for; paid, it answers each purchase as made. */
	static class Billing extends IabHelper {
		/**
		 * Skus in request order; a purchase refused by the store's cap check never reaches
		 * launchPurchaseFlow, so it is absent here.
		 */
		final List<String> m_skus = new ArrayList<String>();
		boolean m_bPaid;

		/**
		 * Registering as mHelper makes the store buttons call this object; startSetup gets a
		 * listener that ignores the result.
		 */
		Billing(MainActivity activity) {
			super(activity, "");
			startSetup(result -> { });
			activity.mHelper = this;
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			m_skus.add(sku);
			if (!m_bPaid) {
				super.launchPurchaseFlow(act, sku, requestCode, listener, extraData);
				return;
			}
			// The listener is called inside launchPurchaseFlow itself, so the purchase's effect on
			// the config and the save file is there when driver.tap returns.
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "ok"),
						new Purchase("inapp", "{\"productId\":\"" + sku + "\"}", ""));
			} catch (JSONException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The main menu reached from the title's play button, over the given save file (or none). */
	static GameDriver menu(String save) throws IOException {
		// With null no file is written, and the saves show the defaults, ammunition 500 and armor
		// 50.
		if (save != null) {
			try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(SAVE, Context.MODE_PRIVATE)) {
				out.write(save.getBytes());
			}
		}
		GameDriver driver = TitleScreenTest.title();
		// (240,218) is the title's play button; the menu must appear within 100 ms, and one more
		// frame is drawn before it is returned.
		driver.tap(240, 218);
		assertTrue(driver.runUntil(LevelSelectionGameScreen.class, 100));
		driver.frame();
		return driver;
	}

	static String saved(GameDriver driver) throws IOException {
		return new String(Files.readAllBytes(driver.activity.getFileStreamPath(SAVE).toPath()));
	}

	static String latestAlert() {
		return ShadowAlertDialog.getLatestAlertDialog() == null ? null
				: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Index 3 is the ad-removal button, which paid ad removal disables.
	 */
	static NvWindow storeButton(GameDriver driver, int index) {
		return driver.screen().getDialogByName("storedialog").controls().elementAt(index);
	}

	@Test
	public void newGameWithoutSavedGameLoadsLevelOne() throws IOException {
		GameDriver driver = menu(null);
		// Without a save, continue is disabled and (135,108) starts a new game straight onto the
		// loading screen.
		assertFalse(driver.screen().getWindowByName("continue").isEnabled());
		driver.tap(135, 108);
		assertTrue(driver.screen() instanceof LoadingGameScreen);
		assertTrue(driver.runUntil(PlayingGameScreen.class, 3000));
		assertEquals(1, driver.renderer.m_iLoadingLevel);
	}

	@Test
	public void newGameOverSavedGameAsksFirst() throws IOException {
		GameDriver driver = menu(SAVED_LEVEL_3);
		NvDialog dialog = driver.screen().getDialogByName("newgameconfirmdialog");
		driver.tap(135, 108);
		// frames(600) is 38 frames, 608 ms, enough for the confirmation dialog to reach y 85.
		driver.frames(600);
		assertEquals(85, dialog.posY(), 0.01);
		// (353,214) dismisses the dialog and leaves the menu and the save file as they were.
		driver.tap(353, 214);
		driver.frames(600);
		assertFalse(dialog.visible());
		assertTrue(driver.screen() instanceof LevelSelectionGameScreen);
		assertEquals(SAVED_LEVEL_3, saved(driver));

		driver.tap(135, 108);
		driver.frames(600);
		// (127,214) confirms: level 1 loads, and the save is reset to saved 0, level 1, score 0,
		// lives 0, keeping music, sound, ad removal, ammunition and armor.
		driver.tap(127, 214);
		assertTrue(driver.runUntil(PlayingGameScreen.class, 3000));
		assertEquals(1, driver.renderer.m_iLoadingLevel);
		assertEquals("0|1|0|0|1|1|0|9500|250|0|0|0|0|0", saved(driver));
	}

	@Test
	public void continueShowsTheAdThenLoadsTheSavedLevel() throws IOException {
		GameDriver driver = menu(SAVED_LEVEL_3);
		// (240,108) is continue; with a save and no ad removal it shows the ad layout instead of
		// loading.
		driver.tap(240, 108);
		Button skip = (Button) driver.activity.findViewById(R.id.btnSkip);
		assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.adLayout).getVisibility());
		// After 31 s of clock the label reads plain Skip, yet nothing loads until it is clicked;
		// then the saved level 3 loads.
		driver.frames(31000);
		assertEquals("Skip", skip.getText().toString());
		assertTrue(driver.screen() instanceof LevelSelectionGameScreen);

		skip.performClick();
		assertEquals(View.GONE, driver.activity.findViewById(R.id.adLayout).getVisibility());
		assertTrue(driver.runUntil(PlayingGameScreen.class, 3000));
		assertEquals(3, driver.renderer.m_iLoadingLevel);
	}

	@Test
	public void storeRefusesWhatWouldPassTheCapsAndBuysTheRestUnpaid() throws IOException {
		GameDriver driver = menu(SAVED_LEVEL_3);
		Billing billing = new Billing(driver.activity);
		NvDialog dialog = driver.screen().getDialogByName("storedialog");
		// (190,150) opens the store, which slides to y 60: (160,103) ammunition1, (320,103)
		// ammunition2, (160,163) ad removal, (320,163) armor, (240,216) closes.
		driver.tap(190, 150);
		driver.frames(600);
		assertEquals(60, dialog.posY(), 0.01);

		// At the saved 9500 ammunition and 250 armor, ammunition2 and armor are refused with an
		// alert, while ammunition1 and ad removal go to billing.
		driver.tap(320, 103);
		assertEquals("Your ammunition is still full. Please use it and purchase again later.", latestAlert());
		driver.tap(320, 163);
		assertEquals("Your armor is still full. Please use it and purchase again later.", latestAlert());
		ShadowAlertDialog.reset();
		driver.tap(160, 103);
		driver.tap(160, 163);
		assertNull(latestAlert());
		assertEquals(List.of(MainActivity.SKU_AMMUNITION1, MainActivity.SKU_ADREMOVED), billing.m_skus);
		assertEquals(SAVED_LEVEL_3, saved(driver));

		driver.tap(240, 216);
		driver.frames(600);
		assertFalse(dialog.visible());
	}

	@Test
	public void paidStoreRaisesAmmunitionAndArmorAndSavesThem() throws IOException {
		GameDriver driver = menu(null);
		new Billing(driver.activity).m_bPaid = true;
		// From the defaults 500 and 50, ammunition1 and ammunition2 bring ammunition to 1250, and
		// one armor purchase brings armor to 100, each saved at once.
		driver.tap(190, 150);
		driver.frames(600);
		driver.tap(160, 103);
		driver.tap(320, 103);
		driver.tap(320, 163);
		assertEquals("Thank you for purchasing armor!", latestAlert());
		assertEquals("0|1|0|0|1|1|0|1250|100|0|0|0|0|0", saved(driver));
	}

	@Test
	public void paidRemoveAdsStores513AndSkipsAdsFromThenOn() throws IOException {
		GameDriver driver = menu(SAVED_LEVEL_3);
		new Billing(driver.activity).m_bPaid = true;
		driver.tap(190, 150);
		driver.frames(600);
		driver.tap(160, 163);
		// Paid ad removal stores 513 in the removeAds field and disables store button 3; continue
		// then skips the ad and goes straight to level 3.
		assertEquals("1|3|1200|2|1|1|513|9500|250|0|0|0|0|0", saved(driver));
		assertFalse(storeButton(driver, 3).isEnabled());

		driver.tap(240, 216);
		driver.frames(600);
		driver.tap(240, 108);
		assertEquals(View.GONE, driver.activity.findViewById(R.id.adLayout).getVisibility());
		assertTrue(driver.runUntil(PlayingGameScreen.class, 3000));
		assertEquals(3, driver.renderer.m_iLoadingLevel);
	}

	@Test
	public void leaderboardSignsInFirstThenOpens() throws IOException {
		GameDriver driver = menu(null);
		// The first tap only signs in and starts nothing; the second, already signed in, opens the
		// leaderboards.
		driver.tap(70, 295);
		assertTrue(driver.activity.isSignedIn());
		assertNull(shadowOf(driver.activity).getNextStartedActivityForResult());

		driver.tap(70, 295);
		assertEquals(GamesClient.ACTION_VIEW_LEADERBOARDS,
				shadowOf(driver.activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void musicAndSoundSwitchesAreSavedAndObeyed() throws IOException {
		GameDriver driver = menu(null);
		// (455,295) toggles music and leaves the renderer without a media player; (410,295)
		// toggles sound; both switches are saved even though the game began with no save file.
		driver.tap(455, 295);
		assertNull(ReflectionHelpers.getField(driver.renderer, "m_mediaPlayer"));
		driver.tap(410, 295);
		assertEquals("0|1|0|0|0|0|0|500|50|0|0|0|0|0", saved(driver));

		SoundPool pool = ReflectionHelpers.getField(driver.renderer, "m_soundPool");
		shadowOf(pool).clearPlayed();
		// Music back on with sound still off plays no menu sound but restarts the music, and saves
		// music 1, sound 0.
		driver.tap(455, 295);
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.menuenter));
		MediaPlayer music = ReflectionHelpers.getField(driver.renderer, "m_mediaPlayer");
		assertTrue(music.isPlaying());
		assertEquals("0|1|0|0|1|0|0|500|50|0|0|0|0|0", saved(driver));
	}

	@Test
	public void backReturnsToTheTitle() throws IOException {
		GameDriver driver = menu(null);
		driver.tap(25, 295);
		assertTrue(driver.runUntil(TitleGameScreen.class, 100));
	}

	@Test
	public void storeChecksRefuseOnlyWhatWouldPassTheCaps() throws IOException {
		GameDriver driver = menu(null);
		Billing billing = new Billing(driver.activity);
		NvRegister config = driver.renderer.m_config;
		driver.tap(190, 150);
		driver.frames(600);
		// Boundaries: ammunition 9250 still allows ammunition2 and armor 200 still allows armor,
		// while 9501 refuses ammunition1 and 201 refuses armor.
		config.setAmmunition(9250);
		config.setArmor(200);
		driver.tap(320, 103);
		driver.tap(320, 163);
		assertNull(latestAlert());
		assertEquals(List.of(MainActivity.SKU_AMMUNITION2, MainActivity.SKU_ARMOR), billing.m_skus);

		config.setAmmunition(9501);
		driver.tap(160, 103);
		assertEquals("Your ammunition is still full. Please use it and purchase again later.", latestAlert());
		ShadowAlertDialog.reset();
		config.setArmor(201);
		driver.tap(320, 163);
		assertEquals("Your armor is still full. Please use it and purchase again later.", latestAlert());
		assertEquals(2, billing.m_skus.size());
	}

	@Test
	public void paidPurchasesAreCappedAndSaved() throws IOException {
		GameDriver driver = menu(null);
		new Billing(driver.activity).m_bPaid = true;
		NvRegister config = driver.renderer.m_config;
		config.setAmmunition(9600);
		// Paid and called directly: 9600 plus ammunition1 is capped at 9750, 9400 plus ammunition2
		// ends at 9750 too, and 230 plus armor at 250.
		driver.activity.purchaseAmmunition1();
		assertEquals(9750, config.ammunition());
		config.setAmmunition(9400);
		driver.activity.purchaseAmmunition2();
		config.setArmor(230);
		driver.activity.purchaseArmor();
		assertEquals("0|1|0|0|1|1|0|9750|250|0|0|0|0|0", saved(driver));
	}

	@Test
	public void onlyTheValue513RemovesAds() throws IOException, JSONException {
		GameDriver driver = menu(SAVED_LEVEL_3);
		NvRegister config = driver.renderer.m_config;
		Inventory owned = new Inventory();
		owned.addPurchase(new Purchase("inapp", "{\"productId\":\"" + MainActivity.SKU_ADREMOVED + "\"}", ""));
		IabResult ok = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "ok");
		// An inventory holding the ad-removal sku sets removeAds to 513; an empty one clears it to
		// 0 and enables the button again.
		driver.activity.mGotInventoryListener.onQueryInventoryFinished(ok, owned);
		assertEquals(513, config.removeAds());
		assertFalse(storeButton(driver, 3).isEnabled());

		driver.activity.mGotInventoryListener.onQueryInventoryFinished(ok, new Inventory());
		assertEquals(0, config.removeAds());
		assertTrue(storeButton(driver, 3).isEnabled());

		// Any other value, such as 512, counts as ads not removed: the button stays enabled and
		// continue shows the ad.
		config.setRemoveAds(512);
		driver.activity.updateNoAdsUi();
		assertTrue(storeButton(driver, 3).isEnabled());
		driver.tap(240, 108);
		assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.adLayout).getVisibility());
	}

	@Test
	public void skipIsIgnoredUntilTheCountdownEnds() throws IOException {
		GameDriver driver = menu(SAVED_LEVEL_3);
		driver.tap(240, 108);
		Button skip = (Button) driver.activity.findViewById(R.id.btnSkip);
		// frames(1000) is 63 frames, 1008 ms; the label counts down once a second, from 30 after
		// the first.
		driver.frames(1000);
		assertEquals("Skip 30", skip.getText().toString());
		driver.frames(1000);
		assertEquals("Skip 29", skip.getText().toString());

		// A click during the countdown is ignored: 28 s later the label reads Skip 1, and the ad
		// and menu are still up.
		skip.performClick();
		driver.frames(28000);
		assertEquals("Skip 1", skip.getText().toString());
		assertEquals(View.VISIBLE, driver.activity.findViewById(R.id.adLayout).getVisibility());
		assertTrue(driver.screen() instanceof LevelSelectionGameScreen);
	}
}
