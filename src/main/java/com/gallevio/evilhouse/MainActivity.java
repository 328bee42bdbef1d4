/*
 * Runs the game's single Android screen: it sets up the full-screen OpenGL view, the banner and
 * interstitial ad layers, in-app billing and Google Play Games sign-in, and routes the game's
 * calls to each of them. Leaderboard scores and achievement progress go to Play Games when the
 * player is signed in; otherwise they wait in the nested outbox, which is written to a private
 * file and reloaded at startup so that a later sign-in can upload them. Billing starts an
 * asynchronous setup, then an inventory query, then consumption of owned items, and each step ends
 * in a listener that edits the renderer's config and refreshes its screens. The ad overlay runs a
 * countdown on its skip button, and that button's label decides whether the overlay closes or
 * another interstitial is shown.
 */
package com.gallevio.evilhouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gallevio.gamelib.GameGLSurfaceView;
import com.gallevio.gamelib.NvUtils;
import com.gallevio.iab.IabHelper;
import com.gallevio.iab.IabResult;
import com.gallevio.iab.Inventory;
import com.gallevio.iab.Purchase;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;

/**
 * Main Activity
 * Handles the general setup
 */
public class MainActivity extends BaseGameActivity  
{
	// Google Play leaderboard ID's and achievements ID's
	public final static String m_strLeaderboardId = "CgkIxZeUmIoQEAIQBg";
	/**
	 * Each index is one achievement and matches the same index in m_maxAchievementValue and in the
	 * outbox's five-slot array, so these arrays must keep the same order and length.
	 */
	public final static String m_strAchievementIds[] = 
	{   
		"CgkIxZeUmIoQEAIQAQ", 
		"CgkIxZeUmIoQEAIQAg", 
		"CgkIxZeUmIoQEAIQAw", 
		"CgkIxZeUmIoQEAIQBQ", 
		"CgkIxZeUmIoQEAIQBA",        	
	};		
	/**
	 * The progress value that counts as 100 percent for the achievement at the same index;
	 * updateAchievementProgress divides by it.
	 */
	public final static int m_maxAchievementValue[] = 
	{   
		NvRegister.TOTAL_ARTIFACTS1, 
		NvRegister.TOTAL_ARTIFACTS2, 
		NvRegister.TOTAL_ARTIFACTS3, 
		NvRegister.TOTAL_ARTIFACTS4, 
		NvRegister.TOTAL_COMPLETIONITEMS,        	
	};	    				
	
	// Using a GSO to place as a bridge to Google Play
	class GameServiceOutbox 
	{
		/**
		 * Name of the file in the app's private storage; saveLocal writes a sibling with ".new"
		 * appended, then renames it to this name.
		 */
		private String m_strFilename = "";
		/**
		 * Pending score; values of zero or less mean nothing is waiting, and pushAccomplishments
		 * sets it to -1 once sent.
		 */
		public long m_lLeaderboard;
		/**
		 * Pending raw progress per achievement, where -1 marks an empty slot; the default of five
		 * -1 values holds when no file has been loaded.
		 */
		public int m_lAchievements[] = { -1, -1, -1, -1, -1 };

		public GameServiceOutbox(String strFilename) { m_strFilename = strFilename; }

		public boolean isEmpty() 
		{ return isLeaderboardEmpty() && isAchievementEmpty(); }

		// A score is only pending when it is positive (see pushAccomplishments)
		public boolean isLeaderboardEmpty() 
		{ return m_lLeaderboard <= 0; }

		/**
		 * A slot holding 0 still counts as pending, because only -1 means empty.
		 */
		public boolean isAchievementEmpty() 
		{
			for (int i = 0; i < 5; i++)
                if (m_lAchievements[i] != -1)
                    return false;

			return true;
		}

		/**
		 * The file is one line: the score, a bar, then each of the five slots followed by an
		 * ampersand. A score of 1200 with only slot 0 at 3 is written as "1200|3&-1&-1&-1&-1&".
		 * Any exception is swallowed, so a failed write keeps the last whole file and the caller
		 * gets no signal.
		 */
		public void saveLocal(Context ctx) 
		{
			OutputStreamWriter osw = null;
			try 
			{
				// A new file replaces the old one only once it is whole
				FileOutputStream fos = ctx.openFileOutput(m_strFilename + ".new", Context.MODE_PRIVATE);
				osw = new OutputStreamWriter(fos);
				String strToSave = "";
				
				// Save the leaderboard score
				strToSave += m_lLeaderboard;
				strToSave += "|";
				
				// Save the achievements progress
				for (int i = 0; i < 5; i++)
					strToSave += m_lAchievements[i] + "&";
				
				// Save to file
				osw.write(strToSave);
				osw.flush();
				osw.close();
				fos.close();
				// Reached only when every write and close above has succeeded, so a write that
				// fails midway leaves the old file in place.
				ctx.getFileStreamPath(m_strFilename + ".new").renameTo(ctx.getFileStreamPath(m_strFilename));
			} catch (Exception e) {
			} finally {
				// Closes the writer on the paths where an exception skipped the closes above.
				try { if (osw != null) osw.close(); } catch (Exception e) { }
			}
		}

		/**
		 * Reads the format saveLocal writes. A missing file or any read error leaves the fields as
		 * they were, and a token that does not parse as an int stops loading there, keeping the
		 * fields already set.
		 */
		public void loadLocal(Context ctx) 
		{
			try 
			{
				StringBuffer strContent = new StringBuffer("");

				// Open our local file
				FileInputStream fis = ctx.openFileInput(m_strFilename);
				InputStreamReader isr = new InputStreamReader(fis); 
				int ch;
				
				while ((ch=isr.read())!=-1)
					strContent.append((char)ch);
								
				isr.close();
				fis.close();
								
				// Process the file
				String strAchievements = "";
				// StringTokenizer skips empty tokens, so the first token is taken as the score and
				// the second as the achievement list.
				StringTokenizer stGS = new StringTokenizer(strContent.toString(), "|");
								
				// Process the score
				if (stGS.hasMoreTokens())
					m_lLeaderboard = Integer.valueOf(stGS.nextToken());

				// Process the achievements
				if (stGS.hasMoreTokens())
					strAchievements = stGS.nextToken();	
	
				StringTokenizer st = new StringTokenizer(strAchievements, "&");
				// When the file holds fewer than five values, the remaining slots keep their
				// current contents.
				for (int i = 0; i < 5; i++) 
				{
					if (st.hasMoreTokens())
					{
						String strValue = st.nextToken();
						m_lAchievements[i] = Integer.valueOf(strValue);
					}
				}
			} 
			catch(FileNotFoundException notFound) { 	
			} catch (IOException e) { 
			} catch (Exception e) {
			}
		}

        public void delete(Context ctx) 
        {
            try 
            {
                ctx.deleteFile(m_strFilename);
                return;
            } catch (Exception e) { }
        }
	}
	
	/**
	 * The only outbox instance; onCreate loads it, and onSignInSucceeded, pushAccomplishments,
	 * updateAchievementProgress and submitHighscore read or change it.
	 */
	GameServiceOutbox mOutbox = new GameServiceOutbox("csehfree4av10.gso");
	        
	private MainActivity m_instance = null;
	
    //Used for interstitial ads
	private String m_adListenerParam;
	/**
	 * Set by showAd and called once the ad overlay closes, from onAdClosed or showInterstitial,
	 * with m_adListenerParam as its argument.
	 */
	private AdDialogListener m_adDialogListener;
	/**
	 * Counts down the skip button's label while the ad overlay is shown; showAd starts it.
	 */
	private MyCounter m_timer;
    private Button btnSkip;
	
	InterstitialAd mInterstitialAd; 

	
    private GameGLSurfaceView m_gLView;
	
	/**
	 * The order of steps matters: the window feature is requested before the content view is set,
	 * and the GL view is looked up before onIABCreate, because the billing listeners cast and use
	 * its renderer.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
		
		// Values 3 and 4 fix the screen in landscape, and every other value fixes it in portrait.
		if ( (NvUtils.m_deviceOrientation == 3) ||
			 (NvUtils.m_deviceOrientation == 4))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{   
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
    	setContentView(R.layout.main);

		//Initialize the AdMob SDK.
		mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
        //Construct our interstitial ads.
        mInterstitialAd = new InterstitialAd(this);
        // Loaded right away by requestNewInterstitial below, so an ad can be ready before the skip
        // button is first pressed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
        
        // When an interstitial closes, a label of exactly "Skip" (which MyCounter sets only when
        // the countdown ends) closes the whole overlay and notifies the listener; any other label
        // loads a fresh interstitial for the next press.
        mInterstitialAd.setAdListener(new AdListener() {
        	@Override
        	public void onAdClosed() {                                                      
        		//User abort the skip.
        		if (btnSkip.getText().toString().equalsIgnoreCase("Skip"))
        		{
        			hideAd();
        			m_adDialogListener.onAdDialogClosed(m_adListenerParam);
        		}
        		else
        		{
        			// Load the next interstitial.
        			requestNewInterstitial();
        		}
        	}
    	});
        
    	requestNewInterstitial();
    	
        m_instance = this;
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        
        NvUtils.m_screenWidth = displaymetrics.widthPixels;
        NvUtils.m_screenHeight = displaymetrics.heightPixels;
        // The ratio of the real display to the game's backing resolution, e.g. a 1920-pixel-wide
        // screen over a 960-wide backing gives 2.
        NvUtils.m_deviceScaleFactorX = NvUtils.m_screenWidth / NvUtils.m_backingWidth;
        NvUtils.m_deviceScaleFactorY = NvUtils.m_screenHeight / NvUtils.m_backingHeight;
        
        m_gLView = findViewById(R.id.gameGlSurfaceView);
        
        // The GL surface keeps the backing resolution whatever the screen size, and the system
        // scales it to fill the view.
        m_gLView.getHolder().setFixedSize((int)NvUtils.m_backingWidth, (int)NvUtils.m_backingHeight);
        
        onIABCreate();
        
        // Starts with no ad overlay showing; showAd and hideAd change this flag together with the
        // overlay's visibility.
        m_gLView.m_Renderer.m_bShowingAd = false;
        
        //Initialize Ad layout window.
        RelativeLayout adRLayout = findViewById(R.id.adLayout);
        adRLayout.setBackgroundColor(Color.rgb(0, 0, 0));
        adRLayout.setVisibility(View.GONE);
        
        //Initialize timer.
        m_timer = new MyCounter(31000, 1000);
        
        //Initialize skip button.
        btnSkip = findViewById (R.id.btnSkip);  
        // Pressing skip does not close the overlay by itself; it goes through showInterstitial,
        // which closes it only after the countdown has reset the label to "Skip".
        btnSkip.setOnClickListener (new View.OnClickListener() { 
            public void onClick(View v) { 
            	showInterstitial();	
            } });        
        
        //Retrieve any local stored data
        mOutbox.loadLocal(this);        
	}

	/**
	 * Returns null until onCreate has run, and this activity afterwards.
	 */
	public MainActivity getInstance() {
		return m_instance;
	}

	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	protected void onPause() {
		mAdView.pause();
		m_gLView.onPause();
		super.onPause();
	}
	
	/**
	 * When Play Services are missing or unusable, an error dialog is shown, and the banner and GL
	 * view are resumed anyway.
	 */
	protected void onResume() {
		super.onResume();
		
	    final int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
	    
	    if (status != ConnectionResult.SUCCESS) 
	    { 
	    	final int REQUEST_CODE = 10;

	    	Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, REQUEST_CODE);
	    	errorDialog.show();
	    }
	    		
		mAdView.resume();
		m_gLView.onResume();
	}
	
	/**
	 * The banner, the GL view and the billing helper are released before the base class is torn
	 * down.
	 */
	protected void onDestroy() {
		mAdView.destroy();
		m_gLView.releaseMe();
		onIABDestroy();
		super.onDestroy();
	}
	
	//Override BaseGame methods for responding to Google Play signin
	@Override
	public void onSignInFailed() 
	{}

	@Override
	public void onSignInSucceeded() 
	{
		// Uploads only when the outbox holds something, so an empty sign-in shows no toast.
		if (!mOutbox.isEmpty()) 
		{
			pushAccomplishments();
			
			Toast.makeText(this,
					 getString(R.string.your_progress_will_be_uploaded),
					 Toast.LENGTH_LONG).show();
		}
	}
		
	//Update achievements we've achieved
	public void pushAccomplishments() 
    {
    	// When signed in, each pending slot above 0 is sent and every slot is reset to -1, and a
    	// positive score is submitted and reset; the outbox is then written back, so what was sent
    	// is not sent again after a restart. When signed out, the outbox is only saved.
    	if (isSignedIn())
    	{
    		for (int i = 0; i < 5; i++) {
    			
    			int nAchievement = mOutbox.m_lAchievements[i];
    			
    			if (nAchievement > 0)
    			{
    				// This call checks sign-in again and records the sent percentage in shared
    				// preferences, so an earlier upload of the same value adds nothing.
    				updateAchievementProgress(i, nAchievement);
    			}
    			// 0 has nothing to upload but leaves the outbox too
    			mOutbox.m_lAchievements[i] = -1;
    		}

    		long lLeaderboard = mOutbox.m_lLeaderboard;

    		if (lLeaderboard > 0)
    		{
                submitHighscore(lLeaderboard);
                mOutbox.m_lLeaderboard = -1;
    		}
    		
    		mOutbox.saveLocal(this);    		
    	}
    	else
    	{
    		//If signed out, save our outbox locally
    		mOutbox.saveLocal(this);
    	}
    }
    
    /**
     * When signed out, this only starts sign-in, and the achievements screen is not opened
     * afterwards.
     */
    public void showAchievements() 
    {
    	if (isSignedIn())
    	{
    		startActivityForResult(getGamesClient().getAchievementsIntent(),RC_UNUSED);
    	}
    	else
    	{
    		beginUserInitiatedSignIn();
    	}
    }
    
    public void showLeaderboards()
    {
    	if (isSignedIn())
    	{
    		startActivityForResult(getGamesClient().getAllLeaderboardsIntent(),RC_UNUSED);
    	}
    	else
    	{
    		beginUserInitiatedSignIn();
    	}
 	
    }

    /**
     * Does nothing while signed out; unlocks are not queued in the outbox.
     */
    public void unlockAchievement(int achievementIdx)
    {
    	if (isSignedIn())
    	{
    		getGamesClient().unlockAchievement(m_strAchievementIds[achievementIdx]);
    	} 
    }
    
    /**
     * The raw value is turned into a whole percentage of the maximum at the same index. With a
     * maximum of 20 and a value of 7, the percentage is 700 / 20 = 35; if 20 was sent before, the
     * achievement is raised by 15 and 35 is stored. A value above the maximum counts as 100, and a
     * negative value as 0, which sends nothing.
     */
    public void updateAchievementProgress(int achievementIdx, int achievementValue)
    {
    	if (isSignedIn())
    	{
    		int nCurPercent = 0;
    		
    		if (achievementValue > m_maxAchievementValue[achievementIdx])
    			nCurPercent = 100;
    		else if (achievementValue >= 0)
    			nCurPercent = (achievementValue * 100) / m_maxAchievementValue[achievementIdx];
    		
    		// Progress is a total: only the percentage not sent before is added, and nothing when
    		// it has not grown
    		SharedPreferences sent = getSharedPreferences("achievements", MODE_PRIVATE);
    		int nSentPercent = sent.getInt(m_strAchievementIds[achievementIdx], 0);
    		if (nCurPercent > nSentPercent)
    		{
    			getGamesClient().incrementAchievement(m_strAchievementIds[achievementIdx], nCurPercent - nSentPercent);
    			sent.edit().putInt(m_strAchievementIds[achievementIdx], nCurPercent).commit();
    		}
    		
    	}   
    	else 
    	{
    		// When signed out, the raw value replaces any value already pending in this slot.
    		mOutbox.m_lAchievements[achievementIdx] = achievementValue;
    		mOutbox.saveLocal(this);
        }
    }

    /**
     * When signed out, the latest score replaces any pending one, whatever their sizes.
     */
    public void submitHighscore(long scoreValue)
    {
    	if (isSignedIn())
    	{
    		getGamesClient().submitScore(m_strLeaderboardId, scoreValue);
        }
    	else 
    	{
    		mOutbox.m_lLeaderboard = scoreValue;
    		mOutbox.saveLocal(this);
        }
    }
    
    public void showMessageDialog( String message ) 
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	 
		alertDialog.setTitle("Evil House");
	 
		alertDialog.setMessage(message);
	 
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog,int which) 
		    {
		        dialog.dismiss();
		    }
		});
	 
		alertDialog.show();	 	
	}

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * The ad-removal item is never consumed, so the inventory query reports it again on every
	 * start; the other three are consumed so they can be bought again.
	 */
	static final String SKU_ADREMOVED = "com.gallevio.evilhouse.adremoved";
	static final String SKU_AMMUNITION1 = "com.gallevio.evilhouse.ammunition1";
	static final String SKU_AMMUNITION2 = "com.gallevio.evilhouse.ammunition2";
	static final String SKU_ARMOR = "com.gallevio.evilhouse.armor";

	final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	
    // The helper object
    IabHelper mHelper;

    /**
     * The purchase result comes back through onActivityResult to mHelper, which then calls
     * mPurchaseFinishedListener.
     */
    public void purchaseAmmunition1()
    {
    	setWaitScreen(true);
        String payload = "";
        mHelper.launchPurchaseFlow(this, SKU_AMMUNITION1, RC_REQUEST, mPurchaseFinishedListener, payload);    	
    }
    
    public void purchaseAmmunition2()
    {
    	setWaitScreen(true);
        String payload = "";
        mHelper.launchPurchaseFlow(this, SKU_AMMUNITION2, RC_REQUEST, mPurchaseFinishedListener, payload);    	
    }
    
    public void purchaseArmor()
    {
    	setWaitScreen(true);
        String payload = "";
        mHelper.launchPurchaseFlow(this, SKU_ARMOR, RC_REQUEST, mPurchaseFinishedListener, payload);    	
    }
    
	public void removeAds()
    {
		setWaitScreen(true);
        String payload = "";
        mHelper.launchPurchaseFlow(this, SKU_ADREMOVED, RC_REQUEST, mPurchaseFinishedListener, payload);

    }
        
    /**
     * Runs once billing setup has succeeded. Ad removal is worked out from the inventory each time
     * and written into the renderer's config, so the config follows the store whether the item is
     * owned or not. At most one consumable is consumed per query, tried in the order armor,
     * ammunition 1, ammunition 2; any other owned consumable stays for the next query.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
            if (mHelper == null) 
            	return;

            if (result.isFailure()) 
            {
                /*Query failed*/
            	complain("Failed to query inventory: " + result);
                return;
            }

            /*Query success*/
            
            /*Removed ads?*/
            Purchase removeAdsPurchase = inventory.getPurchase(SKU_ADREMOVED);
            int NoAdsStatus = (removeAdsPurchase != null && verifyDeveloperPayload(removeAdsPurchase)) ? NvRegister.PURCHASE_NO_ADS : 0;
            ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setRemoveAds(NoAdsStatus);
            ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.update();            
            
            updateNoAdsUi();
                        
            /*We check for the armor, best equipment first.*/
            Purchase armorPurchase = inventory.getPurchase(SKU_ARMOR);
            if (armorPurchase != null && verifyDeveloperPayload(armorPurchase)) 
            {
                // The grant itself happens in mConsumeFinishedListener once consumption succeeds.
                mHelper.consumeAsync(inventory.getPurchase(SKU_ARMOR), mConsumeFinishedListener);
                updateArmorUi();
            }
            else
            {
            	Purchase ammunition1Purchase = inventory.getPurchase(SKU_AMMUNITION1);
                if (ammunition1Purchase != null && verifyDeveloperPayload(ammunition1Purchase)) 
                {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_AMMUNITION1), mConsumeFinishedListener);
                }
                else
                {
                	Purchase ammunition2Purchase = inventory.getPurchase(SKU_AMMUNITION2);
                    if (ammunition2Purchase != null && verifyDeveloperPayload(ammunition2Purchase)) 
                    {
                        mHelper.consumeAsync(inventory.getPurchase(SKU_AMMUNITION2), mConsumeFinishedListener);
                    }
                    else
                    {
                    	// Reached only when no consumable was consumed; otherwise the consume
                    	// listener ends the wait.
                    	setWaitScreen(false);
                    }
                }
            }
        }
    };
       
    /**
     * Armor and ammunition are consumed here and granted later in mConsumeFinishedListener, while
     * ad removal is applied right away and kept owned.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
    {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	if (mHelper == null) 
        		return;

            if (result.isFailure()) 
            {
                setWaitScreen(false);
                return;
            }
            else if (!verifyDeveloperPayload(purchase)) 
            {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }
            else if (purchase.getSku().equals(SKU_ARMOR)) 
            {
            	// bought 50 armor units. So consume them.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                updateArmorUi();
            }
            else if (purchase.getSku().equals(SKU_AMMUNITION1)) 
            {
            	// Received ammo pack 1.
            	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else if (purchase.getSku().equals(SKU_AMMUNITION2)) 
            {
            	// Received ammo pack 2.
            	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            else if (purchase.getSku().equals(SKU_ADREMOVED)) 
            {
            	// Remove ads from configuration
    			( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setRemoveAds(NvRegister.PURCHASE_NO_ADS);
    			( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.update();            
                
                updateNoAdsUi();
                
                setWaitScreen(false);
                alert("Thank you for upgrading to the game without ads!");
            }
        }
    };

    /**
     * Adds the bought amount to the config and cuts it back to the maximum, then writes the
     * config. With armor at 80, a grant of 50 and a cap of 100, the sum of 130 is stored as 100. A
     * failed consume grants nothing, and the wait screen is cleared in every case.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            if (mHelper == null) return;

            if (result.isSuccess()) 
            {
                /*Handle each commodity custom handling here. */
                if (purchase.getSku().equals(SKU_ARMOR))               
                {
                	//Add 50 units of armor to player's condition.
	    			( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setArmor( ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.armor() + NvRegister.PURCHASE_ARMOR );
	    			
	    			if ( ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.armor() > NvRegister.MAX_ARMOR)
	    			{
	    				( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setArmor(NvRegister.MAX_ARMOR);
	    			}
	    			
	    			( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.update();   
	    			
                    updateArmorUi();
                    alert("Thank you for purchasing armor!");
                }
                else if (purchase.getSku().equals(SKU_AMMUNITION1))               
                {
                	//Add 250 units of ammunition to player.
	    			( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setAmmunition( ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.ammunition() + NvRegister.PURCHASE_AMMUNITION1 );
	
	    			if ( ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.ammunition() > NvRegister.MAX_AMMUNITION)
	    			{
	    				( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setAmmunition(NvRegister.MAX_AMMUNITION);
	    			}
	    			
	    			( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.update();   
	    			
                    alert("Thank you for purchasing ammunition!");
                }
                else if (purchase.getSku().equals(SKU_AMMUNITION2))               
                {
                    //Add 500 units of ammunition to player.
                    ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setAmmunition( ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.ammunition() + NvRegister.PURCHASE_AMMUNITION2 );
        
                    if ( ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.ammunition() > NvRegister.MAX_AMMUNITION)
                    {
                        ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.setAmmunition(NvRegister.MAX_AMMUNITION);
                    }
                    
                    ( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_config.update();   
                    
                    alert("Thank you for purchasing ammunition!");
                }
            }
            else 
            {
                complain("Error while consuming: " + result);
            }
        	
        	// Runs after both success and failure, ending the wait that the purchase or inventory
        	// step started.
        	setWaitScreen(false);
        }
    };
        
    /**
     * Billing results are given to the helper first, and only results it does not claim go to the
     * base activity, which handles the Play Games requests. When the helper has been disposed,
     * results are dropped here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) return;

        /*Pass on the activity result to the helper for handling.*/
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) 
        {
            /*Not handled, so handle it ourselves (here's where you'd
               perform any handling of activity results not related
               to in-app billing.*/
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /* Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) 
    {
        return true;
    }
    
    /**
     * Setup is asynchronous: on success the inventory is queried, and mGotInventoryListener
     * continues from there. A failure shows an error dialog and stops there, so no inventory is
     * read.
     */
    public void onIABCreate()
    {
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() 
        {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                    /*Oh noes, there was a problem.*/
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                /*Have we been disposed of in the meantime? If so, quit.*/
                if (mHelper == null) return;

                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }
    
    /**
     * Setting the field to null is what makes every billing listener above return early after
     * destruction.
     */
    public void onIABDestroy()
    {
    	/*Very important to dispose of the helper here.*/
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }    	
    }
    
    /**
     * Does nothing until the renderer has created its level screen; the armor version below works
     * the same way with the playing screen.
     */
    public void updateNoAdsUi() {
        if ((m_gLView != null) && 
            (m_gLView.m_Renderer != null) &&
        	(((EvilHouseGameRenderer)m_gLView.m_Renderer).m_levelGameScreen != null))
		{
        	( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_levelGameScreen.updateUI();		
		}
    }
    
    public void updateArmorUi() {
        if ((m_gLView != null) && 
            (m_gLView.m_Renderer != null) &&
        	(((EvilHouseGameRenderer)m_gLView.m_Renderer).m_playingGameScreen != null))
		{
        	( (EvilHouseGameRenderer)m_gLView.m_Renderer ).m_playingGameScreen.updateUI();		
		}
    }      
    
    void setWaitScreen(boolean set) {
    }

    void complain(String message) {
        alert("Error: " + message);
    }

    void alert(String message) 
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
    }
    
    private AdView mAdView;
    
    /**
     * A fresh request replaces the interstitial that was shown or failed to load, so the next skip
     * press has one ready.
     */
    private void requestNewInterstitial() 
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }    
    
    /**
     * When an interstitial is ready, it is shown and onAdClosed makes the close-or-reload decision
     * later; otherwise the same decision is made here at once.
     */
    private void showInterstitial() 
    {
    	if (mInterstitialAd != null && mInterstitialAd.isLoaded()) 
    	{
    		mInterstitialAd.show();
    	} 
    	else 
    	{
        	// User aborted the skip ad request, close the ad
        	if (btnSkip.getText().toString().equalsIgnoreCase("Skip"))
        	{
    			hideAd();
    			m_adDialogListener.onAdDialogClosed(m_adListenerParam);
        	}
        	else
        	{    		
    			requestNewInterstitial();
        	}
    	}
    }  

	/**
	 * Its labels drive the overlay: "Skip N" while counting, where N is the whole seconds left
	 * (e.g. 12400 ms shows "Skip 12"), and a bare "Skip" at the end, which is the only label that
	 * lets the overlay close.
	 */
	class MyCounter extends CountDownTimer {
		public MyCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
	
		public void onFinish() {  
			Button btnSkip = findViewById (R.id.btnSkip);  
			btnSkip.setText("Skip");
		}
	
		public void onTick(long millisUntilFinished) {
			Button btnSkip = findViewById (R.id.btnSkip);  
			btnSkip.setText("Skip " + (millisUntilFinished / 1000));
		}
	}

	/**
	 * Reverses showAd's visibility and renderer-flag changes, but does not stop the countdown.
	 */
	public void hideAd() 
	{
		RelativeLayout adRLayout = findViewById(R.id.adLayout);
	    adRLayout.setVisibility(View.GONE);
	    m_gLView.m_Renderer.m_bShowingAd = false;
	}
	
	/**
	 * The listener and its parameter are kept until the overlay closes. The label is set to "Skip
	 * 5" until the first tick replaces it, and the renderer flag is raised together with the
	 * visible overlay.
	 */
	public void showAd(AdDialogListener adDialogListener, String adListenerParam) 
	{
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		m_adDialogListener = adDialogListener;
		m_adListenerParam = adListenerParam;
		
		Button btnSkip = findViewById (R.id.btnSkip);  
		btnSkip.setText("Skip 5");
		
		RelativeLayout adRLayout = findViewById(R.id.adLayout);
	    adRLayout.setVisibility(View.VISIBLE);
		// start begins the full 31-second count again each time the overlay is shown.
		m_timer.start();  
	    m_gLView.m_Renderer.m_bShowingAd = true;
	}	

}
