// Stand-in for the Google Mobile Ads SDK's AdListener: no ad network here; the only event the
// game listens for is an interstitial being closed.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public abstract void onAdClosed();
}
