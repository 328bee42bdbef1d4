package com.gallevio.evilhouse;

import com.gallevio.gamelib.GameRenderer;
import com.gallevio.gamelib.GameScreen;
import com.gallevio.gamelib.NvButton;
import com.gallevio.gamelib.NvDialog;
import com.gallevio.gamelib.NvDialogAnimListener;
import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.gamelib.NvWindowTouchListener;
import com.gallevio.gamelib.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Title screen: play opens the main menu, achievements opens the Play games achievements and
 * credits slides the credits dialog in. The title music plays while it shows.
 */
public class TitleGameScreen extends GameScreen implements NvWindowTouchListener, NvDialogAnimListener {
    private Texture2D m_bkgImage = null;
    private Texture2D m_playButtonImage = null;
    private Texture2D m_achievementsButtonImage = null;
    private Texture2D m_creditsButtonImage = null;
    private Texture2D m_creditsDialogImage = null;
    private Texture2D m_oKButtonImage = null;
    private Texture2D m_logoImage = null;
    private Texture2D m_fontImage = null;
    private NvFontEx m_font = null;

    public TitleGameScreen(GameRenderer gameView) {
        super(gameView);

        // Load screen
        load();
    }

    private void createTextures() {
        m_bkgImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/title_bkg.png"));
        m_playButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_play.png"));
        m_achievementsButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_achievements.png"));
        m_creditsButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_credits.png"));
        m_creditsDialogImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/dialog_credits.png"));
        m_oKButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "ui/button_ok.png"));
        m_logoImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "logo.png"));
        m_fontImage = new Texture2D(NvUtils.getBitmapFromAsset(m_gameView.m_context, "fonts/font1.png"));
        m_font = new NvFontEx(m_gameView.m_context, m_fontImage, "fonts/font1.fnt", true, -2, 8);
    }

    @Override
    public void load() {
        super.load();

        createTextures();

        // Play button, centred below the title
        NvButton playButton = new NvButton(m_playButtonImage, "play", this, null);
        playButton.setPosition((NvUtils.m_backingWidth - playButton.width()) / 2.0f, 200.0f);
        insertWindow(playButton);

        // Achievements button in the bottom-left corner
        NvButton achievementsButton = new NvButton(m_achievementsButtonImage, "achievements", this, null);
        achievementsButton.setPosition(5.0f, NvUtils.m_backingHeight - achievementsButton.height() - 5.0f);
        insertWindow(achievementsButton);

        // Credits button in the bottom-right corner
        NvButton creditsButton = new NvButton(m_creditsButtonImage, "credits", this, null);
        creditsButton.setPosition(NvUtils.m_backingWidth - creditsButton.width() - 5.0f, NvUtils.m_backingHeight - creditsButton.height() - 5.0f);
        insertWindow(creditsButton);

        // Credits dialog, parked above the top edge like the menu's dialogs
        CreditsDialog creditsDialog = new CreditsDialog(m_creditsDialogImage, "creditsdialog", this, null, m_logoImage, m_font);
        creditsDialog.setPosition((NvUtils.m_backingWidth - creditsDialog.width()) / 2.0f, -creditsDialog.height());
        creditsDialog.setVisible(false);
        insertDialog(creditsDialog);

        // OK button, index 0 of the credits dialog
        NvButton okButton = new NvButton(m_oKButtonImage, "ok", this, creditsDialog);
        okButton.setPosition((creditsDialog.width() - okButton.width()) / 2.0f, creditsDialog.height() - okButton.height() - 5.0f);
        creditsDialog.addControl(okButton);
    }

    @Override
    public void loadTextures() {
        m_loadingTextures = true;

        createTextures();

        getWindowByName("play").resetImage(m_playButtonImage);
        getWindowByName("achievements").resetImage(m_achievementsButtonImage);
        getWindowByName("credits").resetImage(m_creditsButtonImage);
        ((CreditsDialog) getDialogByName("creditsdialog")).resetResource(m_creditsDialogImage, m_logoImage, m_font);
        ((NvWindow) getDialogByName("creditsdialog").controls().elementAt(0)).resetImage(m_oKButtonImage);

        m_loadingTextures = false;
    }

    @Override
    public void unload(GL10 gl) {
        if (m_bkgImage != null) {
            m_bkgImage.release(gl);
            m_bkgImage = null;
            m_playButtonImage.release(gl);
            m_playButtonImage = null;
            m_achievementsButtonImage.release(gl);
            m_achievementsButtonImage = null;
            m_creditsButtonImage.release(gl);
            m_creditsButtonImage = null;
            m_creditsDialogImage.release(gl);
            m_creditsDialogImage = null;
            m_oKButtonImage.release(gl);
            m_oKButtonImage = null;
            m_logoImage.release(gl);
            m_logoImage = null;
            m_fontImage.release(gl);
            m_fontImage = null;
            m_font = null;
        }

        super.unload(gl);
    }

    @Override
    public void onAppear() {
        ((EvilHouseGameRenderer)m_gameView).playTitleMusic();
    }

    @Override
    public void render(GL10 gl, long timeElapsed) {
        // Only render if we already loaded the texture
        if (!m_loadingTextures) {
            gl.glDisable(GL10.GL_BLEND);
            m_bkgImage.drawAtPoint(gl, NvPoint.make(0, 0));
            gl.glEnable(GL10.GL_BLEND);

            super.render(gl, timeElapsed);
        }
    }

    @Override
    public void onNvWindowTouchPressed(NvWindow sender, String tag) {
        // Menu select sound
        ((EvilHouseGameRenderer)m_gameView).playSound(EvilHouseGameRenderer.SOUND_MENUSELECT);
    }

    @Override
    public void onNvWindowTouchReleased(NvWindow sender, String tag) {
        String strName = sender.name();

        if (strName.compareTo("play") == 0) {
            ((EvilHouseGameRenderer)m_gameView).loadLevelScreen();
        } else if (strName.compareTo("achievements") == 0) {
            ((MainActivity)m_gameView.m_context).showAchievements();
        } else if (strName.compareTo("credits") == 0) {
            NvDialog dialog = getDialogByName("creditsdialog");
            dialog.setVisible(true);
            dialog.moveTo(NvPoint.make(dialog.posX(), (NvUtils.m_backingHeight - dialog.height()) / 2.0f), 500, this, "credits", EvilHouseGameRenderer.SOUND_SPLASH);
        } else if (strName.compareTo("ok") == 0) {
            NvDialog dialog = getDialogByName("creditsdialog");
            dialog.moveTo(NvPoint.make(dialog.posX(), -dialog.height()), 500, this, "ok", EvilHouseGameRenderer.SOUND_SPLASH);
        }
    }

    @Override
    public void onAnimFinished(NvWindow window, String tag) {
        // The credits dialog is hidden once it has slid back above the top edge.
        if (tag.compareTo("ok") == 0) {
            window.setVisible(false);
        }
    }
}
