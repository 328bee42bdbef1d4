/*
 * Runs the game's screen flow, sound effects and music as the GL renderer, and is reachable
 * through getInstance. onInitGame loads audio and shows the logo screen, and the title, level and
 * game screens are swapped in with setGameScreen. Starting a level goes through the loading
 * screen: loadGameScreen stores the level and registers this object as listener with the tag
 * "loadandplay", and onLoading then builds the level via onLoadGameScreen. Sound and music are
 * gated by the settings in m_config, and pause, resume and releaseMe forward lifecycle events to
 * music and the current screen.
 */
package com.gallevio.evilhouse;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;

import com.gallevio.gamelib.GameRenderer;
import com.gallevio.gamelib.LoadingListener;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

public class EvilHouseGameRenderer extends GameRenderer implements GLSurfaceView.Renderer, LoadingListener {
	/**
	 * Indices into m_sounds; each must stay below NUM_SOUNDS, which is one more than the largest
	 * index, 14.
	 */
	public static int SOUND_MENUSELECT = 0;
	public static int SOUND_SPLASH = 1;
	public static int SOUND_PLAYERPISTOL = 2;		
	public static int SOUND_KUNTILANAKPISTOL = 3;
	public static int SOUND_CATDEATH = 4;	
    public static int SOUND_CATJUMP = 5;
	public static int SOUND_DEVILMELET = 6;
	public static int SOUND_DEVILDEATH = 7;	    
    public static int SOUND_JELANGKUNGDEATH = 8;
	public static int SOUND_KUNTILANAKDEATH = 9;	    
    public static int SOUND_PICKARTIFAK = 10;	    
    public static int SOUND_PICKHEALTH = 11;	    
    public static int SOUND_PLAYERDEATH = 12;	    
    public static int SOUND_POCONGDEATH = 13;	    
    public static int SOUND_OUTOFAMMO = 14;
    
    public static final int NUM_SOUNDS = 15;
    
    /**
     * Level handed from loadGameScreen to onLoadGameScreen; it must be set before the loading
     * callback fires.
     */
    protected int m_iLoadingLevel;

    private int[] m_sounds;  
    
    public static final int kMusicState_NotPlaying     = 0;
    public static final int kMusicState_PlayingTitle   = 1;
    public static final int kMusicState_PlayingInGame  = 2;  
    /**
     * Holds the track that the play methods last started. Each play method returns early when its
     * own track is already recorded here, and stopMusic resets it.
     */
    private int musicState = kMusicState_NotPlaying;

    private MediaPlayer m_mediaPlayer = null;
    private SoundPool m_soundPool = null;

    public PlayingGameScreen m_playingGameScreen = null;
    public LevelSelectionGameScreen m_levelGameScreen = null;

    /**
     * Settings store read for the sound and music switches and for the ad-removal purchase state;
     * releaseMe saves it with update().
     */
    public NvRegister m_config = new NvRegister(m_context, "csehfreev130.nyr");

    public EvilHouseGameRenderer(Context context) {
    	super(context);
    }

    public static EvilHouseGameRenderer getInstance() {
        return (EvilHouseGameRenderer)m_instance;
    }

    public void loadTitleScreen() {
    	TitleGameScreen titleGameScreen = new TitleGameScreen(this);
        setGameScreen(titleGameScreen);
    }

    public void loadLevelScreen() {
        m_levelGameScreen = new LevelSelectionGameScreen(this);
        setGameScreen(m_levelGameScreen);
    }

    public void loadGameScreen(int level) {
        stopMusic();

        m_iLoadingLevel = level;
        m_loadingGameScreen.setLoadingListener(this, "loadandplay");

        setGameScreen(m_loadingGameScreen);
    }

    /**
     * Loads the stored level fully before making it the current screen, so the loading screen
     * stays current while load runs.
     */
    public void onLoadGameScreen() {
        m_playingGameScreen = new PlayingGameScreen(this);
        m_playingGameScreen.load(m_iLoadingLevel);

        setGameScreen(m_playingGameScreen);
    }

    @Override
    protected void onInitGame() {
        loadAudio();   
        LogoGameScreen logoGameScreen = new LogoGameScreen(this);
        setGameScreen(logoGameScreen);
    }
    
    @Override
    public void onLoading(GL10 gl, String scrn) {
        super.onLoading(gl, scrn);

        // Runs onLoadGameScreen on a Timer thread 10 ms later, so onLoading returns without
        // building the level itself. The timer is cancelled after its one run, ending its thread.
        if(scrn.equalsIgnoreCase("loadandplay")) {
            Timer t = new Timer();
            TimerTask updateTask = new TimerTask() {
               @Override
               public void run() {
                 onLoadGameScreen();
                 t.cancel();
               }
            };
            t.schedule(updateTask, 10);
        }
    }

	public void loadAudio() {
        // At most 5 effects play at once on the music stream. Each load returns a pool ID that is
        // stored at its SOUND_ index, which playSound later looks up.
        m_soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

    	m_sounds = new int[NUM_SOUNDS];

    	m_sounds[SOUND_MENUSELECT] = m_soundPool.load(m_context, R.raw.menuenter, 1);
    	m_sounds[SOUND_SPLASH] = m_soundPool.load(m_context, R.raw.splash, 1);
    	m_sounds[SOUND_PLAYERPISTOL] = m_soundPool.load(m_context, R.raw.pistol, 1);
    	m_sounds[SOUND_KUNTILANAKPISTOL] = m_soundPool.load(m_context, R.raw.kuntibullet, 1);
    	m_sounds[SOUND_CATDEATH] = m_soundPool.load(m_context, R.raw.catdeath, 1);
    	m_sounds[SOUND_CATJUMP] = m_soundPool.load(m_context, R.raw.catjump, 1);
    	m_sounds[SOUND_DEVILMELET] = m_soundPool.load(m_context, R.raw.devilmelet, 1);
    	m_sounds[SOUND_DEVILDEATH] = m_soundPool.load(m_context, R.raw.devildeath, 1);
    	m_sounds[SOUND_JELANGKUNGDEATH] = m_soundPool.load(m_context, R.raw.jelangkungdeath, 1);
    	m_sounds[SOUND_KUNTILANAKDEATH] = m_soundPool.load(m_context, R.raw.kuntilanakdeath, 1);
    	m_sounds[SOUND_PICKARTIFAK] = m_soundPool.load(m_context, R.raw.pickartifak, 1);
    	m_sounds[SOUND_PICKHEALTH] = m_soundPool.load(m_context, R.raw.pickhealth, 1);
    	m_sounds[SOUND_PLAYERDEATH] = m_soundPool.load(m_context, R.raw.playerdeath, 1);
    	m_sounds[SOUND_POCONGDEATH] = m_soundPool.load(m_context, R.raw.pocongdeath, 1);
    	m_sounds[SOUND_OUTOFAMMO] = m_soundPool.load(m_context, R.raw.outofammo, 1);
	}

	@Override
	public void playSound(int index) {
        // Plays once (loop 0) at full volume on both channels, with priority 1 and normal rate;
        // nothing plays when the sound setting is 0.
        if (m_config.sound() != 0)
    		m_soundPool.play(m_sounds[index], 1.0f, 1.0f, 1, 0, 1.f);
    }

    @Override
    public void releaseMe() {
        // Saves the settings first, then frees the sound pool and the media player before the base
        // class cleanup.
        if (m_config != null) {
            m_config.update();
        }

        if (m_soundPool != null) {
            m_soundPool.release();
            m_soundPool = null;
        }

        stopMusic();
        super.releaseMe();
    }

    /**
     * Stopping first leaves m_mediaPlayer null, so a fresh looping intro player is always created
     * at 60% volume; repeated calls while the title track is recorded do nothing.
     */
    public void playTitleMusic() {
        if (m_config.music() != 0 && musicState != kMusicState_PlayingTitle) {
            // stop music
            stopMusic();

            if (m_mediaPlayer == null) {
                m_mediaPlayer = MediaPlayer.create(m_context, R.raw.intro);
                m_mediaPlayer.setVolume(0.6f, 0.6f);
                m_mediaPlayer.setLooping(true);

                if (!m_mediaPlayer.isPlaying()) {
                    m_mediaPlayer.seekTo(0);
                    m_mediaPlayer.start();
                }
            }

            musicState = kMusicState_PlayingTitle;
        }
    }

    /**
     * Unlike playTitleMusic, this does not stop an existing player: the gameplay track is created
     * only when m_mediaPlayer is null, as it is after the stopMusic in loadGameScreen.
     */
    public void playGamePlayMusic() {
        if (m_config.music() != 0 && musicState != kMusicState_PlayingInGame) {
            if (m_mediaPlayer == null) {
                m_mediaPlayer = MediaPlayer.create(m_context, R.raw.gp);
                m_mediaPlayer.setVolume(0.6f, 0.6f);
                m_mediaPlayer.setLooping(true);

                if (!m_mediaPlayer.isPlaying()) {
                    m_mediaPlayer.seekTo(0);
                    m_mediaPlayer.start();
                }
            }

            musicState = kMusicState_PlayingInGame;
        }
    }
    
    /**
     * Releases the player entirely rather than pausing it, so the next play call creates a new
     * one. musicState is reset even when there was no player, which lets either play method start
     * again.
     */
    public void stopMusic() {
        if (m_mediaPlayer != null)
        {
            if (m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.stop();
            }

            m_mediaPlayer.release();
            m_mediaPlayer = null;

            System.gc();
        }

        musicState =  kMusicState_NotPlaying;
    }

    /**
     * Restarts whichever track the current player holds from its beginning, not from where
     * pauseMusic left it; nothing happens once the player has been released.
     */
    public void continueTitleMusic() {
        if (m_config.music() != 0) {
            if (m_mediaPlayer != null && !m_mediaPlayer.isPlaying()) {
                m_mediaPlayer.seekTo(0);
                m_mediaPlayer.start();
            }
        }
    }
    
    public void pauseMusic() {
        if (m_mediaPlayer != null && m_mediaPlayer.isPlaying())
        {
            m_mediaPlayer.pause();
        }
    }

    @Override
    public void pause() {
        pauseMusic();

        if (m_currentGameScreen != null) {
            m_currentGameScreen.onPause();
        }
    }

    @Override
    public void resume() {
        continueTitleMusic();

        if (m_currentGameScreen != null) {
            m_currentGameScreen.onResume();
        }
    }

    public String getVersionName() {
        String strVersionName;
        PackageInfo packageInfo;
        try {
            // Casts the context to MainActivity; a missing package yields a fallback string
            // instead of an exception.
            packageInfo = ((MainActivity)m_context).getPackageManager().getPackageInfo(((MainActivity)m_context).getPackageName(), 0);
            strVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            strVersionName = "Cannot load Version!";
        }

        return strVersionName;
    }
}
