/*
 * Runs one level of a side-scrolling platform game drawn with OpenGL: load builds the pause
 * button, virtual gamepad and dialogs, loads textures, then reads a tile map and spawns the
 * player, enemies and pickups from the user data of blocks on the first layer. While the state is
 * GS_PLAY and not paused, each render call advances the sprites, scrolls the view to follow the
 * player and runs collisions for on-screen sprites; it then draws the map, sprites and HUD. A
 * small state machine moves from play to a game-over or win text, and after 3000 ms of summed
 * frame time to a summary dialog. Button, gamepad and ad callbacks are matched by name or tag
 * strings and start dialog slide animations, and onAnimFinished carries out the chosen navigation.
 * Score, lives, artifacts and progression are written to the renderer's m_config on a win and read
 * back when any level after 1 is loaded.
 */
package com.gallevio.evilhouse;

import android.view.MotionEvent;

import com.alienfactory.javamappy.Block;
import com.alienfactory.javamappy.Layer;
import com.alienfactory.javamappy.Map;
import com.alienfactory.javamappy.loader.MapLoader;
import com.alienfactory.javamappy.util.Logger;
import com.alienfactory.javamappy.viewer.LayerViewer;
import com.alienfactory.javamappy.viewer.MapViewer;
import com.alienfactory.javamappy.viewer.render.Renderer;
import com.gallevio.gamelib.GameRenderer;
import com.gallevio.gamelib.GameScreen;
import com.gallevio.gamelib.NvButton;
import com.gallevio.gamelib.NvDialog;
import com.gallevio.gamelib.NvDialogAnimListener;
import com.gallevio.gamelib.NvFontEx;
import com.gallevio.gamelib.NvPoint;
import com.gallevio.gamelib.NvProgressBar;
import com.gallevio.gamelib.NvRect;
import com.gallevio.gamelib.NvSprite;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.gamelib.NvVirtualGamepad;
import com.gallevio.gamelib.NvVirtualGamepadListener;
import com.gallevio.gamelib.NvWindow;
import com.gallevio.gamelib.NvWindowTouchListener;
import com.gallevio.gamelib.Texture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Implements the callbacks for window touches, the end of dialog animations, virtual gamepad
 * buttons and the closing of the ad dialog, so each of these is delivered to this screen.
 */
public class PlayingGameScreen 
extends GameScreen 
implements NvWindowTouchListener, NvDialogAnimListener, NvVirtualGamepadListener, AdDialogListener
{
	// Game states
	private static final int GS_LOAD 			= 0;
	/**
	 * The state moves from GS_PLAY to GS_GAMEOVER or GS_WIN, where a text is shown, and then to
	 * the matching dialog state. The check at the top of each transition method lets each
	 * transition run only once.
	 */
	private static final int GS_PLAY 			= 1;
	private static final int GS_GAMEOVER 		= 2;
	private static final int GS_GAMEOVERDIALOG 	= 3;
	private static final int GS_WIN 			= 4; 
	private static final int GS_WINDIALOG 		= 5;
	         
	/**
	 * This starts as GS_LOAD, and loadLevel sets it to GS_PLAY at its end. render updates the game
	 * only while it is GS_PLAY.
	 */
	private int m_iGameState = GS_LOAD;
	/**
	 * While this is true, sprite updates, player movement, scrolling and collisions stop, but
	 * drawing goes on. The pause button, gameOver, win and both dialog methods set it.
	 */
	private boolean m_bPaused = false; 
	
	/**
	 * This is the maximum of the lives progress bar, and starting level 1 fills the bar to this
	 * value.
	 */
	private static final int MAX_LIVES = 5;
	
	/**
	 * At this level win() saves no next level, and the win text, the summary dialog and the next
	 * button lead to the end or the title screen instead of another level.
	 */
	private static final int MAX_LEVELS = 10;
	private int m_iLevel;
	public int m_iScore;
	
	/**
	 * Its pixel offset is set each frame by updateView and read by isOnView to decide which
	 * sprites are on screen.
	 */
	public MapViewer m_mapViewer;
	/**
	 * This is the viewer of the first layer. It is used both to draw the map and to scan blocks
	 * for spawn markers.
	 */
	private LayerViewer m_layerViewer;
	
	/**
	 * loadLevel fills it with the player first, then the spawned sprites in block-scan order.
	 * render walks it in that order and removes non-player sprites that are no longer alive.
	 */
	public Vector<NvSprite> m_sprites;
	public PlayerSprite m_sptPlayer;
	public Texture2D m_imgPlayer;
	public Texture2D m_imgGunFire;
	public Texture2D m_imgPistolBullet;
	public Texture2D m_imgKuntiBullet;
	public Texture2D m_imgGoodies;
	/**
	 * Enemy textures are loaded from game/enemy_<idx>.png. Index 0 is used for JELANGKUNG, 1 for
	 * KUNTI, 2 for KUCING, 3 for POCONG and 4 for BOSS, both at spawn time and in loadTextures.
	 */
	private Texture2D[] m_imgEnemies = new Texture2D[5];
	/**
	 * Loaded from game/face_0.png and game/face_1.png and handed to the StoryScreen.
	 */
	private Texture2D[] m_imgFaces = new Texture2D[2];
	public Texture2D m_imgLogo;
	public Texture2D m_imgTitle;
	public Texture2D m_imgFacebar;
	public Texture2D m_imgAmmunition;
	/**
	 * Holds the player's lives as its float value. Health pickups add one, win() saves it, and
	 * later levels restore it from config.
	 */
	public NvProgressBar m_progressbar;
	/**
	 * Mirrors the armor stored in config. It is set in initSprites and refreshed by updateUI.
	 */
	public NvProgressBar m_progressbarArmor;
	public Texture2D m_imgProgresbarFrame;
	public Texture2D m_imgProgresbarValue;
	public Texture2D m_imgProgresbarValueArmor;
	
	/**
	 * Sums deltaTime while the game-over or win text is shown. When it reaches 3000 it is reset to
	 * 0 and the dialog is opened. loadLevel also sets it to 0.
	 */
	private long m_lTick;
	
	/**
	 * These are defaults only. loadLevel replaces them with the block size from the map header,
	 * and the pixel-to-block helpers divide by them.
	 */
	private int m_blockW = 32;
	private int m_blockH = 32;
	
	// Sprite types
	public static final int PLAYER = 0;
	/**
	 * These codes are compared with getType(). checkCollision skips every pair with the same code,
	 * so two sprites of one type never collide with each other.
	 */
	public static final int GUNFIRE = 1;
	public static final int PISTOL_BULLET = 2;
	public static final int KUNTI_BULLET = 3;
	public static final int GOODIES = 4;
	public static final int JELANGKUNG = 5;
	public static final int KUNTI = 6;
	public static final int KUCING = 7;
	public static final int POCONG = 8;
	public static final int BOSS = 9;
	
	// Block user data values
	public final int USERDATA_PLAYER = 1;
	/**
	 * These values are read from user data slot 1 of each block in loadLevel, where 1 to 7 and 14
	 * to 17 spawn sprites.
	 */
	public final int USERDATA_JELANGKUNG = 2;
	public final int USERDATA_KUNTI = 3;
	public final int USERDATA_KUCING = 4;
	public final int USERDATA_POCONG = 5;
	public final int USERDATA_BOSS = 6;
	public final int USERDATA_HEALTH = 7;
	public final int USERDATA_ENEMYPATH = 10;
	public final int USERDATA_FATALGROUND = 11;
	public final int USERDATA_DOOR = 12; 
	public final int USERDATA_STAIR = 13;
	/**
	 * Artifact markers 14 to 17 become goodies cell columns 1 to 4, through userData - 14 + 1.
	 * Column 0 is the health pickup.
	 */
	public final int USERDATA_ARTIFAK1 = 14;
	public final int USERDATA_ARTIFAK2 = 15;
	public final int USERDATA_ARTIFAK3 = 16;
	public final int USERDATA_ARTIFAK4 = 17;
	/**
	 * Created only when level 1 is loaded. It is cleaned up and set to null when another level
	 * loads and in unload.
	 */
	private StoryScreen m_storyScreen = null;
	/**
	 * While this is true, the death check, collisions and non-player updates are skipped. Gamepad
	 * presses then turn the story pages instead of firing or jumping.
	 */
	private boolean m_bDisplayStories = false;
	
	// speaker 0: the heroine, speaker 1: the ghosts
	private Story[] m_stories = new Story[]
   	{
						new Story(0,	"Touch the virtual D-Pad to move,"),
						new Story(0,	"the button A to shoot and the button B to jump."),
						
						new Story(0,	"The journey is still long..."),
						new Story(0,	"It is midnight already."),
						new Story(0,	"I have to find a place for resting."),
						new Story(0,	"There seems to be an old house over there."),
						new Story(0,	"But..."),
						new Story(0,	"But... many people say that the house is haunted."),
						
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(0,	"What is that noise?"),
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(0,	"That sounds like a ghost!?"),
						
						new Story(0,	"Kuun... Kuun... Kuntilanaak!"),
						new Story(0,	"I got Goosebumps."),
						new Story(0,	"This place is really scary."),
						
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(1,	"Miranda..., Miranda...!"),
						new Story(0,	"How does it know my name..?"),
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(1,	"Leave this place right away and do not disturb us!"),
						
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(0,	"No way!"),
						new Story(0,	"You have frightened all the people here!"),
						new Story(0,	"I will annihilate all of you!"),
						
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(1,	"You stupid woman!"),
						
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(1,	"There is no one that ever escapes this place alive!"),
						new Story(1,	"Our Boss is starving...and you are our next meal!"),
						
						new Story(1,	"Hee..hee..hee..heee..."),
						new Story(1,	"Shrouded ghosts!!!"), 
						new Story(1,	"Catch her now! Dead or alive!!!"),
						
						new Story(1,	"Hee..hee..hee..heee... Hee..hee..hee..heee..."),
	};
	
	/**
	 * A null m_pauseButtonImage also marks that the screen holds no textures, so unload releases
	 * everything only when it is non-null.
	 */
	private Texture2D m_pauseButtonImage = null;
	private Texture2D m_homeButtonImage = null;
	private Texture2D m_restartButtonImage = null;
	private Texture2D m_nextButtonImage = null;
	private Texture2D m_yesButtonImage = null;
	private Texture2D m_noButtonImage = null;
	private Texture2D m_dialogGameoverImage = null;
	private Texture2D m_dialogCompletedImage = null;
	private Texture2D m_dialogTheEndImage = null;
	private Texture2D m_dialogQuitConfirmImage = null;
	private Texture2D m_gameoverTextImage = null;
	private Texture2D m_levelCompletedTextImage = null;
	private Texture2D m_theEndTextImage = null;
	
	/**
	 * These are the background, direction and action button images of the virtual gamepad, passed
	 * again through resetResource in loadTextures.
	 */
	private Texture2D m_vgpDirBkgImage = null;
	private Texture2D m_vgpDirImage = null;
	private Texture2D m_vgpABCImage = null;	
	
	/**
	 * font1 draws the HUD and the story. font2 is passed to the summary dialog.
	 */
	private Texture2D m_fontImage1 = null;
	private NvFontEx m_font1 = null;
	private Texture2D m_fontImage2 = null;
	private NvFontEx m_font2 = null;
	
	/**
	 * These count each artifact kind picked up. win() reports them as achievement progress 0 to 3,
	 * and m_iProgression as 4.
	 */
	private int m_iArtifact1 = 0;
	private int m_iArtifact2 = 0;
	private int m_iArtifact3 = 0;
	private int m_iArtifact4 = 0;
	/**
	 * Goes up by one for each health or artifact pickup and for each enemy killed by a bullet.
	 */
	private int m_iProgression = 0;
	
	
	public PlayingGameScreen(GameRenderer gameView) {
		super(gameView);
	}
	
	/**
	 * The order of calls matters. The widgets are created first, then initSprites creates the
	 * player, the progress bars and m_sprites, and loadLevel needs all three to place sprites and
	 * set the lives.
	 */
	public void load(int iLevel)
	{
		super.load();
		
		m_pauseButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_pause.png"));
		m_homeButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_home.png"));
		m_restartButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_restart.png"));
		m_nextButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_next.png"));
		m_yesButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_yes.png"));
		m_noButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_no.png"));
		m_dialogGameoverImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_gameover.png"));
		m_dialogCompletedImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_levelcompleted.png"));
		m_dialogTheEndImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_theend.png"));
		m_dialogQuitConfirmImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_quitconfirm.png"));
		m_gameoverTextImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/gameover.png"));
		m_levelCompletedTextImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/levelcompleted.png"));
		m_theEndTextImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/theend.png"));
		
		m_vgpDirBkgImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/vgpdirbkg.png"));
		m_vgpDirImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/vgpdir.png"));
		m_vgpABCImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/vgpabc.png"));
		
		m_fontImage1 = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "fonts/font1.png"));
		m_font1 = new NvFontEx(this.m_gameView.m_context, m_fontImage1, "fonts/font1.fnt", true, -2, 8);
		
		m_fontImage2 = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "fonts/font2.png"));
		m_font2 = new NvFontEx(this.m_gameView.m_context, m_fontImage2, "fonts/font2.fnt", true, -2, 8);
		
		NvButton btn;
		
		// Centres the pause button horizontally, 10 px above the bottom edge. For example, with a
		// backing width of 480 and a button width of 64, x = (480 - 64) / 2 = 208.
		btn = new NvButton(m_pauseButtonImage, "pause", this, null);
		btn.setPosition( 
				(NvUtils.m_backingWidth - btn.width()) / 2.0f,
        		NvUtils.m_backingHeight - btn.height() - 10.0f);
		insertWindow(btn);
		
		// Button 6 of the gamepad is hidden. loadTextures later finds this window under the name
		// "NvVirtualGamepad".
		NvVirtualGamepad gamepad = new NvVirtualGamepad(m_vgpDirBkgImage, m_vgpDirImage, m_vgpABCImage, this, null);
		gamepad.setButtonVisible(6, false);
		insertWindow(gamepad);
		
		NvDialog dlg;
		
		// The dialog starts hidden and just above the screen, at y = -height. A later moveTo
		// slides it down to the vertical centre.
		dlg = new NvDialog(m_dialogQuitConfirmImage, "quitconfirmdialog", this, null);
		dlg.setPosition(
				(NvUtils.m_backingWidth - dlg.width()) / 2.0f,
				-dlg.height());
		dlg.setVisible(false);
		insertDialog(dlg);
				
		// yes sits in the bottom-right corner and no in the bottom-left, each 5 px from the edges.
		// They are added in this order because loadTextures resets control 0 as yes and control 1
		// as no.
		btn = new NvButton(m_yesButtonImage, "yes", this, dlg);
		btn.setPosition(
				dlg.width() - btn.width() - 5,
				dlg.height() - btn.height() - 5);
		dlg.addControl(btn);
		
		btn = new NvButton(m_noButtonImage, "no", this, dlg);
		btn.setPosition(
				5,
				dlg.height() - btn.height() - 5);
		
		dlg.addControl(btn);
		
		SummaryDialog dlgSummary;
		
		// One summary dialog serves for game over, level completed and the end. Its background is
		// swapped with setImage before it is shown.
		dlgSummary = new SummaryDialog(m_dialogGameoverImage, "summarydialog", this, null, m_font2);
		
		dlgSummary.setPosition(
				(NvUtils.m_backingWidth - dlgSummary.width()) / 2.0f,
				-dlgSummary.height());
		dlgSummary.setVisible(false);
		insertDialog(dlgSummary);
				
		// home, restart and next form a right-aligned row with 5 px gaps. For example, with a
		// dialog width of 300 and button width 50, x is 135, 190 and 245, so the row ends 5 px
		// from the right edge. Control indexes 0, 1 and 2 follow this order of addition.
		btn = new NvButton(m_homeButtonImage, "home", this, dlgSummary);
		btn.setPosition(
				dlgSummary.width() - 15 - btn.width() * 3.0f,
				dlgSummary.height() - btn.height() - 5);
		dlgSummary.addControl(btn);
		
		btn = new NvButton(m_restartButtonImage, "restart", this, dlgSummary);
		btn.setPosition(
				dlgSummary.width() - 10 - btn.width() * 2.0f,
				dlgSummary.height() - btn.height() - 5);
		
		dlgSummary.addControl(btn);
		
		btn = new NvButton(m_nextButtonImage, "next", this, dlgSummary);
		btn.setPosition(
				dlgSummary.width() - 5 - btn.width(),
				dlgSummary.height() - btn.height() - 5);
		
		dlgSummary.addControl(btn);
		
		
		// Has to run before loadLevel, which clears m_sprites, places m_sptPlayer and sets
		// m_progressbar.
		initSprites();
		
		loadLevel(iLevel);
		
	}
	
	/**
	 * Creates every texture again from the assets and attaches the new ones to the existing
	 * widgets, progress bars, sprites and map renderer. Positions, states and the sprite list stay
	 * as they are. It needs load to have run first, because it uses m_progressbar, m_sptPlayer,
	 * m_mapViewer and the windows found by name.
	 */
	@Override
	public void loadTextures()
	{
		m_pauseButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_pause.png"));
		m_homeButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_home.png"));
		m_restartButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_restart.png"));
		m_nextButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_next.png"));
		m_yesButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_yes.png"));
		m_noButtonImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/button_no.png"));
		m_dialogGameoverImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_gameover.png"));
		m_dialogCompletedImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_levelcompleted.png"));
		m_dialogTheEndImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_theend.png"));
		m_dialogQuitConfirmImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/dialog_quitconfirm.png"));
		
		m_gameoverTextImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/gameover.png"));
		m_levelCompletedTextImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/levelcompleted.png"));
		m_theEndTextImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/theend.png"));
		
		m_vgpDirBkgImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/vgpdirbkg.png"));
		m_vgpDirImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/vgpdir.png"));
		m_vgpABCImage = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "ui/vgpabc.png"));	
		
		m_fontImage1 = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "fonts/font1.png"));
		m_font1 = new NvFontEx(this.m_gameView.m_context, m_fontImage1, "fonts/font1.fnt", true, -2, 8);
		m_fontImage2 = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "fonts/font2.png"));
		m_font2 = new NvFontEx(this.m_gameView.m_context, m_fontImage2, "fonts/font2.fnt", true, -2, 8);
		
		getWindowByName("pause").resetImage(m_pauseButtonImage);
		((NvVirtualGamepad)getWindowByName("NvVirtualGamepad")).resetResource(m_vgpDirBkgImage, m_vgpDirImage, m_vgpABCImage);
		getDialogByName("quitconfirmdialog").resetImage(m_dialogQuitConfirmImage);
		// The indexes depend on the order of addControl in load: 0 is yes and 1 is no.
		getDialogByName("quitconfirmdialog").controls().elementAt(0).resetImage(m_yesButtonImage);
		getDialogByName("quitconfirmdialog").controls().elementAt(1).resetImage(m_noButtonImage);
		((SummaryDialog)getDialogByName("summarydialog")).resetResource(m_dialogGameoverImage, m_font2);
		// The indexes follow the order of addition in load: 0 is home, 1 is restart and 2 is next.
		getDialogByName("summarydialog").controls().elementAt(0).resetImage(m_homeButtonImage);
		getDialogByName("summarydialog").controls().elementAt(1).resetImage(m_restartButtonImage);
		getDialogByName("summarydialog").controls().elementAt(2).resetImage(m_nextButtonImage);
		
		m_imgPlayer = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/player.png"));
		m_imgGunFire = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/fire.png"));
		m_imgPistolBullet = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/peluru_pistol.png"));
		m_imgKuntiBullet = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/peluru_kunti.png"));
		m_imgGoodies = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/artifak.png"));
		
		m_imgFacebar = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/facebar.png"));
		m_imgAmmunition = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/ammunitionbar.png"));
		
		int idx;
		for(idx=0; idx < m_imgEnemies.length; idx++)
		{
			m_imgEnemies[idx] = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/enemy_" + idx + ".png"));
		}
		for(idx=0; idx < m_imgFaces.length; idx++)
		{
			m_imgFaces[idx] = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/face_" + idx + ".png"));
		}
		
		m_imgProgresbarFrame = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/progressbar_frame.png"));
		m_imgProgresbarValue = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/progressbar_value.png"));
		m_imgProgresbarValueArmor = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/progressbar_value_armor.png"));
		
		// The armor bar shares its frame texture with the lives bar and only differs in its value
		// texture.
		m_progressbar.resetImages(m_imgProgresbarFrame, m_imgProgresbarValue);
		m_progressbarArmor.resetImages(m_imgProgresbarFrame, m_imgProgresbarValueArmor);
		
		m_sptPlayer.resetImages(m_imgPlayer, m_imgGunFire);
		// The tile sheet is loaded again through the renderer, which keeps the texture it uses.
		m_mapViewer.getRenderer().resetImage(m_gameView, "game/dunia.png");
		
		NvSprite spt;
		
		// Each live sprite gets the texture of its type code. Types with no branch, PLAYER among
		// them, are left as they are; the player already got its textures through resetImages
		// above.
		Enumeration<NvSprite> e = m_sprites.elements();
		while(e.hasMoreElements())
		{
			spt = e.nextElement();
			if(spt.getType() == KUNTI_BULLET)
			{
				spt.resetImage(m_imgKuntiBullet);
			}
			else if(spt.getType() == JELANGKUNG)
			{
				spt.resetImage(m_imgEnemies[0]);	
			}
			else if(spt.getType() == KUNTI)
			{
				spt.resetImage(m_imgEnemies[1]);	
			}
			else if(spt.getType() == KUCING)
			{
				spt.resetImage(m_imgEnemies[2]);	
			}
			else if(spt.getType() == POCONG)
			{
				spt.resetImage(m_imgEnemies[3]);	
			}
			else if(spt.getType() == BOSS)
			{
				spt.resetImage(m_imgEnemies[4]);	
			}
			else if(spt.getType() == GOODIES)
			{
				spt.resetImage(m_imgGoodies);	
			}
			else if(spt.getType() == PISTOL_BULLET)
			{
				spt.resetImage(m_imgPistolBullet);	
			}
		}
		
		// A story screen only exists while level 1 is loaded, so it is only refreshed when
		// present.
		if(m_storyScreen != null)
		{
			m_storyScreen.resetResource(m_font1, m_imgFaces);
		}
		
	}
	/**
	 * Copies the armor currently in config into the armor bar. The null check covers calls before
	 * initSprites has run and after unload.
	 */
	public void updateUI()
	{
		if(m_progressbarArmor != null)
		{
			m_progressbarArmor.setValue(((EvilHouseGameRenderer)m_gameView).m_config.armor());
		}
	}
	
	/**
	 * Loads the gameplay textures and creates the two HUD bars, the player sprite and an empty
	 * sprite list. The sprite list is filled later by loadLevel.
	 */
	private void initSprites()
	{
		m_imgPlayer = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/player.png"));
		m_imgGunFire = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/fire.png"));
		m_imgPistolBullet = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/peluru_pistol.png"));
		m_imgKuntiBullet = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/peluru_kunti.png"));
		m_imgGoodies = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/artifak.png"));
		
		m_imgFacebar = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/facebar.png"));
		m_imgAmmunition = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/ammunitionbar.png"));
		
		int idx;
		for(idx=0; idx < m_imgEnemies.length; idx++)
		{
			m_imgEnemies[idx] = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/enemy_" + idx + ".png"));
		}
		for(idx=0; idx < m_imgFaces.length; idx++)
		{
			m_imgFaces[idx] = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/face_" + idx + ".png"));
		}
		
		m_imgProgresbarFrame = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/progressbar_frame.png"));
		m_imgProgresbarValue = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/progressbar_value.png"));
		m_imgProgresbarValueArmor = new Texture2D(NvUtils.getBitmapFromAsset(this.m_gameView.m_context, "game/progressbar_value_armor.png"));
		
		// The lives bar runs from 0 to MAX_LIVES. It starts at 0 until loadLevel sets the real
		// value.
		m_progressbar = new NvProgressBar(m_imgProgresbarFrame, m_imgProgresbarValue, "progressbar", null, null);
		m_progressbar.setMaxValue(MAX_LIVES);
		m_progressbar.setValue(0.0f);
		// Centres the two stacked bars and the 5 px gap between them on the height of the face
		// bar. For example, with a face bar height of 64 and a bar height of 16, the offset is (64
		// - 37) / 2 = 13.5, added to relY + 5. Both bars start 5 px to the right of the face bar.
		float yProg = NvUtils.m_relY + 5 + ((m_imgFacebar.getHeight() - ((m_progressbar.height() * 2) + 5)) / 2.0f);
		m_progressbar.setPosition(NvUtils.m_relX + 5 + m_imgFacebar.getWidth() + 5, yProg);
		
		m_progressbarArmor = new NvProgressBar(m_imgProgresbarFrame, m_imgProgresbarValueArmor, "progressbararmor", null, null);
		m_progressbarArmor.setMaxValue(NvRegister.MAX_ARMOR);
		m_progressbarArmor.setValue(((EvilHouseGameRenderer)m_gameView).m_config.armor());
		
		// The armor bar sits one bar height plus 5 px below the lives bar.
		yProg += m_progressbarArmor.height() + 5;
		m_progressbarArmor.setPosition(NvUtils.m_relX + 5 + m_imgFacebar.getWidth() + 5, yProg);
		
		m_sptPlayer = new PlayerSprite(m_imgPlayer, m_imgGunFire);
		m_sptPlayer.setCollisionRect(23, 3, 17, 62);
		m_sptPlayer.setLeftCollisionRect(7, 24, 8, 8);
		m_sptPlayer.setRightCollisionRect(45, 26, 8, 8);
		m_sptPlayer.setTopCollisionRect(28, 3, 8, 8);
		m_sptPlayer.setBottomCollisionRect(28, 57, 8, 8);
		
		// Starts empty. loadLevel adds the player first and then the spawned sprites.
		m_sprites = new Vector<NvSprite>();
	}

	/**
	 * Opens game/world<iLevel>.cwf, builds the map viewer, spawns sprites from the block markers,
	 * and then either starts a fresh run (level 1) or restores the saved progress (other levels)
	 * before switching to GS_PLAY.
	 */
	private void loadLevel(int iLevel)
	{
		InputStream inputStream;
        
		try
		{
			// For example, level 3 opens the asset "game/world3.cwf".
			inputStream = this.m_gameView.m_context.getAssets().open("game/world" + iLevel + ".cwf");
			
			Logger.setLoggingEnabled(false);
			Map map = MapLoader.loadMap(inputStream);
			
			// The block size comes from the map header, so pixel positions and pixel-to-block
			// conversions follow the map and not the default of 32.
			m_blockW = map.getMapHeader().getBlockWidth();
			m_blockH = map.getMapHeader().getBlockHeight();
			
			Renderer renderer = new Renderer(this.m_gameView, map, "game/dunia.png", false);
			// The view is the size of the backing surface and is shifted by relX and relY.
			m_mapViewer = new MapViewer(map, 
					renderer, 
					(int)NvUtils.m_backingWidth, 
					(int)NvUtils.m_backingHeight,
					(int)NvUtils.m_relX,
					(int)NvUtils.m_relY);
			
			// Only the first layer is kept. Drawing, scrolling limits and spawn markers all come
			// from it.
			m_layerViewer = m_mapViewer.getLayerViewers()[0];
			
			inputStream.close();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		
		// The same player object is kept across levels. It is put back at the front of the list,
		// and the spawned sprites follow it.
		m_sprites.removeAllElements();
		m_sprites.addElement(m_sptPlayer);
		
		Layer layer = m_layerViewer.getLayer();
		
		int x, y, userData;
		Block block;
		
		// The scan goes column by column: x in the outer loop, y in the inner one. Sprites are
		// added in that order, which is also the order in which render updates and draws them.
		for(x=0; x < layer.getWidthInBlocks(); x++)
		{
			for(y=0; y < layer.getHeightInBlocks(); y++)
			{
				block = layer.getBlock(x, y);
								
				// Only user data slot 1 of a block decides what spawns there.
				userData = block.getUserData(1);
				
				if (userData == USERDATA_PLAYER)
				{
					// The player's bottom ends up 15 px below the top of the marker block. For
					// example, with blockH 32, y = 10 and player height 64, yPos = 320 - 49 = 271,
					// so the bottom is at 335. If several blocks carry the player marker, the last
					// one scanned wins.
					float xPos = m_blockW * x;
					float yPos = (m_blockH * y) - (m_sptPlayer.height() - 15);
					m_sptPlayer.setPosition(xPos, yPos);
				}
				else if(userData == USERDATA_JELANGKUNG)
				{
					JelangkungSprite spt = new JelangkungSprite(m_imgEnemies[0]);
					spt.reset();
					float xPos = m_blockW * x;
					float yPos = m_blockH * y;
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}
				else if (userData == USERDATA_KUNTI)
				{
					KuntiSprite spt = new KuntiSprite(m_imgEnemies[1]);
					spt.reset();
					float xPos = m_blockW * x;
					// The same rule as the player, with the sprite's bottom 15 px below the top of
					// the block.
					float yPos = (m_blockH * y) - (spt.height() - 15);
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}				
				else if (userData == USERDATA_KUCING)
				{
					KucingSprite spt = new KucingSprite(m_imgEnemies[2]);
					spt.setCollisionRect(4, 7, 43, 18);
					spt.setLeftCollisionRect(4, 10, 8, 8);
					spt.setRightCollisionRect(39, 10, 8, 8);
					spt.setTopCollisionRect(18, 7, 8, 8);
					spt.setBottomCollisionRect(12, 23, 8, 8);
					spt.reset();
					float xPos = m_blockW * x;
					// The bottom of this sprite sits 6 px below the top of its marker block.
					float yPos = (m_blockH * y) - (spt.height() - 6);
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}
				else if (userData == USERDATA_POCONG)
				{
					PocongSprite spt = new PocongSprite(m_imgEnemies[3]);
					spt.setCollisionRect(12, 2, 19, 62);
					spt.setLeftCollisionRect(12, 28, 8, 8);
					spt.setRightCollisionRect(23, 29, 8, 8);
					spt.setTopCollisionRect(18, 2, 8, 8);
					spt.setBottomCollisionRect(16, 56, 8, 8);
					spt.reset();
					float xPos = m_blockW * x;
					// The bottom of this sprite sits 4 px below the top of its marker block.
					float yPos = (m_blockH * y) - (spt.height() - 4);
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}
				else if (userData == USERDATA_BOSS)
				{
					BossSprite spt = new BossSprite(m_imgEnemies[4]);
					spt.setCollisionRect(103, 24, 54, 91);
					spt.reset();
					// Centres the boss 64 px to the right of the marker's left edge. For example,
					// with blockW 32, x = 20 and a boss width of 256, xPos = 640 - 128 + 64 = 576,
					// so the centre is at 704. Its bottom sits 16 px below the top of the block.
					float xPos = (m_blockW * x) - (spt.width() / 2) + 64;
					float yPos = (m_blockH * y) - (spt.height() - 16);
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}
				else if (userData == USERDATA_HEALTH)
				{
					GoodiesSprite spt = new GoodiesSprite(m_imgGoodies);
					spt.setCellColumn(0);
					float xPos = m_blockW * x;
					// A pickup rests with its bottom on the top edge of the marker block.
					float yPos = (m_blockH * y) - spt.height();
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}
				else if(userData == USERDATA_ARTIFAK1 ||
						userData == USERDATA_ARTIFAK2 ||
						userData == USERDATA_ARTIFAK3 ||
						userData == USERDATA_ARTIFAK4 )
				{
					GoodiesSprite spt = new GoodiesSprite(m_imgGoodies);
					// Maps marker 14 to column 1 and marker 17 to column 4. checkCollision reads
					// these columns back to count each artifact kind.
					spt.setCellColumn(userData  - USERDATA_ARTIFAK1 + 1);
					float xPos = m_blockW * x;
					float yPos = (m_blockH * y) - spt.height();
					spt.setPosition(xPos, yPos);
					m_sprites.addElement(spt);
				}
			}
		}
		
		// The level is stored only after the map loads and the scan finishes. The branches below
		// depend on it.
		m_iLevel = iLevel;
		
		// Level 1 starts a fresh run. Lives are full, counters are zero, and ammunition is raised
		// to NvRegister.INIT_AMMUNITION if it is at or below that value. For example, with a saved
		// ammunition of 3 and an initial value of 10, it becomes 10.
		if(m_iLevel == 1)
		{
			m_bDisplayStories = true;
			// RESET EVERYTHING
			m_progressbar.setValue(MAX_LIVES);
			m_iScore = 0;
			m_iArtifact1 = 0;
			m_iArtifact2 = 0;
			m_iArtifact3 = 0;
			m_iArtifact4 = 0;
			m_iProgression = 0;
			if(((EvilHouseGameRenderer)m_gameView).m_config.ammunition() <= NvRegister.INIT_AMMUNITION)
			{
				((EvilHouseGameRenderer)m_gameView).m_config.setAmmunition(NvRegister.INIT_AMMUNITION);
			}
			
			// Each level 1 load builds a new story screen, so the introduction is shown from its
			// first page.
			m_storyScreen = new StoryScreen(m_font1, m_imgFaces, m_stories, (int)NvUtils.m_backingWidth, 60);
			
			m_storyScreen.reset();
		}
		else
		{
			// Later levels continue the saved run. Score, lives, artifacts and progression come
			// from the config that win() wrote.
			m_bDisplayStories = false;
			
			m_iScore = ((EvilHouseGameRenderer)m_gameView).m_config.score();
			m_progressbar.setValue(((EvilHouseGameRenderer)m_gameView).m_config.live());
			m_iArtifact1 = ((EvilHouseGameRenderer)m_gameView).m_config.artifact1();
			m_iArtifact2 = ((EvilHouseGameRenderer)m_gameView).m_config.artifact2();
			m_iArtifact3 = ((EvilHouseGameRenderer)m_gameView).m_config.artifact3();
			m_iArtifact4 = ((EvilHouseGameRenderer)m_gameView).m_config.artifact4();
			m_iProgression = ((EvilHouseGameRenderer)m_gameView).m_config.progression();
			
			if (m_storyScreen != null)
			{
				m_storyScreen.cleanUp();
				m_storyScreen = null;
			}
		}
		
		m_sptPlayer.reset();
		m_bPaused = false;
		
		m_lTick = 0;
		
		// Play starts only after sprites, lives and the story flag are set, so the first render
		// already sees a complete level.
		m_iGameState = PlayingGameScreen.GS_PLAY;
	}
	
	/**
	 * Only clears the pause flag. State, sprites and level are left as they are.
	 */
	public void reset()
	{
		m_bPaused = false;
	}
	
	/**
	 * The non-null check on m_pauseButtonImage makes a second call skip the releases. The config
	 * update runs before anything is released, and super.unload runs in either case.
	 */
	@Override
	public void unload(GL10 gl)
	{		
		if(m_pauseButtonImage != null)
		{
			EvilHouseGameRenderer.getInstance().m_config.update();
			
			m_pauseButtonImage.release(gl);
			m_homeButtonImage.release(gl);
			m_restartButtonImage.release(gl);
			m_nextButtonImage.release(gl);
			m_yesButtonImage.release(gl);
			m_noButtonImage .release(gl);
			m_dialogGameoverImage.release(gl);
			m_dialogCompletedImage.release(gl);
			m_dialogTheEndImage.release(gl);
			m_dialogQuitConfirmImage.release(gl);
			m_gameoverTextImage.release(gl);
			m_levelCompletedTextImage.release(gl);
			m_theEndTextImage.release(gl);
			m_vgpDirBkgImage.release(gl);
			m_vgpDirImage.release(gl);
			m_vgpABCImage.release(gl);
			m_fontImage1.release(gl);
			m_fontImage2.release(gl);
			m_imgProgresbarFrame.release(gl);
			m_imgProgresbarValue.release(gl);
			m_imgProgresbarValueArmor.release(gl);
			m_imgAmmunition.release(gl);
			m_imgPlayer.release(gl);
			m_imgGunFire.release(gl);
			m_imgPistolBullet.release(gl);
			m_imgKuntiBullet.release(gl);
			m_imgGoodies.release(gl);
			for(int idx=0; idx < m_imgEnemies.length; idx++)
				m_imgEnemies[idx].release(gl);
			for(int idx=0; idx < m_imgFaces.length; idx++)
				m_imgFaces[idx].release(gl);
			m_imgFacebar.release(gl);
			// The tile sheet texture held by the map renderer is released here as well.
			m_mapViewer.getRenderer().getImage().release(gl);
			
			m_pauseButtonImage = null;
			m_homeButtonImage = null;
			m_restartButtonImage = null;
			m_nextButtonImage = null;
			m_yesButtonImage = null;
			m_noButtonImage  = null;
			m_dialogGameoverImage = null;
			m_dialogCompletedImage = null;
			m_dialogTheEndImage = null;
			m_dialogQuitConfirmImage = null;
			m_gameoverTextImage = null;
			m_levelCompletedTextImage = null;
			m_theEndTextImage = null;
			m_vgpDirBkgImage = null;
			m_vgpDirImage = null;
			m_vgpABCImage = null;
			m_fontImage1 = null;
			m_fontImage2 = null;
			m_imgProgresbarFrame = null;
			m_imgProgresbarValue = null;
			m_imgAmmunition = null;
			m_imgProgresbarValueArmor = null;
			
			m_font1 = null;
			m_font2 = null;
			
			m_imgPlayer = null;
			m_imgGunFire = null;
			m_imgPistolBullet = null;
			m_imgKuntiBullet = null;
			m_imgGoodies = null;
			m_imgEnemies = null;
			m_imgFaces = null;
			m_imgFacebar = null;
			
			m_sptPlayer = null;
			m_progressbar = null;
			m_progressbarArmor = null;
			// The list is emptied before it is dropped, so it holds no more references to the
			// sprites.
			m_sprites.removeAllElements();
			m_sprites = null;
			if(m_storyScreen != null)
			{
				m_storyScreen.cleanUp();
				m_storyScreen = null;
			}
			
			m_mapViewer = null;
		}
		
		super.unload(gl);
	}
	
	/**
	 * The state check makes this run once per death. It submits the score, pauses the game and
	 * enters GS_GAMEOVER; render then shows the text and calls gameOverDialog after 3000 ms.
	 */
	public void gameOver()
	{
		if(m_iGameState != GS_GAMEOVER)
		{
			((MainActivity)m_gameView.m_context).submitHighscore(m_iScore);
			
			m_bPaused = true;
			m_iGameState = GS_GAMEOVER;
		}
	}
	
	/**
	 * Fills the summary dialog with the level and score, puts the game-over look on it and slides
	 * it to the vertical centre over 500 ms. onAnimFinished has no branch for the tag "gameover",
	 * so the dialog just stays until a button is pressed.
	 */
	public void gameOverDialog()
	{
		if(m_iGameState != GS_GAMEOVERDIALOG)
		{
			m_bPaused = true;
			
			SummaryDialog dlg = (SummaryDialog)getDialogByName("summarydialog");
			dlg.setVisible(true);
			dlg.setLevel(m_iLevel);
			dlg.setScore(m_iScore);
			dlg.setImage(m_dialogGameoverImage);
			dlg.gameover();
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							(NvUtils.m_backingHeight - dlg.height()) / 2.0f), 
							500, 
							this, 
							"gameover", 
							EvilHouseGameRenderer.SOUND_SPLASH);
			
			
			m_iGameState = GS_GAMEOVERDIALOG;
		}
	}
	
	/**
	 * Reports the score and the five achievement values, then saves progress only when the next
	 * level is beyond the saved level. For example, with a saved level of 5, finishing level 3
	 * gives newLevel 4, and nothing is written. Finishing MAX_LEVELS writes nothing either.
	 */
	public void win()
	{
		if(m_iGameState != GS_WIN)
		{
			((MainActivity)m_gameView.m_context).submitHighscore(m_iScore);
			((MainActivity)m_gameView.m_context).updateAchievementProgress(0, m_iArtifact1);
			((MainActivity)m_gameView.m_context).updateAchievementProgress(1, m_iArtifact2);
			((MainActivity)m_gameView.m_context).updateAchievementProgress(2, m_iArtifact3);
			((MainActivity)m_gameView.m_context).updateAchievementProgress(3, m_iArtifact4);
			((MainActivity)m_gameView.m_context).updateAchievementProgress(4, m_iProgression);
			
			m_bPaused = true;
			
			// save the progression
			if(m_iLevel < MAX_LEVELS)
			{
				int newLevel = m_iLevel + 1;
				if(newLevel > ((EvilHouseGameRenderer)m_gameView).m_config.level())
				{
					((EvilHouseGameRenderer)m_gameView).m_config.setLevel(newLevel);
					((EvilHouseGameRenderer)m_gameView).m_config.setScore(m_iScore);
					((EvilHouseGameRenderer)m_gameView).m_config.setLive((int)m_progressbar.getValue());
					((EvilHouseGameRenderer)m_gameView).m_config.setArtifact1(m_iArtifact1);
					((EvilHouseGameRenderer)m_gameView).m_config.setArtifact2(m_iArtifact2);
					((EvilHouseGameRenderer)m_gameView).m_config.setArtifact3(m_iArtifact3);
					((EvilHouseGameRenderer)m_gameView).m_config.setArtifact4(m_iArtifact4);
					((EvilHouseGameRenderer)m_gameView).m_config.setProgression(m_iProgression);
					((EvilHouseGameRenderer)m_gameView).m_config.setSaved(1);
									
					((EvilHouseGameRenderer)m_gameView).m_config.update();
				}
			}
			
			m_iGameState = GS_WIN;
		}
	}
	
	/**
	 * Like gameOverDialog, but it shows the end look at MAX_LEVELS and the level-completed look
	 * for any other level.
	 */
	public void winDialog()
	{
		if(m_iGameState != GS_WINDIALOG)
		{
			m_bPaused = true;
			
			SummaryDialog dlg = (SummaryDialog)getDialogByName("summarydialog");
			dlg.setVisible(true);
			dlg.setLevel(m_iLevel);
			dlg.setScore(m_iScore);
			
			if(m_iLevel == MAX_LEVELS)
			{
				dlg.setImage(m_dialogTheEndImage);
				dlg.theEnd();
			}
			else
			{
				dlg.setImage(m_dialogCompletedImage);
				dlg.levelCompleted();
			}
			
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							(NvUtils.m_backingHeight - dlg.height()) / 2.0f), 
							500, 
							this, 
							"gameover", 
							EvilHouseGameRenderer.SOUND_SPLASH);
			
			m_iGameState = GS_WINDIALOG;
		}
	}
	
	/**
	 * pause and resume only flip m_bPaused. They open and close no dialog.
	 */
	public void pause()
	{
		if(!m_bPaused)
		{
			m_bPaused = true;
		}
	}
	
	public void resume()
	{
		if(m_bPaused)
		{
			m_bPaused = false;
		}
	}
	
	/**
	 * Starts the gameplay music each time this screen appears.
	 */
	@Override
	public void onAppear()
	{
		((EvilHouseGameRenderer)m_gameView).playGamePlayMusic();
	}
	
	@Override
	public void onDisappear(){
		
	}
	
	@Override
	public void onPause(){
		
	}
	
	@Override
	public void onResume(){
		
	}
	
	/**
	 * Each frame runs in this order: a death check, the player update and scrolling, drawing the
	 * map, a pass over the sprites that removes, collides, updates and draws them, the player, the
	 * HUD, the story, the end-of-level text, and finally super.render.
	 */
	@Override
	public void render(GL10 gl, long deltaTime)
	{
		// Being buried ends the game only during play and outside the story, so the introduction
		// cannot end in game over.
		if(m_iGameState == GS_PLAY && !m_bPaused && !m_bDisplayStories)
		{
			if(m_sptPlayer.isBurried())
				gameOver();
		}
		
		// The player still moves and the camera still follows while the story is shown. Only the
		// state and the pause flag stop them.
		if(m_iGameState == GS_PLAY && !m_bPaused)
		{
			m_sptPlayer.update(deltaTime);
			
			updateView();
			
			m_mapViewer.updateAnimBlocks();
		}
		
		// The map is drawn before any sprite, so every sprite appears over the background and
		// foreground layers 1 and 2.
		m_layerViewer.drawBackground(gl, false);
		m_layerViewer.drawForeground(gl, 1);
		m_layerViewer.drawForeground(gl, 2);
		
		NvSprite spt;
		
		// A copy is walked, so a sprite removed below does not make the next one be skipped.
		Enumeration<NvSprite> e = new Vector<NvSprite>(m_sprites).elements();
		while(e.hasMoreElements())
		{
			spt = e.nextElement();
			
			// Non-player sprites that are no longer alive are removed when reached. The player is
			// never removed from the list, even if it is not alive.
			if(spt.getType() != PLAYER && !spt.alive())
			{
				m_sprites.removeElement(spt);
				continue;
			}
			
			// Only on-screen sprites start collision checks, the player included. A sprite checks
			// against every other live sprite, not only the ones on screen.
			if(isOnView(spt) && m_iGameState == GS_PLAY && !m_bPaused && !m_bDisplayStories)
				checkCollision(spt);
			
			// The player is skipped here and drawn once after the loop, so it is drawn over the
			// other sprites.
			if(spt.getType() != PLAYER)
			{
				if(m_iGameState == GS_PLAY && !m_bPaused && !m_bDisplayStories)
					spt.update(deltaTime);
				
				if(isOnView(spt))
					spt.render(gl);
			}
			
			
		}
		
		// The player is drawn even off view and outside play, so it stays visible behind the
		// end-of-level text and the dialogs.
		m_sptPlayer.render(gl);
		
		m_imgFacebar.drawAtPoint(gl, NvPoint.make(5, 5));
		m_progressbar.render(gl);
		m_progressbarArmor.render(gl);
		
		// The ammunition box is the icon plus 5 px plus 55 px for the count, centred horizontally.
		// For example, with an icon width of 40, a backing width of 480 and relX 0, the box is 100
		// px wide and starts at 190, and the count is right-aligned at 290.
		float boxWidth = m_imgAmmunition.getWidth() + 5 + 55;
		float xp = NvUtils.m_relX + (NvUtils.m_backingWidth - boxWidth) / 2.0f;
		float yp = 5;
		m_imgAmmunition.drawAtPoint(gl, NvPoint.make(xp, yp));
		xp += boxWidth;
		String strAmmunition = String.valueOf(((EvilHouseGameRenderer)m_gameView).m_config.ammunition()) + "x";
		m_font1.drawRightAlignedString(gl, strAmmunition, xp, yp);			
		
		// score
		boxWidth = 100;
		// The score value is right-aligned 5 px from the right edge, and its label starts 100 px
		// to the left of that.
		xp = NvUtils.m_backingWidth - 5;
		yp = 0;
		m_font1.drawRightAlignedString(gl, String.valueOf(m_iScore), xp, yp);
		xp -= boxWidth;
		m_font1.drawLeftAlignedString(gl, "Score:", xp, yp);
		
		// level
		xp = NvUtils.m_backingWidth - 5;
		// The level row sits one line below the score row. The line height is the height of
		// "Score" in font1.
		yp = m_font1.getHeight("Score");
		m_font1.drawRightAlignedString(gl, String.valueOf(m_iLevel), xp, yp);
		xp -= boxWidth;
		m_font1.drawLeftAlignedString(gl, "Level:", xp, yp);
		
		
		if(m_bDisplayStories && m_storyScreen != null)
		{
			m_storyScreen.render(gl);
		}
		
		// The game-over text stays centred until m_lTick reaches 3000. For example, at 16 ms per
		// frame that takes 188 frames, after which gameOverDialog changes the state and this
		// branch stops.
		if(m_iGameState == GS_GAMEOVER)
		{
			float xc = NvUtils.m_relX + (NvUtils.m_backingWidth - m_gameoverTextImage.getWidth())/2.0f;
			float yc = NvUtils.m_relY + (NvUtils.m_backingHeight - m_gameoverTextImage.getHeight())/2.0f;
			
			m_gameoverTextImage.drawAtPoint(gl, NvPoint.make(xc, yc));
			
			m_lTick += deltaTime;
			if(m_lTick >= 3000)
			{
				m_lTick = 0;
				
				gameOverDialog();
			}
		}
		else if(m_iGameState == GS_WIN)
		{
			float xc;
			float yc;
			
			// At MAX_LEVELS the end text is shown; at any other level the level-completed text.
			if(m_iLevel == MAX_LEVELS)
			{
				xc = NvUtils.m_relX + (NvUtils.m_backingWidth - m_theEndTextImage.getWidth())/2.0f;
				yc = NvUtils.m_relY + (NvUtils.m_backingHeight - m_theEndTextImage.getHeight())/2.0f;
				
				m_theEndTextImage.drawAtPoint(gl, NvPoint.make(xc, yc));
			}
			else
			{
				xc = NvUtils.m_relX + (NvUtils.m_backingWidth - m_levelCompletedTextImage.getWidth())/2.0f;
				yc = NvUtils.m_relY + (NvUtils.m_backingHeight - m_levelCompletedTextImage.getHeight())/2.0f;
				
				m_levelCompletedTextImage.drawAtPoint(gl, NvPoint.make(xc, yc));
			}
			
			m_lTick += deltaTime;
			if(m_lTick >= 3000)
			{
				m_lTick = 0;
				
				winDialog();
			}
		}
		
		// Runs last, so anything super.render draws appears over the map, the sprites and the HUD.
		super.render(gl, deltaTime);
	}
	
	/**
	 * An invisible sprite never counts as on view. Otherwise the sprite's rectangle is tested
	 * against the view rectangle in map pixel coordinates, so a sprite partly on screen counts as
	 * on view.
	 */
	boolean isOnView(NvSprite spt)
	{
		if(!spt.visible())
			return false;
		
		NvRect rectThis = NvRect.make(0,0,0,0);
		spt.getRect(rectThis);
		
		NvRect rectView = NvRect.make(m_mapViewer.getPixelX(), 
				m_mapViewer.getPixelY(), 
				m_mapViewer.getViewWidth(), 
				m_mapViewer.getViewHeight());
			
		if(NvRect.intersectsRect(rectThis, rectView))
			return true;
		
		return false;
	}
	
	/**
	 * Tests one sprite against every live sprite of a different type. Only a player or a pistol
	 * bullet as the checker has any effect. The sprites hit are only flagged, not removed, so
	 * walking m_sprites here is not disturbed.
	 */
	void checkCollision(NvSprite sptToCheck)
	{
		NvSprite spt;
		
		Enumeration<NvSprite> e = m_sprites.elements();
		while(e.hasMoreElements())
		{
			spt = e.nextElement();

			if(sptToCheck.getType() == spt.getType())
				continue;

			if(!spt.alive())
				continue;
			
			if(sptToCheck.isCollidedWith(spt))
			{
				if(sptToCheck.getType() == PLAYER)
				{
					// A ghost bullet hurts the player and is used up, so it hits only once.
					if(spt.getType() == KUNTI_BULLET)
					{
						((PlayerSprite)sptToCheck).attacked();
						
						spt.setVisible(false);
						spt.setAlive(false);
					}
					else if(spt.getType() == JELANGKUNG)
					{
						// An enemy that has not exploded hurts the player and is not used up. The
						// call repeats on every checked frame while they overlap; any limit on
						// that is up to attacked().
						if(!((JelangkungSprite)spt).isExploded())
						{
							((PlayerSprite)sptToCheck).attacked();
						}
					}
					else if(spt.getType() == KUNTI)
					{
						if(!((KuntiSprite)spt).isExploded())
						{
							((PlayerSprite)sptToCheck).attacked();
						}
					}
					else if(spt.getType() == KUCING)
					{
						if(!((KucingSprite)spt).isExploded())
						{
							((PlayerSprite)sptToCheck).attacked();
						}
					}
					else if(spt.getType() == POCONG)
					{
						if(!((PocongSprite)spt).isExploded())
						{
							((PlayerSprite)sptToCheck).attacked();
						}
					}
					else if(spt.getType() == BOSS)
					{
						// Touching the boss calls die() on the player, not attacked().
						if(!((BossSprite)spt).isExploded())
						{
							((PlayerSprite)sptToCheck).die();
						}
					}
					else if(spt.getType() == GOODIES)
					{
						// The pickup is flagged dead before its effect is applied. The not-alive
						// check above then skips it on later checks, so it counts once.
						spt.setVisible(false);
						spt.setAlive(false);
						
						GoodiesSprite sptGoodies = (GoodiesSprite)spt;
						
						if(sptGoodies.isHealth())
						{
							m_iProgression++;
							// Health adds one life and one progression point, but no score.
							m_progressbar.setValue(m_progressbar.getValue() + 1);
							((EvilHouseGameRenderer)m_gameView).playSound(EvilHouseGameRenderer.SOUND_PICKHEALTH);
						}
						else if(sptGoodies.isArtifak())
						{
							m_iProgression++;
							// The cell column set in loadLevel picks the counter: column 1 is the
							// first artifact and column 4 the last. Every artifact also adds 10 to
							// the score.
							if(sptGoodies.cellColumn() == 1)
							{
								m_iArtifact1++;
							}
							else if(sptGoodies.cellColumn() == 2)
							{
								m_iArtifact2++;
							}
							else if(sptGoodies.cellColumn() == 3)
							{
								m_iArtifact3++;
							}
							else if(sptGoodies.cellColumn() == 4)
							{
								m_iArtifact4++;
							}							

							m_iScore += 10;
							((EvilHouseGameRenderer)m_gameView).playSound(EvilHouseGameRenderer.SOUND_PICKARTIFAK);
						}
					}
				}
				else if(sptToCheck.getType() == PISTOL_BULLET)
				{
					// Each hit takes the bullet's power from the enemy's strength. At zero or
					// below the enemy explodes and scores: 1 for this type, 3 for KUNTI, 2 for
					// KUCING or POCONG, and 50 for the boss. The bullet is used up even when it
					// does not kill.
					if(spt.getType() == JELANGKUNG && !((JelangkungSprite)spt).isExploded())
					{
						JelangkungSprite sptJelangkung = (JelangkungSprite)spt;
						sptJelangkung.m_iStrength -= ((PistolBulletSprite)sptToCheck).m_iPower;
						if(sptJelangkung.m_iStrength <= 0)
						{
							sptJelangkung.explode();
							
							m_iScore++;
							m_iProgression++;
						}
	
						sptToCheck.setVisible(false);
						sptToCheck.setAlive(false);
					}
					else if(spt.getType() == KUNTI && !((KuntiSprite)spt).isExploded())
					{
						KuntiSprite kuntiSprite = (KuntiSprite)spt;
						kuntiSprite.m_iStrength -= ((PistolBulletSprite)sptToCheck).m_iPower;
						if(kuntiSprite.m_iStrength <= 0)
						{
							kuntiSprite.explode();
							
							m_iScore+=3;
							m_iProgression++;
						}
						
						sptToCheck.setVisible(false);
						sptToCheck.setAlive(false);
					}
					else if(spt.getType() == KUCING && !((KucingSprite)spt).isExploded())
					{
						KucingSprite kucingSprite = (KucingSprite)spt;
						// While this enemy is idle, a bullet overlapping it does no damage and is
						// not used up. It goes on and can hit something else.
						if(!kucingSprite.isIdle())
						{
							kucingSprite.m_iStrength -= ((PistolBulletSprite)sptToCheck).m_iPower;
							if(kucingSprite.m_iStrength <= 0)
							{
								kucingSprite.explode();
	
								m_iScore+=2;
								m_iProgression++;
							}
							
							sptToCheck.setVisible(false);
							sptToCheck.setAlive(false);
						}						
					}
					else if(spt.getType() == POCONG && !((PocongSprite)spt).isExploded())
					{
						PocongSprite pocongSprite = (PocongSprite)spt;
						// As with KUCING, an idle enemy here takes no damage and leaves the bullet
						// alive.
						if(!pocongSprite.isIdle())
						{
							pocongSprite.m_iStrength -= ((PistolBulletSprite)sptToCheck).m_iPower;
							if(pocongSprite.m_iStrength <= 0)
							{
								pocongSprite.explode();
	
								m_iScore+=2;
								m_iProgression++;
							}
							
							sptToCheck.setVisible(false);
							sptToCheck.setAlive(false);
						}						
					}
					else if(spt.getType() == BOSS && !((BossSprite)spt).isExploded())
					{
						BossSprite bossSprite = (BossSprite)spt;
						
						// A hit does five times the damage while the player is near. For example,
						// with a power of 10, a near hit takes 50 and brings a strength of 300
						// down to 250, which enters the branch below.
						if(bossSprite.isPlayerNear())
							bossSprite.m_iStrength -= ((PistolBulletSprite)sptToCheck).m_iPower * 5;
						else
							bossSprite.m_iStrength -= ((PistolBulletSprite)sptToCheck).m_iPower;
						
						if(bossSprite.m_iStrength <= 0)
						{
							bossSprite.explode();
														
							m_iScore+=50;
							m_iProgression++;							
						}
						else if(	bossSprite.m_iStrength > 0  && 
								bossSprite.m_iStrength <= 250)
						{
							// the tongue gets cut off once strength drops to 250 or below
							if(bossSprite.apakahLagiJulurinLidah())
							{
								if(!bossSprite.apakahLidahSudahTerpotong())
								{
									bossSprite.lidahTerpotong();
								}
							}
						}
						
						
						
						sptToCheck.setVisible(false);
						sptToCheck.setAlive(false);
					}
				}
			}
		}
	}
	
	/**
	 * Places the camera so the player leads with space ahead. Facing right, the player's left edge
	 * sits at W/2 - w, so its right edge is at the centre. Facing left, the camera is at posX -
	 * W/2, so the player's left edge is at the centre. For example, with W 480 and w 64, the
	 * offsets are 176 and 240. Vertically the player is centred.
	 */
	private void updateView()
	{
		int minX = 0;
		int minY = 0;
		
		Layer layer = m_layerViewer.getLayer();
	
		float maxX = layer.getWidthInPixels() - NvUtils.m_backingWidth;
        float maxY = layer.getHeightInPixels() - NvUtils.m_backingHeight;
		
        float playerDistanceFromLeft = (NvUtils.m_backingWidth / 2) - m_sptPlayer.width();
        float newX = m_sptPlayer.posX() - playerDistanceFromLeft;
        if(m_sptPlayer.isFaceLeft())
        {
        	newX = m_sptPlayer.posX() - ((NvUtils.m_backingWidth - m_sptPlayer.width()) - playerDistanceFromLeft);
        }
        
        float newY = m_sptPlayer.posY() - (NvUtils.m_backingHeight - m_sptPlayer.height()) / 2;
        
        // The camera is clamped to the range [0, layer size - screen size]. If the layer is
        // smaller than the screen, the maximum is negative, but the lower check comes first, so
        // the camera stays at 0.
        if (newX <= minX) 
        {
        	newX = minX;
        }
        else if (newX >= maxX) 
        {
        	newX = maxX;
        }
        if (newY <= minY) 
        {
        	newY = minY;
        }
        else if (newY >= maxY) 
        {
        	newY = maxY;
        }

        // The float offsets are cut to whole pixels when passed to the viewer.
        m_mapViewer.setPixelX((int)newX);
        m_mapViewer.setPixelY((int)newY);
	}
	
	/**
	 * The four touch handlers do nothing but pass the event to GameScreen, which returns the
	 * result.
	 */
	@Override
	public boolean touchesBegan(MotionEvent event)
	{
		return super.touchesBegan(event);
	}
	
	@Override
	public boolean touchesMoved(MotionEvent event)
	{
		return super.touchesMoved(event);
	}
	
	@Override
	public boolean touchesEnded(MotionEvent event)
	{		
		return super.touchesEnded(event);
	}
	
	@Override
	public boolean touchesCancelled(MotionEvent event)
	{
		return super.touchesCancelled(event);
	}

	/**
	 * Runs when a dialog slide ends, with the tag given to moveTo. yes and no hide the quit dialog
	 * and resume, and yes then goes to the title. next, home and restart hide the summary dialog
	 * before they navigate. The tags "gameover" and "dialogquitconfirm" match no branch.
	 */
	@Override
	public void onAnimFinished(NvWindow window, String tag) {
		if(tag.compareTo("yes") ==0 )
		{
			NvDialog dlg = getDialogByName("quitconfirmdialog");
			dlg.setVisible(false);
			m_bPaused = false;
			
			((EvilHouseGameRenderer)m_gameView).loadTitleScreen();
		}
		else if(tag.compareTo("no") == 0 )
		{
			NvDialog dlg = getDialogByName("quitconfirmdialog");
			dlg.setVisible(false);
			m_bPaused = false;
		}
		
		if(tag.compareTo("next") ==0)
		{
			NvDialog dlg = getDialogByName("summarydialog");
			dlg.setVisible(false);
			m_bPaused = false;
		
			// next opens the saved level from config, not m_iLevel + 1. For example, replaying
			// level 2 while the saved level is 6 opens level 6. After the last level it goes to
			// the title.
			if(m_iLevel == MAX_LEVELS)
			{
				((EvilHouseGameRenderer)m_gameView).loadTitleScreen();
			}
			else
			{
				((EvilHouseGameRenderer)m_gameView).loadGameScreen( ((EvilHouseGameRenderer)m_gameView).m_config.level());
			}
		}
		else if(tag.compareTo("home") ==0 )
		{
			NvDialog dlg = getDialogByName("summarydialog");
			dlg.setVisible(false);
			m_bPaused = false;
			
			((EvilHouseGameRenderer)m_gameView).loadTitleScreen();
		}
		else if(tag.compareTo("restart") == 0 )
		{
			NvDialog dlg = getDialogByName("summarydialog");
			dlg.setVisible(false);
			m_bPaused = false;
			
			((EvilHouseGameRenderer)m_gameView).loadGameScreen(m_iLevel);
		}
		
	}

	/**
	 * Plays the menu sound when any of the six named buttons is pressed. The gamepad buttons stay
	 * silent.
	 */
	@Override
	public void onNvWindowTouchPressed(NvWindow window, String tag) 
	{
		String strName = window.name();
		
		if(strName.compareTo("pause") == 0 ||
		   strName.compareTo("yes") == 0 ||
		   strName.compareTo("no") == 0 ||
		   strName.compareTo("home") == 0 ||
		   strName.compareTo("restart") == 0 ||
		   strName.compareTo("next") == 0)
		{
			((EvilHouseGameRenderer)m_gameView).playSound(EvilHouseGameRenderer.SOUND_MENUSELECT);
		}
	}
	/**
	 * The pause button pauses and slides the quit dialog in. yes, home, restart and next slide
	 * their dialog out at once when the ads have been removed by purchase; otherwise they show an
	 * ad, and onAdDialogClosed starts the same slide with the same tag. no never goes through the
	 * ad.
	 */
	@Override
	public void onNvWindowTouchReleased(NvWindow window, String tag) {
		String strName = window.name();
		
		if(strName.compareTo("pause") == 0 )
		{
			m_bPaused = true;
			NvDialog dlg = getDialogByName("quitconfirmdialog");
			dlg.setVisible(true);
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							(NvUtils.m_backingHeight - dlg.height()) / 2.0f), 
							500, 
							this, 
							"dialogquitconfirm", 
							EvilHouseGameRenderer.SOUND_SPLASH);
		}
		else if(strName.compareTo("yes") == 0 )
		{
			// check ad visibility
			if(((EvilHouseGameRenderer)m_gameView).m_config.removeAds() == NvRegister.PURCHASE_NO_ADS)
			{
				NvDialog dlg = getDialogByName("quitconfirmdialog");
				dlg.moveTo(
						NvPoint.make(
								dlg.posX(), 
								-dlg.height()), 
								500, 
								this, 
								"yes", 
								EvilHouseGameRenderer.SOUND_SPLASH);
			}
			else
			{
				// display ad
				((MainActivity)m_gameView.m_context).showAd(this, "yes");
			}
		}
		else if(strName.compareTo("no") == 0 )
		{
			NvDialog dlg = getDialogByName("quitconfirmdialog");
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							-dlg.height()), 
							500, 
							this, 
							"no", 
							EvilHouseGameRenderer.SOUND_SPLASH);
		}
		else if(strName.compareTo("home") == 0 )
		{
			// check ad visibility
			if(((EvilHouseGameRenderer)m_gameView).m_config.removeAds() == NvRegister.PURCHASE_NO_ADS)
			{
				NvDialog dlg = getDialogByName("summarydialog");
				dlg.moveTo(
						NvPoint.make(
								dlg.posX(), 
								-dlg.height()), 
								500, 
								this, 
								"home", 
								EvilHouseGameRenderer.SOUND_SPLASH);
			}
			else
			{
				// display ad
				((MainActivity)m_gameView.m_context).showAd(this, "home");
			}
		}
		else if(strName.compareTo("restart") == 0 )
		{
			if(((EvilHouseGameRenderer)m_gameView).m_config.removeAds() == NvRegister.PURCHASE_NO_ADS)
			{
				NvDialog dlg = getDialogByName("summarydialog");
				dlg.moveTo(
						NvPoint.make(
								dlg.posX(), 
								-dlg.height()), 
								500, 
								this, 
								"restart", 
								EvilHouseGameRenderer.SOUND_SPLASH);
			}
			else
			{
				// display ad
				((MainActivity)m_gameView.m_context).showAd(this, "restart");
			}
		}
		else if(strName.compareTo("next") == 0 )
		{
			if(((EvilHouseGameRenderer)m_gameView).m_config.removeAds() == NvRegister.PURCHASE_NO_ADS)
			{
				NvDialog dlg = getDialogByName("summarydialog");
				dlg.moveTo(
						NvPoint.make(
								dlg.posX(), 
								-dlg.height()), 
								500, 
								this, 
								"next", 
								EvilHouseGameRenderer.SOUND_SPLASH);
			}
			else
			{
				// display ad
				((MainActivity)m_gameView.m_context).showAd(this, "next");
			}
		}
	}
	
	/**
	 * Ignored during the story, outside play, while paused or after death. Three separate checks
	 * follow: left or right walk, otherwise idle; up or down climb, otherwise climbIdle on a
	 * stair; then buttons 4 to 6, which do nothing here. For example, pressing button 4 stops
	 * walking and, on a stair, stops the climb.
	 */
	@Override
	public void gamepadPressed(NvButton btn) {
		if( (!m_bDisplayStories || m_storyScreen == null) &&
			m_iGameState == GS_PLAY && !m_bPaused && 
			m_sptPlayer != null && !m_sptPlayer.isDead())
		{
			String strName = btn.name();
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[0]) == 0)
			{
				// Walking is blocked on a stair and while shooting.
				if(!m_sptPlayer.isOnStair() && m_sptPlayer.getState() != PlayerSprite.PLAYER_SHOOT )
					m_sptPlayer.moveLeft();
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[1]) == 0)
			{
				if(!m_sptPlayer.isOnStair() && m_sptPlayer.getState() != PlayerSprite.PLAYER_SHOOT )
					m_sptPlayer.moveRight();
			}
			else
			{
				// Any button other than 0 and 1, including fire or jump, stops walking unless the
				// player is on a stair, jumping or shooting.
				if(!m_sptPlayer.isOnStair() && 
				   m_sptPlayer.getState() != PlayerSprite.PLAYER_JUMP && 
				   m_sptPlayer.getState() != PlayerSprite.PLAYER_SHOOT )
					m_sptPlayer.idle();
			}
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[2]) == 0)
			{
				// Climbing only starts where the player reports that it can climb. Otherwise
				// pressing up or down has no effect.
				if(m_sptPlayer.canClimbUp())
					m_sptPlayer.climbUp();
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[3]) == 0)
			{
				if(m_sptPlayer.canClimbDown())
					m_sptPlayer.climbDown();
			}
			else
			{
				if(m_sptPlayer.isOnStair())
				{
					m_sptPlayer.climbIdle();
				}
			}
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[4]) == 0)
			{
				
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[5]) == 0)
			{
				
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[6]) == 0)
			{
				
			}
		}
	}
	
	/**
	 * Unlike gamepadPressed, this still runs while the story is shown. Then any of buttons 0 to 6
	 * turns a page, and on the last page it ends the story. Outside the story only button 4 fires
	 * (not on a stair) and button 5 jumps (only where the player cannot climb up).
	 */
	@Override
	public void gamepadPressedOnce(NvButton btn) {
		if( m_iGameState == GS_PLAY && 
			!m_bPaused && 
			m_sptPlayer != null && !m_sptPlayer.isDead())
		{
			String strName = btn.name();
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[0]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						// Ending the story only clears the flag. The story screen stays until the
						// next level load or unload.
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[1]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
			}
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[2]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[3]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
			}
						
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[4]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
				else
				{
					if(!m_sptPlayer.isOnStair())
					{
						m_sptPlayer.fire();
					}	
				}
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[5]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
				else
				{
					// When the player can climb up, button 5 does not jump, so pressing it there
					// does nothing.
					if(!m_sptPlayer.canClimbUp())
					{
						m_sptPlayer.jump(32);
					}
				}
			}
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[6]) == 0)
			{
				if(m_bDisplayStories && m_storyScreen != null)
				{
					if(m_storyScreen.isLastPage())
					{
						m_bDisplayStories = false;
					}
					else
					{
						m_storyScreen.next();
					}
				}
			}
		}
	}
	
	/**
	 * Releasing left or right makes the player idle, unless it is on a stair, jumping or shooting.
	 * Releasing up or down on a stair stops the climb. Buttons 4 to 6 do nothing on release.
	 */
	@Override
	public void gamepadReleased(NvButton btn) {
		if( (!m_bDisplayStories || m_storyScreen == null) &&
			m_iGameState == GS_PLAY && !m_bPaused && 
			m_sptPlayer != null && !m_sptPlayer.isDead())
		{
			String strName = btn.name();
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[0]) == 0 ||
			   strName.compareTo(NvVirtualGamepad.m_buttonNames[1]) == 0)
			{
				if(!m_sptPlayer.isOnStair() && 
				   m_sptPlayer.getState() != PlayerSprite.PLAYER_JUMP && 
				   m_sptPlayer.getState() != PlayerSprite.PLAYER_SHOOT ) 
					m_sptPlayer.idle();
			}
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[2]) == 0 ||
			   strName.compareTo(NvVirtualGamepad.m_buttonNames[3]) == 0)
			{
				if(m_sptPlayer.isOnStair())
				{
					m_sptPlayer.climbIdle();
				}
			}
			
			if(strName.compareTo(NvVirtualGamepad.m_buttonNames[4]) == 0)
			{
				
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[5]) == 0)
			{
								
			}
			else if(strName.compareTo(NvVirtualGamepad.m_buttonNames[6]) == 0)
			{
								
			}
		}
	}
	
	/**
	 * The block size comes from the map header once a level has loaded. Before that it is the
	 * default of 32.
	 */
	public int getBlockWidth()
	{
		return m_blockW;
	}
	
	public int getBlockHeight()
	{
		return m_blockH;
	}
	
	/**
	 * Uses integer division, which rounds toward zero. For example, 100 / 32 gives block 3, while
	 * -1 and 31 both give block 0.
	 */
	public int pixelXToBlockX(int pixelX)
	{
		int blockX = pixelX / m_blockW;
		return blockX;
	}
	
	public int pixelYToBlockY(int pixelY)
	{
		int blockY = pixelY / m_blockH;
		return blockY;
	}
	
	/**
	 * Converts pixel coordinates to block indexes and asks the layer for that block. Indexes
	 * outside the layer are left to the layer to handle.
	 */
	public Block getBlock(Layer l, int pixelX, int pixelY)
	{
		int blockX = pixelXToBlockX(pixelX);
		int blockY = pixelYToBlockY(pixelY);
		
		return l.getBlock(blockX, blockY);
	}

	/**
	 * After an ad closes, starts the same slide-out that would have run without the ad, with the
	 * tag that showAd received. The slide then ends in onAnimFinished, which carries out the
	 * navigation.
	 */
	@Override
	public void onAdDialogClosed(String tag) {
		
		if(tag.compareTo("home") ==0 )
		{
			NvDialog dlg = getDialogByName("summarydialog");
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							-dlg.height()), 
							500, 
							this, 
							"home", 
							EvilHouseGameRenderer.SOUND_SPLASH);
		}
		else if(tag.compareTo("restart") == 0 )
		{
			NvDialog dlg = getDialogByName("summarydialog");
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							-dlg.height()), 
							500, 
							this, 
							"restart", 
							EvilHouseGameRenderer.SOUND_SPLASH);
		}
		else if(tag.compareTo("next") ==0 )
		{
			NvDialog dlg = getDialogByName("summarydialog");
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							-dlg.height()), 
							500, 
							this, 
							"next", 
							EvilHouseGameRenderer.SOUND_SPLASH);
		}
		else if(tag.compareTo("yes") ==0 )
		{
			NvDialog dlg = getDialogByName("quitconfirmdialog");
			dlg.moveTo(
					NvPoint.make(
							dlg.posX(), 
							-dlg.height()), 
							500, 
							this, 
							"yes", 
							EvilHouseGameRenderer.SOUND_SPLASH);
		}
	}
}
