// Stand-in for the Google Mobile Ads SDK's AdView: no ad network here; a plain View (so
// res/layout/main.xml can inflate it) that keeps the request it loaded and whether it is
// paused or destroyed. A destroyed view loads, pauses and resumes nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdRequest m_loadedRequest = null;
	public boolean m_bPaused = false;
	public boolean m_bDestroyed = false;

	public AdView(Context context) { super(context); }

	public AdView(Context context, AttributeSet attrs) { super(context, attrs); }

	public void loadAd(AdRequest request)
	{
		if (!m_bDestroyed)
			m_loadedRequest = request;
	}

	public void pause()
	{
		if (!m_bDestroyed)
			m_bPaused = true;
	}

	public void resume()
	{
		if (!m_bDestroyed)
			m_bPaused = false;
	}

	public void destroy()
	{
		m_bDestroyed = true;
		m_bPaused = true;
		m_loadedRequest = null;
	}
}
