// Stand-in for Google Play games services' GamesClient: no account service here; it keeps in
// memory the best score per leaderboard id, the achievement steps added per id (a step count
// must be positive) and the unlocked achievement ids (public so tests can read them), and hands
// out the achievements / leaderboards Intents by action.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesClient
{
	public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
	public static final String ACTION_VIEW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";

	public final Map<String, Long> m_bestScores = new HashMap<String, Long>();
	public final Map<String, Integer> m_achievementSteps = new HashMap<String, Integer>();
	public final Set<String> m_unlockedAchievements = new HashSet<String>();

	public void submitScore(String strLeaderboardId, long lScore)
	{
		Long lBest = m_bestScores.get(strLeaderboardId);
		if (lBest == null || lScore > lBest)
			m_bestScores.put(strLeaderboardId, lScore);
	}

	public void incrementAchievement(String strAchievementId, int nSteps)
	{
		if (nSteps <= 0)
			throw new IllegalArgumentException("steps must be positive");
		Integer nSoFar = m_achievementSteps.get(strAchievementId);
		m_achievementSteps.put(strAchievementId, (nSoFar == null ? 0 : nSoFar) + nSteps);
	}

	public void unlockAchievement(String strAchievementId)
	{
		m_unlockedAchievements.add(strAchievementId);
	}

	public Intent getAchievementsIntent() { return new Intent(ACTION_VIEW_ACHIEVEMENTS); }

	public Intent getAllLeaderboardsIntent() { return new Intent(ACTION_VIEW_LEADERBOARDS); }
}
