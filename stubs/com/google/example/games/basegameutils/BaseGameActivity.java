// Stand-in for the Google Play games samples' BaseGameActivity: an Activity with no account
// service behind it; a user-initiated sign-in always succeeds, and the games client keeps
// what is submitted in memory.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.games.GamesClient;

public abstract class BaseGameActivity extends Activity
{
	protected boolean m_bSignedIn = false;
	protected GamesClient m_gamesClient = new GamesClient();

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	public boolean isSignedIn() { return m_bSignedIn; }

	public void beginUserInitiatedSignIn()
	{
		m_bSignedIn = true;
		onSignInSucceeded();
	}

	public GamesClient getGamesClient() { return m_gamesClient; }
}
