/*
 * Runs the menu screen that offers new game, continue, store, leaderboard, audio toggles and a way
 * back to the title screen. load creates every texture and window, and loadTextures later
 * recreates the textures and rebinds them to those same windows by name and control index, so it
 * needs load to have run first. Touch releases are routed by window name; the two dialogs slide in
 * and out with moveTo, which reports back through onAnimFinished with the tag it was given. All
 * game state is read from and written to the renderer's m_config, cast from m_gameView on every
 * use.
 */
package com.gallevio.evilhouse;

import android.view.MotionEvent;

import com.gallevio.gamelib.GameRenderer;
import com.gallevio.gamelib.GameScreen;
import com.gallevio.gamelib.NvButton;
import com.gallevio.gamelib.NvDialog;
import com.gallevio.gamelib.NvDialogAnimListener;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvSwitchButton;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.gamelib.NvWindowTouchListener;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class LevelSelectionGameScreen extends GameScreen implements NvWindowTouchListener, NvDialogAnimListener, AdDialogListener {
    /**
     * Background texture. Besides being drawn first in render, its null check in unload decides
     * whether the whole texture set is released.
     */
    private Texture2D m_bkgImage = null;
    private Texture2D m_newGameButtonImage = null;
    private Texture2D m_continueButtonImage = null;
    private Texture2D m_storeButtonImage = null;
    private Texture2D m_backButtonImage = null;
    private Texture2D m_musicButtonImage = null;
    private Texture2D m_soundButtonImage = null;
    private Texture2D m_yesButtonImage = null;
    private Texture2D m_noButtonImage = null;
    /**
     * Backdrop of the dialog that asks before overwriting a saved game; m_dialogImage is the store
     * dialog's backdrop.
     */
    private Texture2D m_newGameConfirmDialogImage = null;
    private Texture2D m_dialogImage = null;
    private Texture2D m_leaderboardButtonImage = null;
    private Texture2D m_ammunition1ButtonImage = null;
    private Texture2D m_ammunition2ButtonImage = null;
    private Texture2D m_armorButtonImage = null;
    private Texture2D m_noAdsButtonImage = null;
    private Texture2D m_oKButtonImage = null;

    /**
     * Loading in the constructor means the windows already exist by the time loadTextures looks
     * them up by name.
     */
    public LevelSelectionGameScreen(GameRenderer gameView) {
        super(gameView);

        // Load screen
        load();
    }

    /**
     * Intentionally empty: this screen keeps no per-run state to clear beyond what load builds.
     */
    public void reset() {

    }

    /**
     * Releases each texture with the given GL context and nulls the field. Only m_bkgImage is
     * checked, so after one unload a second call skips every release and goes straight to the base
     * unload.
     */
    @Override
    public void unload(GL10 gl) {
        // Unload textures
        if (m_bkgImage != null) {
            m_bkgImage.release(gl);
            m_bkgImage = null;
            m_newGameButtonImage.release(gl);
            m_newGameButtonImage = null;
            m_continueButtonImage.release(gl);
            m_continueButtonImage = null;
            m_storeButtonImage.release(gl);
            m_storeButtonImage = null;
            m_backButtonImage.release(gl);
            m_backButtonImage = null;
            m_musicButtonImage.release(gl);
            m_musicButtonImage = null;
            m_soundButtonImage.release(gl);
            m_soundButtonImage = null;
            m_yesButtonImage.release(gl);
            m_yesButtonImage = null;
            m_noButtonImage.release(gl);
            m_noButtonImage = null;
            m_newGameConfirmDialogImage.release(gl);
            m_newGameConfirmDialogImage = null;
            m_dialogImage.release(gl);
            m_dialogImage = null;
            m_leaderboardButtonImage.release(gl);
            m_leaderboardButtonImage = null;
            m_ammunition1ButtonImage.release(gl);
            m_ammunition1ButtonImage = null;
            m_ammunition2ButtonImage.release(gl);
            m_ammunition2ButtonImage = null;
            m_armorButtonImage.release(gl);
            m_armorButtonImage = null;
            m_noAdsButtonImage.release(gl);
            m_noAdsButtonImage = null;
            m_oKButtonImage.release(gl);
            m_oKButtonImage = null;
        }

        super.unload(gl);
    }

    @Override
    public void load() {
        // The base load runs before any window is inserted, so it can set up the containers
        // insertWindow and insertDialog fill.
        super.load();

        // Create textures from file/resource
        m_bkgImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/menu_bkg.png"));
        m_newGameButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_newgame.png"));
        m_continueButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_continue.png"));
        m_storeButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store.png"));
        m_backButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_back.png"));
        m_musicButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_music.png"));
        m_soundButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_audio.png"));
        m_yesButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_yes.png"));
        m_noButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_no.png"));
        m_newGameConfirmDialogImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/dialog_newgameconfirm.png"));
        m_dialogImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/dialog.png"));
        m_leaderboardButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_leaderboard.png"));
        m_ammunition1ButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_ammu1.png"));
        m_ammunition2ButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_ammu2.png"));
        m_armorButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_armor.png"));
        m_noAdsButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_noads.png"));
        m_oKButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_ok.png"));

        // New game button
        NvButton newGameButton = new NvButton(m_newGameButtonImage, "newgame", this,  null);
        newGameButton.setPosition(85.0f, 90.0f);
        insertWindow(newGameButton);

        // Continue button
        NvButton continueButton = new NvButton(m_continueButtonImage, "continue", this, null);
        // The continue button is given three cell rows, as is the No Ads button; these are the two
        // buttons that can be disabled.
        continueButton.setNumCellRows(3);
        continueButton.setPosition(190.0f, 90.0f);
        // Enabled only when m_config.saved() is nonzero. This is evaluated once here; updateUI
        // does not refresh it.
        continueButton.setEnabled(((EvilHouseGameRenderer)m_gameView).m_config.saved()!=0);
        insertWindow(continueButton);

        // Store button
        NvButton storeButton = new NvButton(m_storeButtonImage, "store", this, null);
        storeButton.setPosition(140.0f, 132.0f);
        insertWindow(storeButton);

        // Back button
        NvButton backButton = new NvButton(m_backButtonImage, "back", this, null);
        // Sits 5 in from the left and bottom edges: for a backing height of 320 and a 40-high
        // button, y = 320 - 40 - 5 = 275.
        backButton.setPosition(5.0f, NvUtils.m_backingHeight - backButton.height() - 5.0f);
        insertWindow(backButton);

        // Leaderboard button
        NvButton leaderboardButton = new NvButton(m_leaderboardButtonImage, "leaderboard", this, null);
        // The x offset uses the leaderboard button's own width plus two 5 gaps, so it sits 5 to
        // the right of the back button only when both images have the same width.
        leaderboardButton.setPosition(leaderboardButton.width() + 5.0f + 5.0f, NvUtils.m_backingHeight - leaderboardButton.height() - 5.0f);
        insertWindow(leaderboardButton);

        // Music button (switch button)
        NvSwitchButton musicButton = new NvSwitchButton(m_musicButtonImage, "music", this, null);
        // Pinned 5 in from the right and bottom edges.
        musicButton.setPosition(NvUtils.m_backingWidth - musicButton.width() - 5.0f, NvUtils.m_backingHeight - musicButton.height() - 5.0f);
        // The switch starts in the state stored in m_config, so the toggle matches the saved
        // setting.
        musicButton.setOn(((EvilHouseGameRenderer)m_gameView).m_config.music()!=0);
        insertWindow(musicButton);

        // Sound button (switch button)
        NvSwitchButton soundButton = new NvSwitchButton(m_soundButtonImage, "sound", this, null);
        // Placed one button width plus a 5 gap left of the music button: with a backing width of
        // 480 and 40-wide buttons, music is at x 435 and sound at 480 - 80 - 10 = 390, leaving 5
        // between them.
        soundButton.setPosition(NvUtils.m_backingWidth - soundButton.width() * 2.0f - 10.0f, NvUtils.m_backingHeight - soundButton.height() - 5.0f);
        soundButton.setOn(((EvilHouseGameRenderer)m_gameView).m_config.sound()!=0);
        insertWindow(soundButton);

        // New game confirmation dialog
        NvDialog newGameConfirmDialog = new NvDialog(m_newGameConfirmDialogImage, "newgameconfirmdialog", this, null);
        // Centred horizontally and parked at y = -height, fully above the top edge, so moveTo can
        // slide it down to the centre and back up again.
        newGameConfirmDialog.setPosition((NvUtils.m_backingWidth - newGameConfirmDialog.width()) / 2.0f, -newGameConfirmDialog.height());
        newGameConfirmDialog.setVisible(false);
        insertDialog(newGameConfirmDialog);

        // Yes button
        NvButton yesButton = new NvButton(m_yesButtonImage, "yes", this, newGameConfirmDialog);
        // Positions use the dialog's own width and height, placing Yes at its bottom-left and No
        // at its bottom-right with a 5 margin.
        yesButton.setPosition(5.0f, newGameConfirmDialog.height() - yesButton.height() - 5.0f);
        // Yes must be added before No: loadTextures rebinds them as controls 0 and 1.
        newGameConfirmDialog.addControl(yesButton);

        // No button
        NvButton noButton = new NvButton(m_noButtonImage, "no", this, newGameConfirmDialog);
        noButton.setPosition(newGameConfirmDialog.width() - noButton.width() - 5.0f, newGameConfirmDialog.height() - noButton.height() - 5.0f);
        newGameConfirmDialog.addControl(noButton);

        // Store dialog
        NvDialog dialog = new NvDialog(m_dialogImage, "storedialog", this, null);
        // Parked above the screen and hidden, like the confirmation dialog, until the store button
        // slides it in.
        dialog.setPosition((NvUtils.m_backingWidth - dialog.width()) / 2.0f, -dialog.height());
        dialog.setVisible(false);
        insertDialog(dialog);

        // Ammunition 1 button
        NvButton ammunition1Button = new NvButton(m_ammunition1ButtonImage, "ammunition1", this, dialog);
        // The store controls are added in the order ammunition1, ammunition2, armor, noads, ok;
        // loadTextures and updateUI rely on indexes 0 to 4 following that order.
        ammunition1Button.setPosition(18.0f, 18.0f);
        dialog.addControl(ammunition1Button);

        // Ammunition 2 button
        NvButton ammunition2Button = new NvButton(m_ammunition2ButtonImage, "ammunition2", this, dialog);
        ammunition2Button.setPosition(178.0f, 18.0f);
        dialog.addControl(ammunition2Button);

        // Armor button
        NvButton armorButton = new NvButton(m_armorButtonImage, "armor", this, dialog);
        armorButton.setPosition(178.0f, 78.0f);
        dialog.addControl(armorButton);

        // No Ads button, disabled once ads are removed
        NvButton noAdsButton = new NvButton(m_noAdsButtonImage, "noads", this, dialog);
        noAdsButton.setNumCellRows(3);
        noAdsButton.setPosition(18.0f, 78.0f);
        // Disabled once m_config.removeAds() equals NvRegister.PURCHASE_NO_ADS; updateUI reapplies
        // the same rule later.
        noAdsButton.setEnabled(((EvilHouseGameRenderer)m_gameView).m_config.removeAds() != NvRegister.PURCHASE_NO_ADS);
        dialog.addControl(noAdsButton);

        // OK button
        NvButton okButton = new NvButton(m_oKButtonImage, "ok", this, dialog);
        // Centred horizontally within the dialog at a fixed y of 140.
        okButton.setPosition((dialog.width() - okButton.width()) / 2.0f, 140.0f);
        dialog.addControl(okButton);
    }

    @Override
    public void loadTextures() {
        // While this flag is set, render draws nothing, so no frame uses a texture that is being
        // replaced.
        m_loadingTextures = true;

        // Create textures from file/resource
        m_bkgImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/menu_bkg.png"));
        m_newGameButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_newgame.png"));
        m_continueButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_continue.png"));
        m_storeButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store.png"));
        m_backButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_back.png"));
        m_musicButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_music.png"));
        m_soundButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_audio.png"));
        m_yesButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_yes.png"));
        m_noButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_no.png"));
        m_newGameConfirmDialogImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/dialog_newgameconfirm.png"));
        m_dialogImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/dialog.png"));
        m_leaderboardButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_leaderboard.png"));
        m_ammunition1ButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_ammu1.png"));
        m_ammunition2ButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_ammu2.png"));
        m_armorButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_armor.png"));
        m_noAdsButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_store_noads.png"));
        m_oKButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_ok.png"));

        // Reset window images
        getWindowByName("newgame").resetImage(m_newGameButtonImage);
        getWindowByName("continue").resetImage(m_continueButtonImage);
        getWindowByName("store").resetImage(m_storeButtonImage);
        getWindowByName("back").resetImage(m_backButtonImage);
        getWindowByName("music").resetImage(m_musicButtonImage);
        getWindowByName("sound").resetImage(m_soundButtonImage);
        getWindowByName("leaderboard").resetImage(m_leaderboardButtonImage);
        // Reset new game confirmation dialog images
        getDialogByName("newgameconfirmdialog").resetImage(m_newGameConfirmDialogImage);
        // Control 0 is Yes and control 1 is No, matching the order load adds them.
        getDialogByName("newgameconfirmdialog").controls().elementAt(0).resetImage(m_yesButtonImage);
        getDialogByName("newgameconfirmdialog").controls().elementAt(1).resetImage(m_noButtonImage);
        // Reset store dialog images
        getDialogByName("storedialog").resetImage(m_dialogImage);
        // Indexes follow the store dialog's addControl order in load; reordering those calls would
        // put the wrong image on each button.
        getDialogByName("storedialog").controls().elementAt(0).resetImage(m_ammunition1ButtonImage);
        getDialogByName("storedialog").controls().elementAt(1).resetImage(m_ammunition2ButtonImage);
        getDialogByName("storedialog").controls().elementAt(2).resetImage(m_armorButtonImage);
        getDialogByName("storedialog").controls().elementAt(3).resetImage(m_noAdsButtonImage);
        getDialogByName("storedialog").controls().elementAt(4).resetImage(m_oKButtonImage);

        m_loadingTextures = false;
    }

    /**
     * Refreshes only the store's No Ads button, using the same removeAds rule as load, so the
     * button can be disabled without rebuilding the screen.
     */
    public void updateUI() {
        // Update the store dialog's No Ads button
        NvDialog storeDialog = getDialogByName("storedialog");
        if (storeDialog != null) {
            // Index 3 is the No Ads button because it is the fourth control load adds to the store
            // dialog.
            NvButton noAdsButton = (NvButton) storeDialog.controls().elementAt(3);
            if (noAdsButton != null) {
                noAdsButton.setEnabled(((EvilHouseGameRenderer)m_gameView).m_config.removeAds() != NvRegister.PURCHASE_NO_ADS);
            }
        }
    }

    @Override
    public void onAppear() {

    }

    @Override
    public void onDisappear() {

    }

    /**
     * The background is drawn with blending off as an opaque base, and blending is switched back
     * on before the base class draws the buttons and dialogs over it, so their transparent parts
     * mix with the background.
     */
    @Override
    public void render(GL10 gl, long timeElapsed) {
        // Only render if we already loaded the texture
        if (!m_loadingTextures) {
            // Disable blending
            gl.glDisable(GL10.GL_BLEND);

            // Render background
            m_bkgImage.drawAtPoint(gl, NvPoint.make(0, 0));

            // Enable blending
            gl.glEnable(GL10.GL_BLEND);

            // Render base class
            super.render(gl, timeElapsed);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onNvWindowTouchReleased(NvWindow sender, String tag) {
        // Dispatch is by the window's name; the tag argument is not used here.
        String strName = sender.name();

        if (strName.compareTo("newgame") == 0) {
            newGame();
        } else if (strName.compareTo("continue") == 0) {
            // When ads are already removed the saved level loads at once; otherwise an ad is shown
            // with placement "continue", and the game continues later from onAdDialogClosed.
            if (((EvilHouseGameRenderer)m_gameView).m_config.removeAds() == NvRegister.PURCHASE_NO_ADS) {
                continueGame();
            } else {
                ((MainActivity)m_gameView.m_context).showAd(this, "continue");
            }
        } else if (strName.compareTo("yes") == 0) {
            NvDialog dialog = getDialogByName("newgameconfirmdialog");
            // Slides the dialog back above the screen over 500 with tag "yes"; the new game only
            // starts in onAnimFinished after the slide ends.
            dialog.moveTo(NvPoint.make(dialog.posX(), -dialog.height()), 500, this, "yes", EvilHouseGameRenderer.SOUND_SPLASH);
        } else if (strName.compareTo("no") == 0) {
            NvDialog dialog = getDialogByName("newgameconfirmdialog");
            // Same slide-out with tag "no", which only hides the dialog when it finishes.
            dialog.moveTo(NvPoint.make(dialog.posX(), -dialog.height()), 500, this, "no", EvilHouseGameRenderer.SOUND_SPLASH);
        } else if (strName.compareTo("back") == 0) {
            ((EvilHouseGameRenderer)m_gameView).loadTitleScreen();
        } else if (strName.compareTo("leaderboard") == 0) {
            ((MainActivity)m_gameView.m_context).showLeaderboards();
        } else if (strName.compareTo("music") == 0) {
            // The switch's new state is stored as 1 or 0 and persisted, then the stored value, not
            // the button, decides whether title music plays or stops.
            NvSwitchButton musicButton = (NvSwitchButton)sender;
            ((EvilHouseGameRenderer)m_gameView).m_config.setMusic(musicButton.isOn() ? 1 : 0);
            ((EvilHouseGameRenderer)m_gameView).m_config.update();
            if(((EvilHouseGameRenderer)m_gameView).m_config.music()!=0) {
                ((EvilHouseGameRenderer)m_gameView).playTitleMusic();
            } else {
                ((EvilHouseGameRenderer)m_gameView).stopMusic();
            }
        } else if (strName.compareTo("sound") == 0) {
            // Only the setting is stored; nothing is played or stopped here.
            NvSwitchButton soundButton = (NvSwitchButton)sender;
            ((EvilHouseGameRenderer)m_gameView).m_config.setSound(soundButton.isOn() ? 1 : 0);
            ((EvilHouseGameRenderer)m_gameView).m_config.update();
        } else if (strName.compareTo("store") == 0) {
            NvDialog dialog = getDialogByName("storedialog");
            // The dialog is made visible before it slides down to the vertical centre. No
            // onAnimFinished branch handles "store", so it stays shown until OK is pressed.
            dialog.setVisible(true);
            dialog.moveTo(NvPoint.make(dialog.posX(), (NvUtils.m_backingHeight - dialog.height()) / 2.0f), 500, this, "store", EvilHouseGameRenderer.SOUND_SPLASH);
        } else if (strName.compareTo("ammunition1") == 0) {
            // Blocks a purchase whose pack would push the count past the maximum: with a current
            // count of 90, a pack of 20 and a maximum of 100, 110 > 100 shows the message instead
            // of buying.
            if (((EvilHouseGameRenderer)m_gameView).m_config.ammunition() + NvRegister.PURCHASE_AMMUNITION1 > NvRegister.MAX_AMMUNITION) {
                ((MainActivity)m_gameView.m_context).showMessageDialog("Your ammunition is still full. Please use it and purchase again later.");
            } else {
                ((MainActivity)m_gameView.m_context).purchaseAmmunition1();
            }
        } else if (strName.compareTo("ammunition2") == 0) {
            if (((EvilHouseGameRenderer)m_gameView).m_config.ammunition() + NvRegister.PURCHASE_AMMUNITION2 > NvRegister.MAX_AMMUNITION) {
                ((MainActivity)m_gameView.m_context).showMessageDialog("Your ammunition is still full. Please use it and purchase again later.");
            } else {
                ((MainActivity)m_gameView.m_context).purchaseAmmunition2();
            }
        } else if (strName.compareTo("armor") == 0) {
            // Same limit check as ammunition, using armor, the armor pack size and MAX_ARMOR.
            if (((EvilHouseGameRenderer)m_gameView).m_config.armor() + NvRegister.PURCHASE_ARMOR > NvRegister.MAX_ARMOR) {
                ((MainActivity)m_gameView.m_context).showMessageDialog("Your armor is still full. Please use it and purchase again later.");
            } else {
                ((MainActivity)m_gameView.m_context).purchaseArmor();
            }
        } else if (strName.compareTo("noads") == 0) {
            ((MainActivity)m_gameView.m_context).removeAds();
        } else if (strName.compareTo("ok") == 0) {
            NvDialog dialog = getDialogByName("storedialog");
            // Slides the store dialog up with tag "ok"; onAnimFinished hides it afterwards.
            dialog.moveTo(NvPoint.make(dialog.posX(), -dialog.height()), 500, this, "ok", EvilHouseGameRenderer.SOUND_SPLASH);
        }
    }

    @Override
    public void onNvWindowTouchPressed(NvWindow sender, String tag) {
        // Plays the menu select sound on press for each of the fourteen controls load creates,
        // before the release decides what to do.
        String strName = sender.name();

        if (strName.compareTo("newgame") == 0 || strName.compareTo("continue") == 0 ||
            strName.compareTo("back") == 0 || strName.compareTo("leaderboard") == 0 ||
            strName.compareTo("music") == 0 || strName.compareTo("sound") == 0 ||
            strName.compareTo("store") == 0 || strName.compareTo("yes") == 0 ||
            strName.compareTo("no") == 0 || strName.compareTo("ammunition1") == 0 ||
            strName.compareTo("ammunition2") == 0 || strName.compareTo("armor") == 0 ||
            strName.compareTo("noads") == 0 || strName.compareTo("ok") == 0) {
            // Menu select sound
            ((EvilHouseGameRenderer)m_gameView).playSound(EvilHouseGameRenderer.SOUND_MENUSELECT);
        }
    }

    @Override
    public void onAnimFinished(NvWindow window, String string) {
        // The string is the tag given to moveTo. Tags such as "dialognewgameconfirm" and "store"
        // match no branch, so a dialog that has slid in stays visible.
        if (string.compareTo("yes") == 0) {
            NvDialog dialog = (NvDialog)window;
            dialog.setVisible(false);

            // User confirmed to start a new game
            ((EvilHouseGameRenderer)m_gameView).m_config.setLevel(1);
            ((EvilHouseGameRenderer)m_gameView).m_config.setScore(0);
            ((EvilHouseGameRenderer)m_gameView).m_config.setLive(0);
            ((EvilHouseGameRenderer)m_gameView).m_config.setSaved(0);
            ((EvilHouseGameRenderer)m_gameView).m_config.update();

            ((EvilHouseGameRenderer)m_gameView).loadGameScreen(1);
        } else if (string.compareTo("no") == 0) {
            NvDialog dialog = (NvDialog)window;
            dialog.setVisible(false);
        } else if (string.compareTo("ok") == 0) {
            NvDialog dialog = (NvDialog)window;
            dialog.setVisible(false);
        }
    }

    /**
     * The four touch handlers only forward to the base class, which delivers the presses and
     * releases handled above.
     */
    @Override
    public boolean touchesBegan(MotionEvent event) {
        return super.touchesBegan(event);
    }

    @Override
    public boolean touchesMoved(MotionEvent event) {
        return super.touchesMoved(event);
    }

    @Override
    public boolean touchesEnded(MotionEvent event) {
        return super.touchesEnded(event);
    }

    @Override
    public boolean touchesCancelled(MotionEvent event) {
        return super.touchesCancelled(event);
    }

    /**
     * Asks for confirmation only when a saved game exists. Without one, level 1 loads directly and
     * m_config is left unchanged.
     */
    private void newGame() {
        // If a game was saved, ask the user to confirm a new game
        if (((EvilHouseGameRenderer)m_gameView).m_config.saved() != 0) {
            // Show dialog to the user
            NvDialog dialog = getDialogByName("newgameconfirmdialog");
            dialog.setVisible(true);
            // Slides the dialog from above the screen to the vertical centre; its tag matches no
            // branch in onAnimFinished, so the dialog stays up for Yes or No.
            dialog.moveTo(NvPoint.make(dialog.posX(), (NvUtils.m_backingHeight - dialog.height()) / 2.0f), 500, this, "dialognewgameconfirm", EvilHouseGameRenderer.SOUND_SPLASH);
        } else {
            // No game was saved, just start a new game
            ((EvilHouseGameRenderer)m_gameView).loadGameScreen(1);
        }
    }

    /**
     * Resumes at whatever level m_config currently stores.
     */
    private void continueGame() {
        // Load game
        ((EvilHouseGameRenderer)m_gameView).loadGameScreen(((EvilHouseGameRenderer)m_gameView).m_config.level());
    }

    @Override
    public void onAdDialogClosed(String placement)
    {
        // Only the "continue" placement leads anywhere; closing an ad shown for any other
        // placement does nothing here.
        if (placement.compareTo("continue") == 0)
        {
            continueGame();
        }
    }
} // End LevelSelectionGameScreen
