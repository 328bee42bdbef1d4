// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad network here; a request is
// loaded at once, and show() closes the ad at once (it is no longer loaded, then the
// listener's onAdClosed() runs).
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
	protected Context m_context;
	protected String m_strAdUnitId = null;
	protected AdListener m_listener = null;
	protected AdRequest m_loadedRequest = null;

	public InterstitialAd(Context context) { m_context = context; }

	public void setAdUnitId(String strAdUnitId) { m_strAdUnitId = strAdUnitId; }

	public void setAdListener(AdListener listener) { m_listener = listener; }

	public void loadAd(AdRequest request) { m_loadedRequest = request; }

	public boolean isLoaded() { return m_loadedRequest != null; }

	public void show()
	{
		if (!isLoaded())
			return;

		m_loadedRequest = null;
		if (m_listener != null)
			m_listener.onAdClosed();
	}
}
